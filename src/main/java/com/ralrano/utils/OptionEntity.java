package com.ralrano.utils;

import java.io.Serializable;

/** One option of a question (QuestionEntity.options). */
public class OptionEntity implements Serializable {
}

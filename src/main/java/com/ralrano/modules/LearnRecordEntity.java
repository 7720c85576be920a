package com.ralrano.modules;

import java.io.Serializable;

/** Learning records; Results is one task of the task list, handed to the mobile-task screen. */
public class LearnRecordEntity {

    public static class Results implements Serializable {
    }
}

package com.ralrano.modules;

/**
 * A notice (GET {host}survey/notice/id/), parsed with Gson only to check that the reply is one;
 * the notice screen reads the raw reply.
 */
public class NoticeEntityNew {
}

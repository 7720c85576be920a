package com.ralrano.modules;

/** One item (chapter) of an exam being created, shown by its content. */
public class SuperCreateEntity {
    private String content;

    public String getContent() {
        return content;
    }
}

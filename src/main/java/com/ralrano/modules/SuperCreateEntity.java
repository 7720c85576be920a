package com.ralrano.modules;

/** One item (chapter) of an exam or survey task being created: a library item, shown by its content. */
public class SuperCreateEntity {
    private String id;
    private String content;

    public SuperCreateEntity(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}

package com.ralrano.modules;

import java.io.Serializable;
import java.util.List;

/** Learning records; Results is one task of the task list, handed to the mobile-task screen. */
public class LearnRecordEntity {

    public static class Results implements Serializable {
        private String task;
        private String expired_time;
        private List<Item> content;

        public String getTask() {
            return task;
        }

        public String getExpired_time() {
            return expired_time;
        }

        public List<Item> getContent() {
            return content;
        }
    }

    /** One item of a task: its user-task id and what it holds (for a mobile task, the mobile task). */
    public static class Item implements Serializable {
        private int id;
        private Detail content;

        public int getId() {
            return id;
        }

        public Detail getContent() {
            return content;
        }
    }

    public static class Detail implements Serializable {
        private int id;
        private String title;
        private String description;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }
}

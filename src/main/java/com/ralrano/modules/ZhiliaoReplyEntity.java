/*
 * Gson maps the reply's keys onto these fields by name, which is why the fields keep the reply's
 * snake_case names. The getters only read values back. A few setters on ReplyResults allow an
 * answer to be changed in place, such as its content, up count or approval flag.
 */
package com.ralrano.modules;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the answers to a question (GET {hostV2}social/plane/discuss/?plane=id), parsed with
 * Gson: count, next and the answers in results.
 */
public class ZhiliaoReplyEntity implements Serializable {
    private int count;
    /**
     * The link to the next page. Gson leaves it null when the key is absent.
     */
    private String next;
    /**
     * Gson leaves this null, not empty, when the reply has no results key.
     */
    private List<ReplyResults> results;

    public int getCount() {
        return count;
    }

    public String getNext() {
        return next;
    }

    public List<ReplyResults> getResults() {
        return results;
    }

    /** One answer. An id of -2 marks the placeholder row shown when there is no answer. */
    public class ReplyResults implements Serializable {
        private int id;
        private String content;
        private String create_time;
        /**
         * Read and written through its own setter, so a shown count can be changed without
         * fetching the page again.
         */
        private int up_number;
        private boolean has_approved;
        /**
         * Read-only here: there is no setter, so only a fresh reply changes it.
         */
        private boolean set_top;
        /**
         * The nested user_info object of the answer. It is null when the key is missing.
         */
        private UserInfo user_info;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getUp_number() {
            return up_number;
        }

        public void setUp_number(int up_number) {
            this.up_number = up_number;
        }

        public boolean getHas_approved() {
            return has_approved;
        }

        public void setHas_approved(boolean has_approved) {
            this.has_approved = has_approved;
        }

        public boolean getSet_top() {
            return set_top;
        }

        public UserInfo getUser_info() {
            return user_info;
        }
    }

    /** The author of an answer. */
    public static class UserInfo implements Serializable {
        private int id;
        private String real_name;
        private String account_name;
        private String icon;
        private String org_name;

        public int getId() {
            return id;
        }

        public String getReal_name() {
            return real_name;
        }

        public String getAccount_name() {
            return account_name;
        }

        public String getIcon() {
            return icon;
        }

        public String getOrg_name() {
            return org_name;
        }
    }
}

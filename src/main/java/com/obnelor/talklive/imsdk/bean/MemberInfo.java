/*
 * Each member is a ListBean with id, name, type, account and like count; the member list's
 * SortMemberBean extends ListBean, so a field added or renamed here changes that bean too.
 */
package com.obnelor.talklive.imsdk.bean;

import java.util.List;

/**
 * The member list of a group, as the IM reader writes it and the classroom reads it (JSON).
 */
public class MemberInfo {
    /**
     * Write-only here: it has a setter and no getter.
     */
    private String result;
    private List<ListBean> list;

    public void setResult(String result) {
        this.result = result;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        private String userid;
        private String username;
        /**
         * type and likenum stay 0 when never set.
         */
        private int type;
        private String account;
        private int likenum;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public int getLikenum() {
            return likenum;
        }

        public void setLikenum(int likenum) {
            this.likenum = likenum;
        }
    }
}

package com.quasaro.qclasssdk.bean;

import com.obnelor.talklive.imsdk.bean.MemberInfo;

/**
 * A member as the member list shows it (the IM member's fields), with the first letter of the
 * name's pinyin to sort by.
 */
public class SortMemberBean extends MemberInfo.ListBean {
    private String sortLetters;

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}

package com.ralrano.modules;

/** A member or group picked for a new task; member type 1 is a group. */
public class SuperMemberEntity {
    private String memberId;
    private int memberType;

    public String getMemberId() {
        return memberId;
    }

    public int getMemberType() {
        return memberType;
    }
}

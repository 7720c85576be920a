package com.obnelor.graffitiview.bean;

/**
 * A chat line; WhiteBoardModel only keeps a list of them.
 */
public class ChatMsgBody {
}

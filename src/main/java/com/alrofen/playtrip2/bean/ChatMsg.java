/*
 * Holds one chat message for display, with its sender, type code, delivery status and a length.
 */
package com.alrofen.playtrip2.bean;

public class ChatMsg {

    public static final int STATUS_OK = 0;
    public static final int STATUS_SENDING = 1;
    public static final int STATUS_ERROR = 2;

    /**
     * Type codes start at 1, so the default 0 means no type was set.
     */
    public static final int TYPE_SYS = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_VOICE = 4;
    public static final int TYPE_GROUP_TEXT = 5;
    public static final int TYPE_GROUP_IMAGE = 6;
    public static final int TYPE_GROUP_VOICE = 7;

    public int seqNumber;
    public long from;
    public String avatar;
    public String name;
    public int type;
    public String msg;
    public long time;
    public int status = STATUS_OK;
    public int length;
    public boolean playing = false;

    public ChatMsg(int seqNumber, long from, String avatar, String name,
                   int type, String msg, long time, int length) {
        this.seqNumber = seqNumber;
        this.from = from;
        this.avatar = avatar;
        this.name = name;
        this.type = type;
        this.msg = msg;
        this.time = time;
        this.length = length;
    }

    /**
     * Sets only the text. type stays 0, which matches none of the TYPE constants, and from and
     * time also stay 0.
     */
    public ChatMsg(String msg) {
        this.msg = msg;
    }


}

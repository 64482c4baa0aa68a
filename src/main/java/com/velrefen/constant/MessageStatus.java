/*
 * Integer codes for a message's delivery state; the values skip 2 and 4.
 */
package com.velrefen.constant;

public class MessageStatus {
    public static final int SEND = 0;
    public static final int READ = 3;
    public static final int UNREAD = 1;
    public static final int SEND_FAIL = 5;
    public static final int RE_SEND = 6;
    public static final int QUEUE = 7;
}

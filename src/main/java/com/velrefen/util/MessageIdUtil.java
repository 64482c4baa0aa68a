/*
 * Returns current Unix seconds as an int; calls within one second repeat it.
 */
package com.velrefen.util;

public class MessageIdUtil {

    public static int getMessageId() {
        return (int) (System.currentTimeMillis() / 1000);
    }

}

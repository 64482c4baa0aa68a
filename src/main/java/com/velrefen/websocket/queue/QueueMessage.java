/*
 * Mutable holder for one queued outgoing frame and the tag of its expected reply. The setters
 * store values without checks, so str and bytes may both be set or both be null, and getBytes
 * returns the stored array itself.
 */
package com.velrefen.websocket.queue;

/**
 * One frame waiting to be sent: text (str) or binary (bytes). respStr is the tag the server
 * confirmation carries; time orders the queue, oldest first.
 */
public class QueueMessage {
    private String str;
    private byte[] bytes;
    private String respStr;
    private long time;

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public String getRespStr() {
        return respStr;
    }

    public void setRespStr(String respStr) {
        this.respStr = respStr;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Binary content is logged by length only.
        return "QueueMessage{" +
                "str='" + str + '\'' +
                ", bytes=" + (bytes == null ? "null" : bytes.length + " bytes") +
                ", respStr='" + respStr + '\'' +
                ", time=" + time +
                '}';
    }
}

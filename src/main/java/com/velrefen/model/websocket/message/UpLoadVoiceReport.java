/*
 * Holds one voice upload as a fixed sequence of fields tagged by @GenerateByte, numbered 1 to 15.
 * First comes a version byte, then a length followed by its text for each of sender, receiver,
 * group id, tag, file name and type, and last the content length and the raw bytes. The full
 * constructor fills every pair from its arguments, so each length matches its value. The empty
 * constructor leaves strings null and lengths 0 for the setters to fill.
 */
package com.velrefen.model.websocket.message;

import com.velrefen.annotation.GenerateByte;

public class UpLoadVoiceReport {

    public UpLoadVoiceReport() {
    }

    /**
     * Lengths are byte counts from getBytes() in the default charset, not character counts: with
     * UTF-8, from = "ab" gives 2, while one Chinese character gives 3. A null argument throws
     * NullPointerException at its getBytes() call or at content.length, so every argument must be
     * non-null.
     */
    public UpLoadVoiceReport(String from, String to, String groupId, String tag, String fileName, String type, byte[] content) {
        this.from = from;
        this.fromLength = from.getBytes().length;
        this.to = to;
        this.toLength = to.getBytes().length;
        this.groupId = groupId;
        this.groupIdLength = groupId.getBytes().length;
        this.tagLength = tag.getBytes().length;
        this.tag = tag;
        this.fileName = fileName;
        this.fileNameLength = fileName.getBytes().length;
        this.type = type;
        this.typeLength = type.getBytes().length;
        this.content = content;
        this.contentLength = content.length;
    }

    /**
     * First in the order (order 1) and set to 1 in every new object; only setVersion changes it.
     */
    @GenerateByte(order = 1)
    private byte version = 1;
    /**
     * Each length field is a long tagged size = 4 and sits one place before its value in the
     * order.
     */
    @GenerateByte(order = 2,size = 4)
    private long fromLength;
    @GenerateByte(order = 3)
    private String from;
    @GenerateByte(order = 4,size = 4)
    private long toLength;
    @GenerateByte(order = 5)
    private String to;
    @GenerateByte(order = 6,size = 4)
    private long groupIdLength;
    @GenerateByte(order = 7)
    private String groupId;
    @GenerateByte(order = 8,size = 4)
    private long tagLength;
    @GenerateByte(order = 9)
    private String tag;
    @GenerateByte(order = 10,size = 4)
    private long fileNameLength;
    @GenerateByte(order = 11)
    private String fileName;
    @GenerateByte(order = 12,size = 4)
    private long typeLength;
    @GenerateByte(order = 13)
    private String type;
    @GenerateByte(order = 14,size = 4)
    private long contentLength;
    /**
     * Last in the order. Its length is content.length, the array's byte count, and the array is
     * kept by reference.
     */
    @GenerateByte(order = 15)
    private byte[] content;

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public long getFromLength() {
        return fromLength;
    }

    public void setFromLength(long fromLength) {
        this.fromLength = fromLength;
    }

    public String getFrom() {
        return from;
    }

    /**
     * Setters change one value alone: setFrom does not update fromLength, and the same holds for
     * every other pair. A caller replacing a value must set the matching length too.
     */
    public void setFrom(String from) {
        this.from = from;
    }

    public long getToLength() {
        return toLength;
    }

    public void setToLength(long toLength) {
        this.toLength = toLength;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public long getGroupIdLength() {
        return groupIdLength;
    }

    public void setGroupIdLength(long groupIdLength) {
        this.groupIdLength = groupIdLength;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getTagLength() {
        return tagLength;
    }

    public void setTagLength(long tagLength) {
        this.tagLength = tagLength;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getFileNameLength() {
        return fileNameLength;
    }

    public void setFileNameLength(long fileNameLength) {
        this.fileNameLength = fileNameLength;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getTypeLength() {
        return typeLength;
    }

    public void setTypeLength(long typeLength) {
        this.typeLength = typeLength;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}

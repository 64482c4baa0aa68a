/*
 * Describes one row of a chat list: either a one-to-one chat keyed by toUserId or a group chat
 * keyed by groupId. Each row also carries a cached name and avatars, the newest message text and
 * its time, a new-message count and a status. Only plain getters and setters act on it, and
 * nothing here checks which of the two keys is set.
 */
package com.velrefen.model.view;

import java.io.Serializable;
import java.util.Arrays;

public class FragmentMessage implements Serializable{

    private String toUserId;//单聊用收消息方id
    private long groupId;//群聊使用,群id
    private int newCount;//新消息数量
    private String userName;//单聊用户名/群聊群名的缓存
    private String[] headImage;//单聊用户头像数组/群用户头像数组的缓存
    private String latestMessage;//最新消息内容
    private long time;//最新消息的时间
    private int messageStatus;//消息的状态
    /**
     * Exposed as isAt() and setAt(boolean); the setter drops the is prefix of the field name.
     */
    private boolean isAt;

    public FragmentMessage() {
    }

    /**
     * Fills only the name and latest text. All other fields keep their defaults: null strings and
     * array, 0 for ids, counts, time and status, and false for isAt.
     */
    public FragmentMessage(String userName, String latestMessage) {
        this.userName = userName;
        this.latestMessage = latestMessage;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String[] getHeadImage() {
        return headImage;
    }

    /**
     * Stores the given array itself, not a copy, so later changes the caller makes to it show
     * through getHeadImage().
     */
    public void setHeadImage(String[] headImage) {
        this.headImage = headImage;
    }

    public String getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(String latestMessage) {
        this.latestMessage = latestMessage;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public boolean isAt() {
        return isAt;
    }

    public void setAt(boolean at) {
        isAt = at;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the avatar entries, for example [a, b], instead of the array's
        // identity hash; a null array prints null.
        return "FragmentMessage{" +
                "toUserId='" + toUserId + '\'' +
                ", groupId=" + groupId +
                ", newCount=" + newCount +
                ", userName='" + userName + '\'' +
                ", headImage=" + Arrays.toString(headImage) +
                ", latestMessage='" + latestMessage + '\'' +
                ", time=" + time +
                ", messageStatus=" + messageStatus +
                ", isAt=" + isAt +
                '}';
    }
}

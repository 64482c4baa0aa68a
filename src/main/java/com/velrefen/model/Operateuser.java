package com.velrefen.model;

/**
 * Pairs a user with a selection flag that is false until set.
 */
public class Operateuser {
    private boolean selectTag;
    private User user;

    public boolean isSelectTag() {
        return selectTag;
    }

    public void setSelectTag(boolean selectTag) {
        this.selectTag = selectTag;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}

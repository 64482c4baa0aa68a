/*
 * Read-only notification switch entry with an id, a display name and an int state; it has getters
 * only.
 */
package com.velrefen.model;

/**
 * One notification switch. isCheck 1 means on.
 */
public class NotifySettingBean {
    private String id;
    private String name;
    private int isCheck;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIsCheck() {
        return isCheck;
    }
}

/*
 * Mutable row of a popup choice list: name is what is shown, id is the value it stands for, and
 * selectTag marks the chosen row. Since all three have setters, such lists can be built in code.
 */
package com.velrefen.model;

/**
 * A row of a popup choice list; id is the value the choice stands for.
 */
public class PopMessage {
    private String id;
    private String name;
    private boolean selectTag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelectTag() {
        return selectTag;
    }

    public void setSelectTag(boolean selectTag) {
        this.selectTag = selectTag;
    }
}

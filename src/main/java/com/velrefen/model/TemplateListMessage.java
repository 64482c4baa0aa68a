/*
 * Row of the report type filter list: genre_id is the type's id and name its label. Both have
 * setters, as does selectTag, so rows can be created and marked in code.
 */
package com.velrefen.model;

/**
 * A report type in the type filter list. selectTag is local: the row is the current filter.
 */
public class TemplateListMessage {
    private String genre_id;
    private String name;
    private boolean selectTag;

    public String getGenre_id() {
        return genre_id;
    }

    public void setGenre_id(String genre_id) {
        this.genre_id = genre_id;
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

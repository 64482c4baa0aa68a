/*
 * Holds one entry of the report type picker: the label shown, an icon value and a type number, all
 * set once in the constructor.
 */
package com.velrefen.model.report;

/**
 * A report type choice: its label and icon.
 */
public class ReportSelect {
    private String name;
    private int imageSrc;
    private int type;

    public ReportSelect(String name, int imageSrc, int type) {
        this.name = name;
        this.imageSrc = imageSrc;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getImageSrc() {
        return imageSrc;
    }
}

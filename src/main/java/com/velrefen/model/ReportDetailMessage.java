/*
 * Read-only description of one field of a report template. genre picks the input widget; name,
 * unit, hints and message label it; length and options constrain it; mDefault points into options;
 * and required marks it mandatory. id, length and mDefault all arrive as text and must be parsed
 * before numeric use.
 */
package com.velrefen.model;

import java.util.List;

/**
 * One item of a report template. genre picks the widget (text, integer, float, coordinate,
 * datetime, option, textarea); id is an integer as text.
 */
public class ReportDetailMessage {
    private String id;
    private String name;
    private String genre;
    /**
     * "lon" marks the longitude half of a coordinate pair.
     */
    private String code;
    /**
     * Text, not a number; parse it before using it as a limit.
     */
    private String length;
    private String unit;
    private String hints;
    private String message;
    private List<String> options;
    /**
     * Index of the default option, as text.
     */
    private String mDefault;
    private boolean required;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGenre() {
        return genre;
    }

    public String getCode() {
        return code;
    }

    public String getLength() {
        return length;
    }

    public String getUnit() {
        return unit;
    }

    public String getHints() {
        return hints;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getOptions() {
        return options;
    }

    /**
     * Returned as text. Once parsed, "2" selects options.get(2), the third option, so check it
     * against the size of options first.
     */
    public String getmDefault() {
        return mDefault;
    }

    public boolean isRequired() {
        return required;
    }
}

/*
 * Voyage plan states as single-digit strings 0 to 9, so callers compare them as text with equals,
 * not as integers.
 */
package com.velrefen.constant;

public class VoyagePlanStatus {
    public static final String PLAN = "0";

    public static final String START = "1";

    public static final String EMPTY = "2";

    public static final String FULL = "3";

    public static final String ANCHOR = "4";

    public static final String BERTH = "5";

    public static final String LOAD = "6";

    public static final String UNLOAD = "7";

    public static final String STARTED = "8";

    public static final String END = "9";
}

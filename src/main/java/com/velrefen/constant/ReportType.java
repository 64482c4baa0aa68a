/*
 * Report kind codes numbered 1 to 5: start, noon, sail, anchor, berth.
 */
package com.velrefen.constant;

public class ReportType {
    public static final int REPORT_START = 1;

    public static final int REPORT_NOON = 2;

    public static final int REPORT_SAIL = 3;

    public static final int REPORT_ANCHOR = 4;

    public static final int REPORT_BERTH = 5;
}

package com.velrefen.model;

/**
 * All three counts are strings. WorkFragment shows the unread badge for any non-null value other
 * than "0", so "00" or an empty string also shows it.
 */
public class WorkNumberMessage {
    private String plancount;
    private String reportcount;
    private String report_unread_count;
    public String getReport_unread_count() {
        return report_unread_count;
    }

    public void setReport_unread_count(String report_unread_count) {
        this.report_unread_count = report_unread_count;
    }

    public String getPlancount() {
        return plancount;
    }

    public void setPlancount(String plancount) {
        this.plancount = plancount;
    }

    public String getReportcount() {
        return reportcount;
    }

    public void setReportcount(String reportcount) {
        this.reportcount = reportcount;
    }
}

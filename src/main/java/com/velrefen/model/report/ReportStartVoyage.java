/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.velrefen.model.report;

public class ReportStartVoyage {
}

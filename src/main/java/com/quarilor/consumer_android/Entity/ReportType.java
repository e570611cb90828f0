package com.quarilor.consumer_android.Entity;

/**
 * A shop report type (the report screen only declares a list of them).
 */
public class ReportType {
}

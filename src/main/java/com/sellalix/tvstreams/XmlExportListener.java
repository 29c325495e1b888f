package com.sellalix.tvstreams;

/**
 * MainActivity's callback of the XML export task.
 */
public final class XmlExportListener implements XmlExportTask.ExportCallback {
    public final MainActivity activity;

    public XmlExportListener(MainActivity activity) {
        this.activity = activity;
    }
}

/*
 * When its box is checked, forces the owning export dialog's channels box on as well. After every
 * change, checked or unchecked, it asks the dialog to recompute whether export is enabled.
 */
package app.ui;

import android.widget.CompoundButton;

public final class CheckboxSyncListenerF implements CompoundButton.OnCheckedChangeListener {
    public final ExportXmlDialog owner;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        ExportXmlDialog exportXmlDialog = this.owner;
        if (isChecked) {
            exportXmlDialog.channelsBox.setChecked(true);
        }
        exportXmlDialog.updateExportEnabled();
    }

    public CheckboxSyncListenerF(ExportXmlDialog exportXmlDialog) {
        this.owner = exportXmlDialog;
    }
}

/*
 * When its box is checked, forces the owning export dialog's streams box on as well. After every
 * change, checked or unchecked, it asks the dialog to recompute whether export is enabled.
 */
package app.ui;

import android.widget.CompoundButton;

public final class CheckboxSyncListener implements CompoundButton.OnCheckedChangeListener {
    public final ExportXmlDialog owner;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        ExportXmlDialog exportXmlDialog = this.owner;
        if (isChecked) {
            exportXmlDialog.streamsBox.setChecked(true);
        }
        exportXmlDialog.updateExportEnabled();
    }

    public CheckboxSyncListener(ExportXmlDialog exportXmlDialog) {
        this.owner = exportXmlDialog;
    }
}

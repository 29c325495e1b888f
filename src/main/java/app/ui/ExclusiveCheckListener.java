/*
 * Checking this box also checks streamsBox in the ExportXmlDialog, while unchecking it leaves
 * streamsBox alone. In both cases, whether export is enabled is recomputed afterwards.
 */
package app.ui;

import android.widget.CompoundButton;

public final class ExclusiveCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final ExportXmlDialog toggle;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ExportXmlDialog d = toggle;
        if (isChecked) {
            d.streamsBox.setChecked(true);
        }
        d.updateExportEnabled();
    }

    public ExclusiveCheckListener(ExportXmlDialog toggle) {
        this.toggle = toggle;
    }
}

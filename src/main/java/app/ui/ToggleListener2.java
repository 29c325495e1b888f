/*
 * Any toggle of the attached button makes ExportXmlDialog recompute whether export is enabled. The
 * new checked value itself is ignored.
 */
package app.ui;

import android.widget.CompoundButton;

public final class ToggleListener2 implements CompoundButton.OnCheckedChangeListener {
    public final ExportXmlDialog target;

    public ToggleListener2(ExportXmlDialog target) {
        this.target = target;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.target.updateExportEnabled();
    }
}

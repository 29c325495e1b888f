/*
 * Keeps a ListEditDialog's dependent controls in step with a switch. Checking it enables the
 * duration input and cc checkbox, and enables the audio and video checkboxes only if cc is also
 * checked; unchecking disables all four.
 */
package app.ui;

import android.widget.CompoundButton;

import com.sellalix.tvstreams.ListEditDialog;

public final class ToggleEnableListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final ListEditDialog panel;

    public ToggleEnableListener(ListEditDialog panel) {
        this.panel = panel;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        ListEditDialog dialog = this.panel;
        dialog.durationInput.setEnabled(z);
        dialog.ccCheckBox.setEnabled(z);
        dialog.audioCheckBox.setEnabled(z && dialog.ccCheckBox.isChecked());
        dialog.videoCheckBox.setEnabled(z && dialog.ccCheckBox.isChecked());
    }
}

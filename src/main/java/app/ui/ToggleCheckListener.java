/*
 * Enables the audio and video check boxes of a ListEditDialog while the watched toggle is checked,
 * and disables them when it is unchecked.
 */
package app.ui;

import android.widget.CompoundButton;

import com.sellalix.tvstreams.ListEditDialog;

public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final ListEditDialog dialog;

    public ToggleCheckListener(ListEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
        ListEditDialog ctx = dialog;
        ctx.audioCheckBox.setEnabled(flag);
        ctx.videoCheckBox.setEnabled(flag);
    }
}

/*
 * Shows the list edit dialog's links layout while the checkbox is checked and hides it otherwise.
 */
package app.ui;

import android.widget.CompoundButton;

import com.sellalix.tvstreams.ListEditDialog;

public final class PrimaryViewVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    public final ListEditDialog owner;

    public PrimaryViewVisibilityListener(ListEditDialog listEditDialog) {
        this.owner = listEditDialog;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        ListEditDialog listEditDialog = this.owner;
        // 0 is View.VISIBLE and 8 is View.GONE, so the hidden links layout takes no space.
        listEditDialog.linksLayout.setVisibility(isChecked ? 0 : 8);
    }
}

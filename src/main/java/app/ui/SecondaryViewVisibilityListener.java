/*
 * Shows the list edit dialog's options layout while the checkbox is checked and hides it
 * otherwise.
 */
package app.ui;

import android.widget.CompoundButton;

import com.sellalix.tvstreams.ListEditDialog;

public final class SecondaryViewVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    public final ListEditDialog owner;

    public SecondaryViewVisibilityListener(ListEditDialog listEditDialog) {
        this.owner = listEditDialog;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        ListEditDialog listEditDialog = this.owner;
        // 0 is View.VISIBLE and 8 is View.GONE, so the hidden options layout frees its space in
        // the layout.
        listEditDialog.optionsLayout.setVisibility(isChecked ? 0 : 8);
    }
}

/*
 * Fills an EPG module dialog's fields from the ListItemInfo bound to this listener when clicked.
 * Clicks within 100 ms of the last accepted one are ignored, using the dialog's lastSaveTime.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;

import com.sellalix.tvstreams.EpgModuleDialog;

public final class ThrottledItemClickListener implements View.OnClickListener {
    public final EpgModuleDialog owner;
    public final ListItemInfo item;

    public ThrottledItemClickListener(EpgModuleDialog epgModuleDialog, ListItemInfo listItemInfo) {
        this.owner = epgModuleDialog;
        this.item = listItemInfo;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EpgModuleDialog epgModuleDialog = this.owner;
        epgModuleDialog.getClass();
        if (SystemClock.elapsedRealtime() - epgModuleDialog.lastSaveTime >= 100) {
            epgModuleDialog.lastSaveTime = SystemClock.elapsedRealtime();
            // Each listener holds its own item, so each row's listener passes that row's data to
            // the same dialog.
            epgModuleDialog.populateFields(this.item);
        }
    }
}

/*
 * Dialog click listener whose onClick only reads ListsEditActivity.STATE_NONE into a local
 * variable and then returns.
 */
package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.ListsEditActivity;

public final class ListsEditClickListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int state = ListsEditActivity.STATE_NONE;
    }
}

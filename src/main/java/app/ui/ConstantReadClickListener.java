/*
 * Dialog click listener whose onClick has an empty body, so choosing that button runs no code
 * here.
 */
package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.ClearDatabaseDialog;

public final class ConstantReadClickListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
    }
}

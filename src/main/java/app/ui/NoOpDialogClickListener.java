/*
 * Dialog button listener whose click only reads MainActivity.uiScale and otherwise does nothing.
 */
package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.MainActivity;

public final class NoOpDialogClickListener implements android.content.DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int scale = MainActivity.uiScale;
    }
}

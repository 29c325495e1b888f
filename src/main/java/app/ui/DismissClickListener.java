/*
 * Click listener that dismisses the given ChannelOptionsDialog when the view it is attached to is
 * clicked.
 */
package app.ui;

import android.view.View;

import com.sellalix.tvstreams.ChannelOptionsDialog;

public final class DismissClickListener implements View.OnClickListener {
    public final ChannelOptionsDialog dialog;

    public DismissClickListener(ChannelOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}

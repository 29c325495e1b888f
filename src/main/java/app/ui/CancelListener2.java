/*
 * Dialog cancel handler that releases the StreamPlayer it was built with, so cancelling the dialog
 * by back key or touch outside frees that player.
 */
package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.StreamPlayer;

public final class CancelListener2 implements DialogInterface.OnCancelListener {

    public final StreamPlayer player;

    public CancelListener2(StreamPlayer streamPlayer) {
        this.player = streamPlayer;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        StreamPlayer streamPlayer = this.player;
        streamPlayer.release();
    }
}

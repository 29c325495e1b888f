package app.ui;

import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.MainActivityListener;
import com.sellalix.tvstreams.StreamsEditDialog;

/**
 * The stream edit dialog's save listener opened from the options dialog: the saved stream goes to
 * the options dialog's listener.
 */
public final class StreamCallbackAdapter implements StreamsEditDialog.StreamSaveListener {
    public final Object source;

    @Override
    public void onStreamSaved(StreamItem stream, boolean isEdit) {
        // source is ChannelOptionsDialog
        ChannelOptionsDialog dialog = (ChannelOptionsDialog) source;
        ChannelOptionsDialog.DismissListener l = dialog.listener;
        // With no listener on the dialog, the saved stream is not passed on.
        if (l != null) {
            ((MainActivityListener) l).onStreamEdited(stream, isEdit);
        }
    }

    public StreamCallbackAdapter(Object source) {
        this.source = source;
    }
}

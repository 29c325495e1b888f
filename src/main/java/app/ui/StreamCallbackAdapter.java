package app.ui;

import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.MainActivityListener;
import com.sellalix.tvstreams.StreamsEditDialog;

/**
 * Each callback casts source to a different type. An instance serves only the interface that
 * matches the object it was built with, and any other call throws ClassCastException.
 */
public final class StreamCallbackAdapter implements StreamsEditDialog.StreamSaveListener, d4.o_2.a_2,
        com.applovin.exoplayer2.h.s_2.a_2, e2.r0_2.e_2 {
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

    @Override
    public void invoke(Object listener) {
        e2.i0_2 item = (e2.i0_2) source;
        e2.y1_2.c_2 c = (e2.y1_2.c_2) listener;
        c.m0(item.L);
    }

    @Override
    public com.applovin.exoplayer2.h.s_2 createProgressiveMediaExtractor() {
        return com.applovin.exoplayer2.h.u_2.a_2.b((com.applovin.exoplayer2.e.l_2) source);
    }

    public StreamCallbackAdapter(Object source) {
        this.source = source;
    }
}

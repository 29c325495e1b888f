package app.ui;

import android.view.Display;

import com.sellalix.tvstreams.ListEditDialog;
import com.sellalix.tvstreams.StreamsExtractActivity;

import java.util.ArrayList;

/**
 * Which callback runs decides how target is cast, so each instance must be built with the matching
 * target type.
 */
public final class CallbackAdapter implements e4.j_2.b_2.a_2, d4.o_2.a_2, ListEditDialog.ListSaveListener {
    public final Object target;
    public CallbackAdapter(Object target) {
        this.target = target;
    }

    @Override
    public final void onListSaved(StreamSource list, boolean created) {
        StreamsExtractActivity outer = (StreamsExtractActivity) target;
        // A new list is appended and selected; the spinner index is the last position.
        if (created) {
            if (outer.playlists == null) outer.playlists = new ArrayList<>();
            outer.playlists.add(list);
            outer.playlistAdapter.notifyDataSetChanged();
            outer.listSpinner.setSelection(outer.playlists.size()-1);
        }
        else if (outer.playlists != null) {
            // replace the matching existing entry
            for (StreamSource oldList : outer.playlists) {
                // Entries are matched by getDuration, and only the first match is replaced.
                if (oldList.getDuration() == list.getDuration()) {
                    int i = outer.playlists.indexOf(oldList);
                    outer.playlists.set(i, list);
                    outer.playlistAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public final void b(Display display) {
        e4.j_2 outer = (e4.j_2) target;
        if (display != null) {
            double refreshRate = display.getRefreshRate();
            // frame duration in nanoseconds
            outer.k = (long) (1_000_000_000.0 / refreshRate);
            // 80% of the frame duration; at 60 Hz that is 13,333,333 ns.
            outer.l = (outer.k * 80) / 100;
        }
        else {
            d4.p_2.f("VideoFrameReleaseHelper", "Unable to query display refresh rate");
            // unset time
            outer.k = -9223372036854775807L;
            outer.l = -9223372036854775807L;
        }
    }

    @Override
    public final void invoke(Object newValues) {
        e4.p_2 p = (e4.p_2) target;
        e2.y1_2.c_2 listeners = (e2.y1_2.c_2) newValues;
        // Hands the target to the listener passed in.
        listeners.b(p);
    }
}

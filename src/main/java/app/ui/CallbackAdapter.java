/*
 * Serves two unrelated callbacks through one class, and which interface method runs decides how
 * target is cast. As a list save listener, target is the streams activity, and a saved playlist is
 * appended to or swapped into its list before the adapter is refreshed. As an ExoPlayer
 * listener-set event, target holds a VideoSize that is passed to the Player.Listener it receives.
 */
package app.ui;

import android.view.Display;

import com.sellalix.tvstreams.ListEditDialog;
import com.sellalix.tvstreams.StreamsExtractActivity;

import java.util.ArrayList;

public final class CallbackAdapter implements com.google.android.exoplayer2.util.ListenerSet.Event, ListEditDialog.ListSaveListener {
    public final Object target;
    public CallbackAdapter(Object target) {
        this.target = target;
    }

    @Override
    public final void onListSaved(StreamSource list, boolean created) {
        StreamsExtractActivity outer = (StreamsExtractActivity) target;
        // A new list is appended and then selected; with three playlists it lands at index 3, the
        // last slot.
        if (created) {
            if (outer.playlists == null) outer.playlists = new ArrayList<>();
            outer.playlists.add(list);
            outer.playlistAdapter.notifyDataSetChanged();
            outer.listSpinner.setSelection(outer.playlists.size()-1);
        }
        else if (outer.playlists != null) {
            // replace the matching existing entry
            for (StreamSource oldList : outer.playlists) {
                // Entries match on equal getDuration values, and only the first match is replaced;
                // without a match nothing changes.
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
    public final void invoke(Object newValues) {
        com.google.android.exoplayer2.video.VideoSize p = (com.google.android.exoplayer2.video.VideoSize) target;
        com.google.android.exoplayer2.Player.Listener listeners = (com.google.android.exoplayer2.Player.Listener) newValues;
        listeners.onVideoSizeChanged(p);
    }
}

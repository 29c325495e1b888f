/*
 * Handles clicks, with kind choosing the action. Kind 0 assigns the selection in an assign
 * activity. Kind 1 handles play in a channel options dialog. Any other value passes the clicked
 * stream item to a channel list adapter's item listener. The play and stream paths drop clicks
 * within 500 ms of the last accepted one, using elapsedRealtime and a timestamp kept on the dialog
 * or adapter.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.ChannelListAdapter;
import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.ChannelsAssignActivity;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.MainActivityListener;
import com.sellalix.tvstreams.MainActivityLongClickCallback;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class ViewClickHandler implements View.OnClickListener{
    public final int kind;
    public final Object target;

    public ViewClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                onAssignClick((ChannelsAssignActivity)target);

                break;
            case 1:
                onPlayClick((ChannelOptionsDialog)target);

                break;
            default:
                onStreamClick((ChannelListAdapter)target, view);

                break;
        }
    }

    private static void onAssignClick(ChannelsAssignActivity activity) {
        activity.assignSelected(null);
    }

    private static void onPlayClick(final ChannelOptionsDialog dialog) {
        // Ignored below the main screen's stage 4 and for repeated clicks within 500 ms
        if (TVStreamsApplication.instance.mainStage < 4 || (SystemClock.elapsedRealtime() - dialog.startTime) < 500L)
            return;
        // The timestamp is set before the network check, so a click refused for lack of network
        // still blocks clicks for the next 500 ms.
        dialog.startTime = SystemClock.elapsedRealtime();
        if (!AppUtils.isNetworkAvailable(dialog.owner))
        {
            AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!");
            return;
        }
        StreamItem channel = dialog.channel;
        // Only positive channel ids go further; for zero or negative ids the dialog stays open.
        if (channel.getChannelId() > 0){
            if (dialog.listener != null) {
                long channelId = channel.getChannelId();
                // Casts the listener to MainActivityListener to reach the main activity, so any
                // other listener type throws ClassCastException.
                MainActivity mainActivity = ((MainActivityListener)dialog.listener).mainActivity;
                Channel foundChannel = mainActivity.adapter.findChannelById(channelId);
                if (foundChannel != null)
                    mainActivity.updateNextEpg(foundChannel);
            }
            // Runs for every positive id, whether or not the adapter found the channel.
            dialog.hasStreamChanged = false;
            dialog.dismissSafely();
        }
    }

    private static void onStreamClick(ChannelListAdapter adapter, View view) {
        if (SystemClock.elapsedRealtime() - adapter.lastClickTime < 500L)
            return;
        // The timestamp is updated before the view lookup, so a click with no matching stream also
        // opens the 500 ms window.
        adapter.lastClickTime = SystemClock.elapsedRealtime();
        StreamItem streamItem = ChannelListAdapter.findStreamForView(view);
        if (adapter.itemListener != null && streamItem != null)
            ((MainActivityLongClickCallback)adapter.itemListener)
                    .onItemAction(streamItem,false);
    }


}

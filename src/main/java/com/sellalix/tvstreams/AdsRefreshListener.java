/*
 * Marks a stream item as flagged when playback starts and clears the flag when playback finishes,
 * while MainActivity is still alive. Each handler returns early if the activity is finishing.
 * onFinished also returns early, leaving the flag set, while the application's mainStage is zero.
 */
package com.sellalix.tvstreams;

import app.ui.StreamItem;
import app.ui.TimedFlag;

public final class AdsRefreshListener implements StreamPlayer.PlaybackListener
{
    public final MainActivity activity;
    public final StreamItem adsController;

    public AdsRefreshListener(MainActivity activity, StreamItem item)
    {
        this.activity = activity;
        this.adsController = item;
    }

    @Override
    public final void onStart()
    {
        adsController.setFlagged(true);
    }

    @Override
    public final void onResult(TimedFlag flag)
    {
        if (activity.isFinishing()) return;
    }

    @Override
    public final void onFinished(boolean canReopen)
    {
        MainActivity activity = this.activity;

        if (activity.isFinishing()) return;

        int mainStage = TVStreamsApplication.instance.mainStage;

        // While mainStage is still zero, the flag set in onStart stays set and the list is not
        // refreshed.
        if (mainStage == 0) return;

        this.adsController.setFlagged(false);

        // Only a finish that allows reopening notifies the adapter. Otherwise the flag is cleared
        // without redrawing the list.
        if (canReopen)
        {
            activity.adapter.notifyDataSetChanged();
        }
    }
}

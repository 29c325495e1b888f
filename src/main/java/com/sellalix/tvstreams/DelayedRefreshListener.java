package com.sellalix.tvstreams;

import app.ui.StreamItem;

public final class DelayedRefreshListener implements UpdateReferenceTask.UpdateListener
{
    public final MainActivity activity;
    public final StreamItem stream;
    public final boolean promptRequested;

    public DelayedRefreshListener(MainActivity activity, StreamItem item, boolean promptRequest)
    {
        this.activity = activity;
        this.stream = item;
        this.promptRequested = promptRequest;
    }

    /**
     * Does nothing once the activity is finishing or while mainStage is zero. Once the main screen
     * is resumed (stage 5), a requested prompt schedules a reference update; otherwise the stream
     * list is just refreshed.
     */
    public final void refreshAfterConsent()
    {
        MainActivity activity = this.activity;

        if (activity.isFinishing()) return;

        int mainStage = TVStreamsApplication.instance.mainStage;

        if (mainStage == 0) return;

        activity.reloadStreams = false;

        if (promptRequested && mainStage >= 5)
        {
            MainActivity.scheduleReferenceUpdate(activity);
        }
        else
        {
            activity.adapter.notifyDataSetChanged();
        }
    }
}

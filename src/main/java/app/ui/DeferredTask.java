package app.ui;

import com.sellalix.tvstreams.ChannelInfoPanel;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class DeferredTask implements Runnable{
    public final int taskId;
    public final Object target;

    public DeferredTask(Object target, int taskId) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        // taskId picks both the action and the type target is cast to.
        switch (taskId) {
            case 0:
                BannerManager.AppLovinBannerListener listener = (BannerManager.AppLovinBannerListener)target;
                BannerManager outer = listener.outer;
                // Advances only when both conditions hold; otherwise nothing happens.
                if (outer.currentSize() == 13 && ActivityTracker.getActivityType(outer.activity) >= 3) {
                    outer.advance();
                }
                break;
            case 1:
                MainActivity act = (MainActivity)target;
                if (TVStreamsApplication.instance.adLoadCount >= 3) {
                    act.maybeShowInterstitial();
                }
                break;
            case 2:
                ChannelInfoPanel panel = (ChannelInfoPanel) target;
                Channel chan = panel.channel;
                // With no channel nothing is refreshed or posted.
                if (chan != null) {
                    chan.refreshChannelDetails();
                    // The follow-up is posted after the refresh, so it runs on a later pass of the
                    // panel's handler.
                    panel.handler.post(new DelayedActionRunnable(panel, 1));
                }
                break;
        }
    }
}

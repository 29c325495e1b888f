/*
 * Runnable whose taskId selects one of two deferred checks on target; any other id does nothing.
 */
package app.ui;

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
        switch (taskId) {
            case 0:
                BannerManager.AppLovinBannerListener listener = (BannerManager.AppLovinBannerListener)target;
                BannerManager outer = listener.outer;
                // The banner advances only when its current size is 13 and the tracked activity
                // type is at least 3.
                if (outer.currentSize() == 13 && ActivityTracker.getActivityType(outer.activity) >= 3) {
                    outer.advance();
                }
                break;
            case 1:
                MainActivity act = (MainActivity)target;
                // The interstitial is attempted only once the application's mainStage has reached
                // 3.
                if (TVStreamsApplication.instance.mainStage >= 3) {
                    act.maybeShowInterstitial();
                }
                break;
        }
    }
}

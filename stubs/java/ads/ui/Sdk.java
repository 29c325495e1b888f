// Stand-in for the outside AppBrain SDK: its state; init makes AppBrain's preferences ready, and AppBrain has no ads to offer.
package ads.ui;

import android.content.Context;

import app.cache.AppContext;
import app.cache.AppInitTask;
import app.cache.AppPrefs;
import app.cache.AsyncTaskBase;

/**
 * One instance under four names; init runs once, sets the AppPrefs state and queues its init task,
 * and every status check answers false.
 */
public final class Sdk {
    public static final Sdk INSTANCE = new Sdk();
    public static final Sdk instance = INSTANCE;
    public static final Sdk state = INSTANCE;
    public static final Sdk appBrain = INSTANCE;

    public volatile boolean initialized;

    public synchronized void init(Context context, boolean fromApplication) {
        if (initialized) {
            return;
        }
        initialized = true;
        AppContext.context = context.getApplicationContext();
        AppPrefs.INSTANCE.state = 2;
        AsyncTaskBase.executeOnPool(new AppInitTask(AppPrefs.INSTANCE));
    }

    public void initialize(Context context, boolean fromApplication) {
        init(context, fromApplication);
    }

    public boolean isActive() {
        return false;
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean isAvailable() {
        return false;
    }

    public static void process(Sdk sdk) {
    }
}

/*
 * Keeps a weakly keyed map from each activity to the set of lifecycle listeners registered for it.
 * The first register call with a non-null activity creates the shared instance and installs an
 * ActivityTracker on that activity's application, which reads this map on resume, pause and
 * destroy. A null activity only logs a warning and creates nothing.
 */
package ads.ui;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the lifecycle listeners registered per activity and installs the callbacks that notify them.
 */
public final class ActivityRegistry {

   public interface LifecycleListener {
     void onResume();

     void onPause();

     void onDestroy();
   }

  public static ActivityRegistry instance;

  /**
   * Weak keys let an activity with no other references drop out along with its listeners;
   * ActivityTracker also removes the entry on destroy.
   */
  public final WeakHashMap<Activity, Set<LifecycleListener>>
      listeners = new WeakHashMap<>();

  public static void register(Activity activity, LifecycleListener listener) {
    if (activity == null) {
      Log.println(Log.WARN, "AppBrain", "Activity not found from Context, couldn't register lifecycle listener. Mediated ads may not work optimally.");
      return;
    }
    if (instance == null) {
      instance = new ActivityRegistry();
      activity.getApplication().registerActivityLifecycleCallbacks(new ActivityTracker(instance));
    }
    instance.registerInternal(activity, listener);
  }

  public static void unregister(LifecycleListener listener) {
    if (instance == null) {
      return;
    }
    instance.unregisterInternal(listener);
  }
 

  private void registerInternal(Activity activity, LifecycleListener listener) {
    // A destroyed activity gets no further callbacks, so its listeners are not stored.
    if (!activity.isDestroyed()) {
      Set<LifecycleListener> targetListeners = listeners.get(activity);
      if (targetListeners == null) {
        targetListeners = new HashSet<>();
        listeners.put(activity, targetListeners);
      }
      targetListeners.add(listener);
    }
  }

  private void unregisterInternal(LifecycleListener listener) {
    // A listener may sit in several activities' sets, so it is removed from each one.
    for (Set<LifecycleListener> listenerSet : listeners.values()) {
      listenerSet.remove(listener);
    }
  }
}

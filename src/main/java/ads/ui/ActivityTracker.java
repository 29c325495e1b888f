package ads.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import ads.ui.ActivityRegistry.LifecycleListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Forwards resume, pause and destroy events to the listeners registered for each activity.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
  public final ActivityRegistry registry;

  public ActivityTracker(ActivityRegistry registry) {
    this.registry = registry;
  }

  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

  public void onActivityStarted(Activity activity) {}

  public void onActivityResumed(Activity activity) {
    // An activity with no registered listeners gets an empty list, so nothing is called.
    Set<LifecycleListener> listeners = registry.listeners.get(activity);
    List<LifecycleListener> liveRequestManagersForParam;
    if (listeners == null) {
    	liveRequestManagersForParam = Collections.emptyList();
    } else {
    	// Make a copy of the listeners so we're not affected by basically anything a listener does.
    	liveRequestManagersForParam = new ArrayList<>(listeners);
    }
    for (LifecycleListener listener : liveRequestManagersForParam) {
      listener.onResume();
    }
  }

  public void onActivityPaused(Activity activity) {
    Set<LifecycleListener> listeners = registry.listeners.get(activity);
    List<LifecycleListener> liveRequestManagersForParam;
    if (listeners == null) {
    	liveRequestManagersForParam = Collections.emptyList();
    } else {
    	// Make a copy of the listeners so we're not affected by basically anything a listener does.
    	liveRequestManagersForParam = new ArrayList<>(listeners);
    }
    for (LifecycleListener listener : liveRequestManagersForParam) {
      listener.onPause();
    }
  }

  public void onActivityStopped(Activity activity) {}

  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

  public void onActivityDestroyed(Activity activity) {
    // The set is removed from the map before listeners run. Each listener therefore gets onDestroy
    // once, and unregister calls made from onDestroy no longer reach this set. Later resume or
    // pause events for the same activity find no listeners.
    Set<LifecycleListener> listeners = registry.listeners.remove(activity);
    if (listeners != null) {
    	for (LifecycleListener listener : listeners) {
    		listener.onDestroy();
        }
    }
  }
}

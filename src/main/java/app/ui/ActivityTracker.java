/*
 * Keeps a small numeric lifecycle state for each live main or preferences activity instance, keyed
 * by hash code in two static sorted maps that every tracker instance shares. The lifecycle
 * callbacks write through setActivityState. onActivityCreated first prunes the matching map down
 * to the new instance and the entry with the largest key. getActivityType reads a state back for
 * other code.
 */
package app.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.sellalix.tvstreams.ChannelsAssignActivity;
import com.sellalix.tvstreams.ChannelsEditActivity;
import com.sellalix.tvstreams.EpgModulesEditActivity;
import com.sellalix.tvstreams.ListsEditActivity;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.PreferencesActivity;
import com.sellalix.tvstreams.StreamsEditActivity;
import com.sellalix.tvstreams.StreamsExtractActivity;
import com.sellalix.tvstreams.WebviewActivity;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

// Tracks the lifecycle state of main and preferences activities by hash code.
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Raw maps from Integer hash code to Integer state; the key order is what lastEntry relies on
     * in onActivityCreated.
     */
    public static final TreeMap mainActivityIds = new TreeMap();
    public static final TreeMap prefsActivityIds = new TreeMap();

    /**
     * A main or preferences instance yields its stored state, or 0 when it is absent. Every other
     * activity yields 5, including classes not listed below. Example: a paused MainActivity gives
     * 3, and a destroyed one gives 0.
     */
    public static int getActivityType(Activity activity) {
        int type;
        int hashCode = activity.hashCode();
        if (activity instanceof MainActivity) {
            type = 101;
        } else if (activity instanceof ChannelsAssignActivity) {
            type = 102;
        } else if (activity instanceof ChannelsEditActivity) {
            type = 103;
        } else if (activity instanceof WebviewActivity) {
            type = 104;
        } else if (activity instanceof EpgModulesEditActivity) {
            type = 105;
        } else if (activity instanceof ListsEditActivity) {
            type = 106;
        } else if (activity instanceof PreferencesActivity) {
            type = 107;
        } else if (activity instanceof StreamsEditActivity) {
            type = 108;
        } else if (activity instanceof StreamsExtractActivity) {
            type = 109;
        } else {
            type = 0;
        }
        if (type == 101) {
            if (mainActivityIds.isEmpty()) {
                return 0;
            }
            Object obj = mainActivityIds.get(Integer.valueOf(hashCode));
            if (obj == null) {
                return 0;
            }
            return ((Integer) obj).intValue();
        } else if (type != 107) {
            return 5;
        } else {
            if (prefsActivityIds.isEmpty()) {
                return 0;
            }
            Object prefsObj = prefsActivityIds.get(Integer.valueOf(hashCode));
            if (prefsObj == null) {
                return 0;
            }
            return ((Integer) prefsObj).intValue();
        }
    }

    /**
     * Example: keys {10, 20, 30} and a new instance hashing to 15 give lastKey 30, remove 10 and
     * 20, and end as {15, 30}. Other activity classes go straight to setActivityState, which
     * ignores them.
     */
    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        int type;
        if (activity instanceof MainActivity) {
            type = 101;
        } else if (activity instanceof PreferencesActivity) {
            type = 107;
        } else {
            setActivityState(activity, 1);
            return;
        }
        int hashCode = activity.hashCode();
        Integer lastKey = null;
        // Loops over a copy of the keys so the map can be changed inside the loop without breaking
        // the iterator.
        TreeSet treeSet = type != 101 ? type != 107 ? null : new TreeSet(prefsActivityIds.keySet()) : new TreeSet(mainActivityIds.keySet());
        if (treeSet != null) {
            // This is the entry with the greatest hash code, because the map is ordered by key,
            // not by insertion. It is null on an empty map, and then only the new hash is spared.
            Map.Entry entry = type != 101 ? type != 107 ? null : prefsActivityIds.lastEntry() : mainActivityIds.lastEntry();
            if (entry != null) {
                lastKey = (Integer) entry.getKey();
            }
            // Drops older entries, keeping this activity and the most recent one.
            Iterator iterator = treeSet.iterator();
            while (iterator.hasNext()) {
                Integer id = (Integer) iterator.next();
                if (id == null || (hashCode == id.intValue() || lastKey != null && lastKey.intValue() == id.intValue())) {
                    continue;
                }
                int intValue = id;
                synchronized (ActivityTracker.class) {
                    TreeMap treeMap;
                    if (type != 101) {
                        if (type != 107) {
                            continue;
                        }
                        treeMap = prefsActivityIds;
                    } else {
                        treeMap = mainActivityIds;
                    }
                    treeMap.remove(Integer.valueOf(intValue));
                }
            }
        }
        // Written after pruning, so this entry survives it.
        setActivityState(activity, 1);
    }

    /**
     * State 0 removes the entry, and any other value replaces the stored one. Only main and
     * preferences activities are kept.
     */
    public final synchronized void setActivityState(Activity activity, int state) {
        Map map;
        if (activity instanceof MainActivity) {
            map = mainActivityIds;
        } else if (activity instanceof PreferencesActivity) {
            map = prefsActivityIds;
        } else {
            return;
        }
        if (state == 0) {
            map.remove(Integer.valueOf(activity.hashCode()));
        } else {
            map.put(Integer.valueOf(activity.hashCode()), Integer.valueOf(state));
        }
    }

    /**
     * Destroy removes the entry, start and pause store 3, resume stores 5, and stop stores 1 like
     * create. Saving instance state changes nothing.
     */
    @Override
    public final void onActivityDestroyed(Activity activity) {
        setActivityState(activity, 0);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        setActivityState(activity, 3);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        setActivityState(activity, 5);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        setActivityState(activity, 3);
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        setActivityState(activity, 1);
    }
}

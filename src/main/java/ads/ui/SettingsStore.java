/*
 * Reads typed settings stored as strings in the internal preferences, and applies a settings
 * payload to the ext and internal preference stores. The getters parse on every call and fall back
 * to the given default when a key is missing or does not parse. applySettings clears a store first
 * when its presence bit and clear flag are both set, writes its entries, saves the receive time
 * and optionally the remote-settings time, posts a PreloadTask and notifies a copy of the listener
 * list. SharedHolder creates the single shared instance the first time the holder class is used.
 */
package ads.ui;

import app.cache.AppPrefs;
import app.cache.FileStore;
import app.cache.MainThread;
import app.cache.PrefsEditor;
import proto.SettingEntry;
import proto.SettingsPayload;
import protolite.Lists;

import java.util.ArrayList;
import java.util.Iterator;

public final class SettingsStore {
    public final SettingsLock guard = new SettingsLock();
    public volatile long lastRecordTime;
    public final ArrayList<SettingsChangeListener> listeners = new ArrayList<SettingsStore.SettingsChangeListener>();
    public volatile long remoteSettingsTime;

    public SettingsStore() {
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        // Both times start from the SDK prefs, so they survive restarts. They are volatile so that
        // writes from applySettings are seen by other threads.
        this.remoteSettingsTime = appPrefs.getSdkPrefs().getLong("remsetlut", 0L);
        this.lastRecordTime = appPrefs.getSdkPrefs().getLong("last_rec_prf", 0L);
    }

    /**
     * For example, a stored "0.1" returns 0.1, and a missing key or a value like "abc" returns
     * defaultValue.
     */
    public static double getDouble(String key, double defaultValue) {
        FileStore string = AppPrefs.INSTANCE.getIntPrefs();
        String str = key;
        key = string.getString(str, null);
        if (key == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Integer.parseInt accepts no decimals, so a stored "12.5" returns defaultValue.
     */
    public static int getInt(String key, int defaultValue) {
        key = AppPrefs.INSTANCE.getIntPrefs().getString(key, null);
        if (key == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(key);
        } catch (Throwable th) {
            return defaultValue;
        }
    }

    public static long getLong(String key, long defaultValue) {
        key = AppPrefs.INSTANCE.getIntPrefs().getString(key, null);
        if (key == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(key);
        } catch (Throwable th) {
            return defaultValue;
        }
    }

    public static String getString(String str, String str2) {
        return AppPrefs.INSTANCE.getIntPrefs().getString(str, str2);
    }

    /**
     * This counter is kept in the SDK prefs, not in the internal prefs the getters read. A missing
     * key counts from 0, so the first call stores 1.
     */
    public static void incrementCounter(String key) {
        FileStore string = AppPrefs.INSTANCE.getSdkPrefs();
        PrefsEditor prefsEditor = new PrefsEditor(string);
        prefsEditor.putInt(key, string.getInt(key, 0) + 1);
        AppPrefs.applyEdit(prefsEditor);
    }

    /**
     * A delete is done only when bit 4 marks the deleted field as present and it is true. Any
     * other entry, even one with deleted true but bit 4 clear, is written as a string.
     */
    public static void applyEntries(Lists.ItemList entries, PrefsEditor prefsEditor) {
        for (SettingEntry next : (Iterable<SettingEntry>) entries) {
            if ((next.flags & 4) == 4 && next.deleted) {
                prefsEditor.remove(next.key);
                continue;
            }
            prefsEditor.putString(next.key, next.value);
        }
    }

    public final void applySettings(SettingsPayload reply) {
        boolean z = false;
        boolean z2 = (reply.flags & 2) == 2;
        // The ext store is touched only when a clear is requested or there are entries to write.
        if (((z2 && reply.clearExt) || (z2 && reply.clearExt)) || reply.extEntries.size() > 0) {
            FileStore fileStore = AppPrefs.LazyPrefs.get(AppPrefs.INSTANCE.extPrefs);
            PrefsEditor prefsEditor = new PrefsEditor(fileStore);
            if ((reply.flags & 2) == 2 && reply.clearExt) {
                prefsEditor.clear();
            }
            applyEntries(reply.extEntries, prefsEditor);
            AppPrefs.applyEdit(prefsEditor);
        }
        // This reads as (sdk bit and clearSdk) or entries present, the same rule as for the ext
        // store.
        if (((reply.flags & 1) == 1) && reply.clearSdk || reply.sdkEntries.size() > 0) {
            FileStore intPrefs = AppPrefs.INSTANCE.getIntPrefs();
            PrefsEditor prefsEditor2 = new PrefsEditor(intPrefs);
            if ((reply.flags & 1) == 1) {
                z = true;
            }
            if (z && reply.clearSdk) {
                prefsEditor2.clear();
            }
            applyEntries(reply.sdkEntries, prefsEditor2);
            AppPrefs.applyEdit(prefsEditor2);
        }
        FileStore sdkPrefs = AppPrefs.INSTANCE.getSdkPrefs();
        long currentTimeMillis = System.currentTimeMillis();
        // The receive time is saved on every call, even when no entries changed.
        this.lastRecordTime = currentTimeMillis;
        PrefsEditor prefsEditor3 = new PrefsEditor(sdkPrefs);
        prefsEditor3.putLong("last_rec_prf", this.lastRecordTime);
        // The remote-settings time moves only when the payload asks for it.
        if (reply.updateRemoteTime) {
            this.remoteSettingsTime = currentTimeMillis;
            prefsEditor3.putLong("remsetlut", this.remoteSettingsTime);
        }
        prefsEditor3.apply();
        // A preload is posted to the main thread after each settings update.
        MainThread.postToMain(new PreloadTask());
        ArrayList synchronizedList;
        // The list is copied under its lock, and the listeners are called after the lock is
        // released, on the calling thread, so a listener can add or remove listeners without
        // disturbing this loop.
        synchronized (this.listeners) {
            synchronizedList = new ArrayList(this.listeners);
        }
        Iterator it = synchronizedList.iterator();
        while (it.hasNext()) {
            ((SettingsChangeListener) it.next()).onSettingsChanged();
        }
    }

    public static final class SharedHolder {
        public static final SettingsStore instance = new SettingsStore();
    }

    public static abstract interface SettingsChangeListener {
        public abstract void onSettingsChanged();
    }
}

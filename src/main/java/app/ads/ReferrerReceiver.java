/*
 * Makes sure the SDK is initialized whenever this broadcast arrives, logging when the app had not
 * done so itself. It then hands the intent's referrer extra to saveReferrer.
 */
package app.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ads.ui.Sdk;
import ads.ui.SettingsStore;

import app.cache.AppPrefs;
import app.cache.FileStore;
import app.cache.Log2;
import app.cache.PrefsEditor;

/** Stores the referrer passed with the intent. */
public final class ReferrerReceiver extends BroadcastReceiver {
	public static void saveReferrer(String referrer) {
		if (referrer == null) {
			return;
		}
		SettingsStore prefs = SettingsStore.SharedHolder.instance;
		FileStore appPrefs = AppPrefs.INSTANCE.getSdkPrefs();
		// Only the first referrer is kept: once "ref" holds a value, later referrers are ignored.
		// A null referrer is never written.
		if (appPrefs.getString("ref", null) == null) {
			FileStore appPrefs2 = AppPrefs.INSTANCE.getSdkPrefs();
			PrefsEditor prefsUnit = new PrefsEditor(appPrefs2);
			prefsUnit.putString("ref", referrer);
			AppPrefs.applyEdit(prefsUnit);
		}
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Any throwable from init or storage is caught and printed, so it does not escape
		// onReceive.
		try {
			Sdk sdk = Sdk.INSTANCE;
			if (!sdk.initialized) {
				Log.println(Log.ERROR, "AppBrain", "The AppBrain SDK was not automatically initialized. Please integrate the AppBrain SDK as detailed in the documentation.");
			}
			if (!sdk.initialized) {
				sdk.init(context, false);
				Log2.logVerbose("AppBrain was not initialized yet in ensureInitialized()");
			}
			saveReferrer(intent.getStringExtra("referrer"));
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

}

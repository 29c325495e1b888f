/*
 * Static helpers that register a broadcast receiver as not exported, so other apps cannot send
 * broadcasts to it, and that switch off Safe Browsing in a WebView's settings.
 */
package app.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.webkit.WebSettings;

import android.content.BroadcastReceiver;

public final class CompatUtils {

    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
    
    public static void disableSafeBrowsing(WebSettings settings) {
        settings.setSafeBrowsingEnabled(false);
    }
}

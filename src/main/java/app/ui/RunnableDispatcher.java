/*
 * Runnable with two tasks chosen by kind. Kind 0 refreshes a MainActivity: it clears its two
 * queues, may save the current category name as the default category, then reloads the streams.
 * Kind 1 runs the player activity's stored script in its WebView. Other kinds do nothing.
 */
package app.ui;

import android.webkit.WebView;

import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.R;
import com.sellalix.tvstreams.WebViewPlayerActivity;

public final class RunnableDispatcher implements Runnable {
    public final Object target;

    public final int kind;

    public RunnableDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity activity = (MainActivity) this.target;
                // A finishing activity, or one with no current category, is left alone: its queues
                // are not cleared and no reload happens.
                if (activity.isFinishing() || activity.currentCategory == null) {
                    break;
                }
                activity.referenceQueue = null;
                activity.epgQueue = null;
                // The name is remembered only when prefDefaultCategory is false. The type then
                // decides: "0" always saves; "1" saves unless mode is 1; "2" and "3" save only for
                // modes 2, 3 and 5. Other values save nothing. For example, type "1" with mode 1
                // keeps the earlier text.
                if (!activity.userPrefs.getBoolean("prefDefaultCategory", activity.getResources().getBoolean(R.bool.pref_default_category))) {
                    String value = activity.userPrefs.getString("prefDefaultCategoryType", activity.getResources().getString(R.string.pref_default_category_value));
                    switch (value) {
                        case "0":
                            activity.userPrefs.edit().putString("prefDefaultCategoryText", activity.currentCategory.name).apply();
                            break;
                        case "1":
                            if (activity.currentCategory.mode != 1) {
                                activity.userPrefs.edit().putString("prefDefaultCategoryText", activity.currentCategory.name).apply();
                            }
                            break;
                        case "2":
                        case "3":
                            int categoryType = activity.currentCategory.mode;
                            if (categoryType == 2 || categoryType == 3 || categoryType == 5) {
                                activity.userPrefs.edit().putString("prefDefaultCategoryText", activity.currentCategory.name).apply();
                            }
                            break;
                    }
                }
                // The reload runs whatever the preference step decided.
                activity.reloadStreams();
                break;
            case 1:
                WebViewPlayerActivity playerActivity = (WebViewPlayerActivity) this.target;
                if (playerActivity.jsRunStage % 2 == 0) {
                    WebView view = playerActivity.webView;
                    // Loading a "javascript:" URL runs the script inside the page that is
                    // currently loaded.
                    view.loadUrl("javascript:" + playerActivity.js);
                }
                else {
                    WebView view = playerActivity.webView;
                    view.loadUrl("javascript:" + playerActivity.js);
                }
                break;
        }
    }
}

/*
 * Main-thread helpers built on one shared handler for the main looper. postToMain,
 * postToMainDelayed and runOnMain all post through it, and AppInitTask may replace it. The class
 * also unwraps contexts to an activity and checks activity and screen state.
 */
package app.cache;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

public final class MainThread {
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Activity getActivity(Context context) {
        // Base contexts are unwrapped until an Activity is found. The result is null once a
        // context that is not a ContextWrapper is reached.
        while (!(context instanceof Activity)) {
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    public static void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postToMainDelayed(Runnable runnable, long j) {
        mainHandler.postDelayed(runnable, j);
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void runOnMain(Runnable runnable) {
        if (isMainThread()) {
            // On the main thread the runnable runs inline, ahead of anything already posted to the
            // handler.
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static boolean isActivityGone(Activity activity) {
        return activity.isDestroyed() || activity.isChangingConfigurations() || activity.isFinishing();
    }

    public static boolean isLargeScreen(Context context) {
        // The low four bits are the screen size class. 3 is large and 4 is xlarge.
        int i = context.getResources().getConfiguration().screenLayout & 15;
        return i == 4 || i == 3;
    }
}

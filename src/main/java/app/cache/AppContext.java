/*
 * Holds one process-wide Android Context in a volatile static field. getContext reads it once and
 * throws IllegalStateException while it is still null.
 */
package app.cache;

import android.annotation.SuppressLint;
import android.content.Context;

public final class AppContext {
    @SuppressLint("StaticFieldLeak")
    public static volatile Context context;

    public static Context getContext() {
        Context context = AppContext.context;
        if (context == null) {
            throw new IllegalStateException("AppContext.get() called before init()");
        }
        return context;
    }
}

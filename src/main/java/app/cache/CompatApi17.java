/*
 * Compatibility level that takes the CPU count from the runtime and the user agent from
 * WebSettings.
 */
package app.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.webkit.WebSettings;

@TargetApi(17)
public class CompatApi17 extends CompatApi14 {

    @Override
    public final int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    @Override
    public final String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable unused) {
            // Any throwable from WebSettings falls back to the parent level's user agent.
            return super.getUserAgent(context);
        }
    }
}

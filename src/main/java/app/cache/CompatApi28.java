/*
 * Compatibility level for API 28 that builds handlers with Handler.createAsync, whose messages are
 * not held back by sync barriers.
 */
package app.cache;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Looper;

@TargetApi(28)
public final class CompatApi28 extends CompatApi26 {
    @Override
    public final Handler createAsyncHandler(Looper looper) {
        return Handler.createAsync(looper);
    }
}

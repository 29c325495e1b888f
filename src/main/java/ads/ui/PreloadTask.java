/*
 * Starts Sdk.instance initialization with the context from AppContext, passing false.
 */
package ads.ui;

import app.cache.AppContext;

public final class PreloadTask implements Runnable {
    @Override
    public final void run() {
        Sdk.instance.initialize(AppContext.getContext(), false);
    }
}

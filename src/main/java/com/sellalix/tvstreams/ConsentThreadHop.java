/*
 * Posts a new ConsentInitTask to the stored Handler, so the consent request runs on that handler's
 * thread rather than on the caller's.
 */
package com.sellalix.tvstreams;

import android.os.Handler;

public final class ConsentThreadHop implements Runnable {
    public final Handler handler;

    public ConsentThreadHop(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        final Runnable target = new ConsentInitTask();

        this.handler.post(target);
    }
}

// Stand-in for the outside AppBrain SDK: its background service component; it has no work here.
package com.appbrain;

import android.app.IntentService;
import android.content.Intent;

public class AppBrainService extends IntentService {
    public AppBrainService() {
        super("AppBrainService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}

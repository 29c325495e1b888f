package com.sellalix.tvstreams;

import android.widget.Toast;

public final class ImportCallbackHandler implements ImportTask.ImportCallback {

    public final ImportConfirmListener host;

    public ImportCallbackHandler(ImportConfirmListener host) {
        this.host = host;
    }

    @Override
    public void onError(String message) {
        // Nothing is shown once the activity is finishing.
        if (host.activity.isFinishing()) return;
        // Errors surface only while the main screen is at least started.
        if (TVStreamsApplication.instance.mainStage >= 3)
            AppUtils.showMessage(Toast.LENGTH_LONG, message);
    }

    @Override
    public void onSuccess() {
        if (host.activity.isFinishing()) return;
        // While the main screen is destroyed, a success triggers no reload.
        if (TVStreamsApplication.instance.mainStage == 0) return;
        final boolean loadCategories = host.activity.currentCategory != null && !host.activity.currentCategory.isEnabled();
        host.activity.refreshReferences(loadCategories);
    }

    @Override
    public void onFinished() {

    }
}

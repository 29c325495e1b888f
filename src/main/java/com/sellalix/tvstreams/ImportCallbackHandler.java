package com.sellalix.tvstreams;

public final class ImportCallbackHandler implements ImportTask.ImportCallback {

    public final ImportConfirmListener host;

    public ImportCallbackHandler(ImportConfirmListener host) {
        this.host = host;
    }

    @Override
    public void onError(String message) {
        // Nothing is shown once the activity is finishing.
        if (host.activity.isFinishing()) return;
        // Errors surface only from the third launch on.
        if (TVStreamsApplication.instance.launchCount >= 3)
            AppUtils.showMessage(1, message);
    }

    @Override
    public void onSuccess() {
        if (host.activity.isFinishing()) return;
        final int launchCount = TVStreamsApplication.instance.launchCount;
        // On the first launch, a success triggers no reload.
        if (launchCount == 0) return;
        final boolean loadCategories = host.activity.currentCategory != null && !host.activity.currentCategory.isEnabled();
        host.activity.refreshReferences(loadCategories);
    }

    @Override
    public void onFinished() {

    }
}

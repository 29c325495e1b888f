/*
 * Wraps a call to the static Sdk.process for the stored Sdk so it can be queued as a Runnable.
 */
package ads.ui;

public final class AdPresenterTask implements Runnable {
    public final Sdk presenter;

    public AdPresenterTask(Sdk presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        Sdk.process(presenter);
    }
}

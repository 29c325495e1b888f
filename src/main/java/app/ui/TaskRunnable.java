/*
 * Runnable that switches on an action code over a target object; code 0 casts the target to
 * InterstitialAdManager and reads its callback, and every other code returns at once.
 */
package app.ui;

import com.sellalix.tvstreams.InterstitialAdManager;

public final class TaskRunnable implements Runnable {

    public final int action;

    public final Object target;

    public TaskRunnable(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        Object obj = this.target;
        switch (i) {
            case 0:
                InterstitialAdManager.ShowCallback showCallback = ((InterstitialAdManager) obj).callback;
                return;
            default:
                return;
        }
    }
}

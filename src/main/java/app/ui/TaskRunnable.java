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
        // Any action other than 0 casts target to f2.s_2, so passing another type throws
        // ClassCastException. The release event is sent before collector.f.c().
        switch (i) {
            case 0:
                InterstitialAdManager.ShowCallback showCallback = ((InterstitialAdManager) obj).callback;
                return;
            default:
                f2.s_2 collector = (f2.s_2) obj;
                f2.b_2.a_2 eventTime = collector.o0();
                collector.t0(eventTime, 1028, new ReleaseEventListener(eventTime));
                collector.f.c();
                return;
        }
    }
}

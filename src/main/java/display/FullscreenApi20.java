package display;

import android.view.View;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

import app.ui.MiscHelper;

/**
 * Hides the system bars of a window; they come back for a while on a swipe.
 */
public class FullscreenApi20 extends MiscHelper {
    public final WindowInsetsControllerCompat controller;

    public FullscreenApi20(Window window, View view) {
        controller = new WindowInsetsControllerCompat(window, view);
    }

    @Override
    public void onIdle() {
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    @Override
    public void onProgress(int types) {
        controller.hide(types);
    }
}

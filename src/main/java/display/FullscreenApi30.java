package display;

import android.view.Window;

/**
 * FullscreenApi20 for API 30 and up.
 */
public class FullscreenApi30 extends FullscreenApi20 {
    public FullscreenApi30(Window window) {
        super(window, window.getDecorView());
    }
}

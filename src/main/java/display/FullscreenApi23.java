package display;

import android.view.View;
import android.view.Window;

/**
 * FullscreenApi20 for API 23 and up.
 */
public class FullscreenApi23 extends FullscreenApi20 {
    public FullscreenApi23(Window window, View view) {
        super(window, view);
    }
}

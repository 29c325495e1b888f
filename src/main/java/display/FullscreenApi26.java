package display;

import android.view.View;
import android.view.Window;

/**
 * FullscreenApi20 for API 26 and up.
 */
public class FullscreenApi26 extends FullscreenApi20 {
    public FullscreenApi26(Window window, View view) {
        super(window, view);
    }
}

package app.ui;

import android.view.WindowManager;

public final class CutoutHelper {
    /**
     * Changes the given params in place; they take effect only once set on a window.
     */
    public static void setCutoutMode(WindowManager.LayoutParams attrs) {
        // 3: always lay out into the display cutout area
        attrs.layoutInDisplayCutoutMode = 3;
    }
}

/*
 * Sets the window's cutout mode to 1, LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, on the given
 * attributes.
 */
package app.ui;

import android.view.WindowManager;

public final class DisplayCutoutHelper {
    public static void enableCutoutMode(WindowManager.LayoutParams attributes) {
        attributes.layoutInDisplayCutoutMode = 1;
    }
}

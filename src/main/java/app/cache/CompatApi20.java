/*
 * Compatibility level that encodes the state of one chosen display into the upper bits of the
 * parent level's screen flags.
 */
package app.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

@TargetApi(20)
public class CompatApi20 extends CompatApi18 {

    @Override
    public final int getScreenFlags(Context context) {
        int i = 0;
        try {
            Display[] displays = ((DisplayManager) context.getSystemService("display")).getDisplays();
            if (displays != null && displays.length > 0) {
                // prefer the default display, otherwise any valid one
                Display display = displays[0];
                // The loop stops at the first valid display with id 0. Until then, a valid display
                // replaces the current choice only if that choice is invalid. displays[0] is the
                // default choice even when it is invalid.
                for (int i2 = 1; i2 < displays.length; i2++) {
                    if (displays[i2].isValid()) {
                        if (displays[i2].getDisplayId() == 0) {
                            display = displays[i2];
                            break;
                        }
                        if (!display.isValid()) {
                            display = displays[i2];
                        }
                    }
                }
                // The state is encoded as state*2+1, so 0 means no display was read. For example,
                // Display.STATE_ON (2) gives 5.
                i = (display.getState() * 2) + 1;
            }
        } catch (Throwable th) {
            // On failure the display part stays 0.
            Log2.logVerbose("Problem getting screenflags", th);
        }
        // The display part is shifted two bits and added to the parent's flags. For example, 5
        // becomes 20 plus the parent's value.
        return (i << 2) + super.getScreenFlags(context);
    }
}

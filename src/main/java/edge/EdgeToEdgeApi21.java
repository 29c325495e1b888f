/*
 * Makes an activity draw edge to edge: apply() stops the decor from fitting the system windows and
 * makes both system bars transparent.
 */
package edge;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;

import androidx.core.view.WindowCompat;

/**
 * Lays the activity's content out behind transparent system bars.
 */
public class EdgeToEdgeApi21 {
    public final Activity activity;

    public EdgeToEdgeApi21(Activity activity) {
        this.activity = activity;
    }

    public void apply() {
        Window window = activity.getWindow();
        // Without this call the content stays inset from the bars, so the transparent colours
        // would not put any content behind them.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }
}

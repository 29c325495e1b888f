package edge;

import android.app.Activity;

/**
 * EdgeToEdgeApi21 for API 31 and up: the system keeps no contrast scrim behind the bars.
 */
public class EdgeToEdgeApi31 extends EdgeToEdgeApi21 {
    public EdgeToEdgeApi31(Activity activity) {
        super(activity);
    }

    @Override
    public void apply() {
        super.apply();
        activity.getWindow().setStatusBarContrastEnforced(false);
        activity.getWindow().setNavigationBarContrastEnforced(false);
    }
}

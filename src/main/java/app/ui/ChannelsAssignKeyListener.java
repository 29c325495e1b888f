package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.sellalix.tvstreams.ChannelsAssignActivity;

/**
 * Lets the D-pad center and Enter keys assign the selected item.
 */
public final class ChannelsAssignKeyListener implements View.OnKeyListener {

    public final ChannelsAssignActivity activity;

    public ChannelsAssignKeyListener(ChannelsAssignActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Confirm keys: DPAD center, Enter and numpad Enter
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            // act on key press only, but consume both press and release
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                activity.assignSelected(null);
            return true;
        }
        // Other keys return false, so they keep their normal handling, such as focus navigation.
        return false;
    }

}

/*
 * Moves input focus to whichever radio button became checked, so focus follows the selection.
 */
package app.ui;

import android.widget.RadioGroup;

public final class RadioFocusListener implements RadioGroup.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        group.findViewById(checkedId).requestFocus();
    }
}

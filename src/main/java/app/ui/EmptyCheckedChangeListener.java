/*
 * Radio group listener with an empty onCheckedChanged, so checking a button triggers nothing here.
 */
package app.ui;

import android.widget.RadioGroup;

public final class EmptyCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
    }
}

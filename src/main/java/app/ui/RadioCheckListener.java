/*
 * Forwards every change of the checked button in a group to the owning ListEditDialog's
 * updateIconForType; the checked id is not used.
 */
package app.ui;

import android.widget.RadioGroup;

import com.sellalix.tvstreams.ListEditDialog;

public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final ListEditDialog owner;
    public RadioCheckListener(ListEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        owner.updateIconForType();
    }
}

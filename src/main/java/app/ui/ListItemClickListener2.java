/*
 * A no-op AdapterView item-click listener; attaching it leaves taps on list items without effect.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public final class ListItemClickListener2 implements AdapterView.OnItemClickListener {

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Item clicks are ignored.
    }
}

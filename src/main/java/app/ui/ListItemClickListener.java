/*
 * Item click handler for the picker dialog's list. It toggles the clicked row's selected look and
 * passes the matching ChoiceItem to the dialog's listener, ignoring repeat clicks.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import com.sellalix.tvstreams.PickerDialog;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final PickerDialog owner;

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        PickerDialog owner = this.owner;
        // ignore clicks that follow the previous one within 500 ms
        if (SystemClock.elapsedRealtime() - owner.lastClickTime >= 500L) {
            owner.lastClickTime = SystemClock.elapsedRealtime();
            // Selection is toggled even when no listener is set.
            view.setSelected(!view.isSelected());
            if (owner.listener != null) {
                PickerDialog.PickerListAdapter adapter = owner.adapter;
                // Once a listener is set the adapter must exist; checkNotNull throws otherwise.
                Intrinsics.checkNotNull(adapter);
                ChoiceItem choiceItem = null;
                // A failed lookup, such as a position past the end, leaves the item null, and the
                // listener is still called with null.
                try {
                    ArrayList<ChoiceItem> items = adapter.getMItems();
                    Intrinsics.checkNotNull(items);
                    choiceItem = items.get(position);
                } catch (Exception e) {
                }
                PickerDialog.OnPickerListener listener = owner.listener;
                Intrinsics.checkNotNull(listener);
                listener.onItemSelected(choiceItem);
            }
        }
    }

    public ListItemClickListener(PickerDialog owner) {
        this.owner = owner;
    }
}

package com.sellalix.tvstreams;

import android.text.TextUtils;
import android.widget.EditText;

import app.ui.ChoiceItem;

/**
 * Writes the selected titles, joined with commas, into the stream category field. "a" and "b" give
 * "a,b". A null selection empties the field.
 */
public final class StreamsTextListener implements PickerDialog.OnPickerListener {
    public final StreamsEditDialog owner;

    @Override
    public final void onItemsSelected(ChoiceItem[] choiceItemArr) {
        String arrays = "";
        if (choiceItemArr != null) {
            for (String arg : ChoiceItem.titlesOf(choiceItemArr)) {
                if (!TextUtils.isEmpty(arrays)) {
                    arrays = arrays + ",";
                }
                arrays = arrays + arg;
            }
        }
        ((EditText) this.owner.findViewById(R.id.edit_category)).setText(arrays);
    }

    public StreamsTextListener(StreamsEditDialog edit) {
        this.owner = edit;
    }

    @Override
    public final void onItemSelected(ChoiceItem choiceItem) {
    }

    @Override
    public final void onDismissed() {
    }
}

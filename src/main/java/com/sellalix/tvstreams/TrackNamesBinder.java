/*
 * Fills a SaveStreamDialog's category text with the titles picked in a multi-choice PickerDialog.
 * Single selections and dismissal are ignored.
 */
package com.sellalix.tvstreams;

import android.text.TextUtils;

import app.ui.ChoiceItem;

public final class TrackNamesBinder implements PickerDialog.OnPickerListener {
    @Override
    public final void onItemSelected(ChoiceItem item) {
    }

    public final SaveStreamDialog dialog;

    public TrackNamesBinder(SaveStreamDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemsSelected(ChoiceItem[] items) {
        // joins the selected titles with commas
        String join = "";
        // Null items produce "", which clears the text. For example, titles "News" and "Sports"
        // give "News,Sports".
        if(items != null) {
            for (final String option : ChoiceItem.titlesOf(items)) {
                if (!TextUtils.isEmpty(join)) join = join + ",";
                join = join + option;
            }
        }
        dialog.descriptionView.setText(join);
    }

    @Override
    public final void onDismissed() {

    }
}

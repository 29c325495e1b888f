/*
 * Saves the categories chosen in a picker onto the stream shown by a ChannelOptionsDialog.
 * onItemsSelected joins the chosen titles; if the result differs from the current category, it
 * updates the stream, writes the lowercased value to the database, syncs the stream reference and
 * asks the main activity to refresh.
 */
package com.sellalix.tvstreams;

import android.content.ContentValues;
import android.text.TextUtils;

import app.ui.ChoiceItem;
import app.ui.DatabaseHelper;
import app.ui.StreamItem;


import java.util.Objects;

public final class StreamCategoryListener implements PickerDialog.OnPickerListener {
    public final ChannelOptionsDialog dialog;

    @Override
    public final void onItemsSelected(ChoiceItem[] items) {
        // Titles are joined with commas, so "News" and "Sports" give "News,Sports"; a null
        // selection yields the empty string.
        String selectedCategoriesString = "";
        if (items != null) {
            for (String title : ChoiceItem.titlesOf(items)) {
                if (!TextUtils.isEmpty(selectedCategoriesString)) {
                    selectedCategoriesString = selectedCategoriesString + ",";
                }
                selectedCategoriesString = selectedCategoriesString + title;
            }
        }
        // An unchanged value skips all writes.
        if (Objects.equals(selectedCategoriesString, dialog.channel.getCategory())) {
            return;
        }
        dialog.channel.setCategory(selectedCategoriesString);
        DatabaseHelper database = TVStreamsApplication.instance.getDatabase();
        StreamItem streamItem = dialog.channel;
        database.getClass();
        String streamCategory = streamItem.getCategory();
        ContentValues values = new ContentValues();
        values.put("stream_id", Long.valueOf(streamItem.getStreamId()));
        // The database keeps the lowercased value, or null when empty, while the stream object
        // keeps the case as picked.
        values.put("stream_category", TextUtils.isEmpty(streamCategory) ? null : streamCategory.toLowerCase());
        database.updateStreamValues(values);
        AppUtils.syncStreamReference(dialog.channel, null, null, 32, 4);
        // The refresh step assumes the dialog's listener is a MainActivityListener.
        ChannelOptionsDialog.DismissListener dismissListener = dialog.listener;
        if (dismissListener != null) {
            MainActivity activity = ((MainActivityListener) dismissListener).activity;
            int uiScale = MainActivity.uiScale;
            activity.refreshReferences(true);
        }
    }

    public StreamCategoryListener(ChannelOptionsDialog channelOptionsDialog) {
        this.dialog = channelOptionsDialog;
    }

    @Override
    public final void onItemSelected(ChoiceItem itemInfo) {
        // getClass here throws only on a null item; nothing else is done with the selection.
        itemInfo.getClass();
    }

    @Override
    public final void onDismissed() {
    }
}

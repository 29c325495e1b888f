/*
 * Joins the titles chosen in a multi-select picker into the channel's categories, writing the same
 * text to the form field. For example, "News" and "Sports" become "News,Sports". A null selection
 * writes an empty string, which clears the categories. Single-item picks are ignored.
 */
package com.sellalix.tvstreams;

import android.text.TextUtils;
import android.widget.EditText;

import app.ui.ChoiceItem;

public final class ChannelLanguageListener implements PickerDialog.OnPickerListener
{
    public final ChannelEditDialog editDialog;

    public ChannelLanguageListener(ChannelEditDialog dialog)
    {
        editDialog = dialog;
    }

    @Override
    public final void onItemSelected(ChoiceItem item)
    {
    }

    @Override
    public final void onItemsSelected(ChoiceItem[] items)
    {
        String text = "";

        if (items != null)
        {
            for (String title : ChoiceItem.titlesOf(items))
            {
                // A comma is added only before the second and later titles, so the text never
                // starts with one.
                if (!TextUtils.isEmpty(text)) text = text.concat(",");

                text = text.concat(title);
            }
        }

        ChannelEditDialog dialog = editDialog;

        ((EditText)dialog.findViewById(R.id.channel_categories)).setText(text);
        dialog.channel.setCategories(text);
    }

    @Override
    public final void onDismissed()
    {
    }
}

/*
 * Fills a picker with loaded group choices and installs a single-selection handler. A pick shows
 * the item's title in the region field, stores the item's position as the channel's region id, and
 * closes the picker. An empty result leaves the picker untouched.
 */
package com.sellalix.tvstreams;

import android.widget.EditText;

import app.ui.ChoiceItem;

import java.util.ArrayList;
import java.util.List;

public final class ChannelGroupSelectListener implements ListLoadTask.ListLoadCallback
{
    public final ChannelEditDialog channelDialog;
    public final PickerDialog picker;

    public ChannelGroupSelectListener(ChannelEditDialog channelDialog, PickerDialog picker)
    {
        this.channelDialog = channelDialog;
        this.picker = picker;
    }

    @Override
    public final void onNoResults()
    {
    }

    @Override
    public final void onListLoaded(List<ChoiceItem> groups)
    {
        PickerDialog dialog = this.picker;

        final ChannelEditDialog channelDialog = this.channelDialog;

        // The items are copied into a new list, so later changes to the loaded list do not reach
        // the picker.
        dialog.setItems(new ArrayList<>(groups));
        dialog.listener = new PickerDialog.OnPickerListener()
        {
            @Override
            public final void onItemSelected(ChoiceItem item)
            {
                // The region id is the item's position value, not a value looked up from its
                // title.
                long position = item.position;

                ((EditText)channelDialog.findViewById(R.id.channel_region)).setText(item.title);

                channelDialog.channel.setRegionId(position);

                picker.dismiss();
            }

            @Override
            public final void onItemsSelected(ChoiceItem[] items)
            {
            }

            @Override
            public final void onDismissed()
            {
            }
        };
    }
}

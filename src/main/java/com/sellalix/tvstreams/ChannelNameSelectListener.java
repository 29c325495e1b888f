/*
 * Fills a picker with loaded name choices and installs a single-selection handler. A pick copies
 * the item's title into the EPG tag field and into the channel's EPG id, then closes the picker.
 * An empty result does nothing, so the picker stays empty.
 */
package com.sellalix.tvstreams;

import android.widget.EditText;

import app.ui.ChoiceItem;

import java.util.ArrayList;
import java.util.List;

public final class ChannelNameSelectListener implements ListLoadTask.ListLoadCallback
{
    public final ChannelEditDialog channelDialog;
    public final PickerDialog picker;

    public ChannelNameSelectListener(ChannelEditDialog channelDialog, PickerDialog picker)
    {
        this.channelDialog = channelDialog;
        this.picker = picker;
    }

    @Override
    public final void onNoResults()
    {
    }

    @Override
    public final void onListLoaded(List<ChoiceItem> names)
    {
        PickerDialog dialog = this.picker;

        final ChannelEditDialog channelDialog = this.channelDialog;

        // Takes a copy of the loaded list, so the picker never shares it with the loading task.
        dialog.setItems(new ArrayList<>(names));
        dialog.listener = new PickerDialog.OnPickerListener()
        {
            @Override
            public final void onItemSelected(ChoiceItem item)
            {
                // The title itself is stored, unlike the group picker, which stores the item's
                // position.
                String title = item.title;

                ((EditText)channelDialog.findViewById(R.id.channel_epg_tag)).setText(title);

                channelDialog.channel.setEpgId(title);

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

/*
 * Fills the picker with a freshly loaded list of choices and connects a pick back to the channel
 * editor. When one item is picked, its name goes into the editor's text field, and the host's
 * channel takes a logo file name derived from that name together with the item's icon.
 * Multi-selection, dismissal and an empty load change nothing.
 */
package com.sellalix.tvstreams;

import android.graphics.drawable.Drawable;
import android.widget.EditText;

import app.ui.ChoiceItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ChannelPickerCallback implements ListLoadTask.ListLoadCallback {

    public final PickerDialog adapter;
    public final ChannelEditDialog host;

    public ChannelPickerCallback(ChannelEditDialog host, PickerDialog adapter) {
        this.host = host;
        this.adapter = adapter;
    }

    @Override
    public void onListLoaded(List<ChoiceItem> items) {
        // The picker gets its own ArrayList copy, so later changes to the caller's list do not
        // reach it.
        adapter.setItems(new ArrayList<>(items));
        // A new listener is set on every successful load, while onNoResults leaves whatever
        // listener the picker already had.
        adapter.listener = new PickerDialog.OnPickerListener() {
            @Override
            public void onItemSelected(@SuppressWarnings("NullableProblems") ChoiceItem item) {
                // Show the picked name and take over its logo
                String name = item.name;
                Drawable icon = item.icon;
                ((EditText) host.findViewById(2131362001)).setText(String.format(Locale.US, "%s", name));
                String logoFile = Channel.LogoNames.logoFileName(name);
                Channel channel = host.channel;
                channel.setLogoFile(logoFile);
                channel.setLogo(icon);
            }

            @Override
            public void onItemsSelected(@SuppressWarnings("NullableProblems") ChoiceItem[] items) {

            }

            @Override
            public void onDismissed() {

            }
        };
    }

    @Override
    public void onNoResults() {

    }
}

/*
 * Click handler that opens a multi-choice category picker for a stream being saved. The picker is
 * filled with the given channel's categories, or with the stream item's category tokens when no
 * channel was given. Picks go to a TrackNamesBinder bound to the same save dialog.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.AbsListView;

import com.sellalix.tvstreams.CategoryPickerDialog;
import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.SaveStreamDialog;
import com.sellalix.tvstreams.TrackNamesBinder;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelStreamClickListener implements View.OnClickListener {
    public final SaveStreamDialog saveDialog;
    public final Channel channel;
    public final StreamItem streamItem;

    public ChannelStreamClickListener(SaveStreamDialog saveDialog, Channel channel, StreamItem streamItem) {
        this.saveDialog = saveDialog;
        this.channel = channel;
        this.streamItem = streamItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        String[] categories;
        SaveStreamDialog streamDialog = this.saveDialog;
        Channel channel = this.channel;
        StreamItem streamItem = this.streamItem;
        // getClass() here only forces a NullPointerException when the dialog is null.
        streamDialog.getClass();
        // Clicks less than 500 ms after the dialog's last accepted click are ignored, so a quick
        // double tap cannot open two pickers. The timestamp is stored on the dialog.
        if (SystemClock.elapsedRealtime() - streamDialog.lastTime >= 500) {
            streamDialog.lastTime = SystemClock.elapsedRealtime();
            if (channel != null) {
                categories = channel.categories;
            } else {
                synchronized (streamItem) {
                    categories = streamItem.categoryTokens;
                }
            }
            CategoryPickerDialog dialog = new CategoryPickerDialog(streamDialog.activity, "Select Stream Category");
            dialog.listener = new TrackNamesBinder(streamDialog);
            dialog.show();
            dialog.setItems(CategoryPickerDialog.CategoryListBuilder.buildCategories(categories));
            AbsListView listView = dialog.mListView;
            Intrinsics.checkNotNull(listView);
            // Mode 2 is AbsListView.CHOICE_MODE_MULTIPLE, so several categories can be ticked. The
            // list view is only read after show and setItems have run.
            listView.setChoiceMode(2);
        }
    }
}

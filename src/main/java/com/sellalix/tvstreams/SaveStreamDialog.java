/*
 * Builds the dialog for saving a stream under one or more categories. It shows the active
 * channel's name when a channel exists. It fills descriptionView with a starting category text,
 * which TrackNamesBinder later overwrites with the picked titles. The choose, cancel and OK
 * buttons are handed to app.ui listeners that receive this dialog and the channel.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ui.CategoryOption;
import app.ui.CategorySaveClickListener;
import app.ui.ChannelStreamClickListener;
import app.ui.DialogActionClickListener2;
import app.ui.StreamItem;

public final class SaveStreamDialog extends Dialog {
    public final StreamItem stream;
    public final Activity activity;
    public final TextView descriptionView;
    public long lastTime = DEFAULT_VALUE;
    public DialogListener listener;
    public static final int DEFAULT_VALUE = 0;

    public SaveStreamDialog(@NonNull final Activity activity, @NonNull final StreamItem stream) {
        super(activity);
        this.activity = activity;
        this.stream = stream;
        setContentView(R.layout.layout_category_dialog);
        setTitle("Save "+this.stream.getDisplayName());
        final RelativeLayout linearLayout = findViewById(R.id.group_channel);
        final TextView channelTitleView = findViewById(R.id.title_channel);
        descriptionView = findViewById(R.id.text_category);
        final Button chooseCategoryButton = findViewById(R.id.btn_choose_category);
        final Button okButton = findViewById(R.id.btn_select_category);
        final Button cancelButton = findViewById(R.id.btn_cancel_category);
        String options = null;
        Channel channel = stream.getActiveChannel();
        if(channel != null) {
            // When the channel already lists categories, the choose button is hidden, so the user
            // can't pick other ones.
            if(channel.categories.length > 0) {
                chooseCategoryButton.setVisibility(View.GONE);
            }
            linearLayout.setVisibility(View.VISIBLE);
            channelTitleView.setText(channel.name);
            options = CategoryOption.join(channel.categories);
        }
        // Fallback order for the text: first the channel's joined categories, then the stream's
        // own category, then the reference name. For example, with no channel and an empty
        // category, a reference named "Sports" gives "Sports".
        if (TextUtils.isEmpty(options))
        {
            options = this.stream.getCategory();
            if (TextUtils.isEmpty(options) && this.stream.getReference() != null &&
                    !TextUtils.isEmpty(this.stream.getReference().name))
            {
                options = this.stream.getReference().name;
            }
        }
        // This can still be null or empty when every source is empty, which leaves the text blank.
        descriptionView.setText(options);
        chooseCategoryButton.setOnClickListener(new ChannelStreamClickListener(this, channel, this.stream));
        cancelButton.setOnClickListener(new DialogActionClickListener2(this, 3));
        okButton.setOnClickListener(new CategorySaveClickListener(this, channel));
    }

    public interface DialogListener {}
}

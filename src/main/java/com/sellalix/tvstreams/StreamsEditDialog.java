/*
 * Builds the dialog that either creates a new stream (when none is given) or edits an existing
 * one. In edit mode it prefills the text fields and the quality rating. Streams bound to a channel
 * have their category field and reset button locked. Save, cancel, reset, clear and rating changes
 * are all handed to app.ui listeners that receive this dialog. The database comes from the
 * application instance.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.annotation.NonNull;

import app.ui.DatabaseHelper;
import app.ui.DialogActionClickListener;
import app.ui.DispatchClickListener;
import app.ui.MultiActionClickListener2;
import app.ui.RatingChangeListener;
import app.ui.RatingResetClickListener;
import app.ui.StreamItem;

public final class StreamsEditDialog extends Dialog {
    public final DatabaseHelper appComponent;
    public final Activity activity;
    public final StreamItem stream;
    public final boolean isEditMode;
    /**
     * Set when an edited stream's quality falls outside 0..10. The rating bar is then left at its
     * layout default instead of showing that value.
     */
    public boolean ratingOutOfRange = false;
    public long lastTimeA = 0;
    public long lastTimeB = 0;
    public StreamSaveListener saveListener = null;
    public static final int DEFAULT_VALUE = 0;

    public StreamsEditDialog(@NonNull final Activity activity, StreamItem stream) {
        super(activity);
        this.activity = activity;
        final TVStreamsApplication tvApplication = TVStreamsApplication.instance;
        appComponent = tvApplication.getDatabase();
        // A null stream switches to create mode with a blank StreamItem, so the rest of the dialog
        // never handles null.
        if (stream == null) {
            this.stream = new StreamItem("");
            isEditMode = false;
        } else {
            isEditMode = true;
            this.stream = stream;
        }
        // Like any Dialog feature, this request has to come before setContentView.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.activity_edit_stream);
        if (this.stream.getActiveChannel() != null) {
            if (this.stream.getActiveChannel().logo != null)
                setFeatureDrawable(Window.FEATURE_LEFT_ICON, this.stream.getActiveChannel().logo);
        }
        setCanceledOnTouchOutside(false);
        final RatingBar ratingBar = findViewById(R.id.rating_bar_quality);
        final EditText editCategory = findViewById(R.id.edit_category);
        final Button btnReset = findViewById(R.id.btn_reset);
        final EditText editHtmlExtra = findViewById(R.id.edit_html_extra);
        if (!isEditMode) {
            setTitle("Create Stream");
        } else {
            setTitle("Edit Stream");
            editCategory.setText(this.stream.getCategory());
            editHtmlExtra.setText(this.stream.getHtmlExtra());
            ((EditText) findViewById(R.id.edit_url)).setText(this.stream.getUrl());
            ((EditText) findViewById(R.id.edit_name)).setText(this.stream.getName());
            ((EditText) findViewById(R.id.edit_details)).setText(this.stream.getDetails());
            ((EditText) findViewById(R.id.edit_html)).setText(this.stream.getHtml());
            // The quality counts rating steps. For example, with a step size of 0.5, a quality of
            // 7 shows 3.5 stars.
            if (this.stream.getQuality() >= 0 && this.stream.getQuality() <= 10) {
                ratingBar.setRating(ratingBar.getStepSize() * this.stream.getQuality());
            } else ratingOutOfRange = true;
        }
        // A channel id of zero or below means the stream has no channel, so only then is reset
        // wired and the category editable.
        if (this.stream.getChannelId() <= 0) {
            btnReset.setOnClickListener(new MultiActionClickListener2(this, 4));
        } else {
            editCategory.setEnabled(false);
            btnReset.setEnabled(false);
        }
        ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this));
        final Button btnClear = findViewById(R.id.btn_clear_rating);
        btnClear.setOnClickListener(new RatingResetClickListener(this, ratingBar));
        final Button btnSave = findViewById(R.id.btn_save_stream);
        btnSave.setOnClickListener(new DialogActionClickListener(this, 3));
        final Button btnCancel = findViewById(R.id.btn_cancel_stream);
        btnCancel.setOnClickListener(new DispatchClickListener(this, 3));
    }

    public interface StreamSaveListener {
        void onStreamSaved(StreamItem stream, boolean isChannel);
    }
}

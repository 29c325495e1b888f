/*
 * Builds a per-stream options dialog whose visible buttons depend on the stream's ids, host and
 * status, and wires each button to a listener object that receives this dialog. The constructor
 * does all setup, and those listeners then read the owner, channel, database and child-dialog
 * fields. When the dialog stops, it clears the shared main-thread handler, dismisses any child
 * dialog still showing and sets pendingFocus so the next onStart moves focus to the exit button;
 * onCreate clears that flag. The hasStreamChanged and hasFocusButtons flags steer both onStop and
 * back-key handling.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import app.ui.ActionClickListener2;
import app.ui.ButtonClickListener;
import app.ui.ButtonClickListener2;
import app.ui.ChannelRefreshClickListener;
import app.ui.DatabaseHelper;
import app.ui.DialogActionClickListener;
import app.ui.DialogActionClickListener2;
import app.ui.DialogActionListener;
import app.ui.DialogClickListener;
import app.ui.DialogClickListener2;
import app.ui.DismissClickListener;
import app.ui.DispatchClickListener2;
import app.ui.EpgDialog;
import app.ui.MultiActionClickListener;
import app.ui.MultiActionClickListener3;
import app.ui.MultiActionClickListener4;
import app.ui.MultiClickListener;
import app.ui.StreamAppChooserDialog;
import app.ui.StreamInfoDialog;
import app.ui.StreamItem;
import app.ui.TestStreamButtonListener;
import app.ui.TestStreamClickListener;
import app.ui.ThrottledClickListener;
import app.ui.ViewClickHandler;

import java.util.Random;
import app.ui.AnalyticsLogger;

public final class ChannelOptionsDialog extends Dialog {
    /**
     * Static, so one handler on the main looper is shared by every instance; onStop removes all of
     * its callbacks and messages, whichever instance posted them.
     */
    public static final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final Activity owner;
    public final StreamItem channel;
    public final boolean fromMainScreen;
    public final DatabaseHelper database;
    public long startTime = 0;
    public boolean hasFocusButtons = false;
    public boolean hasStreamChanged = false;
    /**
     * Only a MainActivityListener is expected here: onStop and StreamCategoryListener cast it to
     * that type to reach the activity.
     */
    public DismissListener listener = null;
    public StreamsEditDialog streamsDialog = null;
    public StreamAppChooserDialog epgDialog = null;
    public StreamInfoDialog favoritesDialog = null;
    public EpgDialog infoDialog = null;
    /**
     * Set by onStop and cleared by onCreate; onStart checks it to put focus back on the exit
     * button when the dialog is shown again after being stopped.
     */
    public boolean pendingFocus = false;

    public interface DismissListener {}

    public ChannelOptionsDialog(MainActivity mainActivity, StreamItem streamItem, boolean fromMainScreenParam) {
        super(mainActivity);
        this.owner = mainActivity;
        this.channel = streamItem;
        this.fromMainScreen = fromMainScreenParam;
        this.database = TVStreamsApplication.instance.getDatabase();
        // Feature 3 is requested before setContentView, as Android requires, so setFeatureDrawable
        // below can place the active channel's logo in that slot.
        requestWindowFeature(3);
        setContentView(R.layout.channel_options);
        boolean z = true;
        if (streamItem.getActiveChannel() != null && streamItem.getActiveChannel().logo != null) {
            setFeatureDrawable(3, streamItem.getActiveChannel().logo);
        }
        setTitle(streamItem.getDisplayName());
        setCanceledOnTouchOutside(true);
        // Roughly one construction in 1000 gets true here; the same flag goes to both the play and
        // the test listeners.
        boolean z2 = new Random().nextInt(1000) == 0;
        Button button = findViewById(R.id.btnOptionPlay);
        button.setOnClickListener(new ThrottledClickListener(this, z2));
        findViewById(R.id.btnOptionExit).setOnClickListener(new DismissClickListener(this));
        Button button2 = findViewById(R.id.btnOptionTest);
        // Host "html" is matched case-sensitively and hides the test button; any other host,
        // including null, shows it.
        if ("html".equals(streamItem.resolveHost())) {
            button2.setVisibility(View.GONE);
        } else {
            button2.setVisibility(View.VISIBLE);
            button2.setOnClickListener(new TestStreamClickListener(this, z2));
        }
        // A positive stream id shows the full set of stream editing buttons; otherwise only
        // channel select and a delete bound to a different listener are shown.
        if (streamItem.getStreamId() > 0) {
            Button button3 = findViewById(R.id.btnOptionStreamEdit);
            // Stream editing is hidden for "html" and for "acestream" in any letter case.
            if ("html".equals(streamItem.resolveHost()) || "acestream".equalsIgnoreCase(streamItem.resolveHost())) {
                button3.setVisibility(View.GONE);
            } else {
                button3.setVisibility(View.VISIBLE);
                button3.setOnClickListener(new TestStreamButtonListener(this));
            }
            // The favourite button appears only for streams with no linked channel, meaning a
            // channel id of zero or less.
            if (streamItem.getChannelId() <= 0) {
                Button button4 = findViewById(R.id.btnOptionFavorite);
                button4.setVisibility(View.VISIBLE);
                button4.setOnClickListener(new DialogClickListener2(this, 2));
            }
            Button button5 = findViewById(R.id.btnOptionStreamSelect);
            button5.setVisibility(View.VISIBLE);
            button5.setOnClickListener(new ActionClickListener2(this, 1));
            ((Button) findViewById(R.id.btnOptionChannelSelect)).setVisibility(View.GONE);
            Button button6 = findViewById(R.id.btnOptionLanguage);
            if ("html".equals(streamItem.resolveHost())) {
                button6.setVisibility(View.GONE);
            } else {
                button6.setVisibility(View.VISIBLE);
                button6.setOnClickListener(new ButtonClickListener(this, 3));
            }
            Button button7 = findViewById(R.id.btnOptionCategory);
            button7.setVisibility(View.VISIBLE);
            button7.setOnClickListener(new MultiClickListener(this, 2));
            Button button8 = findViewById(R.id.btnOptionGroup);
            button8.setVisibility(View.VISIBLE);
            button8.setOnClickListener(new ButtonClickListener2(this, 1));
            Button button9 = findViewById(R.id.btnOptionHide);
            button9.setVisibility(View.VISIBLE);
            button9.setOnClickListener(new MultiActionClickListener4(this, 3));
            Button button10 = findViewById(R.id.btnOptionEdit);
            button10.setVisibility(View.VISIBLE);
            button10.setOnClickListener(new DialogActionClickListener(this, 2));
            Button button11 = findViewById(R.id.btnOptionDelete);
            button11.setVisibility(View.VISIBLE);
            button11.setOnClickListener(new MultiActionClickListener3(this, 3));
            // Status decides between archive and unarchive: a negative status shows only archive,
            // a positive one only unarchive, and status 0 shows both.
            if (streamItem.getStatus() <= 0) {
                Button button12 = findViewById(R.id.btnOptionArchive);
                button12.setVisibility(View.VISIBLE);
                button12.setOnClickListener(new DialogActionClickListener2(this, 2));
            }
            if (streamItem.getStatus() >= 0) {
                Button button13 = findViewById(R.id.btnOptionUnarchive);
                button13.setVisibility(View.VISIBLE);
                button13.setOnClickListener(new DialogClickListener(this, 2));
            }
        } else {
            Button button14 = findViewById(R.id.btnOptionChannelSelect);
            button14.setVisibility(View.VISIBLE);
            button14.setOnClickListener(new DialogActionListener(this, 2));
            Button button15 = findViewById(R.id.btnOptionDelete);
            button15.setVisibility(View.VISIBLE);
            button15.setOnClickListener(new DispatchClickListener2(this, 2));
        }
        // Program and EPG-fetch buttons need a linked channel; this branch returns early, so the
        // hiding at the end runs only when the channel id is zero or less.
        if (streamItem.getChannelId() > 0) {
            Button button16 = findViewById(R.id.btnOptionPrograms);
            button16.setVisibility(View.VISIBLE);
            button16.setOnClickListener(new ViewClickHandler(this, 1));
            Boolean hasEpg = streamItem.getActiveChannel() != null ? streamItem.getActiveChannel().epgOk : null;
            // z stays true only when the active channel exists and its epgOk is TRUE; a missing
            // channel or a null flag hides the EPG edit button.
            if (hasEpg == null || !hasEpg) {
                z = false;
            }
            if (z) {
                Button button17 = findViewById(R.id.btnOptionEpgEdit);
                button17.setVisibility(View.VISIBLE);
                button17.setOnClickListener(new MultiActionClickListener(this, 2));
            } else {
                findViewById(R.id.btnOptionEpgEdit).setVisibility(View.GONE);
            }
            Button button18 = findViewById(R.id.btnOptionEpgFetch);
            button18.setVisibility(View.VISIBLE);
            button18.setOnClickListener(new ChannelRefreshClickListener(this));
            return;
        }
        findViewById(R.id.btnOptionPrograms).setVisibility(View.GONE);
        findViewById(R.id.btnOptionEpgFetch).setVisibility(View.GONE);
    }

    /**
     * Closes the dialog and logs any exception dismiss raises instead of letting it propagate.
     */
    public final void dismissSafely() {
        try {
            dismiss();
        } catch (Exception exc) {
            AnalyticsLogger.logError(exc, exc, "AppError", "t0");
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        uiHandler.removeCallbacksAndMessages(null);
        // After a stream change, if the main activity is busy with references, its category click
        // count is reset to 0.
        if (this.hasStreamChanged) {
            DismissListener dismissListener = this.listener;
            if (dismissListener != null) {
                MainActivity mainActivity = ((MainActivityListener) dismissListener).activity;
                if (mainActivity.referencesBusy) {
                    mainActivity.categoryClickCount = 0;
                }
            }
        }
        // Each of the four child dialogs is closed only if it exists and is still showing, so none
        // stays on screen after this dialog stops.
        EpgDialog epgDialog = this.infoDialog;
        if (epgDialog != null && epgDialog.isShowing()) {
            this.infoDialog.dismiss();
        }
        StreamsEditDialog streamsEditDialog = this.streamsDialog;
        if (streamsEditDialog != null && streamsEditDialog.isShowing()) {
            this.streamsDialog.dismiss();
        }
        StreamAppChooserDialog streamAppChooserDialog = this.epgDialog;
        if (streamAppChooserDialog != null && streamAppChooserDialog.isShowing()) {
            this.epgDialog.dismiss();
        }
        StreamInfoDialog streamInfoDialog = this.favoritesDialog;
        if (streamInfoDialog != null && streamInfoDialog.isShowing()) {
            this.favoritesDialog.dismiss();
        }
        this.pendingFocus = true;
    }

    @Override
    public final void onBackPressed() {
        // While both flags are set, back moves focus to the exit button, made focusable in touch
        // mode so it can take focus, instead of closing; otherwise the default Dialog handling
        // runs.
        if (this.hasFocusButtons && this.hasStreamChanged) {
            Button btnExit = findViewById(R.id.btnOptionExit);
            btnExit.setFocusableInTouchMode(true);
            btnExit.requestFocus();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.pendingFocus = false;
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.pendingFocus) {
            findViewById(R.id.btnOptionExit).requestFocus();
        }
    }
}

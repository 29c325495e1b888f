/*
 * A click handler picked by kind. Kind 0 is the save button of a channel edit dialog: it copies
 * the form fields into the dialog's channel, validates the id and required fields, and checks the
 * id against the channels table. It then inserts or updates the channel and notifies the dialog's
 * listener. Any failure shows a long toast and leaves the dialog open. Other kinds ask a
 * ChannelsEditAdapter's listener to clear the logo of the clicked view's channel. Both paths drop
 * clicks less than 500 ms after the last accepted one.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.ChannelEditDialog;
import com.sellalix.tvstreams.ChannelsEditAdapter;
import com.sellalix.tvstreams.R;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class ChannelFormClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ChannelFormClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ChannelEditDialog dialog = (ChannelEditDialog) target;
                Boolean idExists = null;
                // The dialog's retryDelayMillis field holds the time of the last accepted click,
                // and clicks less than 500 ms after it are dropped.
                if (!((SystemClock.elapsedRealtime() - dialog.retryDelayMillis) < 500L)) {
                    dialog.retryDelayMillis = SystemClock.elapsedRealtime();
                    String idText = ((EditText) dialog.findViewById(R.id.channel_id)).getText().toString();
                    Channel channel = dialog.channel;
                    // Form values are written into the channel before validation, so a rejected
                    // save still leaves the edited values on the in-memory channel.
                    channel.setName(((EditText) dialog.findViewById(R.id.channel_name)).getText().toString());
                    dialog.channel.setCategories(((EditText) dialog.findViewById(R.id.channel_categories)).getText().toString());
                    dialog.channel.setEpgKey(((EditText) dialog.findViewById(R.id.channel_epg_link)).getText().toString());
                    dialog.channel.setEpgCode(((EditText) dialog.findViewById(R.id.channel_epg_region_id)).getText().toString());
                    dialog.channel.setEpgExtra(((EditText) dialog.findViewById(R.id.channel_epg_tag2)).getText().toString());
                    dialog.channel.setEpgGroup(((EditText) dialog.findViewById(R.id.channel_group)).getText().toString());
                    dialog.channel.setEpgSource(((EditText) dialog.findViewById(R.id.channel_stream_source)).getText().toString());
                    dialog.channel.setEpgTag(((EditText) dialog.findViewById(R.id.channel_categories_tag)).getText().toString());
                    // The logo drawable is reloaded from logoFile when one is set, and cleared
                    // otherwise.
                    if (!TextUtils.isEmpty(dialog.channel.logoFile)) {
                        channel = dialog.channel;
                        channel.setLogo(AppUtils.loadLogoDrawable(channel.logoFile));
                    } else {
                        dialog.channel.setLogo(null);
                    }
                    // str2 starts as the message for a bad id and is overwritten by each later
                    // check; it is shown only if saved stays false.
                    String str2 = "Wrong Id!";
                    boolean saved = false;
                    Long channelId = null;
                    try {
                        // Any parse error, such as an empty field or a number beyond long range,
                        // leaves channelId null.
                        channelId = Long.parseLong(idText);
                    } catch (Exception e) {
                        // an unparsable id keeps the "Wrong Id!" message
                    }
                    if (channelId != null) {
                        // The parsed id is stored on the channel even when the range check below
                        // rejects it.
                        dialog.channel.setChannelId(channelId);
                        // Valid ids are 1 to 99999; for example, 0 or 100000 gives the range
                        // message.
                        if (dialog.channel.channelId >= 1 && dialog.channel.channelId <= 99999) {
                            // Required fields are checked in order, and only the first missing one
                            // is reported; language and epgId are not read from this form, so they
                            // must already be set on the channel.
                            if (TextUtils.isEmpty(dialog.channel.name)) {
                                str2 = "Missing channel name!";
                            } else if (dialog.channel.categories.length <= 0) {
                                str2 = "Missing category!";
                            } else if (TextUtils.isEmpty(dialog.channel.language)) {
                                str2 = "Missing channel language!";
                            } else if (TextUtils.isEmpty(dialog.channel.epgId)) {
                                str2 = "Missing channel country!";
                            } else {
                                DatabaseHelper db = TVStreamsApplication.instance.getDatabase();
                                // The id lookup runs while holding the helper's lock, and
                                // releaseDatabase is called after the cursor is closed.
                                synchronized (db) {
                                    SQLiteDatabase sqliteDatabase = db.getWritableDb();
                                    if (sqliteDatabase != null) {
                                        // A distinct query limited to one row only tells whether
                                        // the id is present.
                                        Cursor cursor = sqliteDatabase.query(true, "channels",
                                                new String[]{"channel_id"},
                                                "channel_id="
                                                        + channelId,
                                                null, null, null, null, "1");
                                        idExists = Boolean.valueOf(cursor.getCount() > 0);
                                        cursor.close();
                                        db.releaseDatabase();
                                    }
                                }
                                // idExists stays null when no writable database was returned.
                                if (idExists == null) {
                                    str2 = "Can't open database!";
                                } else if (dialog.isNewChannel && idExists) {
                                    str2 = "The specified Id is already used by another channel!";
                                } else {
                                    long l = 0L;
                                    boolean stored = true;
                                    if (dialog.isNewChannel) {
                                        // A new channel is inserted unselected, and the value that
                                        // insertChannel returns becomes the id used below.
                                        dialog.channel.setSelected(false);
                                        l = db.insertChannel(dialog.channel);
                                    } else if (dialog.channel.channelId <= 0) {
                                        str2 = "Channel Id is missing!";
                                        stored = false;
                                    } else {
                                        l = dialog.channel.channelId;
                                        // A false return from updateChannel is reported as a
                                        // failed update.
                                        if (!db.updateChannel(dialog.channel)) {
                                            str2 = "Update failed!";
                                            stored = false;
                                        }
                                    }
                                    if (stored) {
                                        // The dialog is dismissed before the returned id is
                                        // checked, and a dismiss exception is only logged.
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            Log.e("AppError", "e", e);
                                        }
                                        // A positive id counts as success: it is written back to
                                        // the channel, and the listener is told whether the
                                        // channel was new.
                                        if (l > 0) {
                                            dialog.channel.setChannelId(l);
                                            ChannelEditDialog.ChannelEditListener listener = dialog.languageListener;
                                            if (listener != null) {
                                                Channel channel2 = dialog.channel;
                                                boolean isNew = dialog.isNewChannel;
                                                ((ChannelSaveListener) listener).onChannelSaved(channel2, isNew);
                                            }
                                            saved = true;
                                        } else {
                                            str2 = "Error creating channel!";
                                        }
                                    }
                                }
                            }
                        } else {
                            str2 = "Id must be between 1 and 99999!";
                        }
                    }
                    // Any failure message is shown and the dialog stays open. On success it was
                    // already dismissed above.
                    if (!saved) {
                        AppUtils.showMessage(Toast.LENGTH_LONG, str2);
                    }
                }
                return;
            default:
                ChannelsEditAdapter adapter = (ChannelsEditAdapter) target;
                int i = ChannelsEditAdapter.DEFAULT_STATE;
                // The adapter's lastToggleTime is the debounce stamp for this path.
                if (!((SystemClock.elapsedRealtime() - adapter.lastToggleTime) < 500L)) {
                    adapter.lastToggleTime = SystemClock.elapsedRealtime();
                    // The channel is found from the clicked view, and nothing happens if none is
                    // found or no listener is set.
                    Channel channel = ChannelsEditAdapter.findChannelForView(view);
                    ChannelsEditAdapter.ChannelActionListener actionListener = adapter.listener;
                    if (!(actionListener == null || channel == null)) {
                        actionListener.onLogoClear(channel);
                    }
                }
        }
    }

}

/*
 * Builds the list of channel logos for a picker on a background task. doInBackground reads one
 * channel per distinct logo file from the database while holding the database helper's lock. It
 * then matches each logo name against the .png files in the app's images/logos folder and loads
 * each match as a drawable. A null result means no channel had a logo or the task was cancelled.
 * An item whose file is missing keeps a null icon.
 */
package app.ui;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.ListLoadTask;
import com.sellalix.tvstreams.TVStreamsApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ChannelLogoLoadTask extends ListLoadTask {
    /**
     * Absolute path ending in a slash, fixed at construction from the activity's files directory,
     * so later lookups do not need the activity.
     */
    public final String logoDirectory;

    public ChannelLogoLoadTask(Activity activity) {
        this.logoDirectory = activity.getFilesDir().getAbsolutePath() + "/images/logos/";
    }

    public final List<ChoiceItem> loadChannelLogos() {
        DatabaseHelper database = TVStreamsApplication.instance.getDatabase();
        ArrayList<Channel> channels;
        // Holding the helper's monitor stops other code that locks the same helper from using the
        // connection between getWritableDb and releaseDatabase.
        synchronized (database) {
            channels = new ArrayList<>();
            SQLiteDatabase db = database.getWritableDb();
            if (db != null) {
                // GROUP BY channel_logo_file gives one row per distinct logo file, so channels
                // that share a logo appear once. ORDER BY sorts the list by channel name.
                Cursor cursor = db.rawQuery("SELECT channel_id, channel_name, LOWER(channel_category) as channel_category, channel_logo_file, channel_logo_url, channel_big_logo_url FROM channels WHERE channel_logo_file NOT NULL GROUP BY channel_logo_file ORDER BY channel_name ASC", null);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow("channel_id"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("channel_name"));
                    String category = cursor.getString(cursor.getColumnIndexOrThrow("channel_category"));
                    String logoUrl = cursor.getString(cursor.getColumnIndexOrThrow("channel_logo_file"));
                    if (!TextUtils.isEmpty(logoUrl)) {
                        Channel channel = new Channel(name, category, id);
                        channel.setLogoFile(Channel.LogoNames.logoFileName(logoUrl));
                        // A channel with no name is labelled with its raw logo value instead, so
                        // the item text passed to ChoiceItem is not empty.
                        if (TextUtils.isEmpty(channel.name)) {
                            channel.setName(logoUrl);
                        }
                        channels.add(channel);
                    }
                }
                cursor.close();
                database.releaseDatabase();
            }
        }
        if (channels.isEmpty()) {
            return null;
        }
        File logoDir = new File(this.logoDirectory);
        // Null when the folder does not exist; in that case every item gets a null icon.
        File[] files = logoDir.exists() ? logoDir.listFiles(new PngFileFilter()) : null;
        ArrayList<ChoiceItem> result = new ArrayList<>();
        for (Channel channel : channels) {
            // Checked before each channel, so a cancelled task stops before decoding more images.
            if (isCancelled()) {
                return null;
            }
            if (!TextUtils.isEmpty(channel.logoFile)) {
                ChoiceItem item = new ChoiceItem(-1, channel.name);
                item.name = channel.logoFile;
                item.icon = null;
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().equals(channel.logoFile)) {
                            item.icon = Drawable.createFromPath(file.getAbsolutePath());
                        }
                    }
                }
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public final List<ChoiceItem> doInBackground(Object[] params) {
        return loadChannelLogos();
    }
}

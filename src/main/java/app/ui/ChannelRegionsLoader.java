/*
 * Loads every region entry of one channel, matched by channel name, and turns each entry into a
 * choice item for a picker. It runs as a background list-load task. The query and cursor read
 * happen while holding the database helper's monitor. Conversion to ChoiceItem happens after that
 * and stops early if the task is cancelled, and a fixed 'No region' item with id 0 is appended
 * last.
 */
package app.ui;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.ChannelsAssignActivity;
import com.sellalix.tvstreams.ListLoadTask;
import com.sellalix.tvstreams.TVStreamsApplication;

import java.util.ArrayList;
import java.util.List;

public final class ChannelRegionsLoader extends ListLoadTask {

    public final String channelName;
    public final Resources resources;

    public ChannelRegionsLoader(ChannelsAssignActivity activity, Channel channel) {
        this.resources = activity.getResources();
        this.channelName = channel.name;
    }

    public final List<ChoiceItem> loadChannelRegions() {
        DatabaseHelper database = TVStreamsApplication.instance.getDatabase();
        ArrayList<Channel> mChannelList = null;
        // Code that synchronizes on the same helper is kept out while the writable handle is in
        // use. releaseDatabase in the finally block hands the handle back even when the query
        // throws.
        synchronized (database) {
            SQLiteDatabase db = database.getWritableDb();
            if (db != null) {
                // The channel name is passed as a bound argument
                String sql = "SELECT  c.channel_id, c.channel_name, c.channel_category, c.channel_logo_file, c.channel_logo_url, c.channel_big_logo_url, c.epg_module_name, c.epg_module_key, c.epg_auto, c.epg_language, c.channel_epg_updated, c.channel_epg_attempt_time, c.channel_logo_update_timestamp, c.channel_language, c.channel_region, c.channel_country, c.channel_address, c.channel_phone, c.channel_fax, c.channel_email, c.channel_web, c.channel_fav, c.channel_enabled, cr.region_id, cr.region_iso_id, cr.region_iso_2, cr.region_iso_3, cr.region_name, cr.region_parent, cr.region_type, cr.region_enabled, sm.name AS have_epg FROM channels AS c LEFT OUTER JOIN regions AS cr ON cr.region_id =c.channel_region LEFT OUTER JOIN 'sqlite_master' AS sm ON sm.type='table' AND sm.name='epg_' || c.channel_id WHERE c.channel_name=? AND cr.region_name IS NOT NULL GROUP BY c.channel_region, c.channel_language ORDER BY cr.region_name ASC";
                // Grouping by region and language folds duplicate rows into one. Rows whose region
                // has no name are dropped, and the results are sorted by region name.
                try (Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(this.channelName)})) {
                    mChannelList = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        mChannelList.add(DatabaseHelper.channelFromCursor(cursor));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed read discards any partial list, so the method returns null rather
                    // than an incomplete result.
                    mChannelList = null;
                } finally {
                    database.releaseDatabase();
                }
            }
        }
        // Null here means no database handle, a failed query or no matching row. In each of these
        // cases the caller gets null, not even the 'No region' entry.
        if (mChannelList != null && !mChannelList.isEmpty()) {
            List<ChoiceItem> items = new ArrayList<>();
            Drawable icon;
            int resId;
            for (Channel channel : mChannelList) {
                if (isCancelled()) {
                    return null;
                }
                // Channels without an epg pair are skipped. The pair's first value becomes the
                // label, and its second is looked up as a drawable resource name.
                StringPair logo = channel.epg;
                if (logo == null) {
                    continue;
                }
                ChoiceItem item = new ChoiceItem((int) channel.channelId, logo.first);
                item.name = channel.epgModule;
                icon = null;
                String resName = logo.second;
                // getIdentifier returns 0 when the package has no drawable with that name, and the
                // item is then added without an icon.
                if (resName != null && (resId = this.resources.getIdentifier(resName, "drawable", "com.sellalix.tvstreams")) != 0) {
                    icon = ResourcesCompat.getDrawable(this.resources, resId, null);
                }
                item.icon = icon;
                items.add(item);
            }
            // Id 0 stands for choosing no region; whenever a list is returned, this item is its
            // last entry.
            ChoiceItem item = new ChoiceItem(0, "No region");
            item.name = "EPG Disabled";
            items.add(item);
            return items;
        }
        return null;
    }


    @Override
    public final List<ChoiceItem> doInBackground(Object... strings) {
        return this.loadChannelRegions();
    }
}

/*
 * A background task that reads regions from the database and turns them into ChoiceItems with flag
 * icons. loadRegions queries the regions table under the database helper's lock, filtered by the
 * constructor's region type when that type is in range. It maps each row through
 * DatabaseHelper.regionFromCursor and builds one item per pair whose first string is non-empty.
 * The second string is looked up as a drawable name for the icon. It returns null when no database
 * is returned, the query fails, no rows are found or the task is cancelled.
 */
package app.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.sellalix.tvstreams.ListLoadTask;
import com.sellalix.tvstreams.TVStreamsApplication;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.res.ResourcesCompat;

public final class RegionLoadTask extends ListLoadTask {

    public final Resources resources;
    public final int regionType;

    public RegionLoadTask(Activity context, int t) {
        // Resources are fetched once on the constructing thread and reused for every icon lookup.
        resources = context.getResources();
        regionType = t;
    }

    public final List<ChoiceItem> loadRegions() {
        List<StringPair> regions;

        DatabaseHelper db = TVStreamsApplication.instance.getDatabase();
        int regionType = this.regionType;
        synchronized (db) {
            regions = null;
            SQLiteDatabase sqliteDatabase = db.getWritableDb();
            if (sqliteDatabase != null) {
                Cursor cursor = null;
                try {
                    try {
                        StringBuilder sqlQuery = new StringBuilder("SELECT cr.region_id, cr.region_iso_id, cr.region_iso_2, cr.region_iso_3, cr.region_name, cr.region_parent, cr.region_type, cr.region_enabled FROM regions AS cr ");
                        // only region types 0..8 narrow the query
                        if (regionType < 9 && regionType >= 0) {
                            // For example, type 3 appends WHERE region_type=3, while -1 or 9 lists
                            // every region.
                            sqlQuery.append(" WHERE region_type=").append(regionType);
                        }
                        cursor = sqliteDatabase.rawQuery(sqlQuery.toString(), null);
                        regions = new ArrayList<StringPair>();
                        // Rows that regionFromCursor maps to null are skipped.
                        while (cursor.moveToNext()) {
                            StringPair _topic = DatabaseHelper.regionFromCursor(cursor);
                            if (_topic != null) {
                                regions.add(_topic);
                            }
                        }
                    } finally {
                        // The cursor is closed and the database released even when the query
                        // throws; the exception is then caught below, and the result becomes null.
                        if (cursor != null) {
                            cursor.close();
                        }
                        db.releaseDatabase();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    regions = null;
                }
            }
        }
        // An empty result is reported as null, the same as a failure.
        if (regions != null && !regions.isEmpty()) {
            ArrayList<ChoiceItem> newRegions = new ArrayList<ChoiceItem>();
            for (StringPair region : regions) {
                // Cancellation is checked for each item, and a cancelled task returns null instead
                // of a partial list.
                if (isCancelled()) {
                    return null;
                }
                if (!TextUtils.isEmpty(region.first)) {
                    ChoiceItem region_ = new ChoiceItem(-1, region.first);
                    String flagName = region.second;
                    Drawable drawable = null;
                    if (flagName != null) {
                        // The second string is a drawable name in the app package; an unknown name
                        // gives id 0, and the item gets no icon.
                        int flagId = resources.getIdentifier(flagName, "drawable", "com.sellalix.tvstreams");
                        if (flagId != 0) {
                            drawable = ResourcesCompat.getDrawable(resources, flagId, null);
                        }
                    }
                    region_.icon = drawable;
                    newRegions.add(region_);
                }
            }
            return newRegions;
        }
        return null;
    }

    @Override
    public final List<ChoiceItem> doInBackground(Object[] params) {
        // The params are ignored; the region type comes from the constructor.
        return loadRegions();
    }

}

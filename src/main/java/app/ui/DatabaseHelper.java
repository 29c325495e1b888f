/*
 * Stores and reads the app's streams, channels, stream lists, per-stream reference records,
 * regions, languages and per-channel program guide tables in one SQLite database. DatabaseHelper
 * creates the schema and seeds regions and languages from bundled JSON. It upgrades older schemas
 * step by step, and rebuilds the lists and streams tables by copying rows when their column layout
 * is out of date. Static converters turn model objects into ContentValues and cursor rows back
 * into objects. Synchronized instance methods open the database through getWritableDb, run one
 * query or change, and then call releaseDatabase. Streams link to reference rows through the hash
 * code of their URL, and guide data lives in tables named epg_ plus the channel id.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.TVStreamsApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Time budget in milliseconds (10000, so 10 seconds) that findOrCreateListId spends looking
     * for a free random list id before it stops and returns -1.
     */
    public final long lookupTimeout;

    public DatabaseHelper(Context context) {
        // SQLiteOpenHelper compares the stored schema version with 24 on first open. It calls
        // onCreate for a new file and onUpgrade for a lower stored version, so a schema change
        // here needs a new case in onUpgrade and a matching CREATE statement in both places.
        super(context, "database.db", null, 24);
        lookupTimeout = 10000L;
    }

    /**
     * The body is empty, so the helper keeps its open database between calls. Callers still pair
     * each getWritableDb with a call to this method.
     */
    public final synchronized void releaseDatabase() {
    }

    /**
     * Opens the database once, so that it is created or upgraded and seeded at start.
     */
    public final synchronized void initialize() {
        getWritableDb();
        releaseDatabase();
    }

    /**
     * Returns null instead of throwing when the database cannot be opened. The callers here check
     * for null and then skip their work, returning a default such as null, false, -1, 0 or an
     * empty list.
     */
    public final synchronized SQLiteDatabase getWritableDb() {
        try {
            return getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onOpen(SQLiteDatabase db) {
        // Runs only when the handle passed in reports that it is not open. A second handle is then
        // opened on the same file path with the given flags and closed straight away, and a
        // SQLiteException from that is only logged.
        if (!db.isOpen()) {
            try {
                SQLiteDatabase checkDb = SQLiteDatabase.openDatabase(db.getPath(), null, 268435472);
                if (checkDb != null) {
                    checkDb.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase db) {
        // All tables and seed rows are written in one transaction, so a failure anywhere leaves
        // none of them. setTransactionSuccessful is reached only when both seedings succeed, and
        // endTransaction in the finally block rolls everything back otherwise.
        db.beginTransaction();
        try {
            // stream_url is UNIQUE, which is what conflict value 4 in saveStream and
            // updateStreamValues relies on to skip duplicates. The height column is spelled
            // stream__video_height with two underscores, and every query and converter uses that
            // exact spelling.
            db.execSQL("CREATE TABLE IF NOT EXISTS streams (stream_id INTEGER PRIMARY KEY NOT NULL, stream_iptv_id TEXT, stream_url TEXT NOT NULL UNIQUE, stream_html TEXT, stream_html_extra TEXT, stream_hash_code INTEGER, stream_name TEXT, stream_channel_id INTEGER, stream_category TEXT, stream_logo TEXT, stream_video_codec TEXT, stream_video_width INTEGER NOT NULL DEFAULT -1, stream__video_height INTEGER NOT NULL DEFAULT -1, stream_audio_data TEXT, stream_cc_data TEXT, stream_quality INTEGER NOT NULL DEFAULT -1, stream_bitrate TEXT, stream_bitrate_kbps INTEGER NOT NULL DEFAULT -1, stream_details TEXT, stream_metadata TEXT, stream_display_mode INTEGER NOT NULL DEFAULT -1, stream_status INTEGER NOT NULL DEFAULT 0, stream_viewed_count INTEGER NOT NULL DEFAULT 0, stream_enabled INTEGER NOT NULL DEFAULT 1, stream_viewed INTEGER NOT NULL DEFAULT 0, stream_added INTEGER NOT NULL DEFAULT 0, stream_metadata_time INTEGER NOT NULL DEFAULT 0, stream_tested INTEGER NOT NULL DEFAULT 0, stream_assigned_time INTEGER NOT NULL DEFAULT 0, stream_status_time INTEGER NOT NULL DEFAULT 0, stream_reference_attempt_time INTEGER NOT NULL DEFAULT 0, assigned_player TEXT, stream_fav INTEGER NOT NULL DEFAULT 0);");
            // channel_name and channel_category are NOT NULL without defaults, which is why
            // channelToValues always puts both.
            db.execSQL("CREATE TABLE IF NOT EXISTS channels (channel_id INTEGER PRIMARY KEY NOT NULL, channel_name TEXT NOT NULL, channel_category TEXT NOT NULL, channel_logo_file TEXT, channel_logo_url TEXT, channel_logo_update_timestamp INTEGER NOT NULL DEFAULT 0, channel_big_logo_url TEXT, epg_module_name TEXT, epg_module_key TEXT, epg_auto INTEGER NOT NULL DEFAULT 1, channel_epg_updated INTEGER NOT NULL DEFAULT 0, channel_epg_attempt_time INTEGER NOT NULL DEFAULT 0, epg_language TEXT, channel_language TEXT, channel_region INTEGER NOT NULL DEFAULT -1, channel_country TEXT, channel_address TEXT, channel_phone TEXT, channel_fax TEXT, channel_email TEXT, channel_web TEXT, channel_fav INTEGER NOT NULL DEFAULT 0, channel_enabled INTEGER NOT NULL DEFAULT 1 )");
            db.execSQL("CREATE TABLE IF NOT EXISTS lists (list_id INTEGER PRIMARY KEY NOT NULL, list_uri TEXT NOT NULL, list_name TEXT NOT NULL, list_module INTEGER NOT NULL DEFAULT 0, list_regex TEXT, list_cookie_main TEXT, list_xml_block TEXT, list_xml_groups TEXT, list_json_block TEXT, list_json_groups TEXT, list_is_category INTEGER NOT NULL DEFAULT 0, list_auto_save_streams INTEGER NOT NULL DEFAULT 0, list_auto_save_streams_unassigned INTEGER NOT NULL DEFAULT 0, list_auto_save_streams_offline INTEGER NOT NULL DEFAULT 0, list_expire INTEGER NOT NULL DEFAULT 24, list_regex_parent_enabled INTEGER NOT NULL DEFAULT 0, list_regex_dom_enabled INTEGER NOT NULL DEFAULT 0, list_regex_dom_sub_enabled INTEGER NOT NULL DEFAULT 0, list_regex_code_enabled INTEGER NOT NULL DEFAULT 0, list_regex_parent TEXT, list_page_cookie TEXT, list_stream_structure TEXT, list_page_prefix TEXT, list_stream_js_data TEXT);");
            // reference_id holds the String.hashCode of a stream URL, so two different URLs with
            // the same hash share a single reference row.
            db.execSQL("CREATE TABLE IF NOT EXISTS stream_references (reference_id INTEGER PRIMARY KEY NOT NULL, reference_time INTEGER NOT NULL DEFAULT 0, reference_assigned_time INTEGER NOT NULL DEFAULT 0, reference_channel_id INTEGER NOT NULL DEFAULT -1, reference_category TEXT, reference_tested_time INTEGER NOT NULL DEFAULT 0, reference_status INTEGER NOT NULL DEFAULT 0, reference_status_time INTEGER NOT NULL DEFAULT 0, reference_video_width INTEGER NOT NULL DEFAULT -1, reference_video_height INTEGER NOT NULL DEFAULT -1, reference_video_codec TEXT, reference_audio_data TEXT, reference_cc_data TEXT, reference_quality INTEGER NOT NULL DEFAULT -1, reference_bitrate TEXT, reference_bitrate_kbps INTEGER NOT NULL DEFAULT -1, reference_details TEXT);");
            // region_type is NOT NULL with no default, so every object in the regions JSON must
            // carry a type or the insert fails.
            db.execSQL("CREATE TABLE IF NOT EXISTS regions (region_id INTEGER PRIMARY KEY NOT NULL, region_iso_id INTEGER, region_iso_2 TEXT, region_iso_3 TEXT, region_name TEXT NOT NULL, region_parent INTEGER NOT NULL DEFAULT 0, region_type INTEGER NOT NULL, region_enabled INTEGER NOT NULL DEFAULT 0);");
            // Returning here skips setTransactionSuccessful, so the finally block rolls back the
            // four tables already created together with any region rows inserted.
            if (!insertRegions(db)) {
                return;
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS languages (language_id INTEGER PRIMARY KEY NOT NULL, language_iso_2 TEXT, language_iso_3 TEXT, language_name TEXT NOT NULL, language_native_name TEXT NOT NULL, language_enabled INTEGER NOT NULL DEFAULT 1);");
            // A failed language seeding also ends without marking the transaction, which undoes
            // every table created above.
            if (insertLanguages(db)) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts each region row from loadRegions. It returns false as soon as the list cannot be
     * loaded or one insert reports -1. Rows already inserted are left for the caller's transaction
     * to keep or roll back; onCreate and onUpgrade both call it inside their transaction.
     */
    public static synchronized boolean insertRegions(SQLiteDatabase db) {
        ArrayList<ContentValues> region_values = loadRegions();
        if (region_values == null) {
            return false;
        }
        Iterator<ContentValues> it = region_values.iterator();
        while (it.hasNext()) {
            ContentValues values = it.next();
            long id = db.insert("regions", null, values);
            if (id == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Works like insertRegions for the languages table. It returns false if the JSON cannot be
     * loaded or any insert returns -1, and leaves the earlier inserts to the caller's transaction.
     */
    public static synchronized boolean insertLanguages(SQLiteDatabase db) {
        ArrayList<ContentValues> language_values = loadLanguages();
        if (language_values == null) {
            return false;
        }
        Iterator<ContentValues> it = language_values.iterator();
        while (it.hasNext()) {
            ContentValues values = it.next();
            long id = db.insert("languages", null, values);
            if (id == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses a bundled JSON text, fetched by resource id through AppUtils.getString, whose
     * "regions" array holds objects with id, iso_id, iso_2, iso_3, name, parent, type and enabled.
     * Any missing key or malformed JSON throws inside and makes the whole result null, so callers
     * get either every row or none.
     */
    public static ArrayList<ContentValues> loadRegions() {
        ArrayList<ContentValues> values = new ArrayList<>();
        try {
            String s = AppUtils.getString(2131820550);
            if (s == null) {
                return null;
            }
            JSONObject json = new JSONObject(s);
            JSONArray items = json.getJSONArray("regions");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("region_id", Long.valueOf(item.getLong("id")));
                cv.put("region_iso_id", Integer.valueOf(item.getInt("iso_id")));
                cv.put("region_iso_2", item.getString("iso_2"));
                cv.put("region_iso_3", item.getString("iso_3"));
                cv.put("region_name", item.getString("name"));
                cv.put("region_parent", Long.valueOf(item.getLong("parent")));
                cv.put("region_type", Integer.valueOf(item.getInt("type")));
                // The JSON boolean is stored as 1 or 0 because the column is an INTEGER flag.
                cv.put("region_enabled", Integer.valueOf(item.getBoolean("enabled") ? 1 : 0));
                values.add(cv);
            }
            return values;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same pattern as loadRegions for the "languages" array. Each object needs id, code, name and
     * nativeName, and any parse error returns null rather than a partial list.
     */
    public static ArrayList<ContentValues> loadLanguages() {
        ArrayList<ContentValues> values = new ArrayList<>();
        try {
            String s = AppUtils.getString(2131820548);
            if (s == null) {
                return null;
            }
            JSONObject json = new JSONObject(s);
            JSONArray items = json.getJSONArray("languages");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("language_id", Long.valueOf(item.getLong("id")));
                // The JSON "code" value goes into language_iso_2. language_iso_3 is never set
                // here, so it stays NULL, and every language is stored as enabled.
                cv.put("language_iso_2", item.getString("code"));
                cv.put("language_name", item.getString("name"));
                cv.put("language_native_name", item.getString("nativeName"));
                cv.put("language_enabled", (Integer) 1);
                values.add(cv);
            }
            return values;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Applies every schema step from oldVersion up to the current version inside one transaction,
     * then creates the tables found missing with their full current schema. Any exception is
     * logged and reported through AnalyticsLogger, and endTransaction then rolls back every step.
     * Two follow-ups run after the transaction has ended: rebuilding the lists table for versions
     * below 22, and filling stream hash codes.
     */
    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each flag marks a table that is missing and gets created after the column upgrades
        boolean listsMissing = false;
        boolean languagesMissing = false;
        boolean regionsMissing = false;
        boolean streamsMissing = false;
        boolean channelsMissing = false;
        boolean referencesMissing = false;
        // Set when the stream_hash_code column is added, so that every existing row gets the hash
        // of its URL once the transaction ends.
        boolean rehashStreams = false;
        db.beginTransaction();
        try {
            // Upgrades fall through from the old version up to the current one
            switch (oldVersion) {
                // No case has a break, so an upgrade from version 1 runs every step through case
                // 23. For example, an upgrade from 9 runs cases 9 to 23 in order.
                case 1:
                    if (tableExists(db, "streams")) {
                        db.execSQL("ALTER TABLE streams ADD COLUMN assigned_player TEXT");
                    } else {
                        // Once a table is known to be missing, later cases skip their ALTER
                        // statements for it, because the table is created below with all current
                        // columns.
                        streamsMissing = true;
                    }
                case 2:
                    if (tableExists(db, "lists")) {
                        db.execSQL("ALTER TABLE lists ADD COLUMN list_json_groups TEXT");
                    } else {
                        listsMissing = true;
                    }
                case 3:
                case 4:
                    if (tableExists(db, "stream_references")) {
                        // stream_references is dropped for any upgrade that passes through cases 3
                        // and 4. It is then rebuilt empty from the full schema after the switch.
                        db.execSQL("DROP TABLE stream_references");
                    }
                    if (!streamsMissing && tableExists(db, "streams")) {
                        db.execSQL("ALTER TABLE streams ADD COLUMN stream_assigned_time INTEGER NOT NULL DEFAULT 0");
                    } else {
                        streamsMissing = true;
                    }
                    if (tableExists(db, "channels")) {
                        db.execSQL("ALTER TABLE channels ADD COLUMN channel_epg_attempt_time INTEGER NOT NULL DEFAULT 0");
                    } else {
                        channelsMissing = true;
                    }
                    // Marking references as missing makes cases 6, 7 and 11 skip their ALTERs on
                    // the table that was just dropped.
                    referencesMissing = true;
                case 5:
                    if (!listsMissing && tableExists(db, "lists")) {
                        db.execSQL("ALTER TABLE lists ADD COLUMN list_regex_parent_enabled INTEGER NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE lists ADD COLUMN list_regex_parent TEXT");
                        db.execSQL("ALTER TABLE lists ADD COLUMN list_page_prefix TEXT");
                    } else {
                        listsMissing = true;
                    }
                case 6:
                    if (!streamsMissing && tableExists(db, "streams")) {
                        db.execSQL("ALTER TABLE streams ADD COLUMN stream_category TEXT");
                    } else {
                        streamsMissing = true;
                    }
                    if (!referencesMissing && tableExists(db, "stream_references")) {
                        db.execSQL("ALTER TABLE stream_references ADD COLUMN reference_category TEXT");
                    } else {
                        referencesMissing = true;
                    }
                case 7:
                    if (!streamsMissing && tableExists(db, "streams")) {
                        db.execSQL("ALTER TABLE streams ADD COLUMN stream_details TEXT");
                        db.execSQL("ALTER TABLE streams ADD COLUMN stream_bitrate_kbps INTEGER NOT NULL DEFAULT -1");
                    } else {
                        streamsMissing = true;
                    }
                    if (!referencesMissing && tableExists(db, "stream_references")) {
                        db.execSQL("ALTER TABLE stream_references ADD COLUMN reference_bitrate_kbps INTEGER NOT NULL DEFAULT -1");
                        db.execSQL("ALTER TABLE stream_references ADD COLUMN reference_details TEXT");
                    } else {
                        referencesMissing = true;
                    }
                case 8:
                    if (!channelsMissing && tableExists(db, "channels")) {
                        db.execSQL("ALTER TABLE channels ADD COLUMN channel_logo_update_timestamp INTEGER NOT NULL DEFAULT 0");
                    } else {
                        channelsMissing = true;
                    }
                case 9:
                    if (!streamsMissing && tableExists(db, "streams")) {
                        db.execSQL("ALTER TABLE streams ADD COLUMN stream_reference_attempt_time INTEGER NOT NULL DEFAULT 0");
                    } else {
                        streamsMissing = true;
                    }
                case 10:
                    if (!streamsMissing && tableExists(db, "streams")) {
                        db.execSQL("ALTER TABLE streams ADD COLUMN stream_hash_code INTEGER");
                        rehashStreams = true;
                    } else {
                        streamsMissing = true;
                    }
                case 11:
                    if (!streamsMissing && tableExists(db, "streams")) {
                        db.execSQL("ALTER TABLE streams ADD COLUMN stream_status_time INTEGER NOT NULL DEFAULT 0");
                    } else {
                        streamsMissing = true;
                    }
                    if (!referencesMissing && tableExists(db, "stream_references")) {
                        db.execSQL("ALTER TABLE stream_references ADD COLUMN reference_status_time INTEGER NOT NULL DEFAULT 0");
                    } else {
                        referencesMissing = true;
                    }
                case 12:
                    if (!listsMissing && tableExists(db, "lists")) {
                        db.execSQL("ALTER TABLE lists ADD COLUMN list_xml_block TEXT");
                        db.execSQL("ALTER TABLE lists ADD COLUMN list_json_block TEXT");
                    } else {
                        listsMissing = true;
                    }
                case 13:
                    if (!listsMissing && tableExists(db, "lists")) {
                        db.execSQL("ALTER TABLE lists ADD COLUMN list_cookie_main TEXT");
                        db.execSQL("ALTER TABLE lists ADD COLUMN list_page_cookie TEXT");
                    } else {
                        listsMissing = true;
                    }
                case 14:
                    if (!channelsMissing && tableExists(db, "channels")) {
                        // Channels with ids of 100000 and above are deleted before the region
                        // column is added, and prefDatabaseChannelsVersion is removed from
                        // appPrefs. That preference edit is applied at once and is not undone if
                        // the transaction later rolls back.
                        db.delete("channels", "channel_id>=100000", null);
                        db.execSQL("ALTER TABLE channels ADD COLUMN channel_region INTEGER NOT NULL DEFAULT -1");
                        TVStreamsApplication.instance.appPrefs.edit().remove("prefDatabaseChannelsVersion").apply();
                    } else {
                        channelsMissing = true;
                    }
                    if (!streamsMissing && tableExists(db, "streams")) {
                        db.execSQL("ALTER TABLE streams ADD COLUMN stream_logo TEXT");
                    } else {
                        streamsMissing = true;
                    }
                    // Versions before 15 have neither a regions nor a languages table, so both are
                    // created and seeded after the switch.
                    languagesMissing = true;
                    regionsMissing = true;
                case 15:
                    if (!channelsMissing && tableExists(db, "channels")) {
                        db.execSQL("ALTER TABLE channels ADD COLUMN channel_fav INTEGER NOT NULL DEFAULT 0");
                    } else {
                        channelsMissing = true;
                    }
                    if (!streamsMissing && tableExists(db, "streams")) {
                        db.execSQL("ALTER TABLE streams ADD COLUMN stream_fav INTEGER NOT NULL DEFAULT 0");
                    } else {
                        streamsMissing = true;
                    }
                case 16:
                    if (!listsMissing && tableExists(db, "lists")) {
                        // Appends the literal '<LINK>' to every non-null list_page_prefix, while
                        // NULL values stay NULL. For example, a prefix 'abc' becomes 'abc<LINK>'.
                        db.execSQL("UPDATE lists SET list_page_prefix = list_page_prefix || '<LINK>' WHERE list_page_prefix IS NOT NULL;");
                    } else {
                        listsMissing = true;
                    }
                case 17:
                    if (!listsMissing && tableExists(db, "lists")) {
                        db.execSQL("ALTER TABLE lists ADD COLUMN list_auto_save_streams INTEGER NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE lists ADD COLUMN list_auto_save_streams_unassigned INTEGER NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE lists ADD COLUMN list_auto_save_streams_offline INTEGER NOT NULL DEFAULT 0");
                    } else {
                        listsMissing = true;
                    }
                case 18:
                    if (!listsMissing && tableExists(db, "lists")) {
                        db.execSQL("ALTER TABLE lists ADD COLUMN list_regex_dom_enabled INTEGER NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE lists ADD COLUMN list_regex_dom_sub_enabled INTEGER NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE lists ADD COLUMN list_regex_code_enabled INTEGER NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE lists ADD COLUMN list_stream_js_data TEXT");
                    } else {
                        listsMissing = true;
                    }
                    if (!streamsMissing && tableExists(db, "streams")) {
                        db.execSQL("ALTER TABLE streams ADD COLUMN stream_html TEXT");
                        db.execSQL("ALTER TABLE streams ADD COLUMN stream_html_extra TEXT");
                        db.execSQL("ALTER TABLE streams ADD COLUMN stream_metadata_time INTEGER NOT NULL DEFAULT 0");
                    } else {
                        streamsMissing = true;
                    }
                case 19:
                case 20:
                case 21:
                    if (!listsMissing && tableExists(db, "lists")) {
                        // The later cases check hasColumn first, because ALTER TABLE ADD COLUMN
                        // throws for a column that already exists, and that exception would roll
                        // back the whole upgrade. Case 18 already adds stream_html, so an upgrade
                        // from 18 reaches case 22 with those columns present.
                        if (!hasColumn(db, "lists", "list_stream_structure")) {
                            db.execSQL("ALTER TABLE lists ADD COLUMN list_stream_structure TEXT");
                        }
                    } else {
                        listsMissing = true;
                    }
                case 22:
                    if (!streamsMissing && tableExists(db, "streams")) {
                        if (!hasColumn(db, "streams", "stream_html")) {
                            db.execSQL("ALTER TABLE streams ADD COLUMN stream_html TEXT");
                        }
                        if (!hasColumn(db, "streams", "stream_html_extra")) {
                            db.execSQL("ALTER TABLE streams ADD COLUMN stream_html_extra TEXT");
                        }
                        if (!hasColumn(db, "streams", "stream_metadata_time")) {
                            db.execSQL("ALTER TABLE streams ADD COLUMN stream_metadata_time INTEGER NOT NULL DEFAULT 0");
                        }
                    } else {
                        streamsMissing = true;
                    }
                case 23:
                    if (!streamsMissing && tableExists(db, "streams")) {
                        if (!hasColumn(db, "streams", "stream_iptv_id")) {
                            db.execSQL("ALTER TABLE streams ADD COLUMN stream_iptv_id TEXT");
                        }
                    } else {
                        streamsMissing = true;
                    }
                default:
                    break;
            }
            // These CREATE statements match onCreate exactly. IF NOT EXISTS keeps them from
            // failing when tableExists reported false for a table that is actually there.
            if (streamsMissing) {
                db.execSQL("CREATE TABLE IF NOT EXISTS streams (stream_id INTEGER PRIMARY KEY NOT NULL, stream_iptv_id TEXT, stream_url TEXT NOT NULL UNIQUE, stream_html TEXT, stream_html_extra TEXT, stream_hash_code INTEGER, stream_name TEXT, stream_channel_id INTEGER, stream_category TEXT, stream_logo TEXT, stream_video_codec TEXT, stream_video_width INTEGER NOT NULL DEFAULT -1, stream__video_height INTEGER NOT NULL DEFAULT -1, stream_audio_data TEXT, stream_cc_data TEXT, stream_quality INTEGER NOT NULL DEFAULT -1, stream_bitrate TEXT, stream_bitrate_kbps INTEGER NOT NULL DEFAULT -1, stream_details TEXT, stream_metadata TEXT, stream_display_mode INTEGER NOT NULL DEFAULT -1, stream_status INTEGER NOT NULL DEFAULT 0, stream_viewed_count INTEGER NOT NULL DEFAULT 0, stream_enabled INTEGER NOT NULL DEFAULT 1, stream_viewed INTEGER NOT NULL DEFAULT 0, stream_added INTEGER NOT NULL DEFAULT 0, stream_metadata_time INTEGER NOT NULL DEFAULT 0, stream_tested INTEGER NOT NULL DEFAULT 0, stream_assigned_time INTEGER NOT NULL DEFAULT 0, stream_status_time INTEGER NOT NULL DEFAULT 0, stream_reference_attempt_time INTEGER NOT NULL DEFAULT 0, assigned_player TEXT, stream_fav INTEGER NOT NULL DEFAULT 0);");
            }
            if (referencesMissing) {
                db.execSQL("CREATE TABLE IF NOT EXISTS stream_references (reference_id INTEGER PRIMARY KEY NOT NULL, reference_time INTEGER NOT NULL DEFAULT 0, reference_assigned_time INTEGER NOT NULL DEFAULT 0, reference_channel_id INTEGER NOT NULL DEFAULT -1, reference_category TEXT, reference_tested_time INTEGER NOT NULL DEFAULT 0, reference_status INTEGER NOT NULL DEFAULT 0, reference_status_time INTEGER NOT NULL DEFAULT 0, reference_video_width INTEGER NOT NULL DEFAULT -1, reference_video_height INTEGER NOT NULL DEFAULT -1, reference_video_codec TEXT, reference_audio_data TEXT, reference_cc_data TEXT, reference_quality INTEGER NOT NULL DEFAULT -1, reference_bitrate TEXT, reference_bitrate_kbps INTEGER NOT NULL DEFAULT -1, reference_details TEXT);");
            }
            if (listsMissing) {
                db.execSQL("CREATE TABLE IF NOT EXISTS lists (list_id INTEGER PRIMARY KEY NOT NULL, list_uri TEXT NOT NULL, list_name TEXT NOT NULL, list_module INTEGER NOT NULL DEFAULT 0, list_regex TEXT, list_cookie_main TEXT, list_xml_block TEXT, list_xml_groups TEXT, list_json_block TEXT, list_json_groups TEXT, list_is_category INTEGER NOT NULL DEFAULT 0, list_auto_save_streams INTEGER NOT NULL DEFAULT 0, list_auto_save_streams_unassigned INTEGER NOT NULL DEFAULT 0, list_auto_save_streams_offline INTEGER NOT NULL DEFAULT 0, list_expire INTEGER NOT NULL DEFAULT 24, list_regex_parent_enabled INTEGER NOT NULL DEFAULT 0, list_regex_dom_enabled INTEGER NOT NULL DEFAULT 0, list_regex_dom_sub_enabled INTEGER NOT NULL DEFAULT 0, list_regex_code_enabled INTEGER NOT NULL DEFAULT 0, list_regex_parent TEXT, list_page_cookie TEXT, list_stream_structure TEXT, list_page_prefix TEXT, list_stream_js_data TEXT);");
            }
            if (channelsMissing) {
                db.execSQL("CREATE TABLE IF NOT EXISTS channels (channel_id INTEGER PRIMARY KEY NOT NULL, channel_name TEXT NOT NULL, channel_category TEXT NOT NULL, channel_logo_file TEXT, channel_logo_url TEXT, channel_logo_update_timestamp INTEGER NOT NULL DEFAULT 0, channel_big_logo_url TEXT, epg_module_name TEXT, epg_module_key TEXT, epg_auto INTEGER NOT NULL DEFAULT 1, channel_epg_updated INTEGER NOT NULL DEFAULT 0, channel_epg_attempt_time INTEGER NOT NULL DEFAULT 0, epg_language TEXT, channel_language TEXT, channel_region INTEGER NOT NULL DEFAULT -1, channel_country TEXT, channel_address TEXT, channel_phone TEXT, channel_fax TEXT, channel_email TEXT, channel_web TEXT, channel_fav INTEGER NOT NULL DEFAULT 0, channel_enabled INTEGER NOT NULL DEFAULT 1 )");
            }
            if (regionsMissing) {
                db.execSQL("CREATE TABLE IF NOT EXISTS regions (region_id INTEGER PRIMARY KEY NOT NULL, region_iso_id INTEGER, region_iso_2 TEXT, region_iso_3 TEXT, region_name TEXT NOT NULL, region_parent INTEGER NOT NULL DEFAULT 0, region_type INTEGER NOT NULL, region_enabled INTEGER NOT NULL DEFAULT 0);");
                // A failed region or language seeding returns before setTransactionSuccessful. The
                // whole upgrade, including the column changes above, is then rolled back, and the
                // follow-up steps after the transaction are skipped as well.
                if (!insertRegions(db)) {
                    return;
                }
            }
            if (languagesMissing) {
                db.execSQL("CREATE TABLE IF NOT EXISTS languages (language_id INTEGER PRIMARY KEY NOT NULL, language_iso_2 TEXT, language_iso_3 TEXT, language_name TEXT NOT NULL, language_native_name TEXT NOT NULL, language_enabled INTEGER NOT NULL DEFAULT 1);");
                if (!insertLanguages(db)) {
                    return;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsLogger.logEventChecked("AppError", "UpgradingDB", AppUtils.getStackTraceString(e));
        } finally {
            db.endTransaction();
        }
        // Runs after endTransaction, outside the transaction, for databases older than 22 whose
        // lists table was not just created. migrateListsTable rebuilds lists into the current
        // column layout, and its errors are only logged.
        if (!listsMissing && oldVersion < 22) {
            try {
                migrateListsTable(db);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        if (rehashStreams) {
            // Fills stream_hash_code with Java's String.hashCode of each stream URL, one UPDATE
            // per row and outside any transaction. The same hash is used as reference_id in
            // stream_references, so the joins in getStream and getStreams depend on this value.
            Cursor cursor2 = db.rawQuery("SELECT stream_id, stream_url FROM streams", null);
            while (cursor2.moveToNext()) {
                int streamId = cursor2.getInt(0);
                String url = cursor2.getString(1);
                int hashCode = url.hashCode();
                ContentValues streamValues = new ContentValues();
                streamValues.put("stream_hash_code", Integer.valueOf(hashCode));
                db.update("streams", streamValues, "stream_id=" + streamId, null);
            }
            cursor2.close();
        }
    }

    public static boolean hasColumn(SQLiteDatabase database, String tableName, String columnToCheck) {
        try (Cursor cursor = database.rawQuery("PRAGMA table_info(" + tableName + ")", null)) {
            cursor.moveToFirst();
            do {
                String columnName = cursor.getString(1);
                if (columnName.equals(columnToCheck)) {
                    return true;
                }
            } while (cursor.moveToNext());
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Treats a table as existing when a plain SELECT over it can be prepared; the cursor is closed
     * without reading rows. Any exception, such as "no such table", is taken to mean the table is
     * missing, so other errors also count as missing.
     */
    public static boolean tableExists(SQLiteDatabase database, String tableName) {
        try {
            Cursor cursor = database.query(tableName, null, null, null, null, null, null);
            if (cursor == null) {
                return false;
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Rebuilds streams with the current schema. The old table is renamed, a new one is created,
     * rows are copied with streamColumns filling absent columns with defaults, and the renamed
     * table is dropped. The suffix is "_old" unless streams_old already exists; then "_old_" is
     * used and the leftover streams_old rows are merged afterwards. getStreams calls this when its
     * query throws.
     */
    public static void migrateStreamsTable(SQLiteDatabase database) {
        String appendix = tableExists(database, "streams_old") ? "_old_" : "_old";
        if (tableExists(database, "streams" + appendix)) {
            // A leftover table with the chosen name is dropped first so that the RENAME does not
            // fail on a name clash.
            database.execSQL("DROP TABLE streams" + appendix);
        }
        if (tableExists(database, "streams")) {
            database.execSQL("ALTER TABLE streams RENAME TO streams" + appendix);
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS streams (stream_id INTEGER PRIMARY KEY NOT NULL, stream_iptv_id TEXT, stream_url TEXT NOT NULL UNIQUE, stream_html TEXT, stream_html_extra TEXT, stream_hash_code INTEGER, stream_name TEXT, stream_channel_id INTEGER, stream_category TEXT, stream_logo TEXT, stream_video_codec TEXT, stream_video_width INTEGER NOT NULL DEFAULT -1, stream__video_height INTEGER NOT NULL DEFAULT -1, stream_audio_data TEXT, stream_cc_data TEXT, stream_quality INTEGER NOT NULL DEFAULT -1, stream_bitrate TEXT, stream_bitrate_kbps INTEGER NOT NULL DEFAULT -1, stream_details TEXT, stream_metadata TEXT, stream_display_mode INTEGER NOT NULL DEFAULT -1, stream_status INTEGER NOT NULL DEFAULT 0, stream_viewed_count INTEGER NOT NULL DEFAULT 0, stream_enabled INTEGER NOT NULL DEFAULT 1, stream_viewed INTEGER NOT NULL DEFAULT 0, stream_added INTEGER NOT NULL DEFAULT 0, stream_metadata_time INTEGER NOT NULL DEFAULT 0, stream_tested INTEGER NOT NULL DEFAULT 0, stream_assigned_time INTEGER NOT NULL DEFAULT 0, stream_status_time INTEGER NOT NULL DEFAULT 0, stream_reference_attempt_time INTEGER NOT NULL DEFAULT 0, assigned_player TEXT, stream_fav INTEGER NOT NULL DEFAULT 0);");
        if (tableExists(database, "streams" + appendix)) {
            String columns = streamColumns(database, appendix);
            try {
                // INSERT ... SELECT without a column list matches columns by position, so
                // streamColumns must list them in the same order as the CREATE statement above. A
                // failed copy is only logged, and the source table is then kept.
                String query = "INSERT INTO streams SELECT " + columns + " FROM streams" + appendix;
                database.execSQL(query);
                database.execSQL("DROP TABLE streams" + appendix);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A streams_old left from an earlier rebuild is merged in as well. When streams already
        // holds rows, stream_id is replaced by NULL so that SQLite assigns new ids instead of
        // clashing on the primary key. For example, old ids 1 to 3 copied after rows 1 to 5 exist
        // get new ids.
        if (!appendix.equals("_old") && tableExists(database, "streams_old")) {
            String columns2 = streamColumns(database, "_old");
            long count = DatabaseUtils.queryNumEntries(database, "streams");
            if (count > 0) {
                columns2 = columns2.replace("stream_id", "NULL");
            }
            try {
                String query2 = "INSERT INTO streams SELECT " + columns2 + " FROM streams_old";
                database.execSQL(query2);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            database.execSQL("DROP TABLE streams_old");
        }
    }

    /**
     * Builds the SELECT list for copying from the table named streams plus the suffix, with the
     * names in CREATE order so that a position-matched INSERT lines up. Source columns that
     * hasColumn does not find are replaced by a literal default: NULL for text and 0 for
     * stream_fav and stream_metadata_time. Every other column is expected to be present in the
     * source.
     */
    public static String streamColumns(SQLiteDatabase database, String appendix) {
        boolean hasLogo = hasColumn(database, "streams" + appendix, "stream_logo");
        String columns = "stream_id, stream_iptv_id, stream_url, stream_html, stream_html_extra, stream_hash_code, stream_name, stream_channel_id, stream_category, stream_logo, stream_video_codec, stream_video_width, stream__video_height, stream_audio_data, stream_cc_data, stream_quality, stream_bitrate, stream_bitrate_kbps, stream_details, stream_metadata, stream_display_mode, stream_status, stream_viewed_count, stream_enabled, stream_viewed, stream_added, stream_metadata_time, stream_tested, stream_assigned_time, stream_status_time, stream_reference_attempt_time, assigned_player, stream_fav";
        if (!hasLogo) {
            columns = columns.replace("stream_logo", "NULL");
        }
        if (!hasColumn(database, "streams" + appendix, "stream_fav")) {
            columns = columns.replace("stream_fav", "0");
        }
        if (!hasColumn(database, "streams" + appendix, "stream_html")) {
            // The surrounding commas keep this from also matching stream_html_extra. For example,
            // "stream_url, stream_html, stream_html_extra" becomes "stream_url, NULL,
            // stream_html_extra", and the next replacement can still find ", stream_html_extra, ".
            columns = columns.replace(", stream_html, ", ", NULL, ");
        }
        if (!hasColumn(database, "streams" + appendix, "stream_html_extra")) {
            columns = columns.replace(", stream_html_extra, ", ", NULL, ");
        }
        if (!hasColumn(database, "streams" + appendix, "stream_metadata_time")) {
            // Returning early here gives the same result as falling through, since this is the
            // last replacement.
            return columns.replace("stream_metadata_time", "0");
        }
        return columns;
    }

    /**
     * Rebuilds lists the same way migrateStreamsTable rebuilds streams, with three possible backup
     * names: "_old" normally, "_old2" when lists_old exists, and "_old_" when lists_old2 exists as
     * well. For example, with lists_old present and lists_old2 absent, lists is renamed to
     * lists_old2, copied and dropped, and lists_old is then merged in. onUpgrade calls this for
     * versions below 22, and getLists calls it when its query throws.
     */
    public static void migrateListsTable(SQLiteDatabase database) {
        String appendix = tableExists(database, "lists_old") ? "_old2" : "_old";
        if (tableExists(database, "lists" + appendix)) {
            appendix = "_old_";
        }
        if (tableExists(database, "lists" + appendix)) {
            database.execSQL("DROP TABLE lists" + appendix);
        }
        if (tableExists(database, "lists")) {
            database.execSQL("ALTER TABLE lists RENAME TO lists" + appendix);
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS lists (list_id INTEGER PRIMARY KEY NOT NULL, list_uri TEXT NOT NULL, list_name TEXT NOT NULL, list_module INTEGER NOT NULL DEFAULT 0, list_regex TEXT, list_cookie_main TEXT, list_xml_block TEXT, list_xml_groups TEXT, list_json_block TEXT, list_json_groups TEXT, list_is_category INTEGER NOT NULL DEFAULT 0, list_auto_save_streams INTEGER NOT NULL DEFAULT 0, list_auto_save_streams_unassigned INTEGER NOT NULL DEFAULT 0, list_auto_save_streams_offline INTEGER NOT NULL DEFAULT 0, list_expire INTEGER NOT NULL DEFAULT 24, list_regex_parent_enabled INTEGER NOT NULL DEFAULT 0, list_regex_dom_enabled INTEGER NOT NULL DEFAULT 0, list_regex_dom_sub_enabled INTEGER NOT NULL DEFAULT 0, list_regex_code_enabled INTEGER NOT NULL DEFAULT 0, list_regex_parent TEXT, list_page_cookie TEXT, list_stream_structure TEXT, list_page_prefix TEXT, list_stream_js_data TEXT);");
        if (tableExists(database, "lists" + appendix)) {
            String columns = listColumns(database, appendix);
            try {
                String query = "INSERT INTO lists SELECT " + columns + " FROM lists" + appendix;
                database.execSQL(query);
                database.execSQL("DROP TABLE lists" + appendix);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A leftover lists_old is merged into the new table. list_id becomes NULL when lists
        // already has rows, so new ids are assigned, and a failed copy is only logged.
        if (!appendix.equals("_old") && tableExists(database, "lists_old")) {
            String columns2 = listColumns(database, "_old");
            long count = DatabaseUtils.queryNumEntries(database, "lists");
            if (count > 0) {
                columns2 = columns2.replace("list_id", "NULL");
            }
            try {
                String query2 = "INSERT INTO lists SELECT " + columns2 + " FROM lists_old";
                database.execSQL(query2);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            database.execSQL("DROP TABLE lists_old");
        }
        // A lists_old2 can remain only when the backup name is "_old_"; it is merged in the same
        // way as lists_old.
        if (appendix.equals("_old_") && tableExists(database, "lists_old2")) {
            String columns3 = listColumns(database, "_old2");
            long count2 = DatabaseUtils.queryNumEntries(database, "lists");
            if (count2 > 0) {
                columns3 = columns3.replace("list_id", "NULL");
            }
            try {
                String query3 = "INSERT INTO lists SELECT " + columns3 + " FROM lists_old2";
                database.execSQL(query3);
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            database.execSQL("DROP TABLE lists_old2");
        }
    }

    /**
     * Does for lists what streamColumns does for streams: the names follow the CREATE order, and
     * each column that hasColumn does not find in the source is replaced with 0 for integer flags
     * or NULL for text. Older columns such as list_regex or list_xml_block are expected to be in
     * the source.
     */
    public static String listColumns(SQLiteDatabase database, String appendix) {
        boolean hasAutoSave = hasColumn(database, "lists" + appendix, "list_auto_save_streams");
        String columns = "list_id, list_uri, list_name, list_module, list_regex, list_cookie_main, list_xml_block, list_xml_groups, list_json_block, list_json_groups, list_is_category, list_auto_save_streams, list_auto_save_streams_unassigned, list_auto_save_streams_offline, list_expire, list_regex_parent_enabled, list_regex_dom_enabled, list_regex_dom_sub_enabled, list_regex_code_enabled, list_regex_parent, list_page_cookie, list_stream_structure, list_page_prefix, list_stream_js_data";
        if (!hasAutoSave) {
            // The commas keep this from touching list_auto_save_streams_unassigned and
            // list_auto_save_streams_offline, which share the same prefix. Those two are handled
            // by their own whole-name replacements below.
            columns = columns.replace(", list_auto_save_streams, ", ", 0, ");
        }
        if (!hasColumn(database, "lists" + appendix, "list_auto_save_streams_unassigned")) {
            columns = columns.replace("list_auto_save_streams_unassigned", "0");
        }
        if (!hasColumn(database, "lists" + appendix, "list_auto_save_streams_offline")) {
            columns = columns.replace("list_auto_save_streams_offline", "0");
        }
        if (!hasColumn(database, "lists" + appendix, "list_regex_dom_enabled")) {
            columns = columns.replace("list_regex_dom_enabled", "0");
        }
        if (!hasColumn(database, "lists" + appendix, "list_regex_dom_sub_enabled")) {
            columns = columns.replace("list_regex_dom_sub_enabled", "0");
        }
        if (!hasColumn(database, "lists" + appendix, "list_regex_code_enabled")) {
            columns = columns.replace("list_regex_code_enabled", "0");
        }
        if (!hasColumn(database, "lists" + appendix, "list_stream_js_data")) {
            columns = columns.replace("list_stream_js_data", "NULL");
        }
        if (!hasColumn(database, "lists" + appendix, "list_stream_structure")) {
            return columns.replace("list_stream_structure", "NULL");
        }
        return columns;
    }

    /**
     * Converts a stream into the values used for both insert and update. Text fields follow one
     * rule: null leaves the column out so an update keeps its value, an empty string writes NULL,
     * and other text is stored as given. Numbers are written only when set (above 0, or above -1
     * for quality and bitrate), so column defaults and stored values survive. stream_id is not
     * included; saveStream adds it for updates.
     */
    public static ContentValues streamToValues(StreamItem item) {
        ContentValues values = new ContentValues();
        values.put("stream_url", item.getUrl());
        if (item.getIptvId() != null) {
            values.put("stream_iptv_id", TextUtils.isEmpty(item.getIptvId()) ? null : item.getIptvId());
        }
        if (item.getHtml() != null) {
            values.put("stream_html", TextUtils.isEmpty(item.getHtml()) ? null : item.getHtml());
        }
        if (item.getHtmlExtra() != null) {
            values.put("stream_html_extra", TextUtils.isEmpty(item.getHtmlExtra()) ? null : item.getHtmlExtra());
        }
        // The URL hash is stored so that stream_references rows, keyed by the same hash, can be
        // joined to the stream. getUrl must not be null here.
        values.put("stream_hash_code", Integer.valueOf(item.getUrl().hashCode()));
        values.put("stream_status", Integer.valueOf(item.getStatus()));
        values.put("stream_enabled", Integer.valueOf(item.isEnabled() ? 1 : 0));
        values.put("stream_fav", Integer.valueOf(item.getFavorite()));
        if (!TextUtils.isEmpty(item.getName())) {
            values.put("stream_name", item.getName());
        }
        if (!TextUtils.isEmpty(item.getPlayer())) {
            values.put("assigned_player", item.getPlayer());
        }
        // The assigned time is stored only together with a positive channel id, so a stream
        // without a channel never gets an assigned time from this method.
        if (item.getChannelId() > 0) {
            values.put("stream_channel_id", Long.valueOf(item.getChannelId()));
            if (item.getAssignedTime() > 0) {
                values.put("stream_assigned_time", Long.valueOf(item.getAssignedTime()));
            }
        }
        if (item.getCategory() != null) {
            values.put("stream_category", TextUtils.isEmpty(item.getCategory()) ? null : item.getCategory());
        }
        if (item.getQuality() > -1) {
            values.put("stream_quality", Integer.valueOf(item.getQuality()));
        }
        if (item.getDetails() != null) {
            values.put("stream_details", TextUtils.isEmpty(item.getDetails()) ? null : item.getDetails());
            // Writing details also clears stream_bitrate. streamFromCursor reads details first and
            // falls back to stream_bitrate only when details is empty.
            values.putNull("stream_bitrate");
        }
        int sortOrder;
        // The field is read under the item's lock only to decide whether an order is set. Orders
        // of 0 or below write nothing to stream_display_mode.
        synchronized (item) {
            sortOrder = item.sortOrder;
        }
        if (sortOrder > 0) {
            values.put("stream_display_mode", Integer.valueOf(item.getSortOrder()));
        }
        // stream_added is set only for a new stream (id 0 or below), so updates keep the original
        // added time.
        if (item.getStreamId() <= 0) {
            values.put("stream_added", Long.valueOf(System.currentTimeMillis()));
        }
        if (item.getReferenceAttemptTime() > 0) {
            values.put("stream_reference_attempt_time", Long.valueOf(item.getReferenceAttemptTime()));
        }
        if (item.getPlayedTime() > 0) {
            values.put("stream_viewed", Long.valueOf(item.getPlayedTime()));
        }
        if (item.getPlayedCount() > 0) {
            values.put("stream_viewed_count", Integer.valueOf(item.getPlayedCount()));
        }
        if (item.getStatusTime() > 0) {
            values.put("stream_status_time", Long.valueOf(item.getStatusTime()));
        }
        if (item.getTestedTime() > 0) {
            values.put("stream_tested", Long.valueOf(item.getTestedTime()));
        }
        MediaMetadata metaData = item.getMetadata();
        if (metaData != null) {
            if (metaData.getSubtitles() != null) {
                values.put("stream_cc_data", TextUtils.isEmpty(metaData.getSubtitles()) ? null : metaData.getSubtitles());
            }
            if (metaData.getMetadata() != null) {
                values.put("stream_metadata", TextUtils.isEmpty(metaData.getMetadata()) ? null : metaData.getMetadata());
            }
            if (metaData.getBitrate() > -1) {
                values.put("stream_bitrate_kbps", Integer.valueOf(metaData.getBitrate()));
            }
            if (metaData.getTime() > 0) {
                values.put("stream_metadata_time", Long.valueOf(metaData.getTime()));
            }
            if (metaData.getVideoCodec() != null) {
                values.put("stream_video_codec", TextUtils.isEmpty(metaData.getVideoCodec()) ? null : metaData.getVideoCodec());
            }
            // Width and height are written together only when both are positive, so a half-known
            // size never overwrites the stored pair.
            if (metaData.getWidth() > 0 && metaData.getHeight() > 0) {
                values.put("stream_video_width", Integer.valueOf(metaData.getWidth()));
                values.put("stream__video_height", Integer.valueOf(metaData.getHeight()));
            }
            if (metaData.getAudio() != null) {
                values.put("stream_audio_data", TextUtils.isEmpty(metaData.getAudio()) ? null : metaData.getAudio());
            }
        }
        return values;
    }

    /**
     * Maps a channel onto the channels columns. channel_id is written only when positive, and the
     * name and the categories (translated and joined through CategoryOption) are always written.
     * Optional text fields are written only when non-null, so an update keeps existing values for
     * null fields. Several fields go to columns with other names, for example epgId to
     * channel_country and epgCode to channel_address; channelFromCursor reads them back from the
     * same columns.
     */
    public static ContentValues channelToValues(Channel channel) {
        ContentValues values = new ContentValues();
        if (channel.channelId > 0) {
            values.put("channel_id", Long.valueOf(channel.channelId));
        }
        values.put("channel_name", channel.name);
        values.put("channel_category", CategoryOption.join(CategoryOption.translateAll(0, channel.categories)));
        if (channel.logoFile != null) {
            values.put("channel_logo_file", channel.logoFile);
        }
        if (channel.logoUrl != null) {
            values.put("channel_logo_url", channel.logoUrl);
        }
        if (channel.logoUrlLarge != null) {
            values.put("channel_big_logo_url", channel.logoUrlLarge);
        }
        if (channel.epgModule != null) {
            values.put("epg_module_name", channel.epgModule);
        }
        if (channel.epgKey != null) {
            values.put("epg_module_key", channel.epgKey);
        }
        values.put("epg_auto", Integer.valueOf(channel.epgAuto ? 1 : 0));
        if (channel.epgLanguage != null) {
            values.put("epg_language", channel.epgLanguage);
        }
        if (channel.language != null) {
            values.put("channel_language", channel.language);
        }
        values.put("channel_region", Long.valueOf(channel.regionId));
        if (channel.epgId != null) {
            values.put("channel_country", channel.epgId);
        }
        if (channel.epgCode != null) {
            values.put("channel_address", channel.epgCode);
        }
        if (channel.epgExtra != null) {
            values.put("channel_phone", channel.epgExtra);
        }
        if (channel.epgGroup != null) {
            values.put("channel_fax", channel.epgGroup);
        }
        if (channel.epgSource != null) {
            values.put("channel_email", channel.epgSource);
        }
        if (channel.epgTag != null) {
            values.put("channel_web", channel.epgTag);
        }
        values.put("channel_enabled", Integer.valueOf(channel.enabled ? 1 : 0));
        // channel_fav is written as 1 or -1 from pendingReload, never 0. channelFromCursor turns
        // it back into setReloading with a test for a value above 0, and the FAVORITES filter in
        // getStreams tests channel_fav=1.
        values.put("channel_fav", Integer.valueOf(channel.pendingReload ? 1 : -1));
        return values;
    }

    /**
     * Builds a stream from the current row of a cursor that must contain every streams column
     * named below; a missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
     * The metadata is built from the video, audio, caption, metadata and bitrate columns, and the
     * details text falls back to stream_bitrate when empty.
     */
    public static StreamItem streamFromCursor(Cursor c, boolean fullParse) {
        if (c.getColumnIndexOrThrow("stream_id") < 0) {
            return null;
        }
        String details = c.getString(c.getColumnIndexOrThrow("stream_details"));
        MediaMetadata metaData = new MediaMetadata(c.getLong(c.getColumnIndexOrThrow("stream_metadata_time")), c.getString(c.getColumnIndexOrThrow("stream_metadata")), c.getInt(c.getColumnIndexOrThrow("stream_video_width")), c.getInt(c.getColumnIndexOrThrow("stream__video_height")), c.getString(c.getColumnIndexOrThrow("stream_video_codec")), c.getString(c.getColumnIndexOrThrow("stream_audio_data")), c.getString(c.getColumnIndexOrThrow("stream_cc_data")), c.getInt(c.getColumnIndexOrThrow("stream_bitrate_kbps")));
        StreamItem item = new StreamItem(c.getString(c.getColumnIndexOrThrow("stream_url")), c.getString(c.getColumnIndexOrThrow("assigned_player")), c.getString(c.getColumnIndexOrThrow("stream_html")), c.getString(c.getColumnIndexOrThrow("stream_html_extra")), c.getLong(c.getColumnIndexOrThrow("stream_id")), c.getString(c.getColumnIndexOrThrow("stream_name")), TextUtils.isEmpty(details) ? c.getString(c.getColumnIndexOrThrow("stream_bitrate")) : details, c.getInt(c.getColumnIndexOrThrow("stream_quality")), c.getInt(c.getColumnIndexOrThrow("stream_status")), c.getLong(c.getColumnIndexOrThrow("stream_channel_id")), c.getString(c.getColumnIndexOrThrow("stream_category")), metaData);
        item.setIptvId(c.getString(c.getColumnIndexOrThrow("stream_iptv_id")));
        item.setPlayedCount(c.getInt(c.getColumnIndexOrThrow("stream_viewed_count")));
        item.setEnabled(c.getInt(c.getColumnIndexOrThrow("stream_enabled")) > 0);
        item.setFavorite(c.getInt(c.getColumnIndexOrThrow("stream_fav")));
        item.setPlayedTime(c.getLong(c.getColumnIndexOrThrow("stream_viewed")));
        item.setTestedTime(c.getLong(c.getColumnIndexOrThrow("stream_tested")));
        item.setAddedTime(c.getLong(c.getColumnIndexOrThrow("stream_added")));
        item.setAssignedTime(c.getLong(c.getColumnIndexOrThrow("stream_assigned_time")));
        item.setStatusTime(c.getLong(c.getColumnIndexOrThrow("stream_status_time")));
        item.setReferenceAttemptTime(c.getLong(c.getColumnIndexOrThrow("stream_reference_attempt_time")));
        // With fullParse, which getStream passes, the metadata also loads its logo when a video
        // codec is known. getStreams passes false and skips this step for each row.
        if (fullParse && !TextUtils.isEmpty(metaData.getVideoCodec())) {
            metaData.loadLogo();
        }
        return item;
    }

    /**
     * Builds a channel from a row that must also have the region columns and a have_epg column;
     * the queries in this class supply have_epg from a join with sqlite_master. A row whose
     * channel_name is null or empty yields null, which is what a LEFT OUTER JOIN without a
     * matching channel produces in getStreams.
     */
    public static Channel channelFromCursor(Cursor c) {
        String name = c.getString(c.getColumnIndexOrThrow("channel_name"));
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Channel channel = new Channel(c.getLong(c.getColumnIndexOrThrow("channel_id")), name, c.getString(c.getColumnIndexOrThrow("channel_category")), c.getString(c.getColumnIndexOrThrow("channel_logo_file")), c.getString(c.getColumnIndexOrThrow("channel_logo_url")), c.getString(c.getColumnIndexOrThrow("channel_big_logo_url")), c.getString(c.getColumnIndexOrThrow("epg_module_name")), c.getString(c.getColumnIndexOrThrow("epg_module_key")), c.getInt(c.getColumnIndexOrThrow("epg_auto")) > 0, c.getString(c.getColumnIndexOrThrow("epg_language")), c.getString(c.getColumnIndexOrThrow("channel_language")), c.getLong(c.getColumnIndexOrThrow("channel_region")), c.getString(c.getColumnIndexOrThrow("channel_country")), c.getString(c.getColumnIndexOrThrow("channel_address")), c.getString(c.getColumnIndexOrThrow("channel_phone")), c.getString(c.getColumnIndexOrThrow("channel_fax")), c.getString(c.getColumnIndexOrThrow("channel_email")), c.getString(c.getColumnIndexOrThrow("channel_web")), c.getInt(c.getColumnIndexOrThrow("channel_enabled")) > 0);
        StringPair region = regionFromCursor(c);
        synchronized (channel) {
            channel.epg = region;
        }
        channel.setEpgLanguage(c.getString(c.getColumnIndexOrThrow("epg_language")));
        // have_epg holds the name of this channel's epg_ table when that table exists, so a
        // non-empty value means guide data has been saved for the channel.
        channel.setEpgOk(!TextUtils.isEmpty(c.getString(c.getColumnIndexOrThrow("have_epg"))));
        channel.setLastEpgFetchTime(c.getLong(c.getColumnIndexOrThrow("channel_epg_updated")));
        channel.setLastEpgCheck(c.getLong(c.getColumnIndexOrThrow("channel_epg_attempt_time")));
        channel.setNextUpdate(c.getLong(c.getColumnIndexOrThrow("channel_logo_update_timestamp")));
        channel.setReloading(c.getInt(c.getColumnIndexOrThrow("channel_fav")) > 0);
        return channel;
    }

    /**
     * Turns the region columns into a pair of region name and flag resource name; a negative
     * region_id gives null. The flag name is "flag_" plus the lower-cased two-letter code, for
     * example "DE" becomes "flag_de", and with no code the second value is null.
     */
    public static StringPair regionFromCursor(Cursor c) {
        long regionId = c.getLong(c.getColumnIndexOrThrow("region_id"));
        if (regionId < 0) {
            return null;
        }
        String iso_2 = c.getString(c.getColumnIndexOrThrow("region_iso_2"));
        String name = c.getString(c.getColumnIndexOrThrow("region_name"));
        String logo = null;
        if (!TextUtils.isEmpty(iso_2)) {
            // Locale.US keeps the lower-casing independent of the device language, where a Turkish
            // locale, for example, would map "I" to a dotless i.
            logo = "flag_" + iso_2.toLowerCase(Locale.US);
        }
        int iso_id = c.getInt(c.getColumnIndexOrThrow("region_iso_id"));
        String iso_3 = c.getString(c.getColumnIndexOrThrow("region_iso_3"));
        long parent = c.getLong(c.getColumnIndexOrThrow("region_parent"));
        int type = c.getInt(c.getColumnIndexOrThrow("region_type"));
        int enabled = c.getInt(c.getColumnIndexOrThrow("region_enabled"));
        return new StringPair(name, logo);
    }

    /**
     * Reads a reference from the reference_ columns and returns null for an empty cursor. The
     * columns map onto SourceState fields: channel id to source id, category to name, status to
     * retry, status time to expire, quality to response, and the tested time plus media columns to
     * a MediaMetadata in store. The error text prefers reference_details, falls back to
     * reference_bitrate, and stays unset when both are empty.
     */
    public static SourceState referenceFromCursor(Cursor c) {
        if (c.getCount() <= 0) {
            return null;
        }
        if (c.getColumnIndexOrThrow("reference_id") < 0) {
            return null;
        }
        int key = c.getInt(c.getColumnIndexOrThrow("reference_id"));
        SourceState source = new SourceState(key);
        source.setSourceId(c.getLong(c.getColumnIndexOrThrow("reference_channel_id")));
        source.name = c.getString(c.getColumnIndexOrThrow("reference_category"));
        source.start_time = c.getLong(c.getColumnIndexOrThrow("reference_assigned_time"));
        source.retry = c.getInt(c.getColumnIndexOrThrow("reference_status"));
        source.response = c.getInt(c.getColumnIndexOrThrow("reference_quality"));
        String referenceError = c.getString(c.getColumnIndexOrThrow("reference_details"));
        if (TextUtils.isEmpty(referenceError)) {
            referenceError = c.getString(c.getColumnIndexOrThrow("reference_bitrate"));
        }
        if (!TextUtils.isEmpty(referenceError)) {
            source.error = referenceError;
        }
        source.last_updated = c.getLong(c.getColumnIndexOrThrow("reference_time"));
        source.expire = c.getLong(c.getColumnIndexOrThrow("reference_status_time"));
        // The metadata text argument is null because stream_references has no metadata column.
        source.store = new MediaMetadata(c.getLong(c.getColumnIndexOrThrow("reference_tested_time")), null, c.getInt(c.getColumnIndexOrThrow("reference_video_width")), c.getInt(c.getColumnIndexOrThrow("reference_video_height")), c.getString(c.getColumnIndexOrThrow("reference_video_codec")), c.getString(c.getColumnIndexOrThrow("reference_audio_data")), c.getString(c.getColumnIndexOrThrow("reference_cc_data")), c.getInt(c.getColumnIndexOrThrow("reference_bitrate_kbps")));
        return source;
    }

    /**
     * Builds a list from a cursor that has every lists column, as getList and getLists select
     * them. list_xml_groups is parsed by StreamSource.parseHeaders. Several flag columns map to
     * setters with other names, such as list_regex_dom_enabled to setVisible and
     * list_auto_save_streams to setChecked, and saveList writes them back through the matching
     * getters.
     */
    public static StreamSource streamListFromCursor(Cursor c) {
        Uri uri = Uri.parse(c.getString(c.getColumnIndexOrThrow("list_uri")));
        StreamSource list = new StreamSource(c.getLong(c.getColumnIndexOrThrow("list_id")), uri, c.getString(c.getColumnIndexOrThrow("list_name")), c.getInt(c.getColumnIndexOrThrow("list_module")), c.getString(c.getColumnIndexOrThrow("list_regex")), c.getString(c.getColumnIndexOrThrow("list_regex_parent")), c.getString(c.getColumnIndexOrThrow("list_stream_js_data")), c.getString(c.getColumnIndexOrThrow("list_xml_block")), StreamSource.parseHeaders(c.getString(c.getColumnIndexOrThrow("list_xml_groups"))), c.getString(c.getColumnIndexOrThrow("list_json_block")), c.getString(c.getColumnIndexOrThrow("list_json_groups")), c.getInt(c.getColumnIndexOrThrow("list_is_category")) > 0, c.getInt(c.getColumnIndexOrThrow("list_expire")));
        list.setStream(c.getString(c.getColumnIndexOrThrow("list_stream_structure")));
        list.setLink(c.getString(c.getColumnIndexOrThrow("list_page_prefix")));
        list.setEnabled(c.getInt(c.getColumnIndexOrThrow("list_regex_parent_enabled")) > 0);
        list.setVisible(c.getInt(c.getColumnIndexOrThrow("list_regex_dom_enabled")) > 0);
        list.setPremium(c.getInt(c.getColumnIndexOrThrow("list_regex_dom_sub_enabled")) > 0);
        list.setLive(c.getInt(c.getColumnIndexOrThrow("list_regex_code_enabled")) > 0);
        list.setReferer(c.getString(c.getColumnIndexOrThrow("list_cookie_main")));
        list.setTitle(c.getString(c.getColumnIndexOrThrow("list_page_cookie")));
        list.setChecked(c.getInt(c.getColumnIndexOrThrow("list_auto_save_streams")) > 0);
        list.setSelected(c.getInt(c.getColumnIndexOrThrow("list_auto_save_streams_unassigned")) > 0);
        list.setPinned(c.getInt(c.getColumnIndexOrThrow("list_auto_save_streams_offline")) > 0);
        return list;
    }

    /**
     * Deletes the stream row and then its reference row, found by the URL's hash code. The
     * reference delete runs even when the database could not be opened for the first step, since
     * deleteReference opens it again itself.
     */
    public final synchronized void deleteStream(StreamItem item) {
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            db.delete("streams", "stream_id=" + item.getStreamId(), null);
            releaseDatabase();
        }
        deleteReference(item.getUrl().hashCode());
    }

    /**
     * Deletes guide rows from the single table epg_<channelId> whose epg_start is before the limit
     * in milliseconds (before true) or after it (false). A missing table throws inside and is
     * reported to analytics, giving false; true means at least one row was removed.
     */
    public final synchronized boolean deleteEpgRange(long channelId, long utcTimeLimit, boolean before) {
        boolean deleted = false;
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            try {
                String tableName = "epg_" + channelId;
                String before2 = before ? "<" : ">";
                String where = "epg_start" + before2 + utcTimeLimit;
                int count = db.delete(tableName, where, null);
                if (count > 0) {
                    deleted = true;
                }
            } catch (Exception e) {
                AnalyticsLogger.logEventChecked("AppError", "DbAdapter EPG", AppUtils.getStackTraceString(e));
                e.printStackTrace();
            }
            releaseDatabase();
        }
        return deleted;
    }

    /**
     * Channel ids of 0 or below are ignored, so no table named epg_0 or epg_-1 is dropped from
     * here.
     */
    public final synchronized void dropEpgTable(long channelId) {
        if (channelId <= 0) {
            return;
        }
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            db.execSQL("DROP TABLE IF EXISTS epg_" + channelId);
            releaseDatabase();
        }
    }

    /**
     * Deletes channels by id range, chosen by bits of type: bit 1 selects ids of 100000 and above,
     * and bit 2 selects ids below 100000. With neither bit the where clause stays null and every
     * channel row is deleted. With both bits the two conditions are joined with AND, which no id
     * satisfies.
     */
    public final synchronized void deleteChannels(int type) {
        String whereClause;
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            if ((type & 1) == 1) {
                whereClause = "channel_id>=100000";
            } else {
                whereClause = null;
            }
            if ((type & 2) == 2) {
                if (whereClause != null) {
                    whereClause = whereClause + " AND ";
                } else {
                    whereClause = "";
                }
                whereClause = whereClause + "channel_id<100000";
            }
            db.delete("channels", whereClause, null);
            releaseDatabase();
        }
    }

    /**
     * Lists every table whose name matches LIKE 'epg_%' and drops each one through dropEpgTable,
     * which takes this same lock again; Java monitors are reentrant, so that is allowed. In LIKE
     * the underscore matches any single character, so a matched name whose remainder is not a
     * number fails Long.parseLong and is only reported.
     */
    public final synchronized void dropAllEpgTables() {
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            String SPLIT = "SELECT name FROM sqlite_master WHERE type='table' AND name LIKE 'epg_%'";
            Cursor cursor = db.rawQuery(SPLIT, null);
            while (cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                try {
                    long channelId = Long.parseLong(tableName.replace("epg_", ""));
                    dropEpgTable(channelId);
                } catch (Exception e) {
                    AnalyticsLogger.logEventChecked("AppError", "DbAdapter EPG", AppUtils.getStackTraceString(e));
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        releaseDatabase();
    }

    /**
     * An empty set of values returns false without opening the database. Otherwise true means a
     * row with this reference_id existed and was updated.
     */
    public final synchronized boolean updateReferenceValues(int referenceId, ContentValues cv) {
        if (cv.size() == 0) {
            return false;
        }
        boolean updated = false;
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            String whereClause = "reference_id=" + referenceId;
            int count = db.update("stream_references", cv, whereClause, null);
            updated = count > 0;
            releaseDatabase();
        }
        return updated;
    }

    /**
     * Passes its argument on as the channel id. Rows in epg_<argument> that started more than 24
     * hours (86400000 ms) before the current time are deleted.
     */
    public final synchronized void clearOldEpg(long currentTime) {
        deleteEpgRange(currentTime, System.currentTimeMillis() - 86400000, true);
    }

    /**
     * Updates one list by the list_id inside values; a missing id, or one of 0 or below, does
     * nothing. list_id stays in the values and is written back unchanged.
     */
    public final synchronized void updateListValues(ContentValues values) throws SQLException {
        Long key = values.getAsLong("list_id");
        if (key == null || key.longValue() <= 0) {
            return;
        }
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            String whereClause = "list_id=" + key;
            db.update("lists", values, whereClause, null);
            releaseDatabase();
        }
    }

    /**
     * Sets the reference attempt time of every stream back to 0. streamToValues never writes a 0
     * there itself, because it only writes positive times.
     */
    public final synchronized void resetStreamAttemptTimes() {
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put("stream_reference_attempt_time", (Integer) 0);
            db.update("streams", cv, null, null);
            releaseDatabase();
        }
    }

    /**
     * Zeros both guide timestamps on every channel row.
     */
    public final synchronized void resetChannelEpgTimes() {
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put("channel_epg_updated", (Integer) 0);
            cv.put("channel_epg_attempt_time", (Integer) 0);
            db.update("channels", cv, null, null);
            releaseDatabase();
        }
    }

    /**
     * Same pattern as updateListValues, for channels keyed by the channel_id inside the values.
     */
    public final synchronized void updateChannelValues(ContentValues values) {
        Long key = values.getAsLong("channel_id");
        if (key == null || key.longValue() <= 0) {
            return;
        }
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            String whereClause = "channel_id=" + key;
            db.update("channels", values, whereClause, null);
            releaseDatabase();
        }
    }

    /**
     * Writes the full channelToValues output over the row with the same id. Conflict value 4 makes
     * a constraint clash skip the update instead of throwing, so false covers both a missing row
     * and a skipped update.
     */
    public final synchronized boolean updateChannel(Channel channel) {
        long channelId = channel.channelId;
        boolean updated = false;
        if (channelId <= 0) {
            return false;
        }
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            if (db.updateWithOnConflict("channels", channelToValues(channel), "channel_id=" + channel.channelId, null, 4) > 0) {
                updated = true;
            }
            releaseDatabase();
        }
        return updated;
    }

    /**
     * Returns the time stamp it writes. For a valid id that is the current time, even when the
     * database could not be opened; for an id of 0 or below it is 0.
     */
    public final synchronized long updateChannelEpgTime(long channelId) {
        long epgTime;
        if (channelId <= 0) {
            epgTime = 0;
        } else {
            epgTime = System.currentTimeMillis();
            SQLiteDatabase db = getWritableDb();
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("channel_epg_updated", Long.valueOf(epgTime));
                String whereClause = "channel_id=" + channelId;
                db.update("channels", values, whereClause, null);
                releaseDatabase();
            }
        }
        return epgTime;
    }

    /**
     * Creates the channel's guide table on first use, then inserts all programs in one
     * transaction. epg_start is UNIQUE and conflict value 5 replaces, so a program with the same
     * start time as a stored one overwrites it. After the transaction, rows older than 24 hours
     * are removed through clearOldEpg.
     */
    public final synchronized void saveEpgEntries(long channelId, List<ProgramTimeInfo> programs) {
        if (channelId <= 0) {
            return;
        }
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            String tableName = "epg_" + channelId;
            // The table name is built from the numeric channel id, which is why ids of 0 or below
            // are rejected above. epg_date_fetched is always written as 0 from this method.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (epg_id INTEGER PRIMARY KEY,epg_title TEXT NOT NULL, epg_subtitle TEXT, epg_details TEXT, epg_rating TEXT, epg_genre TEXT, epg_pictures TEXT, epg_start INTEGER NOT NULL UNIQUE, epg_end INTEGER, epg_date_fetched INTEGER )");
            db.beginTransaction();
            try {
                for (ProgramTimeInfo program : programs) {
                    ContentValues values = new ContentValues();
                    // ProgramTimeInfo fields map to columns with other names: url to epg_subtitle,
                    // group to epg_details and key to epg_rating. getEpg reads them back with the
                    // same pairing.
                    values.put("epg_title", program.name);
                    values.put("epg_start", Long.valueOf(program.startTime));
                    values.put("epg_end", Long.valueOf(program.endTime));
                    values.put("epg_date_fetched", (Long) 0L);
                    if (program.url != null) {
                        values.put("epg_subtitle", program.url);
                    }
                    if (program.group != null) {
                        values.put("epg_details", program.group);
                    }
                    if (program.key != null) {
                        values.put("epg_rating", program.key);
                    }
                    // Programs with an empty title or a start of 0 or below are skipped, matching
                    // the filter getEpg applies when reading.
                    if (!TextUtils.isEmpty(program.name) && program.startTime > 0) {
                        String table = tableName;
                        String nullColumnHack = null;
                        db.insertWithOnConflict(table, nullColumnHack, values, 5);
                    }
                }
                // Any exception in the loop skips this line and is reported, so endTransaction
                // rolls back every program of this call.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                AnalyticsLogger.logEventChecked("AppError", "DbAdapter EPG", AppUtils.getStackTraceString(e));
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            releaseDatabase();
        }
        clearOldEpg(channelId);
    }

    /**
     * Skips reloading and returns false when the channel already holds more than two programs and
     * the second one starts in the future. Otherwise it loads up to maxCount programs from the
     * database, replaces the channel's programs, sets epgOk when anything was found, and returns
     * true.
     */
    public final boolean loadChannelEpg(Channel channel, int maxCount) {
        List<? extends ProgramTimeInfo> programs = channel.programs;
        // Example: with programs starting at 20:00, 21:00 and 22:00 and the time at 20:30, the
        // second start is still ahead, so nothing is reloaded.
        if (programs != null && programs.size() > 2 && programs.get(1).startTime > System.currentTimeMillis()) {
            return false;
        }
        ArrayList<ProgramTimeInfo> epgEntries = getEpg(maxCount, channel.channelId);
        channel.setPrograms(epgEntries);
        synchronized (channel) {
            channel.epgOk = epgEntries.size() > 0;
        }
        return true;
    }

    /**
     * Reads one channel's guide table. For a maxArrivalDelta of 0 or more, rows start at the
     * program running now, are ordered by start time, and are limited to maxArrivalDelta rows when
     * it is positive. A negative value returns the whole table without ordering. Any error,
     * including a missing table, is swallowed, and the rows read so far are returned.
     */
    public final synchronized ArrayList<ProgramTimeInfo> getEpg(int maxArrivalDelta, long channelId) {
        ArrayList<ProgramTimeInfo> entries = new ArrayList<>();
        if (channelId <= 0) {
            return entries;
        }
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            try {
                long utcTimeNow = System.currentTimeMillis();
                // Example: with programs starting at 10:00 and 11:00, each one hour long, and the
                // time at 11:30, the inner MAX finds 11:00, so the 10:00 entry is left out. When
                // no program qualifies, COALESCE falls back to the current time and only future
                // programs are returned.
                String SELECT_FROM_EPG = "SELECT * FROM epg_" + channelId;
                // Starts with the program running now (if it began within the last 12 hours)
                String query = maxArrivalDelta >= 0
                        ? SELECT_FROM_EPG + " WHERE epg_start>=COALESCE((SELECT MAX(epg_start) FROM epg_" + channelId
                                + " WHERE epg_start<=" + utcTimeNow
                                + " AND (epg_end IS NULL OR epg_end=0  OR epg_end>" + utcTimeNow
                                + ") AND (epg_start>" + (utcTimeNow - 43200000L) + " OR epg_end>" + utcTimeNow
                                + "))," + utcTimeNow
                                + ") ORDER BY epg_start ASC" + (maxArrivalDelta > 0 ? " LIMIT " + maxArrivalDelta : "") + ";"
                        : SELECT_FROM_EPG;
                Cursor cursor = db.rawQuery(query, null);
                while (cursor.moveToNext()) {
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("epg_title"));
                    String imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("epg_subtitle"));
                    String group = cursor.getString(cursor.getColumnIndexOrThrow("epg_details"));
                    String key = cursor.getString(cursor.getColumnIndexOrThrow("epg_rating"));
                    long startTime = cursor.getLong(cursor.getColumnIndexOrThrow("epg_start"));
                    long endTime = cursor.getLong(cursor.getColumnIndexOrThrow("epg_end"));
                    if (!TextUtils.isEmpty(title) && startTime > 0) {
                        ProgramTimeInfo ndItem = new ProgramTimeInfo(startTime, endTime, title, imageUrl, group, key);
                        entries.add(ndItem);
                    }
                }
                cursor.close();
            } catch (Exception e) {
            }
            releaseDatabase();
        }
        return entries;
    }

    /**
     * Returns the id of an existing list below 10000 with the same URI and name. Otherwise it
     * returns a random id from 1 to 9999 that no row uses yet: nextInt(9999) yields 0 to 9998, and
     * adding 1 gives the candidate. The id is not reserved, since no row is inserted here. -1
     * comes back when the database cannot be opened or the search runs out of time.
     */
    public final synchronized long findOrCreateListId(Uri uri, String name) {
        long id = -1;
        SQLiteDatabase db = getWritableDb();
        long startTime = SystemClock.elapsedRealtime();
        if (db == null) {
            return -1L;
        }
        if (uri != null && name != null) {
            // The URI and name are quoted with DatabaseUtils.sqlEscapeString, so quotes inside
            // them cannot break the statement.
            String id_hint = "SELECT * FROM lists WHERE list_id<10000 AND list_uri=" + DatabaseUtils.sqlEscapeString(uri.toString()) + " AND list_name=" + DatabaseUtils.sqlEscapeString(name);
            Cursor hintCursor = db.rawQuery(id_hint, null);
            if (hintCursor.moveToFirst()) {
                StreamSource listFromCursor = streamListFromCursor(hintCursor);
                // The id taken is what getDuration returns for the parsed list, which is the same
                // value saveList writes as list_id.
                id = listFromCursor.getDuration();
            }
            hintCursor.close();
        }
        if (id < 0) {
            Random positiveRandom = new Random();
            long candidate;
            boolean idFound;
            do {
                int next = positiveRandom.nextInt(9999);
                candidate = next + 1;
                Cursor idCursor = db.query(true, "lists", new String[]{"list_id"}, "list_id=" + candidate, null, null, null, null, "1");
                idFound = idCursor.getCount() != 0;
                idCursor.close();
                // The clock is checked after each query, so at least one candidate is always
                // tried. elapsedRealtime is used, so wall-clock changes do not affect the limit.
                if (startTime + this.lookupTimeout < SystemClock.elapsedRealtime()) {
                    // Gave up looking for a free id
                    candidate = -1;
                    break;
                }
            } while (idFound);
            id = candidate;
        }
        releaseDatabase();
        return id;
    }

    /**
     * Builds the reference columns from the metadata. Text fields are written only when non-null,
     * while width, height and tested time are always written, even when they are 0 or -1.
     */
    public final boolean updateReferenceMetadata(int key, MediaMetadata info) {
        ContentValues referenceValues = new ContentValues();
        if (info.getAudio() != null) {
            referenceValues.put("reference_audio_data", info.getAudio());
        }
        if (info.getSubtitles() != null) {
            referenceValues.put("reference_cc_data", info.getSubtitles());
        }
        if (info.getVideoCodec() != null) {
            referenceValues.put("reference_video_codec", info.getVideoCodec());
        }
        referenceValues.put("reference_video_width", Integer.valueOf(info.getWidth()));
        referenceValues.put("reference_video_height", Integer.valueOf(info.getHeight()));
        referenceValues.put("reference_tested_time", Long.valueOf(info.getTime()));
        return updateReferenceValues(key, referenceValues);
    }

    /**
     * Writes a status and its time to the reference row, and returns false when no row has this
     * id.
     */
    public final boolean updateReferenceStatus(int key, int status, long time) {
        ContentValues referenceValues = new ContentValues();
        referenceValues.put("reference_status", Integer.valueOf(status));
        referenceValues.put("reference_status_time", Long.valueOf(time));
        return updateReferenceValues(key, referenceValues);
    }

    /**
     * Merges a new reference state into the stored row one group of fields at a time. The channel
     * assignment is written only when a positive channel replaces none, the status only when it is
     * nonzero and newer, the media only for a newer metadata time, and category, quality or error
     * only when last_updated is newer. Without a stored row the state is inserted instead, and the
     * result tells whether a row was written.
     */
    public final boolean updateReference(SourceState state) {
        SourceState oldState = getReference(state.index);
        if (oldState != null) {
            ContentValues values = new ContentValues();
            // Example: a stored source_id of 0 with start 100, and a new state with source_id 7
            // and start 200, writes channel 7 and time 200. A stored source_id of 7 is never
            // replaced by another channel in this method.
            if (state.start_time > 0 && state.start_time > oldState.start_time && state.source_id > 0 && oldState.source_id <= 0) {
                values.put("reference_channel_id", Long.valueOf(state.source_id));
                values.put("reference_assigned_time", Long.valueOf(state.start_time));
            }
            if (state.expire > 0 && state.expire > oldState.expire && state.retry != 0) {
                values.put("reference_status", Integer.valueOf(state.retry));
                values.put("reference_status_time", Long.valueOf(state.expire));
            }
            MediaMetadata newMeta = state.store;
            MediaMetadata oldMeta = oldState.store;
            if (newMeta != null && newMeta.getTime() > 0 && (oldMeta == null || newMeta.getTime() > oldMeta.getTime())) {
                boolean metaModified = false;
                if (newMeta.getVideoCodec() != null) {
                    values.put("reference_video_codec", newMeta.getVideoCodec());
                    metaModified = true;
                }
                if (newMeta.getAudio() != null) {
                    values.put("reference_audio_data", newMeta.getAudio());
                    metaModified = true;
                }
                if (newMeta.getSubtitles() != null) {
                    values.put("reference_cc_data", newMeta.getSubtitles());
                    metaModified = true;
                }
                if (newMeta.getWidth() > 0 && newMeta.getHeight() > 0) {
                    values.put("reference_video_width", Integer.valueOf(newMeta.getWidth()));
                    values.put("reference_video_height", Integer.valueOf(newMeta.getHeight()));
                    metaModified = true;
                }
                if (newMeta.getBitrate() >= 0) {
                    values.put("reference_bitrate_kbps", Integer.valueOf(newMeta.getBitrate()));
                    metaModified = true;
                }
                // The tested time moves forward only when at least one media field was actually
                // written, so a newer but empty metadata does not mark the reference as tested.
                if (metaModified) {
                    values.put("reference_tested_time", Long.valueOf(newMeta.getTime()));
                }
            }
            if (state.last_updated > oldState.last_updated) {
                boolean modified = false;
                if (!TextUtils.isEmpty(state.name)) {
                    values.put("reference_category", state.name);
                    modified = true;
                }
                if (state.response >= 0) {
                    values.put("reference_quality", Integer.valueOf(state.response));
                    modified = true;
                }
                if (!TextUtils.isEmpty(state.error)) {
                    values.put("reference_details", state.error);
                    // As with streams, writing an error text clears reference_bitrate, which
                    // referenceFromCursor reads only when reference_details is empty.
                    values.putNull("reference_bitrate");
                    modified = true;
                }
                if (modified) {
                    values.put("reference_time", Long.valueOf(state.last_updated));
                }
            }
            // When no group qualified, values is empty and updateReferenceValues returns false
            // without touching the database.
            return updateReferenceValues(oldState.index, values);
        }
        return insertReference(state) > 0;
    }

    /**
     * A channel needs a positive id, because the id is its primary key and is not generated here;
     * ids of 0 or below return -1.
     */
    public final synchronized long insertChannel(Channel channel) {
        long id = -1;
        if (channel.channelId <= 0) {
            return -1L;
        }
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            ContentValues values = channelToValues(channel);
            // Value 5 replaces an existing row with the same id, and value 4 ignores the insert
            // and returns -1. the channel's selected flag (overwrite) chooses between them.
            id = db.insertWithOnConflict("channels", null, values, channel.selected ? 5 : 4);
            releaseDatabase();
        }
        return id;
    }

    /**
     * Inserts a reference with only the known fields set and leaves column defaults for the rest;
     * reference_time falls back to the current time. Conflict value 4 keeps an existing row with
     * the same reference_id and returns -1, so updateReference is the path for changing a stored
     * reference.
     */
    public final synchronized long insertReference(SourceState state) {
        ContentValues state_values = new ContentValues();
        state_values.put("reference_id", Integer.valueOf(state.index));
        if (state.start_time > 0) {
            state_values.put("reference_assigned_time", Long.valueOf(state.start_time));
        }
        if (state.source_id > 0) {
            state_values.put("reference_channel_id", Long.valueOf(state.source_id));
        }
        if (state.name != null) {
            state_values.put("reference_category", state.name);
        }
        if (state.expire > 0) {
            state_values.put("reference_status_time", Long.valueOf(state.expire));
        }
        if (state.retry != 0) {
            state_values.put("reference_status", Integer.valueOf(state.retry));
        }
        state_values.put("reference_time", Long.valueOf(state.last_updated > 0 ? state.last_updated : System.currentTimeMillis()));
        if (state.response >= 0) {
            state_values.put("reference_quality", Integer.valueOf(state.response));
        }
        MediaMetadata meta = state.store;
        if (meta != null) {
            if (meta.getTime() > 0) {
                state_values.put("reference_tested_time", Long.valueOf(meta.getTime()));
            }
            if (meta.getVideoCodec() != null) {
                state_values.put("reference_video_codec", meta.getVideoCodec());
            }
            if (meta.getWidth() > 0) {
                state_values.put("reference_video_width", Integer.valueOf(meta.getWidth()));
            }
            if (meta.getHeight() > 0) {
                state_values.put("reference_video_height", Integer.valueOf(meta.getHeight()));
            }
            if (meta.getAudio() != null) {
                state_values.put("reference_audio_data", meta.getAudio());
            }
            if (meta.getSubtitles() != null) {
                state_values.put("reference_cc_data", meta.getSubtitles());
            }
            if (meta.getBitrate() > 0) {
                state_values.put("reference_bitrate_kbps", Integer.valueOf(meta.getBitrate()));
            }
        }
        if (state.error != null) {
            state_values.putNull("reference_bitrate");
            state_values.put("reference_details", state.error);
        }
        SQLiteDatabase db = getWritableDb();
        long id = -1;
        if (db != null) {
            id = db.insertWithOnConflict("stream_references", null, state_values, 4);
            releaseDatabase();
        }
        return id;
    }

    /**
     * Updates one stream keyed by the stream_id inside values. Empty values, or an id of 0 or
     * below, have no effect and return false. Conflict value 4 makes a UNIQUE clash, such as
     * changing stream_url to a URL another row already has, skip the update, which also returns
     * false.
     */
    public final synchronized boolean updateStreamValues(ContentValues values) throws SQLException {
        boolean updated;
        int count;
        updated = false;
        if (values.size() == 0) {
            return false;
        }
        Long key = values.getAsLong("stream_id");
        if (key == null || key.longValue() <= 0) {
            return false;
        }
        SQLiteDatabase db = getWritableDb();
        count = 0;
        if (db != null) {
            String whereClause = "stream_id=" + key;
            count = db.updateWithOnConflict("streams", values, whereClause, null, 4);
            releaseDatabase();
        }
        if (count > 0) {
            updated = true;
        }
        return updated;
    }

    /**
     * Keeps a run counter in stream_status: positive values count successes in a row, and negative
     * values count failures in a row. A success after 3 gives 4 and after -2 gives 1; a failure
     * after 3 gives -1 and after -2 gives -3. The item's own count and time change only when the
     * database update succeeded.
     */
    public final void changeStreamStatus(StreamItem item, boolean success) {
        if (item.getStreamId() <= 0) {
            return;
        }
        int count = item.getStatus();
        if (count >= 0) {
            if (success) {
                count = item.getStatus() + 1;
            } else {
                count = -1;
            }
        } else if (success) {
            count = 1;
        } else {
            count = item.getStatus() - 1;
        }
        long time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("stream_id", Long.valueOf(item.getStreamId()));
        values.put("stream_status", Integer.valueOf(count));
        values.put("stream_status_time", Long.valueOf(time));
        if (updateStreamValues(values)) {
            synchronized (item) {
                item.statusCount = count;
            }
            item.setStatusTime(time);
        }
    }

    /**
     * Saves a stream and returns its id, and an empty URL saves nothing. A stream without an id is
     * first matched by URL, so saving a known URL updates that row instead of inserting a
     * duplicate. New rows are inserted with conflict value 4, and the item takes the returned id,
     * which is -1 when the insert was ignored. Updates return the id on success and 0 otherwise.
     */
    public final synchronized long saveStream(StreamItem item) throws SQLException {
        if (TextUtils.isEmpty(item.getUrl())) {
            return item.getStreamId();
        }
        if (item.getStreamId() <= 0) {
            // getStreamByUrl takes this same lock again, which Java's reentrant monitors allow.
            StreamItem existing = getStreamByUrl(item.getUrl());
            if (existing != null) {
                item.setStreamId(existing.getStreamId());
            }
        }
        ContentValues values = streamToValues(item);
        if (item.getStreamId() <= 0) {
            SQLiteDatabase db = getWritableDb();
            if (db != null) {
                // If the database cannot be opened, the id stays as it was (0 or below) and that
                // value is returned.
                item.setStreamId(db.insertWithOnConflict("streams", null, values, 4));
                releaseDatabase();
            }
            return item.getStreamId();
        }
        values.put("stream_id", Long.valueOf(item.getStreamId()));
        return updateStreamValues(values) ? item.getStreamId() : 0L;
    }

    /**
     * Deletes the reference whose id is the given stream URL hash; nothing happens when no row has
     * it.
     */
    public final synchronized void deleteReference(int referenceKey) {
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            String whereClauseRef = "reference_id=" + referenceKey;
            db.delete("stream_references", whereClauseRef, null);
            releaseDatabase();
        }
    }

    /**
     * Records a stream's channel assignment, status, quality, details, category and metadata as a
     * reference keyed by the URL hash, which getStream and getStreams join back by
     * stream_hash_code. Only streams with a positive assigned time and a positive channel id are
     * recorded. last_updated is set to now, so a category, quality or details value that is set
     * replaces the stored one.
     */
    public final void recordStreamReference(StreamItem item) {
        if (item == null || item.getAssignedTime() <= 0 || item.getChannelId() <= 0) {
            return;
        }
        SourceState newState = new SourceState(item.getUrl().hashCode());
        if (item.getChannelId() > 0) {
            newState.setSourceId(item.getChannelId());
            newState.start_time = item.getAssignedTime() > 0 ? item.getAssignedTime() : System.currentTimeMillis();
        }
        newState.store = item.getMetadata();
        if (item.getStatus() != 0) {
            newState.retry = item.getStatus();
            newState.expire = item.getStatusTime();
        }
        if (item.getQuality() >= 0) {
            newState.response = item.getQuality();
        }
        if (!TextUtils.isEmpty(item.getDetails())) {
            newState.error = item.getDetails();
        }
        if (!TextUtils.isEmpty(item.getCategory())) {
            newState.name = item.getCategory();
        }
        newState.last_updated = System.currentTimeMillis();
        updateReference(newState);
    }

    /**
     * Stamps the channel's logo update time with the current time, both in the row and on the
     * object. The object is updated even when the database could not be opened.
     */
    public final synchronized void saveChannelImages(Channel channel) {
        if (channel.channelId <= 0) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("channel_logo_update_timestamp", Long.valueOf(currentTime));
            String whereClauseChannel = "channel_id=" + channel.channelId;
            db.update("channels", values, whereClauseChannel, null);
            releaseDatabase();
        }
        channel.setNextUpdate(currentTime);
    }

    /**
     * Saves a list under the id from getDuration and returns that id, or -1. A list whose
     * isEncrypted is false and whose rank is 0 is not written in full: only the existing row with
     * the same id gets list_is_category set to 0, and -1 comes back when no such row exists. Every
     * other list is written with conflict value 5, which deletes any row with that id and inserts
     * a new one, so columns not put here take their defaults.
     */
    public final synchronized long saveList(StreamSource list) {
        long result = -1L;
        if (list.getDuration() < 0) {
            return -1L;
        }
        boolean isDefaultList = !list.isEncrypted() && list.getRank() == 0;
        if (isDefaultList) {
            StreamSource defaultList = getList(list.getDuration());
            if (defaultList != null) {
                ContentValues values = new ContentValues();
                values.put("list_id", Long.valueOf(defaultList.getDuration()));
                values.put("list_is_category", (Integer) 0);
                updateListValues(values);
                result = defaultList.getDuration();
            }
            return result;
        }
        SQLiteDatabase db = getWritableDb();
        if (db == null) {
            return -1L;
        }
        ContentValues values2 = new ContentValues();
        values2.put("list_id", Long.valueOf(list.getDuration()));
        values2.put("list_uri", list.getUri().toString());
        values2.put("list_name", list.getName());
        values2.put("list_module", Integer.valueOf(list.getRank()));
        if (list.getTitleTemplateSource() != null) {
            values2.put("list_regex", TextUtils.isEmpty(list.getTitleTemplateSource()) ? null : list.getTitleTemplateSource());
        }
        if (list.getLinkTemplateSource() != null) {
            values2.put("list_regex_parent", TextUtils.isEmpty(list.getLinkTemplateSource()) ? null : list.getLinkTemplateSource());
        }
        if (list.getSummary() != null) {
            values2.put("list_stream_js_data", TextUtils.isEmpty(list.getSummary()) ? null : list.getSummary());
        }
        if (list.getStream() != null) {
            values2.put("list_stream_structure", TextUtils.isEmpty(list.getStream()) ? null : list.getStream());
        }
        if (list.getLink() != null) {
            values2.put("list_page_prefix", TextUtils.isEmpty(list.getLink()) ? null : list.getLink());
        }
        values2.put("list_regex_parent_enabled", Integer.valueOf(list.isEnabled() ? 1 : 0));
        values2.put("list_regex_dom_enabled", Integer.valueOf(list.isVisible() ? 1 : 0));
        values2.put("list_regex_dom_sub_enabled", Integer.valueOf(list.isPremium() ? 1 : 0));
        values2.put("list_regex_code_enabled", Integer.valueOf(list.isLive() ? 1 : 0));
        values2.put("list_auto_save_streams", Integer.valueOf(list.isChecked() ? 1 : 0));
        values2.put("list_auto_save_streams_unassigned", Integer.valueOf(list.isSelected() ? 1 : 0));
        values2.put("list_auto_save_streams_offline", Integer.valueOf(list.isPinned() ? 1 : 0));
        if (list.getUserAgent() != null) {
            values2.put("list_xml_block", TextUtils.isEmpty(list.getUserAgent()) ? null : list.getUserAgent());
        }
        // joinHeaders may return null, and then list_xml_groups stays NULL. streamListFromCursor
        // parses this column back with parseHeaders.
        String xmlGroups = StreamSource.joinHeaders(list.getHeaders());
        if (xmlGroups != null) {
            values2.put("list_xml_groups", xmlGroups);
        }
        if (list.getOrigin() != null) {
            values2.put("list_json_block", TextUtils.isEmpty(list.getOrigin()) ? null : list.getOrigin());
        }
        if (list.getCategory() != null) {
            values2.put("list_json_groups", TextUtils.isEmpty(list.getCategory()) ? null : list.getCategory());
        }
        // list_is_category comes from isEncrypted and list_expire from getIndex. getLists with
        // categoriesOnly selects the rows where this flag is 1.
        values2.put("list_is_category", Integer.valueOf(list.isEncrypted() ? 1 : 0));
        values2.put("list_expire", Integer.valueOf(list.getIndex()));
        if (list.getReferer() != null) {
            values2.put("list_cookie_main", TextUtils.isEmpty(list.getReferer()) ? null : list.getReferer());
        }
        if (list.getTitle() != null) {
            values2.put("list_page_cookie", TextUtils.isEmpty(list.getTitle()) ? null : list.getTitle());
        }
        result = db.insertWithOnConflict("lists", null, values2, 5);
        releaseDatabase();
        return result;
    }

    /**
     * Loads one list by id, or returns null when there is no such row or no database. The column
     * list matches what streamListFromCursor reads.
     */
    public final synchronized StreamSource getList(long listId) {
        SQLiteDatabase db = getWritableDb();
        StreamSource list = null;
        if (db != null) {
            Cursor cursor = db.query(true, "lists", new String[]{"list_id", "list_uri", "list_name", "list_module", "list_regex", "list_regex_parent", "list_regex_parent_enabled", "list_regex_dom_enabled", "list_regex_dom_sub_enabled", "list_regex_code_enabled", "list_stream_structure", "list_page_prefix", "list_xml_block", "list_xml_groups", "list_json_block", "list_json_groups", "list_is_category", "list_auto_save_streams", "list_auto_save_streams_unassigned", "list_auto_save_streams_offline", "list_expire", "list_cookie_main", "list_page_cookie", "list_stream_js_data"}, "list_id= " + listId, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                list = streamListFromCursor(cursor);
            }
            cursor.close();
            releaseDatabase();
        }
        return list;
    }

    /**
     * Loads all lists, or only those with list_is_category=1. If the query or the parsing throws,
     * for example because an older table lacks a column, the table is rebuilt with
     * migrateListsTable and the lists read before the error are returned.
     */
    public final synchronized ArrayList<StreamSource> getLists(boolean categoriesOnly) {
        ArrayList<StreamSource> values = new ArrayList<>();
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            try {
                Cursor cursor = db.query(true, "lists", new String[]{"list_id", "list_uri", "list_name", "list_module", "list_regex", "list_regex_parent", "list_stream_structure", "list_page_prefix", "list_regex_parent_enabled", "list_regex_dom_enabled", "list_regex_dom_sub_enabled", "list_regex_code_enabled", "list_xml_block", "list_xml_groups", "list_json_block", "list_json_groups", "list_is_category", "list_auto_save_streams", "list_auto_save_streams_unassigned", "list_auto_save_streams_offline", "list_expire", "list_cookie_main", "list_page_cookie", "list_stream_js_data"}, categoriesOnly ? "list_is_category=1" : null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    StreamSource streamList = streamListFromCursor(cursor);
                    values.add(streamList);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                migrateListsTable(db);
            }
            releaseDatabase();
        }
        return values;
    }

    /**
     * Loads the reference row with this id, or returns null when none exists or the database
     * cannot be opened.
     */
    public final synchronized SourceState getReference(int key) {
        SQLiteDatabase db = getWritableDb();
        SourceState state = null;
        if (db != null) {
            Cursor cursor = db.rawQuery("SELECT r.reference_id, r.reference_time, r.reference_assigned_time, r.reference_channel_id, r.reference_category, r.reference_tested_time, r.reference_status, r.reference_status_time, r.reference_video_width, r.reference_video_height, r.reference_video_codec, r.reference_audio_data, r.reference_cc_data, r.reference_quality, r.reference_details, r.reference_bitrate_kbps, r.reference_bitrate FROM stream_references AS r WHERE reference_id=" + key, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    state = referenceFromCursor(cursor);
                }
                cursor.close();
            }
            releaseDatabase();
        }
        return state;
    }

    public final StreamItem getStreamById(long streamId) {
        return getStream("stream_id=" + streamId, false);
    }

    /**
     * String.valueOf turns a null URL into the text "null", which sqlEscapeString then quotes, so
     * a null argument searches for that literal URL instead of throwing.
     */
    public final StreamItem getStreamByUrl(String URL) {
        return getStream("stream_url=" + DatabaseUtils.sqlEscapeString(String.valueOf(URL)), false);
    }

    public final synchronized String getStreamPlayer(long streamId) throws SQLException {
        SQLiteDatabase db = getWritableDb();
        String player = null;
        if (db != null) {
            Cursor cursor = db.query(true, "streams", new String[]{"assigned_player"}, "stream_id=" + streamId, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                player = cursor.getString(0);
            }
            cursor.close();
            releaseDatabase();
        }
        return player;
    }

    /**
     * Returns the first stream matching selection, which is appended after "s." and so must begin
     * with a streams column name; for example, "stream_id=5" becomes "WHERE s.stream_id=5". With
     * reference set, the reference row carrying the stream's URL hash is joined and attached to
     * the item.
     */
    public final synchronized StreamItem getStream(String selection, boolean reference) {
        StreamItem item;
        item = null;
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            String SELECT_with_EPG = (reference ? "SELECT s.stream_id, s.stream_iptv_id, s.stream_url, s.stream_html, s.stream_html_extra, s.stream_name, s.stream_logo, s.stream_video_width, s.stream__video_height, s.stream_display_mode, s.stream_video_codec, s.stream_bitrate, s.stream_bitrate_kbps, s.stream_details, s.stream_quality, s.stream_channel_id, s.stream_category, s.stream_status, s.stream_metadata, s.stream_viewed_count, s.stream_enabled, s.stream_viewed, s.stream_audio_data, s.stream_cc_data, s.stream_added, s.stream_metadata_time, s.stream_tested, s.stream_assigned_time, s.stream_reference_attempt_time, s.stream_status_time, s.stream_hash_code, s.stream_fav, s.assigned_player, r.reference_id, r.reference_time, r.reference_assigned_time, r.reference_channel_id, r.reference_category, r.reference_tested_time, r.reference_status, r.reference_status_time, r.reference_video_width, r.reference_video_height, r.reference_video_codec, r.reference_audio_data, r.reference_cc_data, r.reference_quality, r.reference_details, r.reference_bitrate_kbps, r.reference_bitrate" : "SELECT s.stream_id, s.stream_iptv_id, s.stream_url, s.stream_html, s.stream_html_extra, s.stream_name, s.stream_logo, s.stream_video_width, s.stream__video_height, s.stream_display_mode, s.stream_video_codec, s.stream_bitrate, s.stream_bitrate_kbps, s.stream_details, s.stream_quality, s.stream_channel_id, s.stream_category, s.stream_status, s.stream_metadata, s.stream_viewed_count, s.stream_enabled, s.stream_viewed, s.stream_audio_data, s.stream_cc_data, s.stream_added, s.stream_metadata_time, s.stream_tested, s.stream_assigned_time, s.stream_reference_attempt_time, s.stream_status_time, s.stream_hash_code, s.stream_fav, s.assigned_player") + ", LOWER(s.stream_name)AS formatted_name";
            String SELECT_with_EPG2 = SELECT_with_EPG + " FROM streams AS s";
            if (reference) {
                SELECT_with_EPG2 = SELECT_with_EPG2 + " LEFT OUTER JOIN stream_references AS r ON r.reference_id=s.stream_hash_code";
            }
            Cursor cursor = db.rawQuery((SELECT_with_EPG2 + " WHERE s." + selection) + ";", null);
            if (cursor.moveToFirst()) {
                // fullParse is true here, so a single loaded stream also loads its metadata logo.
                item = streamFromCursor(cursor, true);
                if (item != null && reference) {
                    item.setReference(referenceFromCursor(cursor), true);
                }
            }
            cursor.close();
            releaseDatabase();
        }
        return item;
    }

    /**
     * Builds the main stream listing in one query. Each stream comes with its reference row (by
     * URL hash), its enabled channel, that channel's region, and whether an epg_ table exists for
     * the channel. Rows are filtered by category, enabled flag and status, and sorted by orderBy,
     * which is appended as raw SQL. streamFromCursor converts them without loading logos.
     */
    public final synchronized ArrayList<StreamItem> getStreams(String activeCategory, String orderBy, boolean withEpg, boolean enabledOnly) {
        ArrayList<StreamItem> items;
        String where;
        items = new ArrayList<>();
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            String SELECT_with_EPG = "SELECT s.stream_id, s.stream_iptv_id, s.stream_url, s.stream_html, s.stream_html_extra, s.stream_name, s.stream_logo, s.stream_video_width, s.stream__video_height, s.stream_display_mode, s.stream_video_codec, s.stream_bitrate, s.stream_bitrate_kbps, s.stream_details, s.stream_quality, s.stream_channel_id, s.stream_category, s.stream_status, s.stream_metadata, s.stream_viewed_count, s.stream_enabled, s.stream_viewed, s.stream_audio_data, s.stream_cc_data, s.stream_added, s.stream_metadata_time, s.stream_tested, s.stream_assigned_time, s.stream_reference_attempt_time, s.stream_status_time, s.stream_hash_code, s.stream_fav, s.assigned_player";
            SELECT_with_EPG += ", r.reference_id, r.reference_time, r.reference_assigned_time, r.reference_channel_id, r.reference_category, r.reference_tested_time, r.reference_status, r.reference_status_time, r.reference_video_width, r.reference_video_height, r.reference_video_codec, r.reference_audio_data, r.reference_cc_data, r.reference_quality, r.reference_details, r.reference_bitrate_kbps, r.reference_bitrate";
            SELECT_with_EPG = SELECT_with_EPG + ", c.channel_id, c.channel_name, c.channel_category, c.channel_logo_file, c.channel_logo_url, c.channel_big_logo_url, c.epg_module_name, c.epg_module_key, c.epg_auto, c.epg_language, c.channel_epg_updated, c.channel_epg_attempt_time, c.channel_logo_update_timestamp, c.channel_language, c.channel_region, c.channel_country, c.channel_address, c.channel_phone, c.channel_fax, c.channel_email, c.channel_web, c.channel_fav, c.channel_enabled";
            SELECT_with_EPG = SELECT_with_EPG + ", cr.region_id, cr.region_iso_id, cr.region_iso_2, cr.region_iso_3, cr.region_name, cr.region_parent, cr.region_type, cr.region_enabled";
            // formatted_name gives orderBy a lower-cased sort key: the channel name when a channel
            // joined, otherwise the stream name.
            String SELECT_with_EPG2 = SELECT_with_EPG + ", CASE WHEN c.channel_name NOT NULL THEN LOWER(c.channel_name) ELSE LOWER(s.stream_name) END AS formatted_name";
            // calc_channel_id prefers the stream's own channel id and falls back to the channel
            // stored in its reference row when that is NULL.
            String SELECT_with_EPG3 = SELECT_with_EPG2 + ", CASE WHEN s.stream_channel_id NOT NULL THEN s.stream_channel_id ELSE r.reference_channel_id END AS calc_channel_id";
            String SELECT_with_EPG4 = SELECT_with_EPG3 + ", sm.name AS have_epg";
            if (withEpg) {
                // The status with the newer time wins. On equal times the reference status is
                // used. Without a reference row the stream status is used.
                SELECT_with_EPG4 = SELECT_with_EPG4 + ", CASE WHEN r.reference_id IS NULL OR s.stream_status_time>r.reference_status_time THEN s.stream_status ELSE r.reference_status END AS status";
            }
            String SELECT_with_EPG5 = SELECT_with_EPG4 + " FROM streams AS s";
            SELECT_with_EPG5 = SELECT_with_EPG5 + " LEFT OUTER JOIN stream_references AS r ON r.reference_id=s.stream_hash_code";
            // Only enabled channels (channel_enabled=1) join, so a disabled channel leaves the
            // channel columns NULL, and channelFromCursor then returns null.
            String SELECT_with_EPG6 = SELECT_with_EPG5 + " LEFT OUTER JOIN channels AS c ON c.channel_enabled=1 AND calc_channel_id=c.channel_id";
            SELECT_with_EPG6 = SELECT_with_EPG6 + " LEFT OUTER JOIN regions AS cr ON cr.region_id =c.channel_region";
            // Joining sqlite_master on the name 'epg_' plus the channel id fills have_epg with the
            // table name only when a guide table exists for that channel.
            String SELECT_with_EPG7 = SELECT_with_EPG6 + " LEFT OUTER JOIN 'sqlite_master' AS sm ON sm.type='table' AND sm.name='epg_' || c.channel_id";
            // FAVORITES keeps streams marked as favorites themselves, and unmarked streams
            // (stream_fav 0) on a favorite channel. A stream with any other stream_fav value is
            // excluded even on a favorite channel.
            if (!TextUtils.isEmpty(activeCategory) && activeCategory.equalsIgnoreCase("FAVORITES")) {
                where = SELECT_with_EPG7 + " WHERE s.stream_fav=1 OR (s.stream_fav=0 AND c.channel_fav=1)";
            } else {
                where = SELECT_with_EPG7;
            }
            // GROUP BY stream_id keeps one row per stream, and HAVING carries the category filter.
            // An empty category or UNASSIGNED keeps streams whose channel category and stream
            // category are both NULL or empty, while ALL and FAVORITES keep everything. Any other
            // value must equal the lower-cased channel category, or the stream category when the
            // channel has none.
            String where2 = where + " GROUP BY s.stream_id HAVING";
            if (TextUtils.isEmpty(activeCategory) || activeCategory.equalsIgnoreCase("UNASSIGNED")) {
                where2 = where2 + " COALESCE(NULLIF (LOWER(c.channel_category),''), NULLIF(LOWER(s.stream_category),''))" + " IS NULL";
            } else if (activeCategory.equalsIgnoreCase("ALL") || activeCategory.equalsIgnoreCase("FAVORITES")) {
                where2 = where2 + " 1=1";
            } else {
                where2 = where2 + " COALESCE(NULLIF (LOWER(c.channel_category),''), NULLIF (LOWER(s.stream_category),''))" + "=" + DatabaseUtils.sqlEscapeString(activeCategory);
            }
            if (enabledOnly) {
                where2 = where2 + " AND s.stream_enabled>0";
            }
            if (withEpg) {
                // With withEpg, streams whose status is negative are dropped.
                where2 = where2 + " AND status>=0";
            }
            if (!TextUtils.isEmpty(orderBy)) {
                where2 = where2 + " ORDER BY " + orderBy;
            }
            try (Cursor cursor = db.rawQuery(where2 + ";", null)) {
                while (cursor.moveToNext()) {
                    StreamItem item = streamFromCursor(cursor, false);
                    if (item != null) {
                        // Every row gets its reference attached, built from the reference columns.
                        // referenceFromCursor returns null only for an empty cursor.
                        item.setReference(referenceFromCursor(cursor), true);
                        long assignedChannelId = cursor.getLong(cursor.getColumnIndexOrThrow("calc_channel_id"));
                        boolean channelSet = false;
                        // Reuse the channel of an earlier stream on the same channel
                        Iterator<StreamItem> it = items.iterator();
                        // The search is linear over the streams already read. A match is either an
                        // earlier stream whose channel is verified and has the same id, or an
                        // earlier stream whose loaded reference points at the same channel.
                        while (it.hasNext()) {
                            StreamItem otherItem = it.next();
                            if (otherItem.isChannelVerified() && otherItem.getChannelId() == assignedChannelId) {
                                Channel otherChannel = otherItem.getChannel();
                                item.setChannel(otherChannel, otherItem.isChannelVerified());
                                channelSet = true;
                                break;
                            } else {
                                SourceState otherReference = otherItem.getReference();
                                if (otherReference != null && otherReference.loaded && otherReference.source_id == assignedChannelId) {
                                    Channel otherChannel2 = otherReference.playlist;
                                    item.setChannel(otherChannel2, otherReference.loaded);
                                    channelSet = true;
                                    break;
                                }
                            }
                        }
                        // Without an earlier match, a channel is built from this row's columns;
                        // that channel is null when no enabled channel joined.
                        if (!channelSet) {
                            Channel channel = channelFromCursor(cursor);
                            item.setChannel(channel, true);
                        }
                        items.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any error while querying or reading, for example a column missing from an older
                // streams table, rebuilds the streams table with migrateStreamsTable. The streams
                // read before the error are returned.
                migrateStreamsTable(db);
            }
            releaseDatabase();
        }
        return items;
    }

    /**
     * Returns the distinct categories of the streams, sorted, with each one split on commas and
     * semicolons and trimmed; for example, "news; sports" gives "news" and "sports". The first
     * query takes the channel category, else the stream category, else the literal UNASSIGNED, and
     * with active only streams with status 0 or more count. The UNION adds every stream's own
     * category regardless of status. The result is null when the database is missing or an error
     * occurs.
     */
    public final synchronized ArrayList<CategoryOption> getCategories(boolean active) {
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return null;
        }
        ArrayList<CategoryOption> categories = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sqlQuery = "SELECT DISTINCT IFNULL(LOWER(c.channel_category), IFNULL(LOWER(s.stream_category), 'UNASSIGNED')) category FROM streams AS s LEFT OUTER JOIN channels AS c ON s.stream_channel_id=c.channel_id AND c.channel_enabled>0";
            if (active) {
                sqlQuery = sqlQuery + " WHERE s.stream_status>=0";
            }
            sqlQuery = (sqlQuery + " UNION ") + " SELECT DISTINCT LOWER(s.stream_category) AS category FROM streams AS s WHERE s.stream_category IS NOT NULL";
            String sqlQueryAll = sqlQuery + " ORDER BY category ASC";
            cursor = db.rawQuery(sqlQueryAll, null);
            Set<String> categoryHelper = new HashSet<>();
            while (cursor.moveToNext()) {
                String category = cursor.getString(0);
                String[] split = category != null ? category.split("[,;]") : null;
                if (split != null && split.length == 0) {
                    split = null;
                }
                if (split != null) {
                    for (String item : split) {
                        String itemTrimmed = item.trim();
                        if (!categoryHelper.contains(itemTrimmed)) {
                            categoryHelper.add(itemTrimmed);
                            // UNASSIGNED gets type 3 and every other category gets type 2. A
                            // category already added, compared after trimming, is not added again,
                            // so the list keeps the order of first appearance within the sorted
                            // rows.
                            categories.add(new CategoryOption(itemTrimmed, "UNASSIGNED".equalsIgnoreCase(item) ? 3 : 2));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            categories = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseDatabase();
        }
        return categories;
    }

    /**
     * Forwards to queryChannels with the arguments reordered.
     */
    public final synchronized ArrayList<Channel> getFilteredChannels(int type, String orderBy, boolean premium) {
        return queryChannels(orderBy, type, premium);
    }

    /**
     * Builds a channel query from bits of type and from saved preferences. Bit 16 keeps ids below
     * 100000, and bit 8 keeps only enabled channels (otherwise channel_enabled must be above -1).
     * Digit-only entries in the userPrefs sets exclude a region id, or any channel_language
     * containing that text. Bits 1 and 2 add the appPrefs countries and languages as one OR group,
     * and bit 4 adds the EPG languages as a second group.
     */
    public final synchronized ArrayList<Channel> queryChannels(String orderBy, int type, boolean premium) {
        Set<String> ignoredCountries = TVStreamsApplication.instance.userPrefs.getStringSet("prefChannelCountry", null);
        Set<String> ignoredLanguages = TVStreamsApplication.instance.userPrefs.getStringSet("prefChannelLanguage", null);
        ArrayList<Channel> channels = new ArrayList<>();
        SQLiteDatabase db = getWritableDb();
        if (db == null) {
            return channels;
        }
        StringBuilder sql = new StringBuilder("SELECT");
        sql.append(" c.channel_id, c.channel_name, c.channel_category, c.channel_logo_file, c.channel_logo_url, c.channel_big_logo_url, c.epg_module_name, c.epg_module_key, c.epg_auto, c.epg_language, c.channel_epg_updated, c.channel_epg_attempt_time, c.channel_logo_update_timestamp, c.channel_language, c.channel_region, c.channel_country, c.channel_address, c.channel_phone, c.channel_fax, c.channel_email, c.channel_web, c.channel_fav, c.channel_enabled");
        sql.append(",");
        sql.append(" cr.region_id, cr.region_iso_id, cr.region_iso_2, cr.region_iso_3, cr.region_name, cr.region_parent, cr.region_type, cr.region_enabled");
        sql.append(", LOWER(c.channel_name) AS formatted_name");
        sql.append(", sm.name AS have_epg");
        sql.append(" FROM channels AS c");
        sql.append(" LEFT OUTER JOIN regions AS cr ON cr.region_id =c.channel_region");
        sql.append(" LEFT OUTER JOIN 'sqlite_master' AS sm ON sm.type='table' AND sm.name='epg_' || c.channel_id");
        sql.append(" WHERE ");
        sql.append((type & 16) == 16 ? "c.channel_id<100000 AND " : "");
        sql.append((type & 8) == 8 ? "c.channel_enabled=1" : "c.channel_enabled>-1");
        if (ignoredCountries != null) {
            for (String id : ignoredCountries) {
                if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                    sql.append(" AND c.channel_region != ");
                    // Integer.valueOf gets only text checked as digit-only above, but a number too
                    // large for an int still throws NumberFormatException here.
                    sql.append(Integer.valueOf(id));
                }
            }
        }
        if (ignoredLanguages != null) {
            for (String id2 : ignoredLanguages) {
                if (!TextUtils.isEmpty(id2) && TextUtils.isDigitsOnly(id2)) {
                    sql.append(" AND c.channel_language NOT LIKE '%");
                    sql.append(id2);
                    sql.append("%'");
                }
            }
        }
        if (!TextUtils.isEmpty(null)) {
            sql.append(" AND c.channel_name='");
            sql.append((String) null);
            sql.append("'");
        }
        if (!TextUtils.isEmpty(null)) {
            sql.append(" AND c.channel_language='");
            sql.append((String) null);
            sql.append("'");
        }
        boolean epgEmpty = true;
        boolean empty = true;
        Set<String> countries;
        if ((type & 1) == 1 && (countries = TVStreamsApplication.instance.appPrefs.getStringSet("prefChannelCountry", null)) != null) {
            for (String filterMatch : countries) {
                // Countries and languages share the empty flag, so with bits 1 and 2 they form one
                // group; for example, countries {"FR"} and languages {"en"} give " AND
                // (c.channel_country='FR' OR c.channel_language='en')". An entry "Not Set" is
                // matched as the empty string.
                sql.append(empty ? " AND (" : " OR ");
                sql.append("c.channel_country=");
                if (filterMatch.equals("Not Set")) {
                    filterMatch = "";
                }
                sql.append(DatabaseUtils.sqlEscapeString(filterMatch));
                empty = false;
            }
        }
        if ((type & 2) == 2) {
            Set<String> languages = TVStreamsApplication.instance.appPrefs.getStringSet("prefChannelLanguage", null);
            if (languages != null) {
                for (String filterMatch2 : languages) {
                    sql.append(empty ? " AND (" : " OR ");
                    sql.append("c.channel_language=");
                    if (filterMatch2.equals("Not Set")) {
                        filterMatch2 = "";
                    }
                    sql.append(DatabaseUtils.sqlEscapeString(filterMatch2));
                    empty = false;
                }
            }
        }
        // The group is closed only when at least one value was added, so an empty or missing
        // preference set leaves no empty parentheses.
        if (!empty) {
            sql.append(")");
        }
        if ((type & 4) == 4) {
            Set<String> epgLanguages = TVStreamsApplication.instance.appPrefs.getStringSet("prefEpgLanguage", null);
            if (epgLanguages != null) {
                for (String filterMatch3 : epgLanguages) {
                    sql.append(epgEmpty ? " AND (" : " OR ");
                    sql.append("c.epg_language=");
                    if (filterMatch3.equals("Not Set")) {
                        filterMatch3 = "";
                    }
                    sql.append(DatabaseUtils.sqlEscapeString(filterMatch3));
                    epgEmpty = false;
                }
            }
        }
        if (!epgEmpty) {
            sql.append(")");
        }
        TextUtils.isEmpty("ALL");
        // Grouping by channel name collapses channels with the same name into one row. With
        // premium false, same-named channels in different languages or regions stay separate.
        // orderBy is appended as raw SQL.
        sql.append(" GROUP BY c.channel_name");
        if (!premium) {
            sql.append(", c.channel_language, c.channel_region");
        }
        Cursor cursor = db.rawQuery(sql.append(" ORDER BY ").append(orderBy).toString(), null);
        while (cursor.moveToNext()) {
            Channel channel = channelFromCursor(cursor);
            if (channel != null) {
                channels.add(channel);
            }
        }
        cursor.close();
        releaseDatabase();
        return channels;
    }

    /**
     * Loads one enabled channel with its region and guide-table flag. It returns null when the
     * channel is disabled, missing or has no name.
     */
    public final synchronized Channel queryChannel(long channelId) {
        Channel channel = null;
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            String sql = "SELECT c.channel_id, c.channel_name, c.channel_category, c.channel_logo_file, c.channel_logo_url, c.channel_big_logo_url, c.epg_module_name, c.epg_module_key, c.epg_auto, c.epg_language, c.channel_epg_updated, c.channel_epg_attempt_time, c.channel_logo_update_timestamp, c.channel_language, c.channel_region, c.channel_country, c.channel_address, c.channel_phone, c.channel_fax, c.channel_email, c.channel_web, c.channel_fav, c.channel_enabled, cr.region_id, cr.region_iso_id, cr.region_iso_2, cr.region_iso_3, cr.region_name, cr.region_parent, cr.region_type, cr.region_enabled, sm.name AS have_epg FROM channels AS c LEFT OUTER JOIN regions AS cr ON cr.region_id =c.channel_region LEFT OUTER JOIN 'sqlite_master' AS sm ON sm.type='table' AND sm.name='epg_' || c.channel_id WHERE c.channel_id=" + channelId;
            Cursor cursor = db.rawQuery(sql + " AND c.channel_enabled=1", null);
            if (cursor.moveToFirst()) {
                channel = channelFromCursor(cursor);
            }
            cursor.close();
            releaseDatabase();
        }
        return channel;
    }

    /**
     * Delegates to queryChannel, so disabled channels are not returned here either.
     */
    public final synchronized Channel getChannel(long channelId) {
        return queryChannel(channelId);
    }
}

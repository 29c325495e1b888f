/*
 * Fetches and stores the EPG for one channel, extending DownloadTask's download with URL building,
 * parsing and database writes. onPreExecute marks the channel as updating under its lock and
 * notifies epgListener. doInBackground records the attempt time, resolves the URL from the
 * channel's EPG module (the built-in "default" server or a module XML file), downloads it through
 * the parent, parses it with EpgParser and replaces stored entries. onPostExecute or onCancelled
 * clears the mark and reports the result. Errors go into errorMessage2 and never into the parent's
 * errorMessage, so only epgListener sees them.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.ui.DatabaseHelper;
import app.ui.EpgParser;


import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EpgLoadTask extends DownloadTask {
    public final Application application;
    public final Channel channel;
    public final SharedPreferences epgPrefs;
    public final SharedPreferences serverPrefs;
    public volatile ArrayList programs = null;
    public EpgLoadListener epgListener;
    /**
     * Holds the error epgListener receives; it takes the parent's errorMessage after the download
     * and may then be replaced by a parser error or an exception's text.
     */
    public volatile String errorMessage2 = null;
    /**
     * Day offset passed to database.getEpg when saveToDb is set.
     */
    public volatile int dayOffset = 0;
    /**
     * When true, programs are reloaded from the database after a successful fetch and stored on
     * the channel.
     */
    public boolean saveToDb = false;

    public interface EpgLoadListener {
        void onError(String message);

        void onFinished();

        void onProgramsLoaded(ArrayList programs);

        void onStart();
    }

    public EpgLoadTask(Activity activity, Channel channel) {
        this.application = activity.getApplication();
        this.channel = channel;
        this.serverPrefs = TVStreamsApplication.instance.appPrefs;
        this.epgPrefs = TVStreamsApplication.instance.userPrefs;
    }

    @Override
    public final String doInBackground(String... strings) {
        long currentTimeMillis;
        String url = null;
        if (!AppUtils.isNetworkAvailable(this.application)) {
            this.errorMessage2 = "Network not available!";
            return null;
        }
        DatabaseHelper database = TVStreamsApplication.instance.getDatabase();
        long channelId = this.channel.channelId;
        // The attempt time is written under the database lock; a channel id of zero or less skips
        // the update and records 0 on the channel.
        synchronized (database) {
            if (channelId > 0) {
                currentTimeMillis = System.currentTimeMillis();
                SQLiteDatabase openWritable = database.getWritableDb();
                if (openWritable != null) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("channel_epg_attempt_time", Long.valueOf(currentTimeMillis));
                    openWritable.update("channels", contentValues, "channel_id=" + channelId, null);
                    database.releaseDatabase();
                }
            } else {
                currentTimeMillis = 0;
            }
        }
        this.channel.setLastEpgCheck(currentTimeMillis);
        // An empty module leaves url null, so the task ends with "Url is missing!".
        if (TextUtils.isEmpty(this.channel.epgModule)) {
            url = null;
        } else if (this.channel.epgModule.equalsIgnoreCase("default")) {
            String sb = String.valueOf(this.channel.channelId);
            String l1 = this.epgPrefs.getString("prefEPGLanguage1", null);
            String l2 = this.epgPrefs.getString("prefEPGLanguage2", null);
            String l3 = this.epgPrefs.getString("prefEPGLanguage3", null);
            String l4 = this.epgPrefs.getString("prefEPGLanguage4", null);
            boolean ld = this.epgPrefs.getBoolean("prefEPGAllowDefault", true);
            boolean lo = this.epgPrefs.getBoolean("prefEPGAllowOther", true);
            // The default module queries g.php under the server-prefix preference, keyed by
            // channel id; the language and allow parameters are added only when set.
            url = this.serverPrefs.getString("prefServerPrefix", "https://www.epgserver.example/app/") + "g.php";
            addQueryParam("k", sb);
            addQueryParam("api", String.valueOf(Build.VERSION.SDK_INT));
            // Sends the epoch seconds without their first four digits; for example, 1234567890
            // becomes "567890".
            addQueryParam("t", String.valueOf(System.currentTimeMillis() / 1000).substring(4));
            addQueryParam("vc", String.valueOf(11400510));
            addQueryParam("vn", "5.10");
            if (!TextUtils.isEmpty(l1)) {
                addQueryParam("l1", l1);
            }
            if (!TextUtils.isEmpty(l2)) {
                addQueryParam("l2", l2);
            }
            if (!TextUtils.isEmpty(l3)) {
                addQueryParam("l3", l3);
            }
            if (!TextUtils.isEmpty(l4)) {
                addQueryParam("l4", l4);
            }
            if (ld) {
                addQueryParam("ld", "true");
            }
            if (lo) {
                addQueryParam("lo", "true");
            }
        } else {
            Context context = this.application;
            String module = this.channel.epgModule;
            String moduleUrl = null;
            if (!TextUtils.isEmpty(module)) {
                String moduleXml;
                // A module file on external storage takes precedence over the bundled one, but it
                // is read only when storage permission is granted.
                if (AppUtils.hasStoragePermission(context, true)) {
                    moduleXml = AppUtils.readFile(new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                            + "/TVStreams/epg/" + module + ".xml"));
                } else {
                    moduleXml = null;
                }
                // fall back to the module bundled in the assets
                if (moduleXml == null) {
                    String assetPath = "epg/" + module + ".xml";
                    try {
                        InputStream stream = context.getAssets().open(assetPath);
                        moduleXml = AppUtils.readAll(new InputStreamReader(stream, StandardCharsets.UTF_8));
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (moduleXml != null) {
                    try {
                        // flags: CASE_INSENSITIVE | DOTALL
                        Matcher matcher = Pattern.compile("<EPG_MODULE .*?url=\"(.+?)\">", 34).matcher(moduleXml);
                        // Only the first EPG_MODULE tag's url attribute is used, trimmed; no match
                        // or no XML ends with "EPG module is missing!".
                        String found = matcher.find() ? matcher.group(1) : null;
                        if (found != null) {
                            moduleUrl = found.trim();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (moduleUrl == null) {
                this.errorMessage2 = "EPG module is missing!";
                return null;
            }
            // $MODULE_KEY$ is replaced by the channel's EPG key, or removed when that key is
            // empty.
            url = moduleUrl.replace("$MODULE_KEY$", TextUtils.isEmpty(this.channel.epgKey) ? "" : this.channel.epgKey);
        }
        if (url == null) {
            this.errorMessage2 = "Url is missing!";
            return null;
        }
        // The parent performs the download with the query parameters collected above.
        String doInBackground = super.doInBackground(url);
        this.errorMessage2 = this.errorMessage;
        try {
            if (TextUtils.isEmpty(doInBackground)) {
                this.errorMessage2 = "Error: Download failed!";
            } else if (!TextUtils.isEmpty(this.channel.epgModule)) {
                EpgParser epgParser;
                // The module is read from external storage only when permission is granted and the
                // file exists, otherwise from assets; this includes "default", looked up as
                // epg/default.xml. The two EpgParser constructors take their arguments in
                // different orders.
                if (!AppUtils.hasStoragePermission(this.application, true)) {
                    epgParser = new EpgParser(this.application.getAssets().open("epg/" + this.channel.epgModule + ".xml"), doInBackground);
                } else {
                    String modulePath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/TVStreams/epg/" + this.channel.epgModule + ".xml";
                    if (new File(modulePath).exists()) {
                        epgParser = new EpgParser(doInBackground, AppUtils.readFile(new File(modulePath)));
                    } else {
                        epgParser = new EpgParser(this.application.getAssets().open("epg/" + this.channel.epgModule + ".xml"), doInBackground);
                    }
                }
                this.programs = epgParser.parse();
                this.errorMessage2 = epgParser.lastError;
                // Stored entries are replaced only after a clean, non-empty parse, and the fetch
                // time saved to the database is also set on the channel.
                if (this.errorMessage2 == null && this.programs != null && this.programs.size() > 0) {
                    // deleteEpgRange runs only when the parser reports a positive minTime.
                    if (epgParser.minTime > 0) {
                        database.deleteEpgRange(this.channel.channelId, epgParser.minTime, false);
                    }
                    database.saveEpgEntries(this.channel.channelId, this.programs);
                    this.channel.setLastEpgFetchTime(database.updateChannelEpgTime(this.channel.channelId));
                }
            }
        } catch (Exception e) {
            // Any failure while opening the module asset, parsing or saving becomes the error text
            // that onPostExecute reports.
            e.printStackTrace();
            this.errorMessage2 = e.toString();
        }
        // With saveToDb, the programs returned are those the database holds for dayOffset, not the
        // raw parse; epgOk is set true only when that list is non-empty and is not cleared here.
        if (this.errorMessage2 == null && this.saveToDb) {
            this.programs = database.getEpg(this.dayOffset, this.channel.channelId);
            this.channel.setPrograms(this.programs);
            this.channel.touch();
            if (this.programs.size() > 0) {
                this.channel.setEpgOk(true);
            }
        }
        return doInBackground;
    }

    @Override
    public final void onPostExecute(String str) {
        // The parent closes its progress dialog and notifies its own listener before this method
        // handles epgListener.
        super.onPostExecute(str);
        Channel channel = this.channel;
        synchronized (channel) {
            this.channel.updated = false;
        }
        // An error takes precedence over loaded programs, and onFinished follows in every case
        // once a listener is set.
        if (this.epgListener != null) {
            if (this.errorMessage2 != null) {
                this.epgListener.onError(this.errorMessage2);
            } else if (this.programs != null) {
                this.epgListener.onProgramsLoaded(this.programs);
            }
            this.epgListener.onFinished();
        }
    }

    @Override
    public final void onCancelled() {
        super.onCancelled();
        Channel channel = this.channel;
        synchronized (channel) {
            this.channel.updated = false;
        }
        if (this.epgListener != null) {
            this.epgListener.onFinished();
        }
    }

    @Override
    public final void onPreExecute() {
        Channel channel = this.channel;
        synchronized (channel) {
            this.channel.updated = true;
        }
        if (this.epgListener != null) {
            this.epgListener.onStart();
        }
    }
}

/*
 * Process-wide state holder: onCreate stores itself in the static instance, opens the app, user
 * and temp preference files, fills the language, country and region lists from CSV assets, and
 * creates and initializes the DatabaseHelper. It then installs crashReporter as the default
 * uncaught handler, keeping the previous handler so it can pass crashes on, and sets up analytics,
 * activity tracking, ads and consent. Launch bookkeeping follows: first-run and upgrade flags
 * keyed on version code 510, an optional consent request sent to the main thread, a periodic
 * server sync, a one-time cleanup and a random device id. In this file the stage counters are read
 * only by crashReporter's report.
 */
package com.sellalix.tvstreams;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LongSparseArray;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import app.ui.ActivityTracker;
import app.ui.AdManager;
import app.ui.AdPrivacy;
import app.ui.AnalyticsLogger;
import app.ui.DatabaseHelper;
import core.Region;
import app.ui.StatusMessage;
import app.ui.StringTriple;
import com.opencsv.CSVReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TVStreamsApplication extends Application{
    /**
     * Sets of ids keyed by a parent id; firstCachedId reads the first element of a parent's set.
     */
    public final LongSparseArray<Set<Long>> idSetCache = new LongSparseArray<>();
    /**
     * Filled once in onCreate from columns 1 to 3 of each languages.csv row.
     */
    public final ArrayList<StringTriple> languages = new ArrayList<>();
    /**
     * Country entries from countries.csv, each made of the int in column 0 and the text in column
     * 1.
     */
    public final ArrayList<StatusMessage> countries = new ArrayList<>();
    /**
     * One entry per accepted regions.csv row, each built by the no-argument constructor with none
     * of the row's values passed in.
     */
    public final ArrayList<Region> regions = new ArrayList<>();

    /**
     * The three preference files, opened in onCreate and null before it runs.
     */
    public SharedPreferences appPrefs;
    public SharedPreferences userPrefs;
    public SharedPreferences tempPrefs;

    /**
     * volatile, so other threads see the helper assigned in onCreate.
     */
    public volatile DatabaseHelper database = null;

    /**
     * Stage counters, 0 at start; crashReporter appends their current values to each report.
     */
    public int mainStage = 0;
    public int streamsExtractStage = 0;
    public int streamsEditStage = 0;
    public int listsEditStage = 0;
    public int epgModulesEditStage = 0;
    public int channelsEditStage = 0;
    public int channelsAssignStage = 0;
    
    /**
     * The handler that was installed before crashReporter, captured in onCreate; crashes with no
     * category are passed on to it.
     */
    public Thread.UncaughtExceptionHandler defaultExceptionHandler;

    public final Thread.UncaughtExceptionHandler crashReporter = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) 
        {
            // The report is the stack trace followed by the stages of the main, streams extract,
            // (a fixed 0,) streams edit, lists edit, EPG modules edit, channels edit and channels
            // assign screens, separated by spaces. For example: "trace 3 5 0 4 2
            // 7 1 6". The matching below scans this whole string, so a package name in any frame
            // counts.
            String counters = AppUtils.getStackTraceString(ex) + " " + 
                    mainStage + " " + 
                    streamsExtractStage + " " + 
                    "0" + " " + 
                    streamsEditStage + " " + 
                    listsEditStage + " " + 
                    epgModulesEditStage + " " + 
                    channelsEditStage + " " + 
                    channelsAssignStage;
            
            // attribute the crash to a known sdk
            String category = null;
            
            // Checks run in order and the first match wins, so a trace with both ads and webkit
            // frames counts as Admob. A com.google.android.gms.common match gets a category only
            // for the message checked below; otherwise no later check is tried, and the crash goes
            // to the previous handler.
            if(counters.contains("com.google.android.gms.ads")){
                category = "Admob";
            }else if(counters.contains("com.google.android.gms.common")){
                if(ex.getMessage() != null && ex.getMessage().contains("Results have already been set"))
                    category = "GMS";
            }else if(counters.contains("com.mopub.mobileads.")){
                category = "MoPub";
            }else if(counters.contains("com.ironsource.mobilcore.")){
                category = "Mobilecore";
            }else if(counters.contains("com.appbrain.")){
                category = "AppBrain";
            }else if(counters.contains("com.amazon.device.ads")){
                category = "AmazonAds";
            }else if(counters.contains("com.facebook.ads")){
                category = "FacebookAudience";
            }else if(counters.contains("com.millennialmedia.")){
                category = "MillennialMedia";
            }else if(counters.contains("com.greystripe.sdk")){
                category = "Conversant";
            }else if(counters.contains("com.inmobi.")){
                category = "inmobi";
            }else if(counters.contains("com.startapp.")){
                category = "StartApp";
            }else if(counters.contains("com.jirbo.adcolony.")){
                category = "AdColony";
            }else if(counters.contains("com.immersion.")){
                category = "immersion";
            }else if(counters.contains("android.webkit.")){
                category = "webkit";
            }
            
            // Categorized crashes are logged and end here; the previous handler is not called for
            // them.
            if(category != null){
                AnalyticsLogger.logEventChecked("UncaughtException", category + "_" + thread.getName(), counters);
            }else{
                // With no previous handler, the crash is logged and then rethrown wrapped in a
                // RuntimeException.
                if (defaultExceptionHandler == null) {
                    AnalyticsLogger.logEventChecked("UncaughtException", "NoDefaultHandler_" + thread.getName(), counters);
                    throw new RuntimeException("No default uncaught exception handler.", ex);
                }
                
                AnalyticsLogger.logEventChecked("UncaughtException", thread.getName(), counters);
                // Re-propagate exception to system
                defaultExceptionHandler.uncaughtException(thread, ex);
            }
        }
    };

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load once onCreate runs.
        MultiDex.install(this);
    }

    public final long firstCachedId(long parentId){
        // Returns the first id the set's iterator yields, or 0 when the parent has no cached set
        // or its set is empty.
        if(idSetCache.get(parentId, null) != null){
            final Set<Long> parentIdSet = idSetCache.get(parentId, null);
            for(final Long id : parentIdSet){
                return id;
            }
        }
        
        return 0;
    }

    /**
     * Set at the start of onCreate; null before the application is created.
     */
    public static TVStreamsApplication instance;

    public final synchronized DatabaseHelper getDatabase() {
            // Returns null until onCreate has created the helper.
            return this.database;
    }

    @Override
    public final void onCreate() {
            super.onCreate();

            // Stored first, since later steps here, such as isTvDevice and isNetworkAvailable,
            // receive the static instance.
            instance = this;

            // shared preferences
            appPrefs = getSharedPreferences("com.sellalix.tvstreams.app", Context.MODE_PRIVATE);
            userPrefs = getSharedPreferences("com.sellalix.tvstreams.user", Context.MODE_PRIVATE);
            tempPrefs = getSharedPreferences("com.sellalix.tvstreams.temp", Context.MODE_PRIVATE);

            // prepare language cache
            try{
                // Any failure, from a missing asset to a short row, stops reading this file but
                // keeps the rows added so far, and the next cache is still loaded.
                InputStream inputStream = getAssets().open("db/languages.csv");
                InputStreamReader reader = new InputStreamReader(inputStream);
                final CSVReader csvReader = new CSVReader(reader);

                while(true){
                    final String[] items = csvReader.readNext();
                    if(items == null)
                        break;

                    // a row needs six columns, three of them are cached
                    final String lastColumn = items[5];
                    languages.add(new StringTriple(items[1], items[2], items[3]));
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            // prepare country cache
            try{
                InputStream inputStream = getAssets().open("db/countries.csv");
                InputStreamReader reader = new InputStreamReader(inputStream);
                final CSVReader csvReader = new CSVReader(reader);

                while(true){
                    final String[] items = csvReader.readNext();
                    if(items == null)
                        break;

                    // a row needs seven columns and a numeric third one, the first two are cached
                    Integer.parseInt(items[2]);
                    final String lastColumn = items[6];
                    // Column 0 must parse as an int too; a non-numeric value ends the country
                    // loading at this row.
                    countries.add(new StatusMessage(
                            Integer.parseInt(items[0]),
                            items[1]));
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            // prepare region cache
            try{
                InputStream inputStream = getAssets().open("db/regions.csv");
                InputStreamReader reader = new InputStreamReader(inputStream);
                final CSVReader csvReader = new CSVReader(reader);

                while(true){
                    final String[] items = csvReader.readNext();
                    if(items == null)
                        break;

                    // a row needs four columns and a numeric first one
                    Integer.parseInt(items[0]);
                    final String lastColumn = items[3];
                    regions.add(new Region());
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            this.database = new DatabaseHelper(this);
            this.database.initialize();

            // The previous handler is read before crashReporter replaces it; swapping these two
            // steps would make crashReporter hand uncategorized crashes to itself.
            this.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(crashReporter);
            
            // createInstance must come before getInstance, and initAnalytics then receives this
            // application.
            AnalyticsLogger.createInstance();
            final AnalyticsLogger analyticsLogger = AnalyticsLogger.getInstance();
            analyticsLogger.initAnalytics(this);

            this.registerActivityLifecycleCallbacks(new ActivityTracker());

            // handle first launch and upgrades from older versions
            int prefVersionCode = appPrefs.getInt("prefAppVersionCode", 0);
            // A stored 0 means the key is absent, i.e. first launch; values 1 to 509 are upgrades,
            // and 510 or more change nothing. For example, an upgrade from 408 disables the
            // receivers and stores 510, while one from 409 only stores 510.
            if(prefVersionCode == 0){
                // this is first launch of this app

                appPrefs.edit().putInt("prefAppVersionCode", 510).apply();
                
                AdManager.disablePresageReceivers(this);
                
                // Starts disabled on first launch only; upgrades keep their stored value.
                appPrefs.edit().putBoolean("prefInterstitialMainEnabled", false).apply();
                
                // disable banner on tv devices
                if(AppUtils.isTvDevice(TVStreamsApplication.instance)){
                    appPrefs.edit().putBoolean("prefBannerEnabled", false).apply();
                    
                    userPrefs.edit().putBoolean("prefFullScreenDefault", true).apply();
                }else{
                    // fullscreen by default when there is no navigation bar
                    final WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
                    final Point realSize = new Point();
                    windowManager.getDefaultDisplay().getRealSize(realSize);
                    final DisplayMetrics metrics = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getMetrics(metrics);

                    // A real display longer than the usable area on the long side is read as a
                    // navigation bar. Example: landscape with metrics 1794x1080 and real size
                    // 1920x1080 gives 1920 > 1794, so hasNavigationBar is true. A square display
                    // matches neither side and counts as having no bar.
                    final boolean hasNavigationBar = (metrics.widthPixels > metrics.heightPixels && realSize.x > metrics.widthPixels) ||
                            (metrics.widthPixels < metrics.heightPixels && realSize.y > metrics.heightPixels);
                    if(!hasNavigationBar)
                        userPrefs.edit().putBoolean("prefFullScreenDefault", true).apply();
                }
            }else if(prefVersionCode < 510){
                // this is an upgrade launch

                // disable presage receivers when upgrading from build 408 or older
                if(prefVersionCode <= 408){
                    AdManager.disablePresageReceivers(this);
                }

                appPrefs.edit().putInt("prefAppVersionCode", 510).apply();
            }
            
            AdManager.init(this);
            
            // reset epg settings when requested
            if(userPrefs.getBoolean("prefEpgUserReset", true)){
                // The flag defaults to true, so resetEpg runs on every launch until something
                // stores false.
                AppUtils.resetEpg(userPrefs);
            }
            
            // Consent state is initialized before the optional forced request below.
            AdPrivacy.initConsent(this);
            
            // request consent on the main thread, hopping there from a worker thread
            final boolean prefForceCacheConsent = appPrefs.getBoolean("prefForceCacheConsent", false);
            if(prefForceCacheConsent){
                // A new executor is created on each forced run, and its thread only posts the
                // task.
                Executor executor = Executors.newSingleThreadExecutor();

                // Save a reference to the main thread looper, to be used to hop
                // threads.
                Looper mainLooper = Looper.getMainLooper();
                Handler handler = new Handler(mainLooper);
                
                executor.execute(new ConsentThreadHop(handler));
                
            }
            
            // Cleared right after scheduling, so each time the flag is set the request is forced
            // once, even if the posted task has not run yet.
            if(prefForceCacheConsent){
                appPrefs.edit().putBoolean("prefForceCacheConsent", false).apply();
            }
            
            // refresh data from server if certain time period is reached
            final long currentTime = System.currentTimeMillis();
            final long prefTimestamp = appPrefs.getLong("prefUpdateTimestamp", 0);
            final long prefUpdateDelay = AppUtils.prefsFor("prefUpdateDelay").getLong("prefUpdateDelay", 7);
            // Days convert to milliseconds: the default 7 gives 7 * 24 * 60 * 60 * 1000 =
            // 604,800,000 ms. With no stored timestamp (0) the difference is the whole current
            // time, so the first launch with a network syncs. Without a network the timestamp is
            // left as it is, so the next launch tries again.
            if((currentTime - prefTimestamp) > ((prefUpdateDelay * 24L) * 60L * 60L * 1000L) && AppUtils.isNetworkAvailable(instance)){
                // store the timestamp first to avoid repeated syncs
                appPrefs.edit().putLong("prefUpdateTimestamp", System.currentTimeMillis()).apply();
                
                // Read before the sync starts; a missing value reads as 0.
                final int prefClearApplicationData = appPrefs.getInt("prefClearApplicationData", 0);
                final int prefClearPreferences = appPrefs.getInt("prefClearPreferences", 0);
                
                final ServerSyncTask serverAPIQuery = new ServerSyncTask(this);
                serverAPIQuery.setListener(new ServerSyncCallback(this, prefClearApplicationData, prefClearPreferences));
                // Runs on the shared AsyncTask thread pool, so it does not wait behind other
                // AsyncTasks on the serial executor.
                serverAPIQuery.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            
            // one-time cleanup of old ad flags
            if(!appPrefs.getBoolean("prefIsInitializedV32", false)){
                // The four removals and the done flag share one edit, so the single apply commits
                // all of them together.
                SharedPreferences.Editor editor = appPrefs.edit();

                editor.remove("prefAdmobBannerNotWorking");
                editor.remove("prefAmazonAdsBannerNotWorking");
                editor.remove("prefAdmobInterstitialNotWorking");
                editor.remove("prefAmazonAdsInterstitialNotWorking");
                
                // prepare the database if it is not ready
                if(!AppUtils.isDatabaseReady(this))
                    AppUtils.prepareDatabase();

                // Set even when prepareDatabase was called, so this block, including the database
                // check, runs once unless the flag is removed.
                editor.putBoolean("prefIsInitializedV32", true);
                editor.apply();
            }

            AppUtils.prefsFor("prefVersionPro").getBoolean("prefVersionPro", false);

            // 0 marks a missing id, and a random long is stored once; if nextLong itself returns
            // 0, a new id is drawn on the next launch.
            if(appPrefs.getLong("prefDeviceId", 0) == 0){
                // store new device id
                appPrefs.edit().putLong("prefDeviceId", new Random().nextLong()).apply();
            }
    }

    /**
     * Holds the server's data and preference clear requests as they were before a sync, so the
     * sync can tell which requests are new.
     */
    public static final class ServerSyncCallback implements ServerSyncTask.ServerSyncListener {
        public final TVStreamsApplication application;
        /**
         * Values of prefClearApplicationData and prefClearPreferences read in onCreate just before
         * the sync started.
         */
        public final int clearDataVersion;
        public final int clearPrefsVersion;

        public ServerSyncCallback(TVStreamsApplication application, int clearDataVersion, int clearPrefsVersion) {
            this.application = application;
            this.clearDataVersion = clearDataVersion;
            this.clearPrefsVersion = clearPrefsVersion;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
    }
}

/*
 * Runs the main screen: a bar of category tabs above a list of streams, where choosing a tab fills
 * the shared streams list. Streams come from the database or from extracting a list source, and
 * the adapter redraws whenever the list changes. Background tasks report back through listeners,
 * and every listener first checks TVStreamsApplication.instance.mainStage, which the lifecycle
 * methods set: 0 destroyed, 1 created or stopped, 3 started or paused, 5 resumed. Playback and
 * edit screens are opened with startActivityForResult, and onActivityResult merges their results
 * into the list, posting database writes to a dedicated handler thread. Banner and interstitial
 * ads are loaded and shown between category switches under counters and time limits.
 */
package com.sellalix.tvstreams;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ActionMenuView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.ActivityTracker;
import app.ui.AdManager;
import app.ui.AnalyticsLogger;
import app.ui.CallbackAdapter2;
import app.ui.AdRefreshHandler;
import app.ui.BannerManager;
import app.ui.CategoryOption;
import app.ui.ConsentSetup;
import app.ui.ContentUpdateTask;
import app.ui.DatabaseHelper;
import app.ui.DeferredTask3;
import app.ui.DialogDispatchListener;
import app.ui.DeferredTask;
import app.ui.DisplayCutoutHelper;
import app.ui.ExportXmlDialog;
import app.ui.FocusChangeListener;
import app.ui.StreamStateTracker;
import app.ui.MainDismissListener;
import app.ui.MediaMetadata;
import app.ui.MiscHelper;
import app.ui.NoOpDialogClickListener;
import app.ui.AdPrivacy;
import app.ui.OverscanDialogListener;
import app.ui.OverscanDisableListener;
import app.ui.PermissionRequestClickListener;
import core.RateClickListener;
import app.ui.RateDialogDismissListener;
import app.ui.RunnableDispatcher;
import app.ui.RunnableTask;
import app.ui.SopDialogDismissListener;
import app.ui.SourceState;
import core.StatsDialog;
import app.ui.StreamItem;
import app.ui.StreamSource;
import core.StreamTask;
import app.ui.TaskCancelListener;
import app.ui.ConfirmClickListener;

import app.ads.ActionTask;
import app.ads.FlagTask;
import app.ads.InterstitialBuilder;
import app.ads.MenuActionHandler;
import com.appbrain.offerwall.MenuAction;

import app.ui.UpdateStoreListener;

import androidx.core.app.ActivityCompat;

import ads.ui.AdDisplayHelper;
import ads.ui.InterstitialManager2;
import ads.ui.Sdk;
import ads.ui.SettingsStore;


import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.InterstitialAd;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.ogury.ed.OguryInterstitialAd;

import androidx.core.content.ContextCompat;

import display.FullscreenApi20;
import display.FullscreenApi23;
import display.FullscreenApi26;
import display.FullscreenApi30;

import edge.EdgeToEdgeApi21;
import edge.EdgeToEdgeApi31;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import tasks.ActivityTask;
import tasks.DelayedStartupTask;
import tasks.UrlRunnable;

public class MainActivity extends Activity {
    /**
     * Storage permission task types. Each is passed both to requestStoragePermission and as the
     * requestCode of the permission request, so onRequestPermissionsResult can resume the action
     * that asked for it.
     */
    private static final int TASK_APP_PERMISSION_READ_CHANNELS = 1;
    private static final int TASK_APP_PERMISSION_READ_STREAMS = 2;
    private static final int TASK_APP_PERMISSION_WRITE_CHANNELS = 3;
    private static final int TASK_APP_PERMISSION_WRITE_EPG = 4;

    /**
     * Static, so it is shared by every instance. loadSettings and onConfigurationChanged set it
     * from AppUtils.getMaxPrograms, and updateNextEpg passes it to each EPG load as dayOffset.
     */
    public static int uiScale;
    public BannerManager bannerManager;
    public InterstitialAdManager interstitialAds;
    /**
     * Work queues that updateNextEpg, updateNextLogo and scheduleReferenceUpdate consume from
     * index 0, one item per run. A null queue means there is no work.
     */
    public List<Channel> epgQueue;
    public List<Channel> logoQueue;
    public List<StreamItem> referenceQueue;
    public HorizontalScrollView categoryScroll;
    public TextView clockView;
    public EpgUpdateTask epgUpdateTask;
    public SharedPreferences appPrefs;
    public SharedPreferences userPrefs;
    public ProgressBar progressBar;
    public ListView listView;
    /**
     * Set to this as the first step of onCreate and used as the Context for tasks, dialogs and
     * toasts.
     */
    public MainActivity self;
    public CategoryOption currentCategory;
    public ChannelUpdateTask updateTask;
    /**
     * One shared toast, so each new progress toast cancels the one before it instead of stacking.
     * onStop cancels it.
     */
    public Toast toast = null;
    public DatabaseHelper database = null;
    public ChannelListAdapter adapter = null;
    public boolean showUpdateDialog = false;
    public boolean showRateDialog = false;
    /**
     * These startup flags are computed in loadPreferences and read once in onPostCreate, which
     * shows at most one dialog for them.
     */
    public boolean databaseUpdateNeeded = false;
    public boolean showOverscanDialog = false;
    /**
     * Serves as a one second debounce for back presses. onResume and tryShowInterstitial also
     * reset it to the current time, so a back press just after resuming or just after an ad starts
     * is ignored.
     */
    public long lastBackPressTime = 0L;
    public ExportXmlDialog exportDialog = null;
    public HandlerThread dbThread = null;
    public Handler dbHandler = null;
    public ChannelOptionsDialog channelOptionsDialog = null;
    /**
     * Starts at 1 and grows by one with each category click; an interstitial is tried only when it
     * exceeds 1, and a shown ad resets it to 0. Trace: the first click makes it 2 and tries an ad;
     * if shown it drops to 0, so the next click makes 1 (no try) and the one after makes 2 (try).
     */
    public int categoryClickCount = 1;
    /**
     * Backing list of the adapter. Every change to it has to be followed by
     * adapter.notifyDataSetChanged() on the main thread, as the methods below do.
     */
    public final ArrayList<StreamItem> streams = new ArrayList<>();
    public final ArrayList<CategoryOption> categories = new ArrayList<>();
    public boolean referencesBusy = false;
    public boolean epgBusy = false;
    public boolean reloadStreams = false;
    public AlertDialog rateDialog = null;
    public AlertDialog cancelStreamLoader = null;
    public AlertDialog overscanDialog = null;
    /**
     * Holds the update prompt built in onPostCreate, so onDestroy can dismiss it.
     */
    public AlertDialog updateClock = null;
    public AlertDialog sopDialog = null;
    public StatsDialog statsDialog = null;
    /**
     * True between onSaveInstanceState and onRestoreInstanceState. While it is set, onBackPressed
     * calls finish() instead of the default back handling.
     */
    public boolean stateSaved = false;
    public ConsentForm consentForm = null;
    /**
     * Counts reloadStreams calls between interstitial load attempts; see reloadStreams for the
     * cycle.
     */
    public int interstitialCounter = 0;
    /**
     * Id of the stream the list scrolls to once a database load completes; -1 means none.
     * handleIntent sets it to the stream that was just saved.
     */
    public long selectedStreamId = -1L;
    /**
     * Time of the last accepted category click, used for a 500 ms debounce in onCategoryChange.
     */
    public long lastCategoryClickTime = 0L;
    public boolean useReferences;
    /**
     * Created in the constructor, so it posts to the thread that builds the activity. Banner
     * reloads, deferred category switches and startup tasks go through it.
     */
    public final Handler mainHandler;
    public final Runnable idleRunnable;
    public final BroadcastReceiver eventReceiver;
    /**
     * Scroll position of the selected row's icon strip after the last left or right key release.
     * dispatchKeyEvent compares it with the new position to tell when the strip can scroll no
     * further.
     */
    public int horizontalScrollX;
    /**
     * Set while a category switch waits for an interstitial to close. onInterstitialFinished then
     * performs the switch.
     */
    public boolean pendingCategorySwitch;
    public final RunnableTask delayedRunnable;

    /**
     * Returns true for an empty name when an "UNASSIGNED" category exists, or when a category
     * whose isEnabled() is false matches the name ignoring case. Enabled categories are the
     * list-backed ones that reloadStreams extracts, so only database categories count as a name
     * match. Example: name "News" matches a disabled "news" category but not an enabled "News"
     * list.
     */
    public static boolean hasCategory(MainActivity activity, String name) {
        for (CategoryOption category : activity.categories) {
            if (TextUtils.isEmpty(name) && category.name.equalsIgnoreCase("UNASSIGNED")
                    || !category.isEnabled() && category.name.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public static void showConsentForm(MainActivity activity) {
        // The time is stored before the form is built, so it is recorded even when building fails
        // in the catch below.
        activity.appPrefs.edit().putLong("prefConsentDialogTime", System.currentTimeMillis()).apply();
        try {
            URL privacyUrl = new URL("https://www.streamapp.example/privacy/");
            ConsentForm.Builder builder = new ConsentForm.Builder(activity.self, privacyUrl);
            // The builder offers both personalized and non-personalized ads. ConsentFormCallback
            // receives the form's load and close events.
            builder.withListener(new ConsentFormCallback(activity));
            builder.withPersonalizedAdsOption();
            builder.withNonPersonalizedAdsOption();
            (activity.consentForm = new ConsentForm(builder)).load();
        } catch (MalformedURLException | AndroidRuntimeException e) {
            e.printStackTrace();
            AnalyticsLogger.logException(e);
        }
    }

    public static void scheduleReferenceUpdate(MainActivity activity) {
        // Only works while resumed (stage 5) on a TV device with the auto-update pref on. Each
        // call updates at most one stream: it removes the head of referenceQueue and runs
        // UpdateReferenceTask on the thread pool.
        if (TVStreamsApplication.instance.mainStage >= 5 && AppUtils.isTvDevice(activity)
                && activity.userPrefs.getBoolean("prefAutoUpdateReferences",
                        activity.getResources().getBoolean(R.bool.pref_defaults_auto_update_references))) {
            List<StreamItem> queue = activity.referenceQueue;
            if (queue != null && queue.size() > 0) {
                StreamItem stream = activity.referenceQueue.get(0);
                activity.referenceQueue.remove(stream);
                UpdateReferenceTask task = new UpdateReferenceTask(activity.self, stream);
                // DelayedRefreshListener gets the activity and the stream, so the handling of this
                // result, and any further queue work, stays with that listener.
                task.listener = new DelayedRefreshListener(activity, stream, true);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        }
    }

    public static void fillStreamTimes(StreamItem stream) {
        // Gives an unassigned stream the channel its reference points to. The assigned time is the
        // reference's start time, or the current time when that is 0. Trace: channelId 0,
        // source_id 42, start_time 0 gives channelId 42 and assignedTime now. The stream is saved
        // in every case, and the id returned by saveStream replaces the stream id.
        if (stream.getChannelId() <= 0L && stream.getReference() != null && stream.getReference().source_id > 0L) {
            stream.setChannelId(stream.getReference().source_id);
            stream.setAssignedTime(stream.getReference().start_time > 0L ? stream.getReference().start_time
                    : System.currentTimeMillis());
        }
        stream.setStreamId(TVStreamsApplication.instance.getDatabase().saveStream(stream));
    }

    public final void reloadStreams() {
        // Interstitial cycle: a load is tried when the counter is 0 or has reached
        // prefAdInterstitialCategoriesCount (default 2), then the counter resets and is
        // incremented. Trace with the default: 0 tries, reset and incremented to 1; the next call
        // makes it 2; the call after that tries again. So a load is tried on every second reload
        // after the first.
        if (interstitialAds != null) {
            int count = interstitialCounter;
            if (count == 0
                    || count >= AppUtils.prefsFor("prefAdInterstitialCategoriesCount").getInt("prefAdInterstitialCategoriesCount", 2)) {
                // A load is started only when no ad is loaded yet, the activity is at least
                // started (stage 3) and the network is up.
                if (!interstitialAds.state.loaded && TVStreamsApplication.instance.mainStage >= 3
                        && AppUtils.isNetworkAvailable(self)) {
                    maybeShowInterstitial();
                }
                interstitialCounter = 0;
            }
        }
        interstitialCounter++;
        if (currentCategory == null) {
            return;
        }
        // The list is emptied and redrawn before the new load starts, so rows from the previous
        // category disappear at once while results arrive asynchronously.
        streams.clear();
        adapter.notifyDataSetChanged();
        // Enabled categories are backed by a StreamSource that loadList extracts; disabled ones
        // are database groups loaded by StreamLoadTask.
        if (currentCategory.isEnabled()) {
            StreamSource streamSource = currentCategory.categoryKey;
            if (streamSource != null && streamSource.getUri() != Uri.EMPTY) {
                if (AppUtils.isOnExternalStorage(streamSource)) {
                    // On API 23 and later a source on external storage needs
                    // READ_EXTERNAL_STORAGE. Without it, the permission request replaces the load,
                    // and onRequestPermissionsResult starts loadList once the permission is
                    // granted.
                    if (Build.VERSION.SDK_INT >= 23
                            && ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                        requestStoragePermission(TASK_APP_PERMISSION_READ_CHANNELS);
                    } else {
                        loadList(streamSource);
                    }
                } else {
                    loadList(streamSource);
                }
            }
            refreshCategories(false);
        } else {
            // Sort pref "1" orders by last viewed time (playStream writes stream_viewed), "2" by
            // status, and any other value by formatted name ascending.
            String sortBy = userPrefs.getString("prefSortStreamsBy",
                    self.getResources().getString(R.string.pref_defaults_sort_streams_by));
            String sortColumn = sortBy.equals("1") ? "stream_viewed DESC"
                    : sortBy.equals("2") ? "stream_status DESC" : "formatted_name ASC";
            selectedStreamId = -1L;
            // The hide-offline pref goes to the constructor, and the category name becomes the
            // group the task queries.
            StreamLoadTask loadTask = new StreamLoadTask(userPrefs.getBoolean("prefHideOfflineStreams",
                    self.getResources().getBoolean(R.bool.pref_defaults_hide_offline_streams)));
            loadTask.groupName = currentCategory.name;
            loadTask.application = self.getApplication();
            loadTask.sortColumn = sortColumn;
            loadTask.listener = new StreamLoadTask.StreamLoadListener() {
                @Override
                public final void showError(String error) {
                    // Both callbacks check isFinishing and mainStage, because a load can finish
                    // after the activity is stopped or destroyed. Errors are shown only while it
                    // is at least started.
                    if (MainActivity.this.isFinishing()) {
                        return;
                    }
                    if (TVStreamsApplication.instance.mainStage < 3) {
                        return;
                    }
                    AppUtils.showMessage(Toast.LENGTH_SHORT, error);
                }

                @Override
                public final void onStreamsLoaded(List<StreamItem> foundStreams) {
                    MainActivity activity = MainActivity.this;
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (TVStreamsApplication.instance.mainStage == 0) {
                        return;
                    }
                    ArrayList<StreamItem> streams = activity.streams;
                    // Results are appended to the shared list, which was cleared before the load
                    // started.
                    streams.addAll(foundStreams);
                    activity.adapter.notifyDataSetChanged();
                    if (streams.size() > 0 && activity.selectedStreamId > 0L) {
                        // Scroll to the stream that was selected before the reload
                        Iterator<StreamItem> iterator = streams.iterator();
                        int position = 0;
                        while (true) {
                            if (iterator.hasNext()) {
                                if (iterator.next().getStreamId() != activity.selectedStreamId) {
                                    position++;
                                    continue;
                                }
                            } else {
                                // When the id is not in the list, the position falls back to 0.
                                // Position 0 is never scrolled to, because the first row is
                                // already in view after a reload.
                                position = 0;
                            }
                            if (position > 0) {
                                activity.listView.smoothScrollToPosition(position);
                                activity.listView.setSelection(position);
                            }
                            break;
                        }
                    }
                    // The channel refresh starts only when the activity is resumed, so a load
                    // finishing in the background does not start a ChannelUpdateTask.
                    if (TVStreamsApplication.instance.mainStage == 5) {
                        activity.refreshCategories(false);
                    }
                }

                @Override
                public final void onFinished() {}

                @Override
                public final void onComplete() {}

                @Override
                public final void onStart() {}
            };
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[0]);
        }
        // Runs after either branch starts its load; refreshBanner acts only when the banner has
        // never been requested.
        refreshBanner();
    }

    public final void refreshCategories(boolean forceRefresh) {
        // Nothing to refresh for an empty list. Past this point currentCategory is dereferenced
        // with no null check, so callers rely on a category being set whenever streams is
        // non-empty.
        if (this.streams.size() <= 0) {
            return;
        }
        // A previous ChannelUpdateTask is detached and stopped first, so at most one update task
        // is attached to this activity.
        cancelReferences(false);
        StreamSource streamSource = currentCategory.categoryKey;
        ArrayList<StreamItem> streams = this.streams;
        boolean updated = false;
        // For live sources, unsaved rows (id -1) whose reference names a channel or come from an
        // encrypted source, and have a positive retry count or a pinned source, are written to the
        // database through fillStreamTimes.
        if (streamSource != null && streamSource.isLive()) {
            for (StreamItem stream : streams) {
                SourceState reference = stream.getReference();
                if (reference != null && stream.getStreamId() == -1L
                        && (reference.source_id > 0L || streamSource.isEncrypted())
                        && (reference.retry > 0 || streamSource.isPinned())) {
                    fillStreamTimes(stream);
                    updated = true;
                }
            }
        }
        // Saved rows may create or fill categories, so the tab bar is rebuilt and the list
        // redrawn.
        if (updated) {
            refreshReferences(false);
            adapter.notifyDataSetChanged();
        }
        // The new task keeps a reference to the same streams list. forceRefresh is set only by
        // onStart and the receiver's time-tick and screen-on events.
        ChannelUpdateTask task = this.updateTask = new ChannelUpdateTask(self, this.streams);
        if (forceRefresh) {
            task.forceRefresh = true;
        }
        ChannelUpdateTask updateTask = this.updateTask;
        updateTask.listener = new UpdateCallback(this);
        updateTask.execute(new String[0]);
    }

    public final void cancelReferences(boolean cancelImmediately) {
        ChannelUpdateTask updateTask = this.updateTask;
        if (updateTask != null) {
            // The listener is cleared before cancelling, so a result delivered by the old task can
            // no longer reach the activity. onDestroy passes true to allow interrupting the
            // running task; other callers let it finish quietly.
            updateTask.listener = null;
            if (updateTask.running) {
                updateTask.cancel(cancelImmediately);
            }
            this.updateTask = null;
        }
    }

    public final void probeNextStream(List<StreamItem> streams) {
        // Tests the head of the given list. The flag stays set while a test runs and is cleared
        // only when the list is empty or the activity is not resumed on a TV device.
        referencesBusy = true;
        if (streams.size() > 0 && TVStreamsApplication.instance.mainStage >= 5 && AppUtils.isTvDevice(this)) {
            StreamItem stream = streams.get(0);
            String sopPackage = AppUtils.getPlayerServiceClass(self, AppUtils.getPlayerPackage(self));
            // A "sop" stream is skipped, removed and followed by the next one when no player
            // service class is found or that service is already running. The recursion depth
            // equals the number of consecutive skipped streams.
            if ("sop".equalsIgnoreCase(stream.resolveHost()) && (sopPackage == null
                    || AppUtils.isServiceRunning((ActivityManager) self.getSystemService(Context.ACTIVITY_SERVICE), sopPackage))) {
                streams.remove(stream);
                probeNextStream(streams);
                return;
            }
            if (!TextUtils.isEmpty(stream.getUrl())) {
                StreamPlayer streamPlayer = new StreamPlayer(self, stream);
                // StreamTestCallback receives the stream and the rest of the list, so the chain
                // continues from the test result rather than from here.
                streamPlayer.playbackListener = new StreamTestCallback(this, stream, streams);
                streamPlayer.start();
            }
            return;
        }
        referencesBusy = false;
    }

    public final void startDatabaseUpdate(int updateOperations, boolean forceRefresh) {
        // updateOperations is a bit mask: onCreate sets 4 for channels, 1 for streams and 2 for
        // lists, and the menu passes 15 or 7. Zero means nothing to do.
        if (updateOperations <= 0) {
            return;
        }
        if (!AppUtils.isNetworkAvailable(self)) {
            AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!");
            return;
        }
        EpgUpdateTask task = new EpgUpdateTask(self, updateOperations);
        epgUpdateTask = task;
        task.callback = new EpgUpdateTask.Callback() {
            @Override
            public final void onError(String error) {
                if (MainActivity.this.isFinishing()) {
                    return;
                }
                if (!TextUtils.isEmpty(error) && TVStreamsApplication.instance.mainStage >= 3) {
                    AppUtils.showMessage(Toast.LENGTH_LONG, error);
                }
            }

            @Override
            public final void onFinished() {
                MainActivity activity = MainActivity.this;
                if (activity.isFinishing()) {
                    return;
                }
                if (TVStreamsApplication.instance.mainStage == 0) {
                    return;
                }
                CategoryOption category = activity.currentCategory;
                // After a database update, categories are rebuilt, and the streams are reloaded
                // too when a database category is selected, since those rows come from the updated
                // tables.
                activity.refreshReferences(category != null && !category.isEnabled());
            }

            @Override
            public final void onDismissed() {
                // Clearing the field here lets onDestroy skip a task that has already been
                // dismissed.
                MainActivity.this.epgUpdateTask = null;
            }

            @Override
            public final void onStart() {}
        };
        // The progress dialog is shown only when the update was asked for from the menu; automatic
        // startup updates run without it.
        task.showDialog = forceRefresh;
        task.start();
    }

    public final void updateNextEpg(Channel pendingChannel) {
        // The whole method, even for an explicit channel, runs only while resumed on a TV device.
        // A null argument means take the head of epgQueue and chain to the next item when done.
        if (TVStreamsApplication.instance.mainStage >= 5 && AppUtils.isTvDevice(this)) {
            boolean pickNext = pendingChannel == null;
            Channel nextChannel;
            if (pickNext) {
                List<Channel> queue = epgQueue;
                if (queue == null || queue.size() <= 0) {
                    return;
                }
                nextChannel = epgQueue.get(0);
                epgQueue.remove(nextChannel);
                // Channels with automatic EPG off are dropped from the queue and the next one is
                // tried.
                if (!nextChannel.epgAuto) {
                    updateNextEpg(null);
                    return;
                }
                // idSetCache keeps, per channel, an insertion-ordered set of [attempt count,
                // elapsedRealtime of the last attempt]. firstCachedId reads the count; the
                // iterator below reads the second element as the last update time, or 0 when it is
                // missing.
                long attempts = TVStreamsApplication.instance.firstCachedId(nextChannel.channelId);
                TVStreamsApplication application = TVStreamsApplication.instance;
                long channelId = nextChannel.channelId;
                LongSparseArray<Set<Long>> updates = application.idSetCache;
                Iterator<Long> iterator;
                long lastUpdateTime;
                if (updates.get(channelId, null) != null
                        && (iterator = updates.get(channelId, null).iterator()).hasNext() && iterator.next() != null
                        && iterator.hasNext()) {
                    lastUpdateTime = iterator.next();
                } else {
                    lastUpdateTime = 0L;
                }
                // Back-off by attempt count: after 1 attempt wait 1 minute, after 2 wait 5
                // minutes, after 3 wait 1 hour. Trace: 2 attempts, the last 4 minutes ago, means
                // skip; 6 minutes ago means update.
                if (attempts == 1L && SystemClock.elapsedRealtime() - lastUpdateTime < 60000L) {
                    updateNextEpg(null);
                    return;
                }
                if (attempts == 2L && SystemClock.elapsedRealtime() - lastUpdateTime < 300000L) {
                    updateNextEpg(null);
                    return;
                }
                if (attempts == 3L && SystemClock.elapsedRealtime() - lastUpdateTime < 3600000L) {
                    updateNextEpg(null);
                    return;
                }
                // From 4 attempts on the channel is always skipped. Its history is dropped once 12
                // hours have passed since the last attempt, so it starts over at the next pass.
                if (attempts >= 4L) {
                    if (SystemClock.elapsedRealtime() - lastUpdateTime > 43200000L) {
                        // Forget the update history of this channel
                        TVStreamsApplication.instance.idSetCache.remove(channelId);
                    }
                    updateNextEpg(null);
                    return;
                }
            } else {
                nextChannel = pendingChannel;
            }
            // A channel without an EPG module is skipped. Only queue-driven calls move on, since
            // an explicit channel has no queue to continue.
            if (TextUtils.isEmpty(nextChannel.epgModule)) {
                if (pickNext) {
                    updateNextEpg(null);
                }
                return;
            }
            TVStreamsApplication application = TVStreamsApplication.instance;
            long channelId = nextChannel.channelId;
            // The attempt is recorded before the load starts, so a load that fails or never
            // finishes still counts for the back-off above.
            long attempts = application.firstCachedId(channelId) + 1L;
            HashSet<Long> set = new LinkedHashSet<>();
            set.add(attempts);
            set.add(SystemClock.elapsedRealtime());
            application.idSetCache.put(channelId, set);
            EpgLoadTask epgTask = new EpgLoadTask(self, nextChannel);
            int dayOffset = MainActivity.uiScale;
            // The loaded programs are saved to the database, and dayOffset comes from the static
            // uiScale.
            epgTask.saveToDb = true;
            epgTask.dayOffset = dayOffset;
            final Channel channel = nextChannel;
            final boolean auto = pickNext;
            epgTask.epgListener = new EpgLoadTask.EpgLoadListener() {
                @Override
                public final void onError(String error) {
                    if (MainActivity.this.isFinishing()) {
                        return;
                    }
                    if (TVStreamsApplication.instance.mainStage == 0) {
                        return;
                    }
                    AppUtils.showMessage(Toast.LENGTH_SHORT, "Update EPG for " + channel.name + " - " + error);
                }

                @Override
                public final void onFinished() {
                    MainActivity activity = MainActivity.this;
                    if (activity.isFinishing()) {
                        return;
                    }
                    int state = TVStreamsApplication.instance.mainStage;
                    if (state == 0) {
                        return;
                    }
                    // epgBusy covers the time from onStart to onFinished. The chain continues only
                    // for queue-driven runs, while at least started or when background work is
                    // allowed by pref.
                    activity.epgBusy = false;
                    if (auto && activity.epgQueue != null
                            && (state >= 3 || activity.userPrefs.getBoolean("prefBackgroundWork", false))) {
                        activity.updateNextEpg(null);
                    }
                }

                @Override
                public final void onProgramsLoaded(ArrayList programs) {
                    MainActivity activity = MainActivity.this;
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (TVStreamsApplication.instance.mainStage == 0) {
                        return;
                    }
                    // Only rows showing this channel are redrawn, not the whole list.
                    activity.adapter.refreshChannelViews(channel);
                }

                @Override
                public final void onStart() {
                    MainActivity activity = MainActivity.this;
                    if (activity.isFinishing()) {
                        return;
                    }
                    activity.epgBusy = true;
                    // The progress toast is optional and replaces any toast still showing.
                    if (activity.userPrefs.getBoolean("prefAutoUpdateEpgNotify",
                            activity.getResources().getBoolean(R.bool.pref_defaults_auto_update_epg_notify))) {
                        Toast toast = activity.toast;
                        if (toast != null) {
                            toast.cancel();
                        }
                        (activity.toast = Toast.makeText(activity.self, "Update EPG for " + channel.name,
                                Toast.LENGTH_SHORT)).show();
                    }
                }
            };
            epgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    public final void updateNextLogo(Channel pendingChannel) {
        // Unlike updateNextEpg there is no stage or device check here. A null argument takes the
        // head of logoQueue and chains on finish; an explicit channel runs once.
        boolean pickNext = pendingChannel == null;
        if (pickNext) {
            List<Channel> queue = logoQueue;
            if (queue == null || queue.size() == 0) {
                return;
            }
            pendingChannel = logoQueue.get(0);
            logoQueue.remove(pendingChannel);
        }
        // Channels without a logo file are skipped, and queue-driven calls move on to the next
        // one.
        if (TextUtils.isEmpty(pendingChannel.logoFile)) {
            if (pickNext) {
                updateNextLogo(null);
            }
            return;
        }
        LogoDownloadTask logoTask = new LogoDownloadTask(self, pendingChannel);
        final Channel channel = pendingChannel;
        final boolean auto = pickNext;
        logoTask.listener = new LogoDownloadTask.LogoDownloadListener() {
            @Override
            public final void onLogoLoaded(Drawable icon) {
                if (MainActivity.this.isFinishing()) {
                    return;
                }
                for (StreamItem stream : MainActivity.this.streams) {
                    // The downloaded icon is also given to other Channel objects in the list that
                    // have no logo and share the same logo file, so one download serves every row
                    // using that file.
                    if (stream.getChannel() != null && channel != stream.getChannel() && stream.getChannel().logo == null
                            && channel.logoFile.equals(stream.getChannel().logoFile)) {
                        stream.getChannel().setLogoLoaded(icon != null);
                        stream.getChannel().setLogo(icon);
                    }
                }
                MainActivity.this.adapter.refreshChannelViews(channel);
            }

            @Override
            public final void onFinished() {
                MainActivity activity = MainActivity.this;
                if (activity.isFinishing()) {
                    return;
                }
                // As in updateNextEpg, the queue continues only when at least started or when the
                // background-work pref is on.
                if (auto && activity.logoQueue != null && (TVStreamsApplication.instance.mainStage >= 3
                        || activity.userPrefs.getBoolean("prefBackgroundWork", false))) {
                    activity.updateNextLogo(null);
                }
            }

            @Override
            public final void onStart() {
                MainActivity activity = MainActivity.this;
                if (activity.isFinishing()) {
                    return;
                }
                Toast toast = activity.toast;
                if (toast != null) {
                    toast.cancel();
                }
                (activity.toast = Toast.makeText(activity.self, "Updating logo for " + channel.name,
                        Toast.LENGTH_SHORT)).show();
            }

            @Override
            public final void onError(String error) {
                MainActivity.this.isFinishing();
            }
        };
        logoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Read once before the switch. The cases below act only when the list has focus and a row
        // is selected; otherwise the key goes to the default dispatch.
        View selectedView = listView.getSelectedView();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case 238:
            case 239:
            case 240:
            case 241:
                // Play the selected stream when the key is released
                if (listView.hasFocus() && selectedView != null) {
                    // Playback starts on key release, but both press and release are consumed, so
                    // the list never sees either half of the key.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        StreamItem stream = ChannelListAdapter.findStreamForView(selectedView);
                        if (stream != null) {
                            adapter.refreshStreamViews(stream);
                            playStream(stream, false);
                        }
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_INFO:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Open the options of the selected stream when the key is pressed
                if (listView.hasFocus() && selectedView != null) {
                    // The options dialog opens on key press, and the release is consumed as well
                    // so it does not reach the dialog or the list.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        StreamItem stream = ChannelListAdapter.findStreamForView(selectedView);
                        if (stream == null) {
                            return true;
                        }
                        adapter.refreshStreamViews(stream);
                        showStreamInfo(stream);
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                // Moving between rows scrolls the selected row's icon strip back to the start and
                // resets the stored scroll position.
                if (listView != null) {
                    View selectedListView = listView.getSelectedView();
                    if (selectedListView != null) {
                        ((HorizontalScrollView) selectedListView.findViewById(R.id.scroll_icon)).smoothScrollTo(0, 0);
                    }
                }
                horizontalScrollX = 0;
                return super.dispatchKeyEvent(event);
            }
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (listView.hasFocus() && selectedView != null) {
                    HorizontalScrollView scrollView = (HorizontalScrollView) selectedView.findViewById(R.id.scroll_icon);
                    if (scrollView != null) {
                        // The row's strip handles the left or right key itself; the check below
                        // runs after the key release.
                        scrollView.executeKeyEvent(event);
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Move the focus to the category bar once the row cannot scroll any further
                        if (scrollView == null || horizontalScrollX == scrollView.getScrollX()) {
                            CategoryOption category = this.currentCategory;
                            if (category != null) {
                                RadioButton button = category.activeButton;
                                if (button != null) {
                                    if (listView != null) {
                                        View selectedListView = listView.getSelectedView();
                                        if (selectedListView != null) {
                                            ((HorizontalScrollView) selectedListView.findViewById(R.id.scroll_icon))
                                                    .smoothScrollTo(0, 0);
                                        }
                                    }
                                    button.requestFocus();
                                    scrollToCategory(button, true);
                                }
                            }
                        }
                        // The position is stored after every release, so the next comparison
                        // measures only the effect of the next key.
                        if (scrollView == null) {
                            horizontalScrollX = 0;
                        } else {
                            horizontalScrollX = scrollView.getScrollX();
                        }
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    public final void releaseInterstitial() {
        // Tears down everything the interstitial manager holds: the AdManager-level ad stored at
        // index 2, then each network's ad object and listeners. The manager is then halted, its
        // timeout removed, its state reset and the field nulled. createInterstitial must run again
        // before ads can load; onBackPressed does exactly that.
        if (interstitialAds != null) {
            SparseArray<WeakReference<InterstitialAd>> ads = AdManager.getInstance().interstitialAds;
            Reference<InterstitialAd> reference = ads.get(2);
            if (reference != null) {
                InterstitialAd ad = reference.get();
                if (ad != null) {
                    try {
                        ad.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The weak reference is cleared and removed whether or not its ad was still alive.
                reference.clear();
                ads.remove(2);
            }
            InterstitialAdManager manager = interstitialAds;
            manager.pendingCallback = null;
            manager.callback = null;
            com.google.android.gms.ads.interstitial.InterstitialAd admobAd = manager.admobAd;
            if (admobAd != null) {
                admobAd.setFullScreenContentCallback(null);
                manager.admobAd = null;
            }
            if (manager.appBrainAd != null) {
                manager.appBrainAd = null;
            }
            InterstitialAd facebookAd = manager.facebookAd;
            if (facebookAd != null) {
                facebookAd.destroy();
                manager.facebookAd = null;
            }
            OguryInterstitialAd oguryAd = manager.oguryAd;
            if (oguryAd != null) {
                oguryAd.setListener(null);
                manager.oguryAd = null;
            }
            AppLovinInterstitialAdDialog dialog = manager.applovinDialog;
            if (dialog != null) {
                dialog.setAdClickListener(null);
                manager.applovinDialog.setAdDisplayListener(null);
                manager.applovinDialog.setAdVideoPlaybackListener(null);
                manager.applovinDialog.setAdLoadListener(null);
                manager.applovinDialog = null;
            }
            manager.applovinAd = null;
            // halted is set and the pending timeout removed, so a late timeout cannot act on the
            // discarded manager.
            manager.halted = true;
            InterstitialAdManager.MAIN_HANDLER.removeCallbacks(manager.timeoutTask);
            manager.state.reset();
            interstitialAds = null;
        }
    }

    public final void loadList(StreamSource fileSource) {
        // Extracts a list source with a progress dialog, fresh cache and no probing. Found streams
        // are published to the shared list, the first ones singly and later ones in batches.
        StreamListTask extractTask = new StreamListTask(self, fileSource);
        extractTask.verbose = true;
        extractTask.expireCache = true;
        extractTask.refreshStreams = false;
        extractTask.probeStreams = false;
        extractTask.showProgressDialog(self);
        extractTask.listener = new StreamListTask.ListExtractListener() {
            // count and found belong to this listener. found buffers streams not yet published to
            // the list.
            public int count = 0;
            public final ArrayList<StreamItem> found = new ArrayList<>();

            @Override
            public final void onError(String error) {
                if (MainActivity.this.isFinishing()) {
                    return;
                }
                int state = TVStreamsApplication.instance.mainStage;
                if (state == 0) {
                    return;
                }
                // Extraction errors are shown only while the activity is at least started;
                // onStatus below always shows its message.
                if (state >= 3) {
                    AppUtils.showMessage(Toast.LENGTH_SHORT, error);
                }
            }

            @Override
            public final void onFinished() {
                MainActivity activity = MainActivity.this;
                if (activity.isFinishing()) {
                    return;
                }
                if (TVStreamsApplication.instance.mainStage == 0) {
                    return;
                }
                // Any streams still buffered are published when extraction ends. Categories and
                // the banner are refreshed only while at least started.
                if (found.size() > 0) {
                    activity.streams.addAll(found);
                    activity.adapter.notifyDataSetChanged();
                }
                if (TVStreamsApplication.instance.mainStage < 3) {
                    return;
                }
                activity.refreshCategories(false);
                activity.refreshBanner();
            }

            @Override
            public final void onStreamFound(StreamItem stream) {
                MainActivity activity = MainActivity.this;
                if (activity.isFinishing()) {
                    return;
                }
                if (TVStreamsApplication.instance.mainStage == 0) {
                    return;
                }
                if (TextUtils.isEmpty(stream.getUrl())) {
                    return;
                }
                ArrayList<StreamItem> streams = activity.streams;
                // Duplicates by URL are dropped, checking both the published list and the
                // unpublished buffer.
                if (StreamListTask.containsStream(stream.getUrl(), streams)) {
                    return;
                }
                if (StreamListTask.containsStream(stream.getUrl(), found)) {
                    return;
                }
                count++;
                found.add(stream);
                // Publish the first streams one by one, then in batches
                if (count < 15 || count > 65) {
                    streams.addAll(found);
                    activity.adapter.notifyDataSetChanged();
                    found.clear();
                    if (count > 15) {
                        count = 15;
                    }
                }
            }

            @Override
            public final void onCancelled2() {}

            @Override
            public final void onSuccess(List<StreamItem> foundStreams) {}

            @Override
            public final void onStatus(String status) {
                AppUtils.showMessage(Toast.LENGTH_SHORT, "List failed to update, error: " + status);
            }
        };
        extractTask.execute(new String[0]);
    }

    public final void handleIntent(Intent intent) {
        // Two intent forms are accepted: the "save" action with plain extras and the namespaced
        // "action.SAVE" with namespaced extras. Any other action, or a missing URL, is ignored.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        String streamUrl;
        String itemName;
        Boolean isOnline;
        if (action.equals("com.sellalix.soptohttp.save")) {
            streamUrl = intent.getStringExtra("streamUrl");
            itemName = intent.getStringExtra("streamName");
            // isOnline is kept tri-state: null when the status extra is absent, so an existing
            // stream's status is left untouched.
            if (!intent.hasExtra("isOnline")) {
                isOnline = null;
            } else {
                isOnline = intent.getBooleanExtra("isOnline", false);
            }
        } else {
            if (!action.equals("com.sellalix.soptohttp.action.SAVE")) {
                return;
            }
            streamUrl = intent.getStringExtra("com.sellalix.soptohttp.EXTRA_STREAM_URL");
            itemName = intent.getStringExtra("com.sellalix.soptohttp.EXTRA_STREAM_NAME");
            if (!intent.hasExtra("com.sellalix.soptohttp.EXTRA_STATUS")) {
                isOnline = null;
            } else {
                isOnline = intent.getBooleanExtra("com.sellalix.soptohttp.EXTRA_STATUS", false);
            }
        }
        if (streamUrl == null) {
            return;
        }
        StreamItem findStream = database.getStreamByUrl(streamUrl);
        // An unknown URL opens the save dialog for a new stream named after the given name, or
        // after the URL when there is none.
        if (findStream == null) {
            StreamItem newStream = new StreamItem(streamUrl);
            if (isOnline != null) {
                newStream.updateStatus(isOnline);
            }
            newStream.setName(itemName != null ? itemName : streamUrl);
            showStreamDialog(newStream, true);
            return;
        }
        AppUtils.showMessage(Toast.LENGTH_SHORT, "Stream already exist");
        long streamId = findStream.getStreamId();
        StreamItem changedStream;
        // For an existing stream: if it is disabled it is enabled and saved (with any new status);
        // if it is enabled it is saved only when a status came with the intent. Trace: enabled and
        // no status leaves findStream null, so nothing is written and the id from the database
        // lookup is kept.
        if (isOnline != null) {
            findStream.updateStatus(isOnline);
            changedStream = findStream;
        } else {
            changedStream = null;
        }
        if (!findStream.isEnabled()) {
            findStream.setEnabled(true);
        } else {
            findStream = changedStream;
        }
        if (findStream != null) {
            streamId = database.saveStream(findStream);
        }
        DatabaseHelper db = database;
        String categoryName = null;
        String category;
        // The category is the enabled channel's category if non-empty, else the stream's own
        // category in lower case, else "UNASSIGNED". The query runs under the helper's lock, and
        // the helper is closed afterwards.
        synchronized (db) {
            SQLiteDatabase sqlite = db.getWritableDb();
            if (sqlite != null) {
                Cursor cursor = sqlite.rawQuery("SELECT COALESCE(NULLIF(c.channel_category,''), NULLIF (LOWER(s.stream_category),'')) FROM streams AS s LEFT OUTER JOIN channels AS c ON s.stream_channel_id=c.channel_id AND c.channel_enabled>0 WHERE s.stream_id="
                        + streamId + ";", null);
                if (cursor.moveToFirst()) {
                    categoryName = cursor.getString(0);
                }
                cursor.close();
                db.close();
            }
            category = categoryName == null ? "UNASSIGNED" : categoryName;
        }
        // The stored default category and selectedStreamId make the next load open this stream's
        // category and scroll to it.
        userPrefs.edit().putString("prefDefaultCategoryText", category).apply();
        selectedStreamId = streamId;
    }

    public final void createInterstitial() {
        (interstitialAds = new InterstitialAdManager(self)).callback = new MainActivityShowCallback(this);
        if (TVStreamsApplication.instance.mainStage >= 3) {
            mainHandler.post(new DeferredTask(this, 1));
        }
    }

    public final void refreshBanner() {
        BannerManager banner = bannerManager;
        // Acts only when the banner has never been requested (lastRequestTime 0) and the activity
        // is at least started. When resumed, any running refresh cycle is stopped before the new
        // load.
        if (banner != null && banner.lastRequestTime == 0L) {
            int state = TVStreamsApplication.instance.mainStage;
            if (state >= 3) {
                if (state >= 5) {
                    banner.stopRefresh();
                }
                bannerManager.tryLoad();
            }
        }
    }

    public final void adjustBannerHeight(int baseHeight) {
        if (bannerManager == null) {
            return;
        }
        // baseHeight is in dp. Values 1 to 100 are raised to at least the banner size's height; -1
        // and -2 use that height; every other value leaves the layout unchanged. The result is
        // then raised to at least 50 dp. Example: 30 with a 50 dp banner size gives 50 dp,
        // converted to px.
        if (baseHeight > 0 && baseHeight <= 100) {
            int bannerHeight = AdManager.getFacebookBannerSize(self).getHeight();
            if (baseHeight < bannerHeight) {
                baseHeight = bannerHeight;
            }
        } else {
            if (baseHeight != -2 && baseHeight != -1) {
                return;
            }
            baseHeight = AdManager.getFacebookBannerSize(self).getHeight();
        }
        int height = AdManager.AdUtils.dpToPx(baseHeight < 50 ? 50 : baseHeight);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        // The list's bottom margin and the ad container's height are set to the same px value, so
        // the banner never covers the last row. Layout is requested only when a value actually
        // changes.
        if (height > 0 && lp.bottomMargin != height) {
            lp.bottomMargin = height;
            listView.requestLayout();
        }
        RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
        RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
        if (adParams.height != height) {
            adParams.height = height;
            adLayout.requestLayout();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These flags collect the work from every case and run at the end in a fixed order:
        // redraw, then category rebuild, then full reload.
        boolean needRefresh = false;
        boolean updateCategories = false;
        boolean reload = false;
        switch (requestCode) {
            // Export: the URI comes from the document picker, and the options are the check states
            // of the export dialog opened from the menu, so exportDialog has to exist when this
            // result arrives.
            case 200: {
                if (resultCode != RESULT_OK || data == null) {
                    break;
                }
                Uri uri = data.getData();
                if (uri != null) {
                    Boolean[] exportOptions = exportDialog.checkStates;
                    if (exportOptions == null) {
                        break;
                    }
                    XmlExportTask exportTask = new XmlExportTask(uri);
                    (exportTask.progressDialog = new ProgressDialog(self, R.style.DialogThemeDark)).setMessage("Building XML");
                    exportTask.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    exportTask.progressDialog.setCancelable(true);
                    // Cancelling the progress dialog cancels the export task through
                    // TaskCancelListener.
                    exportTask.progressDialog.setOnCancelListener(new TaskCancelListener(exportTask));
                    exportTask.progressDialog.show();
                    exportTask.callback = new XmlExportListener(this);
                    exportTask.execute(exportOptions);
                }
                break;
            }
            // Import of an XML file chosen in openFilePicker; ImportConfirmListener receives the
            // result.
            case 201: {
                if (resultCode != RESULT_OK || data == null) {
                    break;
                }
                Uri uri = data.getData();
                if (uri != null) {
                    XmlImportTask importTask = new XmlImportTask(self, uri);
                    importTask.showProgressDialog(this);
                    importTask.callback = new ImportConfirmListener(this);
                    importTask.execute(new String[0]);
                }
                break;
            }
            case 202: {
                // Result 305 with a stream id replaces that row with a fresh copy from the
                // database; a row not in the list or not found in the database is left alone.
                if (resultCode != 305 || data == null) {
                    break;
                }
                long streamId = data.getLongExtra("com.sellalix.tvstreams.EXTRA_STREAM_ID", -1L);
                if (streamId > 0L) {
                    int index = -1;
                    int position = 0;
                    for (StreamItem stream : streams) {
                        if (stream.getStreamId() == streamId) {
                            index = position;
                            break;
                        }
                        position++;
                    }
                    if (index == -1) {
                        break;
                    }
                    StreamItem saved = database.getStreamById(streams.get(index).getStreamId());
                    if (saved == null) {
                        break;
                    }
                    streams.set(index, saved);
                    ChannelListAdapter listAdapter = adapter;
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            // 203 and 208 are the request codes playStream uses for the web view player and the
            // internal player. Result 307 returns the played stream as a bundle together with its
            // index in the list.
            case 203:
            case 208: {
                // Result of an internal player
                if (resultCode == 307 && data != null) {
                    StreamItem stream = StreamItem.fromBundle(data.getBundleExtra("stream"));
                    if (stream != null) {
                        int streamIndex = data.getIntExtra("stream_index", -1);
                        StreamItem original;
                        // The index comes from the time playStream ran; an index outside the
                        // current list means the returned data is dropped.
                        if (streamIndex >= 0 && streamIndex < streams.size()) {
                            original = streams.get(streamIndex);
                        } else {
                            original = null;
                        }
                        if (original != null) {
                            // Changed fields are copied into the list's object and collected in
                            // ContentValues for one database write. flags gathers the bits passed
                            // to applyStreamChanges: 4 for metadata, 1 for status, and 255 when a
                            // URL came back.
                            ContentValues values = new ContentValues();
                            String name = stream.getName();
                            if (name != null && !name.equals(original.getName())) {
                                original.setName(name);
                                values.put("stream_name", name);
                            }
                            MediaMetadata metadata = stream.getMetadata();
                            int flags;
                            if (metadata != null) {
                                MediaMetadata originalMetadata = original.getMetadata();
                                flags = 4;
                                // With no stored metadata, the returned object is adopted.
                                // Dimensions are written only when width and height are both
                                // positive, otherwise flags drops to 0, and a non-empty codec or
                                // audio value sets the metadata bit again.
                                if (originalMetadata == null) {
                                    original.setMetadata(metadata);
                                    if (metadata.getWidth() > 0 && metadata.getHeight() > 0) {
                                        metadata.setTime(metadata.getTime());
                                        metadata.updateDimensions(metadata.getWidth(), metadata.getHeight());
                                        values.put("stream_video_width", metadata.getWidth());
                                        values.put("stream__video_height", metadata.getHeight());
                                        values.put("stream_metadata_time", metadata.getTime());
                                    } else {
                                        flags = 0;
                                    }
                                    if (!TextUtils.isEmpty(metadata.getVideoCodec())) {
                                        metadata.setVideoCodec(metadata.getVideoCodec());
                                        values.put("stream_video_codec", metadata.getVideoCodec());
                                        values.put("stream_metadata_time", metadata.getTime());
                                        flags |= 4;
                                    }
                                    if (!TextUtils.isEmpty(metadata.getAudio())) {
                                        metadata.setAudio(metadata.getAudio());
                                        values.put("stream_audio_data", metadata.getAudio());
                                        values.put("stream_metadata_time", metadata.getTime());
                                        flags |= 4;
                                    }
                                } else {
                                    // With stored metadata, dimensions are updated only when both
                                    // width and height are positive and both differ from the
                                    // stored ones. Codec and audio are compared with
                                    // Objects.equals, so a change to null is written as well.
                                    if (metadata.getWidth() > 0 && originalMetadata.getWidth() != metadata.getWidth()
                                            && metadata.getHeight() > 0 && originalMetadata.getHeight() != metadata.getHeight()) {
                                        originalMetadata.setTime(metadata.getTime());
                                        originalMetadata.updateDimensions(metadata.getWidth(), metadata.getHeight());
                                        values.put("stream_video_width", metadata.getWidth());
                                        values.put("stream__video_height", metadata.getHeight());
                                        values.put("stream_metadata_time", metadata.getTime());
                                    } else {
                                        flags = 0;
                                    }
                                    if (!Objects.equals(metadata.getVideoCodec(), originalMetadata.getVideoCodec())) {
                                        originalMetadata.setVideoCodec(metadata.getVideoCodec());
                                        values.put("stream_video_codec", metadata.getVideoCodec());
                                        values.put("stream_metadata_time", metadata.getTime());
                                        flags |= 4;
                                    }
                                    if (!Objects.equals(metadata.getAudio(), originalMetadata.getAudio())) {
                                        originalMetadata.setAudio(metadata.getAudio());
                                        values.put("stream_audio_data", metadata.getAudio());
                                        values.put("stream_metadata_time", metadata.getTime());
                                        flags |= 4;
                                    }
                                }
                            } else {
                                flags = 0;
                            }
                            if (!Objects.equals(stream.getHtml(), original.getHtml())) {
                                original.setHtml(stream.getHtml());
                                values.put("stream_html", stream.getHtml());
                            }
                            if (!Objects.equals(stream.getHtmlExtra(), original.getHtmlExtra())) {
                                original.setHtmlExtra(stream.getHtmlExtra());
                                values.put("stream_html_extra", stream.getHtmlExtra());
                            }
                            // A non-empty URL from the player replaces the stored one, and flags
                            // becomes 255 so every reference field is synced.
                            if (!TextUtils.isEmpty(stream.getUrl())) {
                                original.setUrl(stream.getUrl());
                                values.put("stream_url", stream.getUrl());
                                flags = 255;
                            }
                            if (stream.getStatus() != 0) {
                                // Count consecutive successful or failed playbacks
                                int playedCount = appPrefs.getInt("prefConsecutivePlayedCount", 0);
                                int step;
                                if (stream.getStatus() < 0) {
                                    // The streak counter is positive for consecutive successes and
                                    // negative for consecutive failures; a result of the other
                                    // kind resets it to 0 first. Trace: 3 then a failure gives -1;
                                    // -2 then a failure gives -3. loadPreferences needs a value
                                    // above 2 to offer the rating prompt.
                                    if (playedCount > 0) {
                                        playedCount = 0;
                                    }
                                    step = -1;
                                } else {
                                    if (playedCount < 0) {
                                        playedCount = 0;
                                    }
                                    step = 1;
                                }
                                appPrefs.edit().putInt("prefConsecutivePlayedCount", playedCount + step).apply();
                                // The status is stored when it was unknown before, when online
                                // versus offline flipped, or when it changed and the new status
                                // time is more than a day after the old one.
                                if (original.getStatus() == 0 && stream.getStatus() != 0
                                        || (stream.getStatus() > 0) != (original.getStatus() > 0)
                                        || stream.getStatus() != original.getStatus()
                                                && stream.getStatusTime() - original.getStatusTime() > 86400000L) {
                                    boolean online = stream.getStatus() > 0;
                                    flags |= 1;
                                    original.updateStatus(online);
                                    original.setStatusTime(System.currentTimeMillis());
                                    // Database writes go through dbHandler, so they run in order
                                    // on the db thread rather than on the main thread.
                                    dbHandler.post(new FlagTask(1, stream, online));
                                }
                            }
                            if (values.size() > 0) {
                                // The row id is added last, so values.size() > 0 above counts only
                                // changed columns.
                                values.put("stream_id", stream.getStreamId());
                                dbHandler.post(new ActionTask(values, 2));
                            }
                            if (flags > 0) {
                                applyStreamChanges(original, flags, 5);
                            }
                            // Set whenever the row was found, so the list redraws even when
                            // nothing changed.
                            needRefresh = true;
                        }
                    }
                }
                break;
            }
            case 204: {
                // 204 covers the edit screens and external players. Results 301, 303, 304 and 306
                // carry extras describing what changed; the extras below are read independently.
                if (resultCode != 301 && resultCode != 306 && resultCode != 303 && resultCode != 304 || data == null) {
                    break;
                }
                needRefresh = data.getBooleanExtra("com.sellalix.tvstreams.EXTRA_REFRESH_STREAMS", false);
                CategoryOption category;
                // A full reload is asked for only when a database category is selected, since list
                // categories are rebuilt from their source.
                reload = data.getBooleanExtra("com.sellalix.tvstreams.EXTRA_UPDATE_STREAMS", false)
                        && (category = this.currentCategory) != null && !category.isEnabled();
                updateCategories = data.getBooleanExtra("com.sellalix.tvstreams.EXTRA_UPDATE_CATEGORIES", false);
                if (data.getLongArrayExtra("com.sellalix.tvstreams.EXTRA_STREAMS_ASSIGNED") != null) {
                    reload = true;
                    updateCategories = true;
                }
                // A reload together with a category rebuild replaces every row, so the per-stream
                // patching below is skipped.
                if (reload && updateCategories) {
                    break;
                }
                if (!reload) {
                    if (data.getLongArrayExtra("com.sellalix.tvstreams.EXTRA_STREAMS_EDITED") != null) {
                        long[] editedIds = data.getLongArrayExtra("com.sellalix.tvstreams.EXTRA_STREAMS_EDITED");
                        for (long editedId : editedIds) {
                            for (StreamItem stream : streams) {
                                if (stream.getStreamId() == editedId) {
                                    boolean references = useReferences;
                                    DatabaseHelper db = TVStreamsApplication.instance.getDatabase();
                                    StreamItem saved = db.getStreamById(stream.getStreamId());
                                    boolean updated = false;
                                    if (saved != null) {
                                        // When the URL changed and references are on, the
                                        // reference looked up by the old URL's hash is replaced by
                                        // the one for the new URL.
                                        if (!saved.getUrl().equals(stream.getUrl())) {
                                            stream.setUrl(saved.getUrl());
                                            if (references) {
                                                stream.setReference(null, false);
                                                stream.setReference(db.getReference(stream.getUrl().hashCode()), true);
                                            }
                                        }
                                        stream.setHtml(saved.getHtml());
                                        stream.setHtmlExtra(saved.getHtmlExtra());
                                        stream.setCategory(saved.getCategory());
                                        stream.setDetails(saved.getDetails());
                                        stream.setName(saved.getName());
                                        stream.setIptvId(saved.getIptvId());
                                        updated = true;
                                    }
                                    if (updated) {
                                        needRefresh = true;
                                    }
                                }
                            }
                        }
                    }
                    if (data.getBooleanExtra("com.sellalix.tvstreams.EXTRA_UPDATE_STREAM", false)) {
                        long streamId = data.getLongExtra("com.sellalix.tvstreams.EXTRA_STREAM_ID", -1L);
                        if (streamId > 0L) {
                            StreamItem stream = findStreamById(streamId);
                            if (stream != null) {
                                int index = streams.indexOf(stream);
                                StreamItem saved;
                                boolean updated;
                                // The row is replaced by the database copy. A missing channel logo
                                // is loaded, and a channel without programs gets a StreamTask
                                // posted to the db thread.
                                if (index != -1 && (saved = database.getStreamById(stream.getStreamId())) != null) {
                                    streams.set(index, saved);
                                    Channel channel = AppUtils.findChannel(stream.getChannelId(), streams);
                                    if (channel != null && channel.logo == null) {
                                        channel.loadLogo();
                                    }
                                    if (saved.getChannel() != null && saved.getChannel().programs == null) {
                                        dbHandler.post(new StreamTask(saved, 1));
                                    }
                                    updated = true;
                                } else {
                                    updated = false;
                                }
                                if (updated) {
                                    needRefresh = true;
                                }
                            }
                        }
                    }
                    if (data.getBooleanExtra("com.sellalix.tvstreams.EXTRA_UPDATE_LOGO", false)) {
                        long channelId = data.getLongExtra("com.sellalix.tvstreams.EXTRA_CHANNEL_ID", -1L);
                        // An explicit channel bypasses logoQueue and its chaining.
                        Channel channel = adapter.findChannelById(channelId);
                        if (channel != null) {
                            updateNextLogo(channel);
                        }
                    }
                }
                if (data.getLongArrayExtra("com.sellalix.tvstreams.EXTRA_STREAMS_DELETED") != null
                        && this.currentCategory != null) {
                    long[] deletedIds = data.getLongArrayExtra("com.sellalix.tvstreams.EXTRA_STREAMS_DELETED");
                    boolean missing = false;
                    for (long deletedId : deletedIds) {
                        StreamItem deleted = null;
                        for (StreamItem stream : streams) {
                            if (deletedId == stream.getStreamId()) {
                                deleted = stream;
                                break;
                            }
                        }
                        if (deleted != null) {
                            // In a list category a deleted row stays visible but is marked unsaved
                            // (id -1); in a database category the row is removed.
                            if (this.currentCategory.isEnabled()) {
                                deleted.setStreamId(-1L);
                            } else {
                                streams.remove(deleted);
                            }
                            needRefresh = true;
                        } else {
                            missing = true;
                        }
                    }
                    // The tab bar is rebuilt when a deleted id was not in the list, when a list
                    // category is selected, or when the list became empty.
                    if (missing || this.currentCategory.isEnabled() || streams.size() <= 0) {
                        updateCategories = true;
                    }
                }
                if (data.getLongArrayExtra("com.sellalix.tvstreams.EXTRA_STREAMS_TESTED") != null) {
                    long[] testedIds = data.getLongArrayExtra("com.sellalix.tvstreams.EXTRA_STREAMS_TESTED");
                    // With offline streams hidden, test results can change which rows belong, so
                    // everything reloads; otherwise each tested row gets its status, metadata and
                    // times from the database.
                    if (userPrefs.getBoolean("prefHideOfflineStreams",
                            getResources().getBoolean(R.bool.pref_defaults_hide_offline_streams))) {
                        reload = true;
                        updateCategories = true;
                    } else if (!reload) {
                        for (long testedId : testedIds) {
                            for (StreamItem stream : streams) {
                                if (stream.getStreamId() == testedId) {
                                    DatabaseHelper db = TVStreamsApplication.instance.getDatabase();
                                    StreamItem saved = db.getStreamById(stream.getStreamId());
                                    boolean updated;
                                    if (saved == null) {
                                        updated = false;
                                    } else {
                                        int status = saved.getStatus();
                                        // statusCount is written under the row's own lock, as the
                                        // options dialog listener below also does.
                                        synchronized (stream) {
                                            stream.statusCount = status;
                                        }
                                        stream.setMetadata(saved.getMetadata());
                                        stream.setTestedTime(saved.getTestedTime());
                                        stream.setStatusTime(saved.getStatusTime());
                                        updated = true;
                                    }
                                    if (updated) {
                                        needRefresh = true;
                                    }
                                }
                            }
                        }
                    }
                }
                if (data.getLongArrayExtra("com.sellalix.tvstreams.EXTRA_CHANNELS_EPG_CHANGE") != null) {
                    long[] channelIds = data.getLongArrayExtra("com.sellalix.tvstreams.EXTRA_CHANNELS_EPG_CHANGE");
                    boolean changed = false;
                    for (long channelId : channelIds) {
                        Channel channel = adapter.findChannelById(channelId);
                        if (channel != null) {
                            // Clearing the programs and restarting the channel update makes the
                            // rows load their EPG again.
                            channel.setPrograms(null);
                            changed = true;
                        }
                    }
                    if (changed) {
                        refreshCategories(false);
                    }
                }
                break;
            }
            case 205:
                // Result 302 from preferences reloads both preference files and the derived
                // settings, then rebuilds categories and streams.
                if (resultCode == 302) {
                    TVStreamsApplication application = TVStreamsApplication.instance;
                    ChannelListAdapter.noPlayButton = application.userPrefs.getBoolean("prefNoPlayButton",
                            application.getResources().getBoolean(2131034142));
                    loadPreferences();
                    loadSettings();
                    reload = true;
                    updateCategories = true;
                }
                break;
            default:
                break;
        }
        if (needRefresh) {
            adapter.notifyDataSetChanged();
        }
        if (updateCategories) {
            refreshReferences(false);
        }
        if (reload) {
            reloadStreams();
        }
    }

    @Override
    public final void onBackPressed() {
        InterstitialAdManager manager = interstitialAds;
        // An ad that ended without being shown: back presses within 3 seconds of the stop are
        // ignored, and after that the manager is rebuilt from scratch before back handling
        // continues.
        if (manager != null && manager.state.ended) {
            if (SystemClock.elapsedRealtime() - interstitialAds.state.stoppedAt < 3000L) {
                return;
            }
            AnalyticsLogger.logEventInternal("InterstitialShowError", "Interstitial not showed and user pressed back", null, null);
            releaseInterstitial();
            createInterstitial();
        }
        // One second debounce, and the time is updated only when a press passes it.
        if (SystemClock.elapsedRealtime() - lastBackPressTime < 1000L) {
            return;
        }
        lastBackPressTime = SystemClock.elapsedRealtime();
        // Back is ignored unless ActivityTracker reports a type of at least 5 for this activity.
        if (ActivityTracker.getActivityType(self) < 5) {
            return;
        }
        if (stateSaved) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public void onCategoryChange(View view) {
        // Click handler for category tabs; the tab's tag is its CategoryOption. Clicks within 500
        // ms of the last accepted one are ignored.
        if (SystemClock.elapsedRealtime() - lastCategoryClickTime < 500L) {
            return;
        }
        lastCategoryClickTime = SystemClock.elapsedRealtime();
        categoryClickCount++;
        (currentCategory = (CategoryOption) view.getTag()).activeButton = (RadioButton) view;
        // Pressing up at the top of the list moves focus back to the tab just chosen.
        listView.setNextFocusUpId(view.getId());
        pendingCategorySwitch = false;
        // If an ad is shown, the switch waits for onInterstitialFinished and the click counter
        // restarts; otherwise the switch is posted at once.
        if (categoryClickCount > 1 && tryShowInterstitial()) {
            pendingCategorySwitch = true;
            categoryClickCount = 0;
        } else {
            onStreamsRefreshedPending();
        }
        // Called after either path, so the next ad starts loading while this one is shown or
        // skipped.
        maybeShowInterstitial();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // self is set first, since later steps and the listeners created here use it.
        self = this;
        int sdkVersion = Build.VERSION.SDK_INT;
        // Edge-to-edge setup, or the pre-21 theme, is applied before super.onCreate so it takes
        // effect for the window.
        if (sdkVersion >= 21) {
            (sdkVersion >= 31 ? new EdgeToEdgeApi31(this) : new EdgeToEdgeApi21(this)).apply();
        } else {
            setTheme(R.style.ChannelsTheme_Pre21);
        }
        // Preferences are loaded before any pref read below, including the startup dialog flags.
        loadPreferences();
        (dbThread = new HandlerThread("db-thread")).start();
        // dbHandler posts run in order on this thread until onDestroy quits it.
        dbHandler = new Handler(dbThread.getLooper());
        try {
            // Window features have to be requested before setContentView, so this runs well before
            // the layout is set.
            requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        } catch (Exception e) {
            AnalyticsLogger.logError(e, e, "AppError", "MainActivity");
        }
        super.onCreate(savedInstanceState);
        // Consent info is requested when banners are shown or consent has not been given;
        // ConsentInfoListener handles the answer.
        if (AdManager.getInstance().shouldShowBanner()
                || !AdPrivacy.isConsentGiven(self)) {
            try {
                ConsentInformation consentInformation = ConsentInformation.getInstance(self);
                ConsentSetup.addTestDevices(consentInformation);
                consentInformation.requestConsentInfoUpdate(new String[]{"pub-0000000000000000"}, new ConsentInfoListener(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Launch count and last launch time feed the rating prompt conditions in loadPreferences.
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putLong("prefLaunchCount", appPrefs.getLong("prefLaunchCount", 0L) + 1L);
        editor.putLong("prefLastLaunchDay", System.currentTimeMillis());
        editor.apply();
        Window window = getWindow();
        window.addFlags(6291456);
        window.getDecorView().setSystemUiVisibility(1280);
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayCutoutHelper.enableCutoutMode(lp);
            window.setAttributes(lp);
        }
        // Fullscreen helpers are chosen by API level, with a base MiscHelper below API 20.
        if (userPrefs.getBoolean("prefFullScreen", getResources().getBoolean(R.bool.pref_defaults_fullscreen))) {
            Window displayWindow = getWindow();
            View displayView = getWindow().getDecorView();
            int version = Build.VERSION.SDK_INT;
            MiscHelper display;
            if (version >= 30) {
                display = new FullscreenApi30(displayWindow);
            } else if (version >= 26) {
                display = new FullscreenApi26(displayWindow, displayView);
            } else if (version >= 23) {
                display = new FullscreenApi23(displayWindow, displayView);
            } else if (version >= 20) {
                display = new FullscreenApi20(displayWindow, displayView);
            } else {
                display = new MiscHelper();
            }
            display.onIdle();
            display.onProgress(6);
        }
        window.getDecorView().setPadding(0, 0, 0, 0);
        AppUtils.setupActivity(this);
        // Stage 1 marks the activity as created but not started.
        TVStreamsApplication.instance.mainStage = 1;
        AppUtils.prefsFor("prefAdVideoStartDelay").getLong("prefAdVideoStartDelay", 600000L);
        // Result 300 is the default returned to whatever started this activity.
        setResult(300);
        database = TVStreamsApplication.instance.getDatabase();
        // Handled before the list is built, so a stream saved from the intent sets the default
        // category and scroll target for the first load.
        handleIntent(getIntent());
        boolean updateChannels;
        // Auto-update intervals are in days, and 0 means update at every launch. Trace: interval 7
        // with the last update 8 days ago means update. A pref that does not parse disables the
        // channel and stream updates, while lists fall back to 14 days.
        if (appPrefs.contains("prefDatabaseChannelsVersion") && userPrefs.getBoolean("prefAutoUpdateChannels",
                getResources().getBoolean(R.bool.pref_defaults_auto_update_channels))) {
            try {
                int updateChannelsInterval = Integer.parseInt(userPrefs.getString("prefAutoUpdateChannelsInterval",
                        getResources().getString(R.string.pref_defaults_auto_update_channels_interval)));
                long updateChannelsTimestamp = appPrefs.getLong("prefAutoUpdateChannelsTimestamp", 0L);
                updateChannels = updateChannelsInterval == 0
                        || System.currentTimeMillis() - updateChannelsTimestamp > updateChannelsInterval * 24 * 60 * 60 * 1000L;
            } catch (Exception e) {
                e.printStackTrace();
                updateChannels = false;
            }
        } else {
            updateChannels = false;
        }
        boolean updateStreams;
        if (appPrefs.contains("prefDatabaseStreamsVersion") && userPrefs.getBoolean("prefAutoUpdateStreams",
                getResources().getBoolean(R.bool.pref_defaults_auto_update_streams))) {
            try {
                int updateStreamsInterval = Integer.parseInt(userPrefs.getString("prefAutoUpdateStreamsInterval",
                        getResources().getString(R.string.pref_defaults_auto_update_streams_interval)));
                long updateStreamsTimestamp = appPrefs.getLong("prefAutoUpdateStreamsTimestamp", 0L);
                updateStreams = updateStreamsInterval == 0
                        || System.currentTimeMillis() - updateStreamsTimestamp > updateStreamsInterval * 24 * 60 * 60 * 1000L;
            } catch (Exception e) {
                e.printStackTrace();
                updateStreams = false;
            }
        } else {
            updateStreams = false;
        }
        boolean updateAddons;
        if (appPrefs.contains("prefDatabaseListsVersion") && userPrefs.getBoolean("prefAutoUpdateLists",
                getResources().getBoolean(R.bool.pref_defaults_auto_update_lists))) {
            int updateListsInterval;
            try {
                updateListsInterval = Integer.parseInt(userPrefs.getString("prefAutoUpdateListsInterval",
                        getResources().getString(R.string.pref_defaults_auto_update_lists_interval)));
            } catch (Exception e) {
                e.printStackTrace();
                updateListsInterval = 14;
            }
            long updateListsTimestamp = appPrefs.getLong("prefAutoUpdateListsTimestamp", 0L);
            updateAddons = updateListsInterval == 0
                    || System.currentTimeMillis() - updateListsTimestamp > updateListsInterval * 24 * 60 * 60 * 1000L;
        } else {
            updateAddons = false;
        }
        if (updateChannels || updateStreams || updateAddons) {
            AppUtils.showMessage(Toast.LENGTH_LONG, "Updating database");
            // Builds the operation mask: channels 4, streams 1, lists 2. Example: channels and
            // lists due gives 6.
            int updateOperations = updateChannels ? 4 : 0;
            if (updateStreams) {
                updateOperations |= 1;
            }
            startDatabaseUpdate(updateAddons ? updateOperations | 2 : updateOperations, false);
        }
        setContentView(R.layout.activity_main);
        ActionBar actionBar = getActionBar();
        progressBar = (ProgressBar) findViewById(R.id.main_progress);
        if (actionBar != null) {
            actionBar.show();
            actionBar.setCustomView(R.layout.actionbar_main);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
        (categoryScroll = (HorizontalScrollView) findViewById(R.id.category_scroll_view)).setFocusableInTouchMode(false);
        categoryScroll.setFocusable(false);
        clockView = (TextView) findViewById(R.id.tv_clock);
        // The clock is set once here; after that the receiver updates it on each time tick.
        updateClockText();
        listView = (ListView) findViewById(R.id.channels_list);
        ChannelListAdapter listAdapter = new ChannelListAdapter(self, streams);
        adapter = listAdapter;
        listAdapter.itemListener = new MainActivityLongClickCallback(this) {
            @Override
            public final void onItemAction(StreamItem stream, boolean useSop) {
                MainActivity activity = MainActivity.this;
                if (activity.isFinishing()) {
                    return;
                }
                activity.adapter.refreshStreamViews(stream);
                // With interstitials active, an unsaved stream (id 0 or less) opens its options
                // instead of playing.
                if (activity.interstitialAds != null && stream.getStreamId() <= 0L) {
                    activity.showStreamInfo(stream);
                } else {
                    activity.playStream(stream, useSop);
                }
            }
        };
        listView.setAdapter(listAdapter);
        listView.setOnFocusChangeListener(new FocusChangeListener(this));
        RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
        // Without banners the ad area is hidden and the list's bottom margin removed. adLayout is
        // nulled so no banner manager is created for it.
        if (AdManager.getInstance().shouldShowBanner()) {
            adLayout.setVisibility(View.VISIBLE);
        } else {
            adLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            listParams.bottomMargin = 0;
            listView.setLayoutParams(listParams);
            adLayout = null;
        }
        if (AdManager.getInstance().shouldShowBanner()
                || !AdPrivacy.isConsentGiven(self)) {
            BannerManager manager = bannerManager;
            Handler handler = mainHandler;
            if (manager == null && AdManager.getInstance().shouldShowBanner() && adLayout != null) {
                bannerManager = new BannerManager(this, adLayout);
                adjustBannerHeight(50);
                // The first banner task is posted only when already resumed; the delayed startup
                // task is posted in every case.
                if (TVStreamsApplication.instance.mainStage == 5) {
                    handler.post(new ActivityTask(this, 1));
                }
            }
            handler.post(new DelayedStartupTask(this, 1));
        }
        IntentFilter actionFilters = new IntentFilter("com.sellalix.soptohttp.action.EVENT");
        actionFilters.addAction("sopcast_event");
        actionFilters.addAction("com.sellalix.soptohttp.sopcast_event");
        actionFilters.addAction("android.intent.action.TIME_TICK");
        actionFilters.addAction("android.intent.action.SCREEN_ON");
        // The filter covers player status events, the minute tick and screen-on; the receiver is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(actionFilters);
        registerReceiver(eventReceiver, filter);
        // Builds the category bar and, with true, loads the streams of the selected category.
        refreshReferences(true);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // An extra ad menu item is added when enabled. The handler is chosen by whether the
        // AppBrain SDK is available, and it sets up the item it is given.
        if (AdManager.getInstance().appbrainMenuEnabled
                && AdManager.getInstance().initPresage(self.getApplicationContext())) {
            MenuActionHandler action;
            if (Sdk.appBrain.isAvailable()) {
                action = MenuAction.INSTANCE;
            } else {
                action = new AdDisplayHelper();
            }
            action.onMenuItemClick(this, menu.add(action.getName(this)));
        }
        // On TV devices without touch, the menu's focus is fixed after a post, once the action
        // menu view exists.
        if (Build.VERSION.SDK_INT >= 21 && AppUtils.isTvDevice(self) && !AppUtils.hasTouchscreen(self)) {
            new Handler().post(new Runnable() {
                @Override
                public final void run() {
                    ActionMenuView actionMenu = AppUtils.findActionMenuView(MainActivity.this.self, 0);
                    if (actionMenu != null) {
                        AppUtils.fixActionMenuFocus(actionMenu);
                    }
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        // Stage 0 is set first, so any task callback arriving during or after teardown returns
        // early.
        TVStreamsApplication.instance.mainStage = 0;
        BannerManager banner = bannerManager;
        if (banner != null) {
            try {
                banner.destroyAll();
            } catch (Exception e) {
                AnalyticsLogger.logError(e, e, "AppError", "MainActivity_onDestroy");
            }
        }
        bannerManager = null;
        releaseInterstitial();
        // All posted runnables and messages are removed, including banner reloads and deferred
        // category switches.
        mainHandler.removeCallbacksAndMessages(null);
        Dialog optionsDialog = channelOptionsDialog;
        if (optionsDialog != null && optionsDialog.isShowing()) {
            try {
                ChannelOptionsDialog dialog = channelOptionsDialog;
                // hasStreamChanged is cleared before dismissing, so the dialog's dismiss listener
                // does not act on a stream change during teardown.
                dialog.hasStreamChanged = false;
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Dialog dialog = rateDialog;
        if (dialog != null && dialog.isShowing()) {
            try {
                rateDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Dialog dialog1 = updateClock;
        if (dialog1 != null && dialog1.isShowing()) {
            try {
                updateClock.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Dialog dialog2 = cancelStreamLoader;
        if (dialog2 != null && dialog2.isShowing()) {
            try {
                cancelStreamLoader.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Dialog dialog3 = overscanDialog;
        if (dialog3 != null && dialog3.isShowing()) {
            try {
                overscanDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Dialog dialog4 = sopDialog;
        if (dialog4 != null && dialog4.isShowing()) {
            try {
                sopDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Dialog dialog5 = statsDialog;
        if (dialog5 != null && dialog5.isShowing()) {
            try {
                statsDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Matches the registration in onCreate; unregistering twice would throw.
        unregisterReceiver(eventReceiver);
        cancelReferences(true);
        EpgUpdateTask task = epgUpdateTask;
        if (task != null) {
            // The callback is cleared before cancelling, so the EPG task cannot report to a
            // destroyed activity.
            task.callback = null;
            task.cancel();
            epgUpdateTask = null;
        }
        HandlerThread thread = dbThread;
        if (thread != null) {
            // quitSafely lets writes already queued on the db thread finish before the thread
            // ends.
            thread.quitSafely();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The About item runs ExtractCheckTask on a plain thread and opens no screen.
        if (itemId == R.id.menu_about) {
            new Thread(new ExtractCheckTask(this)).start();
            return true;
        }
        Intent intent;
        int requestCode;
        // Request codes: 204 for the stream, channel and list editors (their results are handled
        // together), 206 for EPG modules, 205 for preferences.
        if (itemId == R.id.menu_list_streams) {
            intent = new Intent(self, StreamsEditActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            requestCode = 204;
        } else if (itemId == R.id.menu_list_channels) {
            intent = new Intent(self, ChannelsEditActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            requestCode = 204;
        } else if (itemId == R.id.menu_list_lists) {
            intent = new Intent(self, ListsEditActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            requestCode = 204;
        } else if (itemId == R.id.menu_list_epgmodules) {
            // On API 23 and later, missing storage permission turns these items into a permission
            // request that resumes the action once granted.
            if (Build.VERSION.SDK_INT >= 23
                    && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                requestStoragePermission(TASK_APP_PERMISSION_WRITE_EPG);
                return true;
            }
            intent = new Intent(self, EpgModulesEditActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            requestCode = 206;
        } else if (itemId == R.id.menu_list_export) {
            if (Build.VERSION.SDK_INT >= 23
                    && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                requestStoragePermission(TASK_APP_PERMISSION_WRITE_CHANNELS);
                return true;
            }
            (exportDialog = new ExportXmlDialog(self)).show();
            return true;
        } else if (itemId == R.id.menu_list_import) {
            ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (Build.VERSION.SDK_INT >= 23
                    && ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                requestStoragePermission(TASK_APP_PERMISSION_READ_STREAMS);
                return true;
            }
            openFilePicker();
            return true;
        } else if (itemId == R.id.menu_list_update_database) {
            if (AppUtils.isNetworkAvailable(self)) {
                // The menu update runs all three operations (7) and adds 8 when references are on
                // (15), with the progress dialog shown.
                startDatabaseUpdate(userPrefs.getBoolean("prefUseReferences",
                        getResources().getBoolean(R.bool.pref_defaults_use_references)) ? 15 : 7, true);
                return true;
            }
            AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!");
            return true;
        } else if (itemId == R.id.menu_clear_database) {
            ClearDatabaseDialog clearDialog = new ClearDatabaseDialog(self);
            clearDialog.listener = new MainActivityCallback(this);
            clearDialog.show();
            return true;
        } else if (itemId == R.id.menu_list_preferences) {
            intent = new Intent(self, PreferencesActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            requestCode = 205;
        } else if (itemId == R.id.menu_list_logs) {
            if (AppUtils.isNetworkAvailable(self)) {
                Intent webViewIntent = new Intent(self, WebviewActivity.class).putExtra("page", 1);
                startActivity(webViewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
            }
            AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!");
            return true;
        } else if (itemId == R.id.menu_list_privacy) {
            Intent webViewIntent = new Intent(self, WebviewActivity.class).putExtra("page", 2);
            startActivity(webViewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return true;
        } else if (itemId == R.id.menu_list_statistics) {
            // Statistics open only while resumed (stage 5).
            if (TVStreamsApplication.instance.mainStage < 4) {
                return false;
            }
            try {
                (statsDialog = new StatsDialog(self)).show();
                return true;
            } catch (Exception e) {
                AnalyticsLogger.logError(e, e, "AppError", "MainActivity");
                return true;
            }
        } else {
            return true;
        }
        // Only the editor and preference items reach this point; every other branch has returned.
        startActivityForResult(intent, requestCode);
        return true;
    }

    @Override
    public final void onPause() {
        // Stage 3 means started but not in front. Banner refresh stops until onResume.
        TVStreamsApplication.instance.mainStage = 3;
        BannerManager banner = bannerManager;
        if (banner != null) {
            banner.stopRefresh();
        }
        super.onPause();
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Startup dialogs appear only on TV devices and in fixed priority: overscan, then required
        // database update, then app update, then the rating prompt. At most one is shown per
        // launch.
        if (!AppUtils.isTvDevice(this)) {
            return;
        }
        if (showOverscanDialog) {
            (overscanDialog = new AlertDialog.Builder(this, R.style.DialogThemeDark).setTitle("TV Overscan")
                    .setMessage("Do you want to enable overscan compensation?\n \"If the content displayed spans outside of the screen area then your TV is using overscan and you should select: Yes")
                    .setNegativeButton("No", new OverscanDisableListener(this))
                    .setPositiveButton("Yes", new OverscanDialogListener(this))
                    .setIcon(android.R.drawable.ic_dialog_alert).create()).show();
        } else if (databaseUpdateNeeded) {
            (cancelStreamLoader = new AlertDialog.Builder(this, R.style.DialogThemeDark).setTitle("Database update required!")
                    .setMessage("Please update the database using \"Update Database\" from the menu options.\n Do you want to update the database now?")
                    .setNegativeButton(android.R.string.no, new NoOpDialogClickListener())
                    .setPositiveButton(android.R.string.yes, new DialogDispatchListener(this, 1))
                    .setIcon(android.R.drawable.ic_dialog_alert).create()).show();
        } else if (showUpdateDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogThemeDark)
                    .setMessage(String.format(getString(2131886396), getString(R.string.app_name)))
                    .setTitle(String.format(getString(2131886397), getString(R.string.app_name)))
                    .setIcon(getApplicationInfo().icon).setCancelable(false)
                    .setPositiveButton(getString(2131886395), new ConfirmClickListener(this, 0));
            // The update dialog cannot be cancelled. Its neutral button is added only when
            // prefUpdateCancelEnabled is true (default).
            if (AppUtils.prefsFor("prefUpdateCancelEnabled").getBoolean("prefUpdateCancelEnabled", true)) {
                builder.setNeutralButton(getString(2131886394), null);
            }
            (updateClock = builder.create()).show();
        } else if (showRateDialog) {
            // The show count and time are recorded when the prompt appears; the time makes
            // loadPreferences wait a day before the next one.
            int rateDialogCount = appPrefs.getInt("prefRateDialogCount", 0);
            SharedPreferences.Editor editor = appPrefs.edit();
            editor.putInt("prefRateDialogCount", rateDialogCount + 1);
            editor.putLong("prefRateDialogTime", System.currentTimeMillis());
            editor.apply();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogThemeDark)
                    .setMessage(String.format(getString(2131886381), getString(R.string.app_name)))
                    .setTitle(String.format(getString(2131886382), getString(R.string.app_name)))
                    .setIcon(getApplicationInfo().icon).setCancelable(true)
                    .setPositiveButton(getString(2131886380), new RateClickListener(this))
                    .setNeutralButton(getString(2131886378), null);
            // The negative button appears only after more than 3 prompts. Trace: a stored count of
            // 4 means this is the fifth prompt, so it is shown.
            if (rateDialogCount > 3) {
                builder.setNegativeButton(getString(2131886379), new RateDialogDismissListener(this));
            }
            (rateDialog = builder.create()).show();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each branch checks the permission again instead of reading grantResults, and returns
        // silently if it is still missing.
        if (requestCode == TASK_APP_PERMISSION_READ_CHANNELS) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                return;
            }
            if (database != null) {
                CategoryOption category = this.currentCategory;
                // The list load is repeated only if the selected category still has a source on
                // external storage.
                if (category != null && category.isEnabled()) {
                    StreamSource streamSource = this.currentCategory.categoryKey;
                    if (streamSource != null && streamSource.getUri() != Uri.EMPTY
                            && AppUtils.isOnExternalStorage(streamSource)) {
                        loadList(streamSource);
                    }
                }
            }
        } else if (requestCode == TASK_APP_PERMISSION_READ_STREAMS) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                return;
            }
            openFilePicker();
        } else if (requestCode == TASK_APP_PERMISSION_WRITE_CHANNELS) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                return;
            }
            (exportDialog = new ExportXmlDialog(self)).show();
        } else if (requestCode == TASK_APP_PERMISSION_WRITE_EPG) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                return;
            }
            startActivityForResult(new Intent(self, EpgModulesEditActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 206);
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        loadPreferences();
        BannerManager banner = bannerManager;
        if (banner != null) {
            // The banner is current when the selected size is the first available one
            int[] sizes = banner.sizes;
            int index = 0;
            while (index < sizes.length && sizes[index] == 0) {
                index++;
            }
            boolean isCurrent = index < sizes.length && banner.index == index;
            // When the banner is not at its first size, or nothing is visible, a pending idle
            // reload is cancelled and replaced either by an immediate reload or by a delayed one.
            if (!isCurrent || !bannerManager.isAnyVisible()) {
                Handler handler = mainHandler;
                Runnable action = idleRunnable;
                handler.removeCallbacks(action);
                if (!bannerManager.isAnyVisible() && TVStreamsApplication.instance.mainStage >= 3) {
                    BannerManager manager = bannerManager;
                    manager.stopRefresh();
                    AdRefreshHandler loader = manager.refreshTask;
                    if (loader != null) {
                        loader.statusListener = null;
                    }
                    manager.refreshTask = null;
                    manager.index = 0;
                    bannerManager.tryLoad();
                } else {
                    long now = SystemClock.elapsedRealtime();
                    BannerManager manager = bannerManager;
                    // Delay is 40 s minus the time since the last request or load, at least 10 s.
                    // Trace: 15 s since then gives 25 s; 35 s gives 10 s.
                    handler.postDelayed(action,
                            Math.max(10000L, 40000L - (now - Math.max(manager.lastRequestTime, manager.lastLoadedTime))));
                }
            }
        }
        InterstitialAdManager manager = interstitialAds;
        // An interstitial left in the seeking state while the activity was stopped is reset so it
        // can load again.
        if (manager != null && manager.state.seeking) {
            manager.reset();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Stage 5 means resumed; callbacks that need the screen in front check for it.
        TVStreamsApplication.instance.mainStage = 5;
        // Back presses within a second of resuming are ignored by the debounce in onBackPressed.
        lastBackPressTime = SystemClock.elapsedRealtime();
        BannerManager banner = bannerManager;
        if (banner != null) {
            banner.resume();
        }
        System.currentTimeMillis();
    }

    @Override
    public final void onStart() {
        AnalyticsLogger.logScreenView("MainActivity");
        super.onStart();
        // Stage 3 is set before the refresh, so listeners started here accept results.
        TVStreamsApplication.instance.mainStage = 3;
        if (streams.size() > 0) {
            // The channel update restarts with force when streams exist and no task is running.
            ChannelUpdateTask task = this.updateTask;
            if (task == null || !task.running) {
                refreshCategories(true);
            }
        }
        if (interstitialAds != null) {
            maybeShowInterstitial();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        Toast currentToast = toast;
        if (currentToast != null) {
            currentToast.cancel();
        }
        Handler handler = mainHandler;
        handler.removeCallbacksAndMessages(idleRunnable);
        handler.removeCallbacksAndMessages(delayedRunnable);
        // Stage 1 is set last, after the channel update is cancelled, so work started while in the
        // background sees a stopped activity.
        cancelReferences(false);
        TVStreamsApplication.instance.mainStage = 1;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        // The tab bar is scrolled to the active tab without animation when the window regains
        // focus.
        if (hasFocus) {
            CategoryOption category = this.currentCategory;
            if (category != null) {
                scrollToCategory(category.activeButton, false);
            }
        }
    }

    public final boolean playStream(StreamItem stream, boolean useSop) {
        // Plays only while resumed (stage 5). Returns false for a missing URL or no network, and
        // true once an intent was built, even when no player could take it.
        if (TVStreamsApplication.instance.mainStage < 4) {
            return false;
        }
        if (stream != null && !TextUtils.isEmpty(stream.getUrl())) {
            if (!AppUtils.isNetworkAvailable(self)) {
                AppUtils.showMessage(Toast.LENGTH_SHORT, "Network is offline");
                return false;
            }
            Intent intent = new Intent("android.intent.action.VIEW");
            String title;
            // The title is dropped when it equals the URL. Names longer than 50 characters are cut
            // to 47 plus "...", 50 in all.
            if (!TextUtils.isEmpty(stream.getDisplayName()) && !stream.getDisplayName().equalsIgnoreCase(stream.getUrl())) {
                title = stream.getDisplayName();
                if (title.length() > 50) {
                    title = title.substring(0, 47) + "...";
                }
            } else {
                title = null;
            }
            intent.putExtra("stream_id", stream.getStreamId());
            intent.putExtra("stream_url", stream.getUrl());
            MediaMetadata metadata = stream.getMetadata();
            String streamType = stream.resolveHost();
            int requestCode;
            // Routing by host: "sop" and "acestream" go to external apps in a new task with
            // request 204; "html" goes to the web view player with 203. Other hosts use the
            // internal player with 208 unless useSop is set or the stream names a player, in which
            // case they go external with 204.
            switch (streamType) {
                case "sop":
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (AppUtils.prefsFor("prefVersionPro").getBoolean("prefVersionPro", false)) {
                        intent.putExtra("version_pro", true);
                    }
                    if (!TextUtils.isEmpty(title)) {
                        intent.putExtra("com.sellalix.soptohttp.EXTRA_STREAM_NAME", title);
                        intent.putExtra("stream_name", title);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(stream.getUrl()));
                    requestCode = 204;
                    break;
                case "html":
                    if (!TextUtils.isEmpty(title)) {
                        intent.putExtra("title", title);
                    }
                    intent.putExtra("stream_html", stream.getHtml());
                    intent.putExtra("stream_html_extra", stream.getHtmlExtra());
                    intent.putExtra("stream_url", stream.getUrl());
                    if (metadata != null) {
                        intent.putExtra("stream_video_width", metadata.getWidth());
                        intent.putExtra("stream_video_height", metadata.getHeight());
                    }
                    // The bundle and list index let onActivityResult find the row and merge what
                    // the player returns.
                    intent.putExtra("stream", StreamItem.toBundle(stream));
                    intent.putExtra("stream_index", streams.indexOf(stream));
                    intent.setDataAndType(Uri.parse(stream.getUrl()), "video/*");
                    intent.setClass(self, WebViewPlayerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    requestCode = 203;
                    break;
                case "rtmp":
                    if (!TextUtils.isEmpty(title)) {
                        intent.putExtra("title", title);
                    }
                    if (!useSop && TextUtils.isEmpty(stream.getPlayer())) {
                        intent.setClass(self, ExoPlayerActivity.class);
                        intent.putExtra("stream_url", stream.getUrl());
                        if (metadata != null) {
                            intent.putExtra("stream_video_width", metadata.getWidth());
                            intent.putExtra("stream_video_height", metadata.getHeight());
                        }
                        intent.putExtra("stream", StreamItem.toBundle(stream));
                        intent.putExtra("stream_index", streams.indexOf(stream));
                        requestCode = 208;
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        requestCode = 204;
                    }
                    // For rtmp this prefix is removed from the URL before it is handed to a
                    // player.
                    intent.setDataAndType(Uri.parse(stream.getUrl().replace("rtmp://$OPT:rtmp-raw=", "")), "video/*");
                    break;
                case "acestream":
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(stream.getUrl()));
                    requestCode = 204;
                    break;
                default:
                    if (!TextUtils.isEmpty(title)) {
                        intent.putExtra("title", title);
                    }
                    if (!useSop && TextUtils.isEmpty(stream.getPlayer())) {
                        intent.setClass(self, ExoPlayerActivity.class);
                        intent.putExtra("stream_url", stream.getUrl());
                        if (metadata != null) {
                            intent.putExtra("stream_video_width", metadata.getWidth());
                            intent.putExtra("stream_video_height", metadata.getHeight());
                        }
                        intent.putExtra("stream", StreamItem.toBundle(stream));
                        intent.putExtra("stream_index", streams.indexOf(stream));
                        requestCode = 208;
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        requestCode = 204;
                    }
                    intent.setDataAndType(Uri.parse(stream.getUrl()), "video/*");
                    break;
            }
            if (intent.resolveActivity(getPackageManager()) != null) {
                if (!useSop) {
                    // Prefer the player that was last used for this stream
                    String packageName = database.getStreamPlayer(stream.getStreamId());
                    if (!TextUtils.isEmpty(packageName)) {
                        for (ResolveInfo app : getPackageManager().queryIntentActivities(intent, 0)) {
                            if (app.activityInfo.packageName.equalsIgnoreCase(packageName)) {
                                ActivityInfo activityInfo = app.activityInfo;
                                intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
                                break;
                            }
                        }
                        if (intent.resolveActivity(getPackageManager()) == null) {
                            intent = Intent.createChooser(intent, "Play stream using");
                        }
                    }
                } else {
                    intent = Intent.createChooser(intent, "Play stream using");
                }
                startActivityForResult(intent, requestCode);
                // The played time is kept in memory for every stream but persisted as
                // stream_viewed only for saved ones; the "last viewed" sort reads that column.
                stream.setPlayedTime(System.currentTimeMillis());
                if (stream.getStreamId() > 0L) {
                    ContentUpdateTask update = new ContentUpdateTask();
                    Long played = stream.getPlayedTime();
                    update.values.put("stream_viewed", played);
                    update.execute(new Long[]{stream.getStreamId()});
                }
            } else if (stream.resolveHost().equalsIgnoreCase("sop")) {
                (sopDialog = new AlertDialog.Builder(this, R.style.DialogThemeDark)
                        .setMessage(getString(R.string.sopcast_not_found))
                        .setTitle(getString(R.string.play_stream_title)).setIcon(getApplicationInfo().icon)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.not_install), new SopDialogDismissListener(this))
                        .setNeutralButton(getString(R.string.cancel), null)
                        .setNegativeButton(getString(R.string.show_apps), new UpdateStoreListener(this)).create()).show();
            } else {
                AppUtils.showMessage(Toast.LENGTH_LONG, "This stream can't be played with any of the installed video players");
            }
            return true;
        }
        return false;
    }

    public final void loadPreferences() {
        // Two preference files: user settings and app state. Everything computed below is read by
        // onPostCreate and the ad and update logic.
        userPrefs = getSharedPreferences("com.sellalix.tvstreams.user", 0);
        appPrefs = getSharedPreferences("com.sellalix.tvstreams.app", 0);
        loadSettings();
        databaseUpdateNeeded = !appPrefs.contains("prefDatabaseChannelsVersion");
        showOverscanDialog = !userPrefs.contains("prefOverscan");
        // Overscan is asked only in television UI mode; other devices store false, so they are
        // never asked.
        if (!userPrefs.contains("prefOverscan")) {
            boolean television = ((UiModeManager) getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType()
                    == Configuration.UI_MODE_TYPE_TELEVISION;
            showOverscanDialog = television;
            if (!television) {
                userPrefs.edit().putBoolean("prefOverscan", false).apply();
            }
        }
        // The update prompt is flagged when the stored version value exceeds 510.
        showUpdateDialog = AppUtils.prefsFor("prefShowUpdateDialogVersion").getInt("prefShowUpdateDialogVersion", 0) > 510;
        boolean rateAllowed = !AppUtils.prefsFor("prefDontShowRateDialog").getBoolean("prefDontShowRateDialog", false);
        boolean dayPassed = System.currentTimeMillis() - appPrefs.getLong("prefRateDialogTime", 0L) > 86400000L;
        // The rating prompt needs all of: not opted out, over a day since the last prompt,
        // launches at least prefRateLaunchUntilPrompt (default 5), more than 2 stored categories
        // and a success streak above 2.
        boolean launchCountReached = appPrefs.getLong("prefLaunchCount", 0L) >= appPrefs.getInt("prefRateLaunchUntilPrompt", 5);
        // Counted from the database: in onCreate the category bar is not loaded yet.
        ArrayList<CategoryOption> storedCategories = TVStreamsApplication.instance.getDatabase().getCategories(false);
        boolean categoriesCount = storedCategories != null && storedCategories.size() > 2;
        boolean consecutiveCount = appPrefs.getInt("prefConsecutivePlayedCount", 0) > 2;
        showRateDialog = rateAllowed && dayPassed && launchCountReached && categoriesCount && consecutiveCount;
        AppUtils.prefsFor("prefShareUrl")
                .getString("prefShareUrl", "https://play.google.com/store/apps/details?id=" + getPackageName());
    }

    public final void requestStoragePermission(int taskType) {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        String errorMessage;
        String checkedPermission;
        // Maps the task type to its message and permission. Any other type returns without
        // requesting.
        if (taskType == TASK_APP_PERMISSION_READ_CHANNELS) {
            errorMessage = "This list is on External Storage which requires access permission!";
            checkedPermission = "android.permission.READ_EXTERNAL_STORAGE";
        } else if (taskType == TASK_APP_PERMISSION_READ_STREAMS) {
            errorMessage = "Importing database requires External Storage access permission!";
            checkedPermission = "android.permission.READ_EXTERNAL_STORAGE";
        } else if (taskType == TASK_APP_PERMISSION_WRITE_CHANNELS) {
            errorMessage = "Exporting database requires External Storage access permission!";
            checkedPermission = "android.permission.WRITE_EXTERNAL_STORAGE";
        } else if (taskType == TASK_APP_PERMISSION_WRITE_EPG) {
            errorMessage = "Custom EPG modules requires External Storage access permission!";
            checkedPermission = "android.permission.WRITE_EXTERNAL_STORAGE";
        } else {
            return;
        }
        // Nothing happens when the permission is already granted. Otherwise a rationale dialog is
        // shown when the platform asks for one, and its OK button requests through
        // PermissionRequestClickListener.
        if (ContextCompat.checkSelfPermission(this, checkedPermission) != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, checkedPermission)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogThemeDark);
                builder.setMessage(errorMessage);
                builder.setPositiveButton(android.R.string.ok, new PermissionRequestClickListener(this, taskType));
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.create().show();
            } else {
                if (taskType == TASK_APP_PERMISSION_READ_CHANNELS || taskType == TASK_APP_PERMISSION_READ_STREAMS) {
                    permission = "android.permission.READ_EXTERNAL_STORAGE";
                } else if (taskType != TASK_APP_PERMISSION_WRITE_CHANNELS && taskType != TASK_APP_PERMISSION_WRITE_EPG) {
                    return;
                }
                // The task type is the request code, so onRequestPermissionsResult can tell which
                // action to resume.
                ActivityCompat.requestPermissions(this, new String[]{permission}, taskType);
            }
        }
    }

    public final void maybeShowInterstitial() {
        // Starts a new interstitial load when allowed. The manager must exist, ActivityTracker
        // must report at least type 3, and the activity must not be finishing.
        if (interstitialAds == null) {
            return;
        }
        if (ActivityTracker.getActivityType(self) < 3) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        // A state paused for more than a day is reset before the checks below.
        if (interstitialAds.state.pausedAt > 0L) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            InterstitialAdManager manager = interstitialAds;
            if (elapsedRealtime - manager.state.pausedAt > 86400000L) {
                manager.reset();
            }
        }
        StreamStateTracker state = interstitialAds.state;
        // No load while buffering, while a load runs that has not finished, or while seeking.
        if (!state.buffering && !(state.running && !state.loaded) && !state.seeking) {
            // Keep a loaded ad unless it has expired or was invalidated
            if (state.loaded && (state.startedAt > 0L && state.pausedAt > 0L
                    && SystemClock.elapsedRealtime() - state.pausedAt > state.startedAt ? false : !state.failed)) {
                return;
            }
            if (AppUtils.isNetworkAvailable(self)) {
                InterstitialAdManager manager = interstitialAds;
                if (manager != null) {
                    manager.reset();
                    interstitialAds.loadCurrentNetwork();
                }
            }
        }
    }

    public final void showStreamDialog(StreamItem stream, boolean isNew) {
        // The list's instance for the same URL, compared case-insensitively, is used instead of
        // the given one, so edits show in the row.
        StreamItem existing = findStreamByUrl(stream.getUrl());
        if (existing != null) {
            stream = existing;
        }
        // The reference is looked up by the URL's hashCode, the key used throughout for
        // references.
        if (stream.getReference() == null) {
            stream.setReference(database.getReference(stream.getUrl().hashCode()), true);
        }
        if (stream.getChannel() == null) {
            long channelId = stream.getChannelId();
            // Without its own channel, the stream takes the channel its reference points to, found
            // among the listed rows.
            if (channelId <= 0L && stream.getReference() != null) {
                channelId = stream.getReference().source_id;
            }
            if (channelId > 0L) {
                stream.setChannel(AppUtils.findChannel(channelId, streams), true);
            }
        }
        SaveStreamDialog dialog = new SaveStreamDialog(self, stream);
        // MainActivityDialogListener gets isNew, so new and existing streams are handled
        // differently after the dialog.
        dialog.listener = new MainActivityDialogListener(this, stream, isNew);
        dialog.show();
    }

    public final void applyStreamChanges(StreamItem stream, int flags, int source) {
        // Does nothing unless references are enabled. flags bits: 1 status, 2 channel, 4 metadata,
        // 0x20 category; source tells syncStreamReference where the change came from (5 from
        // player results, 6 from player events).
        if (!userPrefs.getBoolean("prefUseReferences", getResources().getBoolean(R.bool.pref_defaults_use_references))) {
            return;
        }
        SourceState reference = stream.getReference();
        if (reference != null) {
            if ((flags & 1) == 1) {
                // Rating from status: a non-negative rating grows by one when online and becomes
                // -1 when not; a negative rating falls by one when offline and becomes 1 when
                // online. Trace: 3 online gives 4; 3 offline gives -1; -2 offline gives -3.
                int newRating = -1;
                if (reference.retry >= 0) {
                    if (stream.getStatus() > 0) {
                        newRating = reference.retry + 1;
                    }
                } else {
                    newRating = stream.getStatus() <= 0 ? reference.retry - 1 : 1;
                }
                long updateTime = System.currentTimeMillis();
                // The in-memory reference changes only if the database update succeeds, so both
                // stay in step.
                if (database.updateReferenceStatus(stream.getUrl().hashCode(), newRating, updateTime)) {
                    reference.retry = newRating;
                    reference.expire = updateTime;
                }
            }
            if ((flags & 0x20) == 32) {
                String originalName = stream.getCategory();
                String referenceName = reference.name;
                // The category name is copied into the reference in memory only; no database call
                // is made for it here.
                if (originalName != null && !originalName.equals(referenceName)) {
                    reference.name = originalName;
                }
            }
            if ((flags & 2) == 2) {
                long channelId = stream.getChannelId();
                long sourceId = reference.source_id;
                // The reference moves to the stream's channel only when both ids are positive and
                // differ, and the channel's assigned time comes with it.
                if (channelId > 0L && sourceId > 0L && channelId != sourceId) {
                    reference.setSourceId(channelId);
                    reference.start_time = stream.getAssignedTime();
                }
            }
            // Metadata merges into the reference only after the database accepts it; null audio,
            // subtitle and codec values keep the stored ones.
            if ((flags & 4) == 4 && (stream.getMetadata() != null
                    ? database.updateReferenceMetadata(stream.getUrl().hashCode(), stream.getMetadata()) : false)) {
                MediaMetadata streamMetadata = stream.getMetadata();
                MediaMetadata referenceMetadata = reference.store;
                if (streamMetadata != null) {
                    if (referenceMetadata == null) {
                        referenceMetadata = new MediaMetadata(streamMetadata.getTime());
                        reference.store = referenceMetadata;
                    }
                    if (streamMetadata.getAudio() != null) {
                        referenceMetadata.setAudio(streamMetadata.getAudio());
                    }
                    if (streamMetadata.getSubtitles() != null) {
                        referenceMetadata.setSubtitles(streamMetadata.getSubtitles());
                    }
                    if (streamMetadata.getVideoCodec() != null) {
                        referenceMetadata.setVideoCodec(streamMetadata.getVideoCodec());
                    }
                    referenceMetadata.updateDimensions(streamMetadata.getWidth(), streamMetadata.getHeight());
                    referenceMetadata.setTime(streamMetadata.getTime());
                }
            }
        }
        // Called even without a reference, so the sync sees every change passed in.
        AppUtils.syncStreamReference(stream, null, null, flags, source);
    }

    public final boolean showStreamInfo(StreamItem stream) {
        int state = TVStreamsApplication.instance.mainStage;
        // Opens the options dialog only while resumed (stage 5). A missing ad is loaded first when
        // the network is up.
        if (state < 4) {
            return false;
        }
        InterstitialAdManager manager = interstitialAds;
        if (manager != null && !manager.state.loaded && state >= 3 && AppUtils.isNetworkAvailable(self)) {
            maybeShowInterstitial();
        }
        if (stream.getStreamId() > 0L) {
            long channelId = stream.getChannelId();
            // For saved streams whose channel has not been checked against the database, the
            // reference is attached and a missing channel logo is loaded.
            if (!stream.isDbChannelChecked()) {
                stream.setReference(database.getReference(stream.getUrl().hashCode()), true);
            }
            if (channelId <= 0L && stream.getReference() != null) {
                channelId = stream.getReference().source_id;
            }
            if (channelId > 0L && !stream.isDbChannelChecked()) {
                Channel channel = AppUtils.findChannel(channelId, streams);
                if (channel != null && channel.logo == null) {
                    channel.loadLogo();
                }
            }
        }
        try {
            // The dialog is told whether the category is list-backed; focus buttons are enabled
            // only when interstitials are active.
            ChannelOptionsDialog dialog = new ChannelOptionsDialog(self, stream, currentCategory.isEnabled());
            channelOptionsDialog = dialog;
            dialog.hasFocusButtons = interstitialAds != null;
            dialog.listener = new MainActivityListener(this) {
                @Override
                public final void onStatusChanged(StreamItem changed) {
                    if (changed == null) {
                        return;
                    }
                    MainActivity activity = MainActivity.this;
                    // The list row with the same id takes the new status under its own lock and
                    // the new status time; only the first match is updated.
                    for (StreamItem item : activity.streams) {
                        if (item.getStreamId() != changed.getStreamId()) {
                            continue;
                        }
                        int status = changed.getStatus();
                        synchronized (item) {
                            item.statusCount = status;
                        }
                        item.setStatusTime(changed.getStatusTime());
                        break;
                    }
                    activity.adapter.notifyDataSetChanged();
                }

                @Override
                public final void onStreamDeleted(long streamId) {
                    MainActivity activity = MainActivity.this;
                    StreamItem deleted = activity.findStreamById(streamId);
                    if (deleted != null) {
                        boolean isList = activity.currentCategory.isEnabled();
                        ArrayList<StreamItem> streams = activity.streams;
                        // In a list category the row stays but loses its id, channel, category and
                        // times; in a database category it is removed.
                        if (isList) {
                            deleted.setStreamId(-1L);
                            deleted.setChannelId(-1L);
                            deleted.setCategory(null);
                            deleted.setChannel(null, false);
                            deleted.setAssignedTime(0L);
                            deleted.setStatusTime(0L);
                        } else {
                            streams.remove(deleted);
                        }
                        activity.adapter.notifyDataSetChanged();
                        CategoryOption category = activity.currentCategory;
                        if (category != null) {
                            int type = category.mode;
                            // Remove the tab of a category that became empty
                            if ((type == 3 || type == 2) && streams.size() == 0) {
                                CategoryOption emptyCategory = activity.currentCategory;
                                if (emptyCategory != null) {
                                    RadioGroup group = (RadioGroup) activity.categoryScroll.getChildAt(0);
                                    if (group != null) {
                                        View view = group.findViewWithTag(emptyCategory);
                                        if (view != null) {
                                            group.removeView(view);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public final void onStreamEdited(StreamItem edited, boolean saved) {
                    if (edited == null) {
                        return;
                    }
                    MainActivity activity = MainActivity.this;
                    if (saved) {
                        for (StreamItem item : activity.streams) {
                            // The edited object itself is skipped; the copy goes to another row
                            // with the same id, if there is one.
                            if (item.getStreamId() != edited.getStreamId() || item == edited) {
                                continue;
                            }
                            item.setName(edited.getName());
                            item.setIptvId(edited.getIptvId());
                            item.setUrl(edited.getUrl());
                            item.setHtml(edited.getHtml());
                            item.setHtmlExtra(edited.getHtmlExtra());
                            break;
                        }
                        activity.adapter.notifyDataSetChanged();
                        return;
                    }
                    // An unsaved edit reopens the save dialog for that stream.
                    activity.showStreamDialog(edited, false);
                }
            };
            dialog.setOnDismissListener(new MainDismissListener(this));
            channelOptionsDialog.show();
        } catch (Exception e) {
            AnalyticsLogger.logError(e, e, "AppError", "MainActivity_onDestroy");
        }
        return true;
    }

    public final boolean tryShowInterstitial() {
        // Returns true when an ad show was attempted or one is already showing, and
        // onCategoryChange then defers the switch. false means switch at once.
        InterstitialAdManager manager = interstitialAds;
        int result = 0;
        if (manager == null) {
            return false;
        }
        if (isFinishing()) {
            return false;
        }
        if (ActivityTracker.getActivityType(self) < 5) {
            return false;
        }
        if (!interstitialAds.state.loaded) {
            return false;
        }
        // Shows are at least 5 s apart and at least 10 s after the last load.
        if (SystemClock.elapsedRealtime() - AdManager.getInstance().lastShownTime < 5000L) {
            return false;
        }
        if (SystemClock.elapsedRealtime() - AdManager.getInstance().lastLoadTime < 10000L) {
            return false;
        }
        if (interstitialAds.state.seeking) {
            return true;
        }
        InterstitialAdManager.LoadCallback callback = new MainActivityLoadCallback(this);
        // Setting the back-press time makes a back press right after the ad appears be ignored by
        // onBackPressed.
        lastBackPressTime = SystemClock.elapsedRealtime();
        InterstitialAdManager ads = interstitialAds;
        ads.pendingCallback = callback;
        // The pending load timeout is removed, since the ad is about to be shown or to fail.
        InterstitialAdManager.MAIN_HANDLER.removeCallbacks(ads.timeoutTask);
        if (!ads.activity.isFinishing()) {
            // An invalid network index is reported as a failure at once, with result -1.
            if (!ads.isNetworkIndexValid(ads.networkIndex)) {
                ads.postFailure(ads.state.errorCode, -1);
            } else {
                StreamStateTracker state = ads.state;
                if (!state.buffering) {
                    // Show the ad of the network that loaded it; negative results report failures
                    int network = state.errorCode;
                    if (network == 1) {
                        if (!AdManager.getInstance().admobInterstitialEnabled) {
                            result = -1;
                        } else if (ads.admobAd == null) {
                            result = -2;
                        } else {
                            // markStopped runs before each show call; the state is set back with
                            // setSeeking(false) when the network reports that nothing was shown.
                            ads.state.markStopped();
                            try {
                                ads.admobAd.setFullScreenContentCallback(ads.admobListener);
                                ads.admobAd.show(ads.activity);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AnalyticsLogger.logEventChecked("AdMob", "InterstitialShowError", e.toString());
                                result = -3;
                            }
                        }
                    } else if (network == 4) {
                        if (ads.appBrainAd == null || !AdManager.getInstance().appbrainInterstitialEnabled) {
                            result = -1;
                        } else {
                            StreamStateTracker showState = ads.state;
                            showState.markStopped();
                            try {
                                InterstitialBuilder builder = ads.appBrainAd;
                                Activity activity = ads.activity;
                                // The skip rate comes from SettingsStore with a default of 0.0 and
                                // is passed straight to the show call.
                                double skipRate = SettingsStore.getDouble("iskip", 0.0);
                                if (!((InterstitialManager2) builder.loader.get()).show(activity, null, skipRate, null)) {
                                    showState.setSeeking(false);
                                    AnalyticsLogger.logEventChecked("AppBrain", "InterstitialShowError", "AppAdIsNotDisplayed");
                                    result = -3;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AnalyticsLogger.logEventChecked("AppBrain", "InterstitialShowError", e.toString());
                                result = -3;
                            }
                        }
                    } else if (network == 7) {
                        InterstitialAd facebookAd = ads.facebookAd;
                        if (facebookAd == null) {
                            result = -1;
                        } else if (!facebookAd.isAdLoaded()) {
                            result = -2;
                        } else {
                            StreamStateTracker showState = ads.state;
                            showState.markStopped();
                            try {
                                if (!ads.facebookAd.show()) {
                                    showState.setSeeking(false);
                                    AnalyticsLogger.logEventChecked("FacebookAudience", "InterstitialShowError",
                                            "App " + ads.facebookAd.getPlacementId());
                                    result = -3;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AnalyticsLogger.logEventChecked("FacebookAudience", "InterstitialShowError",
                                        "App " + ads.facebookAd.getPlacementId() + " " + e);
                                result = -3;
                            }
                        }
                    } else if (network == 12) {
                        OguryInterstitialAd oguryAd = ads.oguryAd;
                        if (oguryAd != null) {
                            if (!oguryAd.isLoaded()) {
                                result = -2;
                            } else {
                                ads.state.markStopped();
                                try {
                                    ads.oguryAd.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AnalyticsLogger.logEventChecked("Ogury", "InterstitialShowError", "App " + ads.oguryUnitId + " " + e);
                                    result = -3;
                                }
                            }
                        } else {
                            result = -1;
                        }
                    } else if (network == 13 && ads.applovinAd != null) {
                        try {
                            (ads.applovinDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ads.activity),
                                    ads.activity)).setAdDisplayListener(new InterstitialAdListener2(ads));
                            ads.applovinDialog.setAdClickListener(new CallbackAdapter2(ads));
                            ads.applovinDialog.setAdVideoPlaybackListener(new MiscHelper());
                            ads.state.markStopped();
                            ads.applovinDialog.showAndRender(ads.applovinAd);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AnalyticsLogger.logEventChecked("AppLovin", "InterstitialShowError",
                                    "App " + ads.applovinAd.getZoneId() + " " + e);
                            result = -3;
                        }
                    } else {
                        result = -1;
                    }
                    if (result != 0) {
                        ads.postFailure(ads.state.errorCode, result);
                    }
                }
            }
        }
        // Returns true even after a failure here, because the failure callback ends the wait the
        // caller started.
        return true;
    }

    public final void refreshReferences(boolean refreshStreams) {
        CategoryOption category = this.currentCategory;
        if (category != null) {
            // The active button is cleared because the tab bar is about to be rebuilt and its
            // buttons replaced.
            category.activeButton = null;
        }
        CategoryRadioTask refreshTask = new CategoryRadioTask(self, this.currentCategory);
        // CategoryCallbackImpl keeps refreshStreams, so the callback knows whether to reload the
        // streams after the bar is built.
        refreshTask.listener = new CategoryCallbackImpl(this, refreshStreams);
        refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    public MainActivity() {
        System.currentTimeMillis();
        useReferences = false;
        // Built in the constructor, so it uses the looper of the thread that constructs the
        // activity.
        mainHandler = new Handler();
        // Reloads the banner from its first size. It requires a banner, a resumed activity,
        // network, and at least 30 s since the last request or load; onRestart schedules it.
        idleRunnable = new Runnable() {
            @Override
            public final void run() {
                MainActivity activity = MainActivity.this;
                if (activity.bannerManager == null) {
                    return;
                }
                if (TVStreamsApplication.instance.mainStage < 5) {
                    return;
                }
                long elapsedRealtime = SystemClock.elapsedRealtime();
                BannerManager banner = activity.bannerManager;
                if (elapsedRealtime - Math.max(banner.lastRequestTime, banner.lastLoadedTime) < 30000L) {
                    return;
                }
                if (!AppUtils.isNetworkAvailable(activity.self)) {
                    return;
                }
                BannerManager manager = activity.bannerManager;
                manager.stopRefresh();
                // The old refresh task's listener is detached before it is dropped, so its late
                // results are ignored.
                AdRefreshHandler loader = manager.refreshTask;
                if (loader != null) {
                    loader.statusListener = null;
                }
                manager.refreshTask = null;
                manager.index = 0;
                activity.bannerManager.tryLoad();
            }
        };
        eventReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent event) {
                if (event == null) {
                    return;
                }
                MainActivity activity = MainActivity.this;
                if (activity.isFinishing()) {
                    return;
                }
                String action = event.getAction();
                if (action == null) {
                    return;
                }
                switch (action) {
                    case "sopcast_event":
                    case "com.sellalix.soptohttp.action.EVENT":
                    case "com.sellalix.soptohttp.sopcast_event":
                        break;
                    // Each minute tick updates the clock and, like screen-on, restarts the channel
                    // update with force when at least started, the list is not empty and no update
                    // is running.
                    case "android.intent.action.TIME_TICK": {
                        activity.updateClockText();
                        if (TVStreamsApplication.instance.mainStage < 3 || activity.streams.size() <= 0) {
                            return;
                        }
                        ChannelUpdateTask task = activity.updateTask;
                        if (task != null && task.running) {
                            return;
                        }
                        activity.refreshCategories(true);
                        return;
                    }
                    case "android.intent.action.SCREEN_ON": {
                        if (TVStreamsApplication.instance.mainStage < 3 || activity.streams.size() <= 0) {
                            return;
                        }
                        ChannelUpdateTask task = activity.updateTask;
                        if (task != null && task.running) {
                            return;
                        }
                        activity.refreshCategories(true);
                        return;
                    }
                    default:
                        return;
                }
                // Player events name the stream in a namespaced or a plain extra, and the status
                // the same way. An alternate URL in the event gets the same status.
                String url = event.getStringExtra("com.sellalix.soptohttp.EXTRA_STREAM_URL");
                if (url == null) {
                    url = event.getStringExtra("stream_url");
                }
                int status = event.getIntExtra("com.sellalix.soptohttp.EXTRA_STATUS", -1);
                if (status == -1) {
                    status = event.getIntExtra("sop_status", -1);
                }
                if (!TextUtils.isEmpty(url)) {
                    dispatchStatus(status, url);
                }
                String alternateUrl = event.getStringExtra("com.sellalix.soptohttp.EXTRA_STREAM_URL_ALT");
                if (!TextUtils.isEmpty(alternateUrl)) {
                    dispatchStatus(status, alternateUrl);
                }
            }

            public final void dispatchStatus(int status, String url) {
                MainActivity activity = MainActivity.this;
                StreamItem stream = null;
                Runnable runnable;
                // Status 2 posts UrlRunnable and StreamOnlineTask; 7 or 40 post DeferredTask3 and
                // StreamOfflineTask; any other status is ignored. The URL-keyed database task is
                // posted before the list is searched, so it runs even for streams not on screen.
                if (status != 2) {
                    if (status != 7 && status != 40) {
                        return;
                    }
                    activity.dbHandler.post(new DeferredTask3(url, 2));
                    if (activity.adapter == null) {
                        return;
                    }
                    for (StreamItem item : activity.streams) {
                        if (url.equalsIgnoreCase(item.getUrl())) {
                            stream = item;
                            break;
                        }
                    }
                    // With no matching row, the list is still redrawn, and the row task and
                    // reference sync are skipped.
                    if (stream == null) {
                        activity.adapter.notifyDataSetChanged();
                        return;
                    }
                    runnable = new StreamOfflineTask(stream, 1);
                } else {
                    activity.dbHandler.post(new UrlRunnable(url, 3));
                    if (activity.adapter == null) {
                        return;
                    }
                    for (StreamItem item : activity.streams) {
                        if (url.equalsIgnoreCase(item.getUrl())) {
                            stream = item;
                            break;
                        }
                    }
                    if (stream == null) {
                        activity.adapter.notifyDataSetChanged();
                        return;
                    }
                    runnable = new StreamOnlineTask(stream, 4);
                }
                activity.dbHandler.post(runnable);
                // Status changes reach the reference with source 6, and the database tasks run in
                // order on the db thread.
                activity.applyStreamChanges(stream, 1, 6);
                activity.adapter.notifyDataSetChanged();
            }
        };
        horizontalScrollX = 0;
        pendingCategorySwitch = false;
        // delayedRunnable is removed from the handler in onStop.
        delayedRunnable = new RunnableTask(this, 0);
    }

    public final void updateClockText() {
        // 24-hour time without a leading zero, for example 9:05 or 21:05.
        Format format = new SimpleDateFormat("H:mm", Locale.US);
        clockView.setText(format.format(Long.valueOf(Calendar.getInstance().getTimeInMillis())));
    }

    public final void scrollToCategory(RadioButton button, boolean smooth) {
        if (button == null) {
            return;
        }
        // Centers the tab: the offset is the button's left edge minus half the bar width plus half
        // the button width. Trace: left 600, bar 1000, button 200 gives 600 - 500 + 100 = 200.
        int left = button.getLeft() - categoryScroll.getMeasuredWidth() / 2;
        int offset = button.getWidth() / 2 + left;
        if (smooth) {
            categoryScroll.smoothScrollTo(offset, button.getTop());
        } else {
            categoryScroll.scrollTo(offset, button.getTop());
        }
    }

    public final void onOverscanDisabled() {}

    public final void onInterstitialFinished() {
        // Performs the category switch that onCategoryChange deferred while the ad was showing.
        if (pendingCategorySwitch) {
            onStreamsRefreshedPending();
        }
    }

    public final void onInterstitialFinished(int result) {
        // Reports the given result as a failure for the network currently in state.errorCode.
        if (interstitialAds != null) {
            interstitialAds.postFailure(interstitialAds.state.errorCode, result);
        }
    }

    public final void notifyAdEvent(int network) {
        // The network argument is ignored; any ad event ends a pending switch the same way.
        onInterstitialFinished();
    }

    public final void onAdShown() {
        // While an interstitial shows, the banner stops refreshing until the next resume or
        // reload.
        if (bannerManager != null) {
            bannerManager.stopRefresh();
        }
    }

    public final StreamItem findStreamById(long streamId) {
        // Linear search; returns the first row with that id.
        for (StreamItem stream : streams) {
            if (streamId == stream.getStreamId()) {
                return stream;
            }
        }
        return null;
    }

    public final StreamItem findStreamByUrl(String url) {
        // Case-insensitive match on URL; url must be non-null, since it is the receiver of
        // equalsIgnoreCase.
        for (StreamItem stream : streams) {
            if (url.equalsIgnoreCase(stream.getUrl())) {
                return stream;
            }
        }
        return null;
    }

    public final void openFilePicker() {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("text/xml");
        // On API 26 and later the picker is pointed at the app's documents folder. The chosen file
        // returns as request 201, handled in onActivityResult.
        if (Build.VERSION.SDK_INT >= 26) {
            intent.putExtra("android.provider.extra.INITIAL_URI",
                    getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath());
        }
        startActivityForResult(intent, 201);
    }

    public final void onStreamsRefreshedPending() {
        pendingCategorySwitch = false;
        if (currentCategory == null) {
            return;
        }
        // Posted at the front of the queue, so the switch runs before other pending main-thread
        // work.
        mainHandler.postAtFrontOfQueue(new RunnableDispatcher(this, 0));
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the static uiScale, as loadSettings does.
        uiScale = AppUtils.getMaxPrograms(userPrefs);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent may save a stream and change the default category, so the tab bar is
        // rebuilt and the streams reloaded.
        handleIntent(intent);
        refreshReferences(true);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        stateSaved = false;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        stateSaved = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onUserInteraction() {
        super.onUserInteraction();
        System.currentTimeMillis();
    }

    @Override
    public final void openOptionsMenu() {
        Configuration config = getResources().getConfiguration();
        // Only screens larger than LARGE are affected. The full screenLayout value is replaced
        // during the call and then restored, so the rest of the app sees the real configuration
        // afterwards.
        int prevScreenSize = config.screenLayout;
        // Large screens show the menu as a panel, so open it as on a large layout
        if ((prevScreenSize & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = prevScreenSize;
        } else {
            super.openOptionsMenu();
        }
    }

    public final void loadSettings() {
        // Reloaded with the preferences; useReferences controls whether edited URLs swap their
        // references in onActivityResult.
        uiScale = AppUtils.getMaxPrograms(userPrefs);
        useReferences = userPrefs.getBoolean("prefUseReferences", getResources().getBoolean(R.bool.pref_defaults_use_references));
    }

    /**
     * Holds the activity for ChannelUpdateTask; refreshCategories creates one per task.
     */
    public static final class UpdateCallback implements ChannelUpdateTask.ChannelUpdateListener {
        public final MainActivity activity;

        public UpdateCallback(MainActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Holds the activity and the refreshStreams flag that refreshReferences passes in, for use
     * once CategoryRadioTask finishes.
     */
    public static final class CategoryCallbackImpl implements CategoryRadioTask.CategoryCallback {
        public final MainActivity host;
        public final boolean forceUpdate;

        public CategoryCallbackImpl(MainActivity host, boolean forceUpdate) {
            this.host = host;
            this.forceUpdate = forceUpdate;
        }
    }
}

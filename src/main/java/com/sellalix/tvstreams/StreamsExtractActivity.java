/*
 * Lets the user pick a stored playlist, extract its streams into a searchable list, and act on
 * each row: save, remove, test playback, assign a channel, edit, and load, show or clear its EPG.
 * Extraction runs in StreamListTask, whose listener fills allStreams and visibleStreams, while the
 * search box rebuilds visibleStreams from allStreams, and the row adapter is given both lists. Row
 * actions record the ids they change as long arrays in resultIntent and set result code 306, so
 * the caller receives one summary when the screen closes. Each lifecycle callback writes the
 * application-wide streamsExtractStage, which the asynchronous callbacks read to do nothing after
 * destroy and to show toasts only while the screen is started. With its next flag set,
 * runStreamTest chains through rows by way of findNextStream until none remains, then restores the
 * batch button.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ActionMenuView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.ActionClickListener;
import app.ui.AnalyticsLogger;
import app.ui.CallbackAdapter2;
import app.ui.ClickActionListener;
import app.ui.ClickActionListener2;
import app.ui.ClickDispatcher;
import app.ui.DatabaseHelper;
import app.ui.EpgDialog;
import app.ui.ExtractLogDialog;
import app.ui.MultiActionClickListener2;
import app.ui.MultiClickListener2;
import app.ui.PageContentDialog;
import app.ui.StreamItem;
import app.ui.StreamSource;
import app.ui.StreamUpdateListener;
import app.ui.TimedFlag;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StreamsExtractActivity extends Activity {
    /**
     * Bound to the main looper; the playback finish callback posts the next batch test through it,
     * so that test starts after the callback returns instead of inside it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public SharedPreferences preferences;
    /**
     * Holds this instance so the anonymous listeners and tasks below can use it as their Context.
     */
    public StreamsExtractActivity activity;
    public ArrayList<StreamSource> playlists;
    public DatabaseHelper database;
    /**
     * Every stream extracted in the current run, with no two sharing a URL; it is cleared at the
     * start of each extraction.
     */
    public final ArrayList<StreamItem> allStreams = new ArrayList<>();
    /**
     * The subset of allStreams that matches the search text. The adapter receives both lists, so
     * code that changes either one calls notifyDataSetChanged or refreshes a row afterwards.
     */
    public final ArrayList<StreamItem> visibleStreams = new ArrayList<>();
    public ChannelListAdapter2 streamAdapter = null;
    @SuppressWarnings("FieldCanBeLocal")
    public ListView streamListView;
    public Button extractButton;
    public ProgressBar extractProgress;
    public Spinner listSpinner;
    public CheckBox useReferencesBox, epgBox, sopBox, autoSaveBox, batchModeBox, testOptionBox;
    public Button batchButton;
    public ProgressBar batchProgress;
    /**
     * Gathers id arrays under the EXTRA_STREAMS_* and EXTRA_CHANNELS_EPG_CHANGE keys; every change
     * re-puts the grown array and calls setResult(306) again, so the caller always receives the
     * latest totals.
     */
    public Intent resultIntent;
    /**
     * HTML text built during extraction and shown by the log dialog; it is null before the first
     * extraction and reset to an empty string at the start of each one, so the dialog shows only
     * the latest run.
     */
    public String log = null;
    public SearchView searchView;
    public static final int startIndex = 0;
    /**
     * Kept apart from lastClickTime so the EPG dialog's 100 ms debounce does not interfere with
     * the other row actions, which share lastClickTime.
     */
    public long lastEpgClickTime = 0;
    public long lastClickTime = 0;
    public EpgDialog epgDialog = null;
    public StreamsEditDialog editStreamDialog = null;
    public ListEditDialog fileDialog = null;
    public ExtractLogDialog logDialog = null;
    public PageContentDialog playlistDialog = null;
    public PlaylistAdapter playlistAdapter;
    /**
     * These two flags let dispatchKeyEvent treat a key-down and the key-up that follows it as one
     * gesture.
     */
    public boolean keyDownHandled = false;
    public boolean keyUpPending = false;
    public InputMethodManager inputManager;


    //============================================================================================
    // UI Activity overrides
    //
	@Override
    public final void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this comes before
		// setContentView below.
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        super.onCreate(savedInstanceState);
        // streamsExtractStage follows the lifecycle: 1 after create and stop, 3 after start and pause, 4
        // after post-create, 5 after resume, 0 after destroy. Callbacks check it to tell whether
        // the screen is still alive or visible.
        TVStreamsApplication.instance.streamsExtractStage = 1;

        activity = this;
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        TVStreamsApplication app = TVStreamsApplication.instance;
        // appPrefs holds state that this screen remembers, such as the last selected list, while
        // userPrefs holds the user's settings read here.
        preferences = app.appPrefs;
        SharedPreferences prefs = app.userPrefs;
        // The fullscreen flag is removed only when the user setting, or the resource default if
        // the setting is absent, turns fullscreen off.
        if (!prefs.getBoolean("prefFullScreen", getResources().getBoolean(R.bool.pref_defaults_fullscreen)))
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppUtils.setupActivity(this);
        database = TVStreamsApplication.instance.getDatabase();
        setContentView(R.layout.activity_streams_extract);
        useReferencesBox = (CheckBox) findViewById(R.id.check_box_use_refs);
        epgBox = (CheckBox) findViewById(R.id.check_box_get_epg);
        sopBox = (CheckBox) findViewById(R.id.check_box_ignore_sop);
        autoSaveBox = (CheckBox) findViewById(R.id.check_box_auto_save);
        batchModeBox = (CheckBox) findViewById(R.id.check_box_batch);
        testOptionBox = (CheckBox) findViewById(R.id.check_box_test_on_play);
        batchButton = (Button) findViewById(R.id.button_batch);
        batchProgress = (ProgressBar) findViewById(R.id.progress_bar_batch);
        streamListView = (ListView) findViewById(R.id.stream_lv);
        // Allows buttons inside each row to take D-pad focus, which the row action handlers and
        // dispatchKeyEvent depend on.
        streamListView.setItemsCanFocus(true);
        listSpinner = (Spinner) findViewById(R.id.spinner_lists);
        extractButton = (Button) findViewById(R.id.button_extract_streams);
        extractProgress = (ProgressBar) findViewById(R.id.progress_bar_extract);

        // When references are turned off in settings, the box is unchecked and cannot be toggled,
        // so extractStreams always passes false for useReferences.
        if (!prefs.getBoolean("prefUseReferences", getResources().getBoolean(R.bool.pref_defaults_use_references))) {
            useReferencesBox.setChecked(false);
            useReferencesBox.setEnabled(false);
            useReferencesBox.setFocusable(false);
            useReferencesBox.setClickable(false);
        }
        epgBox.setOnClickListener(new MultiClickListener2(this, 4));
        sopBox.setOnClickListener(new ClickActionListener2(this, 2));
        autoSaveBox.setOnClickListener(new ClickActionListener(this, 3));
        findViewById(R.id.button_clear_stream_list).setOnClickListener(new ClickDispatcher(this, 5));
        extractButton.setOnClickListener(new MultiActionClickListener2(this, 5));
        batchButton.setOnClickListener(new ActionClickListener(this, 2));

        // The field and the adapter share this one list object, so playlists.get(i) and
        // playlistAdapter.playlists.get(i) return the same source.
        playlists = database.getLists(false);
        playlistAdapter = new PlaylistAdapter(this, playlists);
        listSpinner.setAdapter(playlistAdapter);
        listSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // Checks the position against the list size before reading, since a stale position
                // would otherwise throw.
                if (playlists.size() > i) {
                    StreamSource list = playlistAdapter.playlists.get(i);
                    // Live lists are only saved in a batch, so the batch button says so and the
                    // skip-saved box is hidden; other lists are tested and then saved.
                    if (list.isLive()) {
                        batchButton.setText("Batch\nSave");
                        batchModeBox.setVisibility(View.GONE);
                    } else {
                        batchButton.setText("Batch\nTest & Save");
                        batchModeBox.setVisibility(View.VISIBLE);
                    }
                    // The list is remembered by its URI string, which the restore loop below
                    // compares to find the same list again after the activity is recreated.
                    preferences.edit().putString("prefLastSelectedList", list.getUri().toString()).apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                preferences.edit().remove("prefLastSelectedList").apply();
            }
        });

        // Restores the remembered list by comparing URIs; the loop does not stop at the first
        // match, so if two lists share a URI the later one is selected.
        String lastSelectedList = preferences.getString("prefLastSelectedList", null);
        if (lastSelectedList != null) {
            for (int i = 0; i < playlistAdapter.getCount(); i++) {
                StreamSource list = playlistAdapter.playlists.get(i);
                if (list.getUri().toString().equals(lastSelectedList)) {
                    listSpinner.setSelection(i);
                }
            }
        }

		resultIntent = new Intent();
        // The adapter is built here, after the lists and before the search listener exists,
        // because onQueryTextChange and every row handler call it.
        streamAdapter = new ChannelListAdapter2(activity, allStreams, visibleStreams);
        streamAdapter.listener = new CallbackAdapter2(this);
		streamListView.setAdapter(streamAdapter);
	}

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        TVStreamsApplication.instance.streamsExtractStage = 4;
    }

    @Override
    public final void onStart() {
        AnalyticsLogger.logScreenView("StreamsExtractActivity");
        // The stage is set to 3 before super.onStart, so callbacks that check for 3 or more treat
        // the screen as visible from this point on.
        TVStreamsApplication.instance.streamsExtractStage = 3;
        super.onStart();
    }

    @Override
    public final void onResume() {
        TVStreamsApplication.instance.streamsExtractStage = 5;
        super.onResume();
        // Refreshes the paste button of an open list dialog each time the screen comes back to the
        // foreground.
        if (fileDialog != null && fileDialog.isShowing()) {
            fileDialog.updatePasteButton();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        TVStreamsApplication.instance.streamsExtractStage = 3;
    }

    @Override
    public final void onStop() {
        super.onStop();
        TVStreamsApplication.instance.streamsExtractStage = 1;
    }

    @Override
	public final void onDestroy() {
		super.onDestroy();
        TVStreamsApplication.instance.streamsExtractStage = 0;
        // If the player package declares a service class and that service is running, it is
        // stopped when this screen goes away.
        String sopClass = AppUtils.getPlayerServiceClass(activity, AppUtils.getPlayerPackage(activity));
        if (sopClass != null) {
            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (AppUtils.isServiceRunning(manager, sopClass)) {
                AppUtils.stopPlayerService(activity);
            }
        }
        // Any dialog still showing is dismissed here so no dialog window outlives the activity it
        // belongs to.
        if (epgDialog != null && epgDialog.isShowing()) {
			epgDialog.dismiss();
		}
        if (editStreamDialog != null && editStreamDialog.isShowing()) {
            editStreamDialog.dismiss();
        }
        if (fileDialog != null && fileDialog.isShowing()) {
            fileDialog.dismiss();
        }
        if (logDialog != null && logDialog.isShowing()) {
            logDialog.dismiss();
        }
        if (playlistDialog != null && playlistDialog.isShowing()) {
            playlistDialog.dismiss();
        }
 	}

    @Override
	public final void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_extract_streams, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search_streams);
        // The search view exists only if the menu defines that item; every use below checks
        // searchView for null first.
        if (menuItem != null) {
            searchView = (SearchView) menuItem.getActionView();
        }
        if (searchView != null) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }
            searchView.setSubmitButtonEnabled(false);
            searchView.setDescendantFocusability(SearchView.FOCUS_AFTER_DESCENDANTS);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting only hides the keyboard, because onQueryTextChange has already
                    // filtered the list on each keystroke.
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // The filter is rebuilt from allStreams on every change: empty text restores
                    // every stream, and otherwise a case-insensitive substring test is run on
                    // display names, so typing "bbc" keeps "BBC One" and "News BBC".
                    visibleStreams.clear();
                    if (TextUtils.isEmpty(newText)) {
                        visibleStreams.addAll(allStreams);
                    } else {
                        for (StreamItem stream : allStreams) {
                            if (stream.getDisplayName().toLowerCase(Locale.ENGLISH).contains(newText.toLowerCase(Locale.ENGLISH))) {
                                visibleStreams.add(stream);
                            }
                        }
                    }
                    streamAdapter.notifyDataSetChanged();
                    return true;
                }
            });
        }
        // On TV devices without a touchscreen, the action menu focus is fixed in a posted Runnable
        // so it runs after the menu views have been laid out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AppUtils.isTvDevice(activity) && !AppUtils.hasTouchscreen(activity)) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ActionMenuView menuView = AppUtils.findActionMenuView(activity, R.id.action_search_streams);
                    if (menuView != null) {
                        AppUtils.fixActionMenuFocus(menuView);
                    }
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_show_playlist) {
            try {
                StreamSource playlist = null;
                // The page of the selected list is looked up only when lists exist, using the
                // spinner's current position.
                if (playlists != null && playlists.size() > 0) {
                    int position = listSpinner.getSelectedItemPosition();
                    if (playlists.size() >= position) {
                        playlist = playlists.get(position);
                    }
                }
                if (playlist != null) {
                    // The page file is named from the URI hash, so a URI whose hashCode is 12345
                    // maps to files/lists/page_12345; a negative hash gives a name such as
                    // page_-12345.
                    File file = new File(getFilesDir().getPath() + "/lists/page_" + String.valueOf(playlist.getUri().hashCode()));
                    if (!file.exists()) {
                        AppUtils.showMessage(Toast.LENGTH_LONG, "Page is not downloaded!");
                    } else {
                        playlistDialog = new PageContentDialog(activity, playlist);
                        playlistDialog.show();
                    }
                }
            } catch (Exception ex) {
                // Any failure while opening the dialog is reported to analytics, and the menu item
                // still counts as handled.
                AnalyticsLogger.logError(ex, ex, "AppError", "StreamsExtractActivity");
            }
			return true;
		}
        if (id == R.id.action_show_extract_log) {
            try {
                // The log dialog opens only after an extraction has written something, since log
                // is null or empty before that.
                if (TextUtils.isEmpty(log)) {
                    AppUtils.showMessage(Toast.LENGTH_LONG, "Log is empty!");
                } else {
                    logDialog = new ExtractLogDialog(activity, log);
                    logDialog.show();
                }
            } catch (Exception ex) {
                AnalyticsLogger.logError(ex, ex, "AppError", "StreamsExtractActivity");
            }
			return true;
		}
		// Returning false lets other menu items fall through to default handling.
		return false;
	}

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 207, the file picker, and 202, the channel-assignment screen opened by
        // assignChannel, reach the result-code switch below; any other request returns here.
        switch (requestCode) {
            case 207:
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null && fileDialog != null) {
                        // The picked file's path is prefixed with "file://" and put into the open
                        // list dialog's URL field.
                        String path = String.format("file://%s", uri.getPath());
                        // The list dialog must still exist; if it was closed while the picker was
                        // open, the chosen file is ignored.
                        fileDialog.urlInput.setText(path);
                    }
                }
                break;
            case 202:
                break;
            default:
                return;
        }

        switch (resultCode) {
            case 305:
                // Result 305 with the update flag makes the adapter update the row for these ids;
                // the -1 defaults stand for a missing extra, and only a positive stream id is
                // added to the assigned list.
                if (data != null && data.getBooleanExtra("com.sellalix.tvstreams.EXTRA_UPDATE_STREAM", false)) {
                    long streamId = data.getLongExtra("com.sellalix.tvstreams.EXTRA_STREAM_ID", -1);
                    long channelId = data.getLongExtra("com.sellalix.tvstreams.EXTRA_CHANNEL_ID", -1);
                    streamAdapter.updateChannelState(streamId, channelId);
                    if (streamId > 0) {
                        long[] ids = resultIntent.getLongArrayExtra("com.sellalix.tvstreams.EXTRA_STREAMS_ASSIGNED");
                        ids = AppUtils.appendId(ids, streamId);
                        resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_STREAMS_ASSIGNED", ids);
                        setResult(306, resultIntent);
                    }
                }
                break;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 1 is the storage permission prompt; extraction goes ahead only if the permission
        // is now granted.
        if (requestCode == 1) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != 0) return;
            if (listSpinner == null) return;
            StreamSource selectedList = (StreamSource) listSpinner.getSelectedItem();
            // The selected list must have a real URI, checked by reference against Uri.EMPTY, and
            // must be on external storage before extraction starts again.
            if (selectedList != null && selectedList.getUri() != Uri.EMPTY && AppUtils.isOnExternalStorage(selectedList)) {
                extractStreams(selectedList);
            }
        }
    }

    //============================================================================================
    // UI Action Handlers
    //

    public final void extractStreams(StreamSource playlist) {
        // Resetting log here means the dialog later shows only this run: "Extracting started",
        // then the task's own log, then the outcome.
        log = "";
        extractProgress.setVisibility(View.VISIBLE);
        extractButton.setVisibility(View.INVISIBLE);
        try {
            // Both lists are emptied and the view refreshed before the task starts, so rows from
            // the previous run are gone before new ones arrive.
            allStreams.clear();
            visibleStreams.clear();
            streamAdapter.notifyDataSetChanged();
            final StreamListTask task = new StreamListTask(activity, playlist);
            task.forceReload = true;
            // The task's progress message and log are reset while holding the task's monitor.
            synchronized (task) {
                task.progressMessage = "";
                task.log = "";
            }
            task.showProgressDialog(activity);
            task.useReferences = useReferencesBox.isChecked();
            task.listener = new StreamListTask.ListExtractListener() {
                // Counts streams added in this run and drives the refresh throttle in
                // onStreamFound.
                int foundCount = 0;

                @Override
                public void onStatus(String message) {
                    // Status messages from the task are shown as short toasts that report a failed
                    // list update.
                    AppUtils.showMessage(Toast.LENGTH_SHORT, "List failed to update, error: " + message);
                }

                @Override
                public void onStreamFound(StreamItem item) {
                    // A streamsExtractStage of 0 is set only in onDestroy, so callbacks that arrive after
                    // the activity is destroyed leave the views and log alone.
                    if (TVStreamsApplication.instance.streamsExtractStage == 0) return;
                    // Streams without a URL are dropped, and a URL that containsStream already
                    // finds in allStreams is skipped, which keeps allStreams free of duplicate
                    // URLs.
                    if (TextUtils.isEmpty(item.getUrl())) return;
                    if (StreamListTask.containsStream(item.getUrl(), allStreams)) return;
                    foundCount++;
                    allStreams.add(item);
                    visibleStreams.add(item);
                    // Skip list refreshes for a while once many streams have arrived
                    if (foundCount < 15 || foundCount > 25) {
                        streamAdapter.notifyDataSetChanged();
                        if (foundCount > 15) foundCount = 15;
                    }
                }

                @Override
                public void onSuccess(List<StreamItem> streamItems) {
                    if (TVStreamsApplication.instance.streamsExtractStage == 0) return;
                    // The task's own log is added before the summary, so the summary lines come
                    // last in the log.
                    log += task.log != null ? task.log : "";
                    log += "Extracted " + streamItems.size() + " streams<br>";
                    log += "<font color=\"green\">Extracting finished successfully</font><br>";
                }

                @Override
                public void onError(String message) {
                    if (TVStreamsApplication.instance.streamsExtractStage == 0) return;
                    log += task.log != null ? task.log : "";
                    log += "Extracting error<br>";
                    log += "<font color=\"red\">" + message + "</font><br>";
                    // A streamsExtractStage of 3 or more means the activity is at least started, so the
                    // toast is only shown while the screen can be seen.
                    if (TVStreamsApplication.instance.streamsExtractStage >= 3) {
                        AppUtils.showMessage(Toast.LENGTH_SHORT, message);
                    }
                }

                @Override
                public void onCancelled2() {
                    if (TVStreamsApplication.instance.streamsExtractStage == 0) return;
                    log += task.log != null ? task.log : "";
                    log += "Extracting cancelled<br>";
                }

                @Override
                public void onFinished() {
                    if (TVStreamsApplication.instance.streamsExtractStage == 0) return;
                    // The extract button comes back and the spinner hides whatever the outcome,
                    // because this runs after success, error and cancel alike.
                    extractButton.setVisibility(View.VISIBLE);
                    extractProgress.setVisibility(View.INVISIBLE);
                    // A count of 15 or more means the throttle in onStreamFound was reached, so a
                    // final refresh shows the rows it held back.
                    if (foundCount >= 15) {
                        streamAdapter.notifyDataSetChanged();
                    }
                }
            };
            log += "Extracting started<br>";
            task.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
            extractButton.setVisibility(View.VISIBLE);
            extractProgress.setVisibility(View.INVISIBLE);
        }
    }

    public void clearEpg(View view) {
        // A 100 ms debounce on the shared click time drops repeated presses.
        if (SystemClock.elapsedRealtime() - lastClickTime < 100) return;
        lastClickTime = SystemClock.elapsedRealtime();
        StreamItem item = null;
        // A click passes the row's own view; a null view means a keyboard action, and the selected
        // row's tagged item is used instead.
        if (view != null) {
            item = ChannelListAdapter2.findChannelForView(view);
        } else {
            if (streamListView.getSelectedView() == null) return;
            item = (StreamItem) streamListView.getSelectedView().getTag(R.id.tag_stream_item);
        }
        if (item == null) return;
        if (streamAdapter == null)
            return;

        long streamId = item.getStreamId();
        // The channel's EPG table is dropped, then the in-memory channel is marked as having no
        // EPG and its programs are cleared, so the row shows the empty state after the refresh.
        database.dropEpgTable(item.getChannelId());
        Channel channel = item.getChannel();
        if (channel != null) {
            channel.setEpgOk(Boolean.FALSE);
            channel.setPrograms(null);
            synchronized (channel) {
            }
        }
        streamAdapter.refreshChannelView(item);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        View selectedItem = streamListView.getSelectedView();
        boolean isHandled = false;

        if (selectedItem != null) {
            int eventKeycode = event.getKeyCode();
            // When left or right is released while focus is in the list but not inside the
            // selected row, focus is moved back onto that row so its buttons can be reached.
            if ((eventKeycode == KeyEvent.KEYCODE_DPAD_LEFT || eventKeycode == KeyEvent.KEYCODE_DPAD_RIGHT) && event.getAction() == KeyEvent.ACTION_UP) {
                View focused = selectedItem.findFocus();
                if (focused == null) {
                    focused = streamListView.findFocus();
                    if (focused != null) {
                        selectedItem.requestFocus();
                    }
                }
            }
        }

        // A key-up following a handled key-down is consumed as well
        if (keyUpPending && event.getAction() == KeyEvent.ACTION_UP) {
            keyUpPending = false;
            isHandled = true;
        } else {
            keyUpPending = false;
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    // keyDownHandled is set on every key-down and is not cleared here, so after
                    // the first key-down a key-up arriving without a pending flag goes on to
                    // default dispatch rather than to handleSearchKey.
                    keyDownHandled = true;
                    keyUpPending = handleSearchKey(event.getKeyCode());
                    isHandled = keyUpPending;
                    break;
                case KeyEvent.ACTION_UP:
                    if (keyDownHandled) {
                        isHandled = false;
                    } else {
                        isHandled = handleSearchKey(event.getKeyCode());
                    }
                    break;
            }
        }

        // Any event not consumed above goes through normal dispatch.
        return isHandled || super.dispatchKeyEvent(event);
    }

    public void downloadEpg(View view) {
        // A 500 ms debounce protects this network action from repeated presses.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) return;
        lastClickTime = SystemClock.elapsedRealtime();
        if (!AppUtils.isNetworkAvailable(activity)) {
            AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!");
            return;
        }
        @SuppressWarnings("UnnecessaryLocalVariable")
        final StreamItem item;
        if (view != null) {
            item = ChannelListAdapter2.findChannelForView(view);
        } else {
            if (streamListView.getSelectedView() == null) return;
            item = (StreamItem) streamListView.getSelectedView().getTag(R.id.tag_stream_item);
        }
        if (item == null) return;
        if (TextUtils.isEmpty(item.getUrl())) return;
        if (streamAdapter == null)
            return;
        long channelId = item.getChannelId();
        // Only streams linked to a positive channel id can load an EPG.
        if (channelId <= 0) return;
        // When the row already has a channel, it is replaced by a fresh copy read from the
        // database before the load starts.
        if (item.getChannel() != null) {
            Channel channel = database.getChannel(channelId);
            item.setChannel(channel, true);
        }
        Channel channel = item.getChannel();
        // The load runs only if the channel has an EPG module; otherwise the press does nothing.
        if (channel != null && channel.epgModule != null) {
            EpgLoadTask task = new EpgLoadTask(activity, channel);
            // The task is told to save the loaded programs to the database, so other screens can
            // read them later.
            task.saveToDb = true;
            task.dayOffset = -1;
            task.epgListener = new EpgLoadTask.EpgLoadListener() {
                @Override
                public void onStart() {
                    // The row is refreshed when the load begins and again when it ends, so it can
                    // show the loading state.
                    streamAdapter.refreshChannelView(item);
                }

                @Override
                public void onProgramsLoaded(ArrayList programs) {
                    if (TVStreamsApplication.instance.streamsExtractStage == 0) return;
                    // The channel id is appended to the EPG-change list in the result so the
                    // caller can reload that channel's programs.
                    long[] ids = resultIntent.getLongArrayExtra("com.sellalix.tvstreams.EXTRA_CHANNELS_EPG_CHANGE");
                    ids = AppUtils.appendId(ids, item.getChannelId());
                    resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_CHANNELS_EPG_CHANGE", ids);
                    setResult(306, resultIntent);
                }

                @Override
                public void onError(final String message) {
                    // Errors are shown only while the screen is at least started.
                    if (TVStreamsApplication.instance.streamsExtractStage >= 3) {
                        AppUtils.showMessage(Toast.LENGTH_SHORT, message);
                    }
                }

                @Override
                public void onFinished() {
                    if (TVStreamsApplication.instance.streamsExtractStage == 0) return;
                    streamAdapter.refreshChannelView(item);
                }
            };
            task.execute();
        }
    }

    public void editStream(View view) {
        // Editing is only allowed from post-create until pause (streamsExtractStage 4 or 5).
        if (TVStreamsApplication.instance.streamsExtractStage < 4) return;
        StreamItem item = null;
        if (view != null) {
            item = ChannelListAdapter2.findChannelForView(view);
        } else {
            if (streamListView.getSelectedView() == null) return;
            item = (StreamItem) streamListView.getSelectedView().getTag(R.id.tag_stream_item);
        }
        if (item == null) return;
        // The reference and logo are prepared only for streams already saved; an unsaved stream
        // opens the dialog as it is.
        if (item.getStreamId() > 0) {
            long channelId = item.getChannelId();
            // If the database channel has not been checked yet, the reference is looked up by the
            // hash of the stream URL.
            if (!item.isDbChannelChecked()) {
                item.setReference(database.getReference(item.getUrl().hashCode()), true);
            }
            // With no channel id of its own, the stream falls back to the channel id held by its
            // reference.
            if (channelId <= 0 && item.getReference() != null) {
                channelId = item.getReference().source_id;
            }
            if (channelId > 0 && !item.isChannelVerified()) {
                // The channel is found among the loaded streams and its logo is loaded when
                // missing, so the edit dialog can show it.
                Channel channel = AppUtils.findChannel(channelId, allStreams);
                if (channel != null && channel.logo == null) {
                    channel.loadLogo();
                }
            }
        }
        editStreamDialog = new StreamsEditDialog(activity, item);
        editStreamDialog.saveListener = new StreamUpdateListener(this);
        editStreamDialog.show();
    }

    public void saveStream(View view) {
        // A 500 ms debounce; unlike the other handlers, a null view means nothing is saved,
        // because there is no fallback to the selected row.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) return;
        lastClickTime = SystemClock.elapsedRealtime();
        StreamItem item = null;
        if (view != null) {
            item = ChannelListAdapter2.findChannelForView(view);
        }
        if (item == null) return;
        // Before saving, a stream without a channel takes its channel id from the reference.
        if (item.getChannelId() <= 0 && item.getReference() != null) {
            item.setChannelId(item.getReference().source_id);
        }
        // The id returned by the database becomes the stream id, and the branch below runs only
        // when both that id and the channel id are positive.
        long streamId = database.saveStream(item);
        item.setStreamId(streamId);
        if (item.getStreamId() > 0 && item.getChannelId() > 0) {
            Channel channel = item.getChannel();
            // With no channel object yet, the adapter is asked to update the row's channel group;
            // a channel whose logo file is set has the logo fetched on the thread pool, in
            // parallel with other tasks.
            if (channel == null) {
                streamAdapter.updateChannelGroup(item, true);
            }
            if (channel != null && !TextUtils.isEmpty(channel.logoFile)) {
                new LogoDownloadTask(activity, channel).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        streamAdapter.refreshChannelView(item);
    }

    public void showEpg(View view) {
        // Uses its own click time, so opening the EPG is not blocked by a recent press on another
        // action.
        if (SystemClock.elapsedRealtime() - lastEpgClickTime < 100) return;
        lastEpgClickTime = SystemClock.elapsedRealtime();
        StreamItem item = null;
        if (view != null) {
            item = ChannelListAdapter2.findChannelForView(view);
        } else {
            if (streamListView.getSelectedView() == null) return;
            item = (StreamItem) streamListView.getSelectedView().getTag(R.id.tag_stream_item);
        }
        if (item == null) return;
        if (streamAdapter == null)
            return;
        Channel channel = item.getChannel();
        // Streams with no channel have no EPG, so nothing opens.
        if (channel == null) return;
        try {
            epgDialog = new EpgDialog(activity, channel);
            epgDialog.show();
        } catch (Exception ex) {
            AnalyticsLogger.logError(ex, ex, "AppError", "StreamsExtractActivity");
        }
    }

    public void toggleAutoEpg(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 100) return;
        lastClickTime = SystemClock.elapsedRealtime();
        // The view here must be the CheckBox itself, because its checked state is read below after
        // a cast.
        if (view == null) return;
        final StreamItem item = ChannelListAdapter2.findChannelForView(view);
        if (item != null && !TextUtils.isEmpty(item.getUrl()) && item.getChannelId() > 0) {
            // The epg_auto column is written as 1 or 0 for this channel id.
            ContentValues values = new ContentValues();
            values.put("channel_id", item.getChannelId());
            int state = ((CheckBox) view).isChecked() ? 1 : 0;
            values.put("epg_auto", state);
            database.updateChannelValues(values);
            long channelId = item.getChannelId();
            boolean autoEpg = ((CheckBox) view).isChecked();
            // Every loaded stream that shares the channel id is updated, so if three rows point to
            // channel 42 all three agree with the box.
            for (StreamItem streamItem : allStreams) {
                if (streamItem.getChannelId() == channelId) {
                    Channel channel = streamItem.getChannel();
                    if (channel != null) {
                        channel.setEpgAuto(autoEpg);
                    }
                }
            }
        }
    }

    public void removeStream(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 100) return;
        lastClickTime = SystemClock.elapsedRealtime();
        StreamItem item = null;
        if (view != null) {
            item = ChannelListAdapter2.findChannelForView(view);
        } else {
            if (streamListView.getSelectedView() == null) return;
            item = (StreamItem) streamListView.getSelectedView().getTag(R.id.tag_stream_item);
        }
        if (item == null) return;
        if (TextUtils.isEmpty(item.getUrl())) return;
        if (streamAdapter == null)
            return;
        // The id is captured before it is reset to -1, so the deleted list in the result receives
        // the real id and not -1.
        long deletedStreamId = item.getStreamId();
        database.deleteStream(item);
        // The row stays in the list but is marked unsaved and loses its reference; only the
        // database entry is removed.
        item.setStreamId(-1);
        item.setReference(null, false);
        streamAdapter.notifyDataSetChanged();
        long[] ids = resultIntent.getLongArrayExtra("com.sellalix.tvstreams.EXTRA_STREAMS_DELETED");
        ids = AppUtils.appendId(ids, deletedStreamId);
        resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_STREAMS_DELETED", ids);
        setResult(306, resultIntent);
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    public void testStream(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) return;
        lastClickTime = SystemClock.elapsedRealtime();
        if (!AppUtils.isNetworkAvailable(activity)) {
            AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!");
            return;
        }
        StreamItem item = null;
        if (view != null) {
            item = ChannelListAdapter2.findChannelForView(view);
        } else {
            if (streamListView.getSelectedView() == null) return;
            item = (StreamItem) streamListView.getSelectedView().getTag(R.id.tag_stream_item);
        }
        if (item == null) return;
        if (TextUtils.isEmpty(item.getUrl())) return;
        if (streamAdapter == null)
            return;
        // A single test, started with next set to false, never moves on to another row.
        runStreamTest(item, false);
    }

    public final void runStreamTest(final StreamItem item, final boolean next) {
        // Stops when the screen is destroyed or finishing, which also ends a batch chain.
        if (TVStreamsApplication.instance.streamsExtractStage == 0) return;
        if (isFinishing()) return;
        if (!AppUtils.isNetworkAvailable(activity)) {
            AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!");
            return;
        }
        // With no adapter the batch cannot go on, so the batch controls are restored when
        // batching.
        if (streamAdapter == null) {
            if (next) {
                batchButton.setVisibility(View.VISIBLE);
                batchProgress.setVisibility(View.INVISIBLE);
            }
            return;
        }
        // In batch mode, already saved streams are skipped when the batch box is checked
        if (item == null || TextUtils.isEmpty(item.getUrl()) || (next && item.getStreamId() > 0 && batchModeBox.isChecked())) {
            // Skipped rows are unchecked and refreshed, then the next row is tested through a
            // direct call, so a long run of skipped rows nests these calls.
            if (next) {
                if (item != null) {
                    item.setChecked(false);
                    streamAdapter.refreshChannelView(item);
                }
                StreamItem nextItem = findNextStream();
                if (nextItem != null) {
                    runStreamTest(nextItem, true);
                }
            }
            return;
        }
        String host = item.resolveHost();
        // A Sopcast stream is not tested while either Sopcast service is running: a batch skips
        // it, and a single test shows a message instead.
        if ("sop".equalsIgnoreCase(host) && (AppUtils.isServiceRunning((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE), "com.trimarts.soptohttp.SopcastService") || AppUtils.isServiceRunning((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE), "com.sellalix.soptohttp.SopcastService"))) {
            if (next) {
                item.setChecked(false);
                streamAdapter.refreshChannelView(item);
                StreamItem nextItem = findNextStream();
                if (nextItem != null) {
                    runStreamTest(nextItem, true);
                }
            } else {
                AppUtils.showMessage(Toast.LENGTH_LONG, "Only one Sopcast stream can be tested at a time.");
            }
            return;
        }
        StreamPlayer player = new StreamPlayer(activity, item);
        if (next) {
            // In a batch the row is unchecked before its test, and the player flags are set from
            // the test option box.
            item.setChecked(false);
            streamAdapter.refreshChannelView(item);
            boolean dismissOnStart = testOptionBox.isChecked();
            player.isPrepared = true;
            player.isPlaying = dismissOnStart;
        }
        player.playbackListener = new StreamPlayer.PlaybackListener() {
            @Override
            public void onStart() {
                if (isFinishing()) return;
                // The row is flagged while playback runs and unflagged when it ends, so it can
                // show that a test is in progress.
                item.setFlagged(true);
                streamAdapter.refreshChannelView(item);
            }

            @Override
            public void onFinished(boolean success) {
                if (TVStreamsApplication.instance.streamsExtractStage == 0) return;
                if (isFinishing()) return;
                // A successful test of a saved stream with a channel makes sure the row has its
                // channel group and logo; the logo is read from its file first and downloaded only
                // if that gives no drawable.
                if (success && item.getStreamId() > 0 && item.getChannelId() > 0) {
                    Channel channel = item.getChannel();
                    if (channel == null) {
                        streamAdapter.updateChannelGroup(item, true);
                    }
                    if (channel != null && !TextUtils.isEmpty(channel.logoFile) && channel.logo == null) {
                        Drawable drawable = AppUtils.loadLogoDrawable(channel.logoFile);
                        channel.setLogo(drawable);
                        if (drawable == null) {
                            new LogoDownloadTask(activity, channel).execute();
                        }
                    }
                }
                item.setFlagged(false);
                streamAdapter.refreshChannelView(item);
                if (next && streamAdapter != null) {
                    final StreamItem nextItem = findNextStream();
                    if (nextItem != null) {
                        // The next test is posted to the main handler rather than called here, so
                        // it starts after this callback and its player have returned.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                runStreamTest(nextItem, true);
                            }
                        });
                    }
                }
            }

            @Override
            public void onResult(TimedFlag result) {
                if (TVStreamsApplication.instance.streamsExtractStage == 0) return;
                if (isFinishing()) return;
                boolean success = result.isSet();
                // The stream id is added to the tested list when the test succeeded or the stream
                // already has a positive status.
                if (success || item.getStatus() > 0) {
                    long[] ids = resultIntent.getLongArrayExtra("com.sellalix.tvstreams.EXTRA_STREAMS_TESTED");
                    ids = AppUtils.appendId(ids, item.getStreamId());
                    resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_STREAMS_TESTED", ids);
                    setResult(306, resultIntent);
                }
            }
        };
        player.start();
    }

    public final StreamItem findNextStream() {
        // When no checked row remains, the batch is over and the button and progress bar swap
        // back.
        StreamItem nextItem = streamAdapter.findCheckedChannel();
        if (nextItem == null) {
            batchButton.setVisibility(View.VISIBLE);
            batchProgress.setVisibility(View.INVISIBLE);
        }
        return nextItem;
    }

    public void assignChannel(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) return;
        lastClickTime = SystemClock.elapsedRealtime();
        StreamItem item = null;
        if (view != null) {
            item = ChannelListAdapter2.findChannelForView(view);
        } else {
            if (streamListView.getSelectedView() == null) return;
            item = (StreamItem) streamListView.getSelectedView().getTag(R.id.tag_stream_item);
        }
        if (item == null) return;
        if (TextUtils.isEmpty(item.getUrl())) return;
        if (streamAdapter == null)
            return;
        Intent intent = new Intent(activity, ChannelsAssignActivity.class);
        intent.putExtra("stream", StreamItem.toBundle(item));
        // Request code 202 is matched in onActivityResult, which handles the channel-assignment
        // result.
        startActivityForResult(intent, 202);
    }


    //============================================================================================
    // Helpers
    //
    @SuppressWarnings("RedundantIfStatement")
    public final boolean handleSearchKey(int keyCode) {
        boolean handled = false;
        // Enter, D-pad center and D-pad up open the soft keyboard when the expanded search view
        // holds focus in its text field; returning true makes dispatchKeyEvent consume both the
        // key-down and the key-up that follows it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_ENTER:
                if (searchView != null && searchView.hasFocus() && !searchView.isIconified() && inputManager != null) {
                    View view = searchView.findFocus();
                    if (view instanceof EditText) {
                        inputManager.showSoftInput(view, 0);
                        handled = true;
                    }
                }
                break;
        }
        return handled;
    }


	//============================================================================================
    // UI Adapters
    //
    public final class PlaylistAdapter extends BaseAdapter {
        public final List<StreamSource> playlists;
        public final Context context;

        public PlaylistAdapter(Context context, List<StreamSource> list) {
            this.context = context;
            this.playlists = list;
        }

        @Override
        public int getCount() {
            return playlists.size();
        }

        @Override
        public Object getItem(int position) {
            return playlists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids follow the order of the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is given, and each row shows the list's
            // name and URI.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_extract_spinner_row_2, parent, false);
            }
            StreamSource list = playlists.get(position);
            TextView textView = (TextView) convertView.findViewById(R.id.text_view_name);
            textView.setText(list.getName());
            textView = (TextView) convertView.findViewById(R.id.text_view_url);
            textView.setText(list.getUri().toString());
            return convertView;
        }
    }

}

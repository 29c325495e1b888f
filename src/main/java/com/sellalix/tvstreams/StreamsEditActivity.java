/*
 * Shows an editing screen for TV stream entries and keeps two lists: allStreams holds every loaded
 * stream and filteredStreams holds the subset that matches the search box, sorted on demand. Row
 * buttons call the public View handlers; each resolves its StreamItem from the clicked row or,
 * with a null view, from the list's selected row. Background tasks (stream loading, EPG download,
 * EPG update, playback tests) report back through listeners. Those listeners check
 * TVStreamsApplication.instance.streamsEditStage, which the lifecycle methods keep current. Each
 * change is recorded in resultIntent as id arrays or flags, and setResult is re-issued so the
 * caller sees the accumulated changes.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ActionMenuView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import app.ui.ActionClickListener2;
import app.ui.AnalyticsLogger;
import app.ui.ButtonClickListener;
import app.ui.ButtonClickListener2;
import app.ui.ClearStreamsListener;
import app.ui.DatabaseHelper;
import app.ui.DeleteStreamListener;
import app.ui.DialogCancelListener;
import app.ui.EpgDialog;
import app.ui.MultiActionClickListener4;
import app.ui.MultiClickListener;
import app.ui.StreamComparator;
import app.ui.StreamItem;
import app.ui.StreamsEditCallback;
import app.ui.StreamsEditDialogClickListener;
import app.ui.TaggedCallback;
import app.ui.TimedFlag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("all")
public class StreamsEditActivity extends Activity {
	
	public static final int PLACEHOLDER_CODE = 0;
	/**
	 * Bound to the main looper so a batch test can queue the next stream's test from a playback
	 * callback.
	 */
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Assigned to this in onCreate; dialogs, tasks and system lookups use it, so it is null until
	 * then.
	 */
	public StreamsEditActivity hostActivity;
	/**
	 * Set while an EPG update runs and cleared in its onFinished, so onDestroy cancels only an
	 * update still in progress.
	 */
	public EpgUpdateTask updateTask;
	public ChannelListAdapter2 adapter;
	/**
	 * Kept so onDestroy can dismiss the dialog if it is still showing.
	 */
	public EpgDialog epgDialog = null;
	public InputMethodManager inputMethodManager;
	public SearchView searchView;
	public StreamsEditDialog streamEditDialog = null;
	public SharedPreferences preferences;
	public DatabaseHelper database;
	public CheckBox checkBoxFirst;
	public CheckBox checkBoxSecond;
	public CheckBox checkBoxThird;
	public Button actionButton;
	public ProgressBar progressBar;
	public ListView listView;
	/**
	 * Every loaded or added stream; the search filter is applied to this list and lookups by id
	 * run over it.
	 */
	public final ArrayList allStreams = new ArrayList<>();
	/**
	 * Rebuilt from allStreams by filterStreams or after a load; sortStreams sorts only this list.
	 */
	public final ArrayList filteredStreams = new ArrayList<>();
	/**
	 * Set from the sort menu to 1 through 4 (name ascending, name descending, date added
	 * ascending, date added descending); StreamComparator is built with this activity.
	 */
	public int sortMode = 1;
	/**
	 * Collects every change made on this screen and is handed to setResult with code 301 after
	 * each change.
	 */
	public final Intent resultIntent = new Intent();
	/**
	 * Click timestamp shared by clearEpg and showEpg, so a click on either within 100 ms of the
	 * last one is ignored.
	 */
	public long lastEpgClickTime = 0L;
	/**
	 * Shared by downloadEpg, editStream, toggleAutoEpg, assignChannel, removeStream and
	 * testStream. For example, a download at 1000 ms blocks an edit at 1300 ms, because 300 is
	 * under the 500 ms limit.
	 */
	public long lastActionClickTime = 0L;
	public long lastTestClickTime = 0L;
	/**
	 * Set on the first key-down and never reset, so after that every key-up skips handleKeyCode.
	 */
	public boolean keyHandled = false;
	/**
	 * True only between a key-down that handleKeyCode consumed and the next key event, so the
	 * matching key-up is swallowed too.
	 */
	public boolean keySearchPending = false;
	
	/**
	 * Deletes the stored EPG for the row's channel and resets the in-memory guide, so the row
	 * shows no programme data until a new download.
	 */
	public void clearEpg(View view) {
		if (SystemClock.elapsedRealtime() - lastEpgClickTime < 100) 
			return;
		lastEpgClickTime = SystemClock.elapsedRealtime();
		// Row buttons pass their own view; a null view falls back to the list's selected row,
		// whose StreamItem is stored as a tag.
		StreamItem stream = (view != null) ?
				ChannelListAdapter2.findChannelForView(view) :
				(listView.getSelectedView() == null) ? null :
					(StreamItem) listView.getSelectedView().getTag(R.id.selected_item);
		if (null == stream) return;
		else if (adapter == null) return;
		
		// Keyed by the stream's channel id, so every stream sharing that channel loses its stored
		// guide.
		database.dropEpgTable(stream.getChannelId());
		Channel channel = stream.getChannel();
		if (channel != null) {
			channel.setEpgOk(Boolean.FALSE);
			channel.setPrograms(null);
			
			synchronized (channel) {
			}
		}

		adapter.refreshChannelView(stream);
	}
	
	/**
	 * Reloads both lists from scratch on a background task while a cancelable spinner dialog is
	 * shown.
	 */
	public final void loadStreams() {
		StreamLoadTask task = new StreamLoadTask(true);

		// The listener runs on this activity's lists, so the lists are emptied first and refilled
		// when the data arrives.
		task.listener = new StreamLoadTask.StreamLoadListener() {
			public void onStart() {
				// Both lists are cleared and the adapter notified before loading, so the view
				// never shows rows that are about to be replaced.
				filteredStreams.clear();
				allStreams.clear();
				adapter.notifyDataSetChanged();
			}

			public void showError(String message) {
				if (TVStreamsApplication.instance.streamsEditStage >= 3) 
					AppUtils.showMessage(Toast.LENGTH_SHORT, message);
			}

			// Ignored once the screen is destroyed (stage 0), so a late result cannot fill the
			// lists of a dead activity.
			public void onStreamsLoaded(List<StreamItem> streams) {
				if (TVStreamsApplication.instance.streamsEditStage == 0) 
					return;
				allStreams.addAll(streams);
				// With a query in the search box the new data is filtered and sorted at once.
				// Otherwise every stream is shown in load order, unsorted.
				if (searchView != null && !TextUtils.isEmpty(searchView.getQuery())) 
					StreamsEditActivity.filterStreams(StreamsEditActivity.this, searchView.getQuery().toString());
				else 
					filteredStreams.addAll(allStreams);
				adapter.notifyDataSetChanged();
			}

			public void onComplete() {
			}

			public void onFinished() {
			}
		};
		
		// The dialog is shown before execute so it is visible for the whole load.
		task.progressDialog = new ProgressDialog(hostActivity, R.style.AppDialog);
		task.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		task.progressDialog.setMessage("Loading. Please wait...");
		task.progressDialog.setIndeterminate(true);
		task.progressDialog.setCancelable(true);
		task.progressDialog.setCanceledOnTouchOutside(false);
		// Backing out of the dialog goes to a listener built around this task; touching outside
		// does not cancel.
		task.progressDialog.setOnCancelListener(new DialogCancelListener(task));
		task.progressDialog.show();
		task.execute(new Context[0]);
	}

	// Shows the soft keyboard when the search field has focus and swallows the key-up of a handled key.
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		if (listView.getSelectedView() != null) {
			int keyCode = event.getKeyCode();
		}

		// Swallows the key-up that pairs with a consumed key-down, so the search field never sees
		// half of a key press.
		if (keySearchPending && event.getAction() == KeyEvent.ACTION_UP) {
			keySearchPending = false;
			return true;
		}

		// Any other event clears the pending flag, so only the key-up directly after a consumed
		// down is swallowed.
		keySearchPending = false;
		// Example: a key-down that handleKeyCode handles sets keySearchPending, returns true, and
		// the next key-up returns true at the check above.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			keyHandled = true;
			boolean handled = handleKeyCode(event.getKeyCode());
			if (handled) keySearchPending = true;
			return handled || super.dispatchKeyEvent(event);
		} 
		else if (event.getAction() == KeyEvent.ACTION_UP && !keyHandled) {
			boolean handled = handleKeyCode(event.getKeyCode());
			return handled || super.dispatchKeyEvent(event);
		} 
		else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Downloads and stores a guide for the row's channel; only channels with a positive id and an
	 * EPG module qualify.
	 */
	public void downloadEpg(View view) {
		if (SystemClock.elapsedRealtime() - lastActionClickTime < 500) return;
		lastActionClickTime = SystemClock.elapsedRealtime();
		if (!AppUtils.isNetworkAvailable(hostActivity)) {
			AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!");
			return;
		}

		// Needs network, a stream with a URL, a positive channel id and a channel with an
		// epgModule; any missing piece ends the call silently, except the network check, which
		// shows a toast.
		StreamItem stream = (view != null) ?
				ChannelListAdapter2.findChannelForView(view) :
				(listView.getSelectedView() == null) ? null :
					(StreamItem) listView.getSelectedView().getTag(R.id.selected_item);
		if (stream == null || TextUtils.isEmpty(stream.getUrl())) return;
		else if (adapter == null) return;
		else if (stream.getChannelId() <= 0L) return;
		
		Channel channel = stream.getChannel();
		if (channel == null || channel.epgModule == null) return;

		adapter.refreshChannelView(stream);

		// The task saves the programmes to the database; the row is refreshed before the start, at
		// start and at finish, so its state follows the download.
		EpgLoadTask task = new EpgLoadTask(hostActivity, channel);
		task.saveToDb = true;
		task.dayOffset = -1;
		task.epgListener = new EpgLoadTask.EpgLoadListener() {
			public void onStart() {
				adapter.refreshChannelView(stream);
			}

			public void onProgramsLoaded(ArrayList programs) {
				if (TVStreamsApplication.instance.streamsEditStage == 0) return;
			
				// The channel id is appended to the EPG-change array, so the caller learns which
				// channels got a new guide.
				long[] updated = resultIntent.getLongArrayExtra("com.sellalix.tvstreams.EXTRA_CHANNELS_EPG_CHANGE");
				updated = AppUtils.appendId(updated, stream.getChannelId());
				resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_CHANNELS_EPG_CHANGE", updated);
				setResult(301, resultIntent);
			}

			public void onError(String error) {
				if (TVStreamsApplication.instance.streamsEditStage >= 3) 
					AppUtils.showMessage(Toast.LENGTH_SHORT, error);
			}
			
			public void onFinished() {
				if (TVStreamsApplication.instance.streamsEditStage == 0) 
					return;
				adapter.refreshChannelView(stream);
			}
		};
		
		task.execute(new String[0]);
	}

	/**
	 * Applies a saved stream to the list: an edit copies URL, name and quality onto the entry with
	 * the same stream id, and a new stream is appended to allStreams.
	 */
	public final void addOrUpdateStream(StreamItem stream, boolean isEdit) {
		
		if (isEdit) {
			boolean found = false;
			// Linear search by stream id; only the first match is updated.
			for (Object obj : allStreams) {
				StreamItem item = (StreamItem) obj;
				if (item.getStreamId() == stream.getStreamId()) {
					item.setUrl(stream.getUrl());
					item.setName(stream.getName());
					item.setQuality(stream.getQuality());
					found = true;
					break;
				}
			}
			
			// An edited stream that is not in the list is only recorded in the result.
			if (!found) {
				long[] edited = resultIntent.getLongArrayExtra("com.sellalix.tvstreams.EXTRA_STREAMS_EDITED");
				edited = AppUtils.appendId(edited, stream.getStreamId());
				resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_STREAMS_EDITED", edited);
				setResult(301, resultIntent);
				return;
			}
		} 
		else 
			allStreams.add(stream);
		
		// Expanding the search field and setting the query to the stream's name re-filters the
		// list through the query listener, so the saved stream is shown.
		searchView.setIconified(false);
		searchView.setQuery(stream.getName(), true);
		adapter.notifyDataSetChanged();

		// The id is recorded for both new and edited streams.
		long[] edited = resultIntent.getLongArrayExtra("com.sellalix.tvstreams.EXTRA_STREAMS_EDITED");
		edited = AppUtils.appendId(edited, stream.getStreamId());
		resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_STREAMS_EDITED", edited);
		setResult(301, resultIntent);
	}

	/**
	 * Opens the edit dialog for the row's stream, loading reference and logo data first for saved
	 * streams.
	 */
	public void editStream(View view) {
		// Refused unless streamsEditStage is at least 4, i.e. not while paused or stopped.
		if (TVStreamsApplication.instance.streamsEditStage < 4) 
			return;
		else if (SystemClock.elapsedRealtime() - lastActionClickTime < 500) 
			return;
		
		lastActionClickTime = SystemClock.elapsedRealtime();
		StreamItem stream = (view != null) ?
				ChannelListAdapter2.findChannelForView(view) :
				(listView.getSelectedView() == null) ? null :
					(StreamItem) listView.getSelectedView().getTag(R.id.selected_item);
		if (stream == null) return;
		
		// Only streams already stored (positive id) get the reference and logo lookups; unsaved
		// streams go straight to the dialog.
		if (stream.getStreamId() > 0L) {
			long channelId = stream.getChannelId();
			// The reference is looked up by the hash code of the URL, and only while the stream is
			// not marked as checked against the database.
			if (!stream.isDbChannelChecked()) 
				stream.setReference(database.getReference(stream.getUrl().hashCode()), true);
			
			// The reference's source_id is used only when the stream has no positive channel id.
			// Example: channel id 0 with a reference source_id of 42 gives 42.
			channelId = ((channelId > 0L) || (stream.getReference() == null)) ? 
					channelId : stream.getReference().source_id;
					
			// The channel is found among the loaded streams, and its logo is loaded only when none
			// is set yet.
			if (channelId > 0L && !stream.isChannelVerified()) {
				Channel channel = AppUtils.findChannel(channelId, allStreams);
				if (channel != null && channel.logo == null) 
					channel.loadLogo();
			}
		}
		
		// A null stream, as from the new-stream menu item, opens the same dialog empty.
		streamEditDialog = new StreamsEditDialog(hostActivity, stream);
		streamEditDialog.saveListener = new TaggedCallback(this, 1);
		streamEditDialog.show();
	}

	/**
	 * Plays one stream as a test; with continueNext it also walks through every checked stream,
	 * one after another.
	 */
	public final void runStreamTest(StreamItem stream, boolean continueNext) {
		if (TVStreamsApplication.instance.streamsEditStage == 0) {
			return;
		} 
		if (isFinishing()) {
			return;
		} 
		if (!AppUtils.isNetworkAvailable(hostActivity)) {
			AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!");
			if (continueNext) {
				actionButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			}
			return;
		} 
		if (adapter == null) {
			if (continueNext) {
				actionButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			}

			return;
		}

		// Streams without a URL are not tested; in batch mode they are unchecked and skipped, so
		// the batch goes on.
		if (stream != null && !TextUtils.isEmpty(stream.getUrl())) {
			// A Sopcast stream is refused while either Sopcast service is running: batch mode
			// skips to the next stream, and a single test shows a toast instead.
			if ("sop".equalsIgnoreCase(stream.resolveHost())) {
				ActivityManager manager = (ActivityManager) this.getSystemService("activity");
				if (AppUtils.isServiceRunning(manager, "com.trimarts.soptohttp.SopcastService") || 
						AppUtils.isServiceRunning(manager, "com.sellalix.soptohttp.SopcastService")) {
					if (continueNext) {
						// Unchecking before getNextStream matters because the adapter returns a
						// checked stream, and keeping this one checked would pick it again.
						stream.setChecked(false);
						adapter.refreshChannelView(stream);
						StreamItem streamItem = this.getNextStream();

						if (streamItem != null) 
							this.runStreamTest(streamItem, true);
					} else {
						AppUtils.showMessage(Toast.LENGTH_LONG, "Only one Sopcast stream can be tested at a time.");
					}

					return;
				}
			}

			// In batch mode the stream is unchecked before playback, so the next getNextStream
			// call moves past it.
			if (continueNext) 
				stream.setChecked(false);
			
			adapter.refreshChannelView(stream);
			// Playback callbacks flag the row while playing and record the stream id under the
			// tested extra.
			StreamPlayer player = new StreamPlayer(hostActivity, stream);
			player.playbackListener = new StreamPlayer.PlaybackListener() {
				public void onStart() {
					if (isFinishing()) return;
					stream.setFlagged(true);
					adapter.refreshChannelView(stream);
				}

				public void onResult(TimedFlag result) {
					if (TVStreamsApplication.instance.streamsEditStage == 0) {
						return;
					} 
					if (isFinishing()) {
						return;
					} 

					// The id is recorded when the result flag is set or the stream's status is
					// above 0; otherwise nothing is recorded.
					if (result.isSet() || stream.getStatus() > 0) {
						long[] flagged = resultIntent.getLongArrayExtra("com.sellalix.tvstreams.EXTRA_STREAMS_TESTED");
						flagged = AppUtils.appendId(flagged, stream.getStreamId());
						resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_STREAMS_TESTED", flagged);
						setResult(301, resultIntent);
					} 
				}

				public void onFinished(boolean active) {
					if (TVStreamsApplication.instance.streamsEditStage == 0) {
						return;
					} 
					if (isFinishing()) {
						return;
					} 
			
					stream.setFlagged(false);
					adapter.refreshChannelView(stream);
					// The next test is posted to the main handler instead of being called here, so
					// it starts only after this callback has returned.
					if (continueNext && adapter != null) {
						StreamItem nextStream = StreamsEditActivity.this.getNextStream();
						if (nextStream != null) {
							mainHandler.post(new Runnable() {
								public void run() {
									StreamsEditActivity.this.runStreamTest(nextStream, true);
								}
							});
						}
					}
				}
			};
			player.start();
		} 
		else if (continueNext) {
			
			// A null stream in batch mode is skipped without unchecking anything.
			if (stream != null) {
				stream.setChecked(false);
				adapter.refreshChannelView(stream);
			}
			
			// Calls itself directly, so several skipped streams in a row nest one call for each.
			StreamItem streamItem = this.getNextStream();
			if (streamItem != null) 
				this.runStreamTest(streamItem, true);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// streamsEditStage tracks this screen's lifecycle for async callbacks: 0 destroyed, 1 created or
		// stopped, 3 started or paused, 4 after onPostCreate, 5 resumed. Callbacks return early on
		// 0, toasts need at least 3, and editing needs at least 4, so it is refused while paused.
		TVStreamsApplication.instance.streamsEditStage = 1;
		// Window features must be requested before setContentView, so this comes ahead of the
		// layout.
		requestWindowFeature(0);
		super.onCreate(savedInstanceState);
		hostActivity = this;
		inputMethodManager = (InputMethodManager) this.getSystemService("input_method");
		preferences = TVStreamsApplication.instance.appPrefs;
		boolean fullscreen = TVStreamsApplication.instance.userPrefs.
				getBoolean("prefFullScreen", this.getResources().getBoolean(R.bool.pref_defaults_fullscreen));
		// The fullscreen preference falls back to a resource default; when it is off, a window
		// flag is cleared.
		if (!fullscreen) {
			getWindow().clearFlags(1024);
		}

		AppUtils.setupActivity(this);
		database = TVStreamsApplication.instance.getDatabase();
		setContentView(R.layout.activity_streams_edit);
		checkBoxFirst = (CheckBox) findViewById(R.id.check_box_first);
		checkBoxSecond = (CheckBox) findViewById(R.id.check_box_second);
		checkBoxThird = (CheckBox) findViewById(R.id.check_box_third);
		actionButton = (Button) findViewById(R.id.action_button);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		listView = (ListView) findViewById(R.id.list_view);
		checkBoxFirst.setOnClickListener(new ActionClickListener2(this, 2));
		checkBoxSecond.setOnClickListener(new ButtonClickListener(this, 4));
		checkBoxThird.setOnClickListener(new MultiClickListener(this, 3));
		findViewById(R.id.epg_button).setOnClickListener(new ButtonClickListener2(this, 2));
		actionButton.setOnClickListener(new MultiActionClickListener4(this, 4));
		// The adapter gets both lists, so changes to either must be followed by
		// notifyDataSetChanged.
		adapter = new ChannelListAdapter2(hostActivity, allStreams, filteredStreams);
		adapter.listener = new StreamsEditCallback(this);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(true);
		// Loading starts only after the views and the adapter exist, because the load listener
		// uses them.
		loadStreams();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Stage 0 makes every pending async callback return early.
		TVStreamsApplication.instance.streamsEditStage = 0;
		// If the external player's service is still running, it is stopped along with this screen.
		String serviceName = AppUtils.getPlayerServiceClass(hostActivity, AppUtils.getPlayerPackage(hostActivity));
		if (serviceName != null && 
				AppUtils.isServiceRunning((ActivityManager) hostActivity.getSystemService("activity"), serviceName)) {
			AppUtils.stopPlayerService(hostActivity);
		}

		if (updateTask != null) {
			// The callback is detached before cancelling, so the update cannot call loadStreams or
			// setResult after destruction.
			updateTask.callback = null;
			updateTask.cancel();
			updateTask = null;
		}

		// Open dialogs are dismissed here so they do not outlive the activity's window.
		if (epgDialog != null && epgDialog.isShowing()) 
			epgDialog.dismiss();
		if (streamEditDialog != null && streamEditDialog.isShowing()) 
			streamEditDialog.dismiss();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Each sort item sets sortMode, toggles its check mark and re-sorts the filtered list.
		if (item.getItemId() == R.id.action_sort_name_asc) {
			sortMode = 1;
			item.setChecked(!item.isChecked());
			sortStreams();
			return true;
		} 
		else if (item.getItemId() == R.id.action_sort_name_desc) {
			sortMode = 2;
			item.setChecked(!item.isChecked());
			sortStreams();
			return true;
		} 
		else if (item.getItemId() == R.id.action_sort_date_added_asc) {
			sortMode = 3;
			item.setChecked(!item.isChecked());
			sortStreams();
			return true;
		} 
		else if (item.getItemId() == R.id.action_sort_date_added_desc) {
			sortMode = 4;
			item.setChecked(!item.isChecked());
			sortStreams();
			return true;
		} 
		else if (item.getItemId() == R.id.action_new) {
			
			// New streams are refused before onPostCreate and while paused or stopped, but the
			// item still counts as handled.
			if (TVStreamsApplication.instance.streamsEditStage < 4) 
				return true;
			
			streamEditDialog = new StreamsEditDialog(hostActivity, null);
			streamEditDialog.saveListener = new TaggedCallback(this, 1);
			streamEditDialog.show();
			// Opening the dialog returns false, unlike the other handled items.
			return false;
		} 
		else if (item.getItemId() == R.id.action_update) {
			if (!AppUtils.isNetworkAvailable(hostActivity)) {
				AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!");
				return true;
			}

			// A successful update reloads the lists and flags both streams and categories as
			// updated in the result.
			updateTask = new EpgUpdateTask(hostActivity, 1);
			updateTask.callback = new EpgUpdateTask.Callback() {
				public void onStart() {
				}

				public void onSuccess() {
					if (TVStreamsApplication.instance.streamsEditStage == 0) 
						return;
					StreamsEditActivity.this.loadStreams();
					resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_STREAMS", true);
					resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_CATEGORIES", true);
					setResult(301, resultIntent);
				}

				public void onError(String message) {
					if (!TextUtils.isEmpty(message)) {
						AppUtils.showMessage(Toast.LENGTH_LONG, message);
					}
				}

				// Clearing the field here lets onDestroy skip a finished task.
				public void onFinished() {
					updateTask = null;
				}
			};
			updateTask.showDialog = true;
			updateTask.start();
			return true;
		} 
		else if (item.getItemId() == R.id.action_clear_streams) {
			
			// With streams present, deletion runs only after the confirm dialog; with an empty
			// list, only the stored database-streams version preference is removed.
			if (allStreams.size() > 0) {
				(new AlertDialog.Builder(hostActivity, R.style.AppDialog)).
						setTitle("Delete streams").
						setMessage("Are you sure you want to delete all streams?").
						setPositiveButton(android.R.string.yes, new 
								ClearStreamsListener(this)).
						setNegativeButton(android.R.string.no, new 
								StreamsEditDialogClickListener(1)).
						setIcon(android.R.drawable.ic_dialog_alert).
						show();
			} 
			else 
				preferences.edit().remove("prefDatabaseStreamsVersion").apply();
		} 
		else {
			// Unknown items return false, and every other branch returns true.
			return false;
		}

		return true;
	}

	@Override
	public final void onPause() {
		super.onPause();
		TVStreamsApplication.instance.streamsEditStage = 3;
	}

	@Override
	public final void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		TVStreamsApplication.instance.streamsEditStage = 4;
	}

	@Override
	public final void onResume() {
		// The stage is set before super.onResume, so anything that runs during that call already
		// sees the resumed stage.
		TVStreamsApplication.instance.streamsEditStage = 5;
		super.onResume();
	}

	@Override
	public final void onStart() {
		AnalyticsLogger.logScreenView("StreamsEditActivity");
		// The screen view is logged each time the activity starts, not only when it is created.
		TVStreamsApplication.instance.streamsEditStage = 3;
		super.onStart();
	}

	@Override
	public final void onStop() {
		super.onStop();
		TVStreamsApplication.instance.streamsEditStage = 1;
	}

	/**
	 * Opens the guide dialog for the row's channel; an exception while building or showing it is
	 * logged and not rethrown.
	 */
	public void showEpg(View view) {
		if (SystemClock.elapsedRealtime() - lastEpgClickTime < 100) return;
		lastEpgClickTime = SystemClock.elapsedRealtime();
		StreamItem stream = (view != null) ? 
				ChannelListAdapter2.findChannelForView(view) : 
					(listView.getSelectedView() == null) ? null :
						(StreamItem) listView.getSelectedView().getTag(R.id.selected_item);
		if (stream == null) return;
		else if (adapter == null) return;

		Channel channel = stream.getChannel();
		if (channel == null) 
			return;
		
		try {
			epgDialog = new EpgDialog(hostActivity, channel);
			epgDialog.show();
		} catch (Exception error) {
			AnalyticsLogger.logError(error, error, "AppError", "StreamsEditActivity");
		}
	}

	/**
	 * Stores the row checkbox state as the channel's auto-EPG setting; it needs a view, so the
	 * selected-row fallback does not apply here.
	 */
	public void toggleAutoEpg(View view) {
		
		if (SystemClock.elapsedRealtime() - lastActionClickTime < 100) return;
		lastActionClickTime = SystemClock.elapsedRealtime();
		if (view == null) return;
		
		StreamItem stream = ChannelListAdapter2.findChannelForView(view);
		if (stream == null || TextUtils.isEmpty(stream.getUrl())) return;
		if (stream.getChannelId() <= 0L) return;
		
		// The row is written to the database by channel_id, with epg_auto as 1 or 0.
		ContentValues ev = new ContentValues();
		ev.put("channel_id", stream.getChannelId());
		ev.put("epg_auto", ((CheckBox) view).isChecked() ? 1 : 0);
		database.updateChannelValues(ev);
		
		long channelId = stream.getChannelId();
		boolean enabled = ((CheckBox) view).isChecked();
		
		// Every loaded stream on the same channel has its in-memory Channel updated too, so rows
		// that share a channel stay in step with the database.
		for (Object obj : allStreams) {
			StreamItem stream1 = (StreamItem) obj;
			if (stream1.getChannelId() == channelId) {
				Channel channel = stream1.getChannel();
				if (channel != null) 
					channel.setEpgAuto(enabled);
			}
		}
	}
	
	/**
	 * Opens ChannelsAssignActivity with the stream packed into a bundle; its reply comes back
	 * through onActivityResult.
	 */
	public void assignChannel(View view) {
		if (SystemClock.elapsedRealtime() - lastActionClickTime < 500) return;
		lastActionClickTime = SystemClock.elapsedRealtime();
		StreamItem stream = (view != null) ? 
				ChannelListAdapter2.findChannelForView(view) : 
					(listView.getSelectedView() == null) ? null : 
						(StreamItem) listView.getSelectedView().getTag(R.id.selected_item);
		if (stream == null || TextUtils.isEmpty(stream.getUrl())) return;
		else if (adapter == null) return;

		Intent intent = new Intent(hostActivity, ChannelsAssignActivity.class);
		intent.putExtra("stream", StreamItem.toBundle(stream));
		startActivityForResult(intent, 202);
	}

	/**
	 * Returns the adapter's checked stream for batch testing. When none is left, it restores the
	 * action button and hides the progress bar, which ends the batch.
	 */
	public final StreamItem getNextStream() {
		StreamItem stream = adapter.findCheckedChannel();

		if (stream == null) {
			actionButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		return stream;
	}

	/**
	 * Only when the expanded search view has focus inside its text field do these four key codes
	 * show the soft keyboard and count as handled; any other case returns false.
	 */
	public final boolean handleKeyCode(int keyCode) {
		boolean handled = false;
		if (keyCode == 19 || keyCode == 23 || keyCode == 66 || keyCode == 160) {
			if (searchView != null 
					&& searchView.hasFocus() 
					&& !searchView.isIconified() 
					&& inputMethodManager != null) {
				View focusedView = searchView.findFocus();
				if (focusedView instanceof EditText) {
					inputMethodManager.showSoftInput(focusedView, 0);
					handled = true;
				}
			}
		}
		return handled;
	}

	/**
	 * Rebuilds filteredStreams from allStreams with a case-insensitive substring match, then sorts
	 * and refreshes. A null query leaves the list as it is.
	 */
	public static void filterStreams(StreamsEditActivity activity, String query) {
		
		if (query == null) return;
		
		activity.filteredStreams.clear();
		for (Object obj : activity.allStreams) {
			
			StreamItem stream = (StreamItem) obj;
			Channel channel = stream.getChannel();
			// The channel name is tried first and then the stream name. Example: the query "News"
			// matches the channel "world news".
			if (channel != null && channel.name.toLowerCase(Locale.ENGLISH).
					contains(query.toLowerCase(Locale.ENGLISH))) {
				activity.filteredStreams.add(obj);
			} 
			else if (stream.getName() != null && stream.getName().toLowerCase(Locale.ENGLISH).
					contains(query.toLowerCase(Locale.ENGLISH))) {
				activity.filteredStreams.add(obj);
			}
		}

		// An empty query matches every stream that has a channel or a name, since every string
		// contains the empty string.
		activity.sortStreams();
	}

	/**
	 * Sorts only the filtered list, so allStreams keeps its load and insertion order.
	 */
	public final void sortStreams() {
		Collections.sort(filteredStreams, new StreamComparator(this));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Handles the assign screen's reply; requestCode is not checked, only resultCode 305 with the
	 * update flag set.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == 305 && data != null) {
			boolean updated = data.getBooleanExtra("com.sellalix.tvstreams.EXTRA_UPDATE_STREAM", false);
			if (updated) {
				long streamId = data.getLongExtra("com.sellalix.tvstreams.EXTRA_STREAM_ID", -1L);
				long channelId = data.getLongExtra("com.sellalix.tvstreams.EXTRA_CHANNEL_ID", -1L);
				// The adapter row is updated even when the stream id is the -1 default, but only a
				// positive id is recorded under the assigned extra.
				adapter.updateChannelState(streamId, channelId);
				
				if (streamId > 0L) {
					long[] assigned = resultIntent.getLongArrayExtra("com.sellalix.tvstreams.EXTRA_STREAMS_ASSIGNED");
					assigned = AppUtils.appendId(assigned, streamId);
					resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_STREAMS_ASSIGNED", assigned);
					setResult(301, resultIntent);
				}
			}
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
	}

	/**
	 * Builds the search field. Every text change re-filters the list, and submitting only hides
	 * the keyboard.
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.streams_edit, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		if (searchItem != null) 
			searchView = (SearchView) searchItem.getActionView();

		if (searchView != null) {
			SearchManager searchManager = (SearchManager) this.getSystemService("search");

			if (searchManager != null) 
				searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
			
			searchView.setSubmitButtonEnabled(false);
			searchView.setDescendantFocusability(SearchView.FOCUS_AFTER_DESCENDANTS);
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				public boolean onQueryTextChange(String newText) {
					StreamsEditActivity.filterStreams(StreamsEditActivity.this, newText);
					return true;
				}

				public boolean onQueryTextSubmit(String query) {
					if (inputMethodManager != null) {
						inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
					}

					return true;
				}
			});
		}

		// On API 21 and up, TV devices without a touchscreen get the search item's menu focus
		// adjusted in a posted runnable, which runs after this method returns.
		if (Build.VERSION.SDK_INT >= 21) {
			if (AppUtils.isTvDevice(hostActivity) && !AppUtils.hasTouchscreen(hostActivity)) {
				(new Handler()).post(new Runnable() {
					public void run() {
						ActionMenuView menuView = AppUtils.findActionMenuView(hostActivity, R.id.action_search);
						if (menuView != null) {
							AppUtils.fixActionMenuFocus(menuView);
						}
					}
				});
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Asks for confirmation before removal, and the yes button's listener receives the stream.
	 */
	public void removeStream(View view) {
		if (SystemClock.elapsedRealtime() - lastActionClickTime < 500) return;
		lastActionClickTime = SystemClock.elapsedRealtime();
		StreamItem stream = (view != null) ? 
				ChannelListAdapter2.findChannelForView(view) : 
					(listView.getSelectedView() == null) ? null : 
						(StreamItem) listView.getSelectedView().getTag(R.id.selected_item);
		if (stream == null) return;
		else if (adapter == null) return;

		(new AlertDialog.Builder(this, R.style.AppDialog)).
				setTitle("Confirm").
				setMessage("Do you really want to remove this stream?").
				setIcon(android.R.drawable.ic_dialog_alert).
				setPositiveButton(android.R.string.yes, new 
						DeleteStreamListener(this, stream)).
				setNegativeButton(android.R.string.no, null).
				show();
	}

	/**
	 * Tests one stream; continueNext is false, so no batch follows and a running Sopcast service
	 * leads to a toast.
	 */
	public void testStream(View view) {
		if (SystemClock.elapsedRealtime() - lastActionClickTime < 500L) return;
		lastActionClickTime = SystemClock.elapsedRealtime();
		if (!AppUtils.isNetworkAvailable(hostActivity)) {
			AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!");
			return;
		}

		StreamItem stream = (view != null) ? 
				ChannelListAdapter2.findChannelForView(view) : 
					(listView.getSelectedView() == null) ? null : 
						(StreamItem) listView.getSelectedView().getTag(R.id.selected_item);
		if (stream == null || TextUtils.isEmpty(stream.getUrl())) return;
		else if (adapter == null) return;

		runStreamTest(stream, false);
	}
}

/*
 * Lists the saved stream lists from the app database. From this screen the user can add or edit a
 * list through ListEditDialog, refresh all of them with an EpgUpdateTask, or delete them all after
 * a confirmation. The ListView's adapter wraps the lists field, and both the save path and the
 * update path refill that field from the database before notifying the adapter. Callbacks and
 * dialogs read the stage value from the class comment before they touch the screen. onDestroy
 * cancels a running update and dismisses any dialog that is still open.
 */
package com.sellalix.tvstreams;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ActionMenuView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.ui.AnalyticsLogger;
import app.ui.DatabaseHelper;
import app.ui.DeleteListsClickListener;
import app.ui.ListDetailsDialog;
import app.ui.ListItemClickListener2;
import app.ui.ListsEditClickListener;
import app.ui.StreamSource;

import java.util.ArrayList;

/**
 * Screen for viewing and adding stream lists. It writes its lifecycle stage into
 * TVStreamsApplication.instance.listsEditStage: 1 after create or stop, 4 after post-create, 5 on
 * resume, 3 on start or pause, 0 after destroy. The update and dialog code below checks that
 * value.
 */
public class ListsEditActivity extends Activity
{
	public static final int			STATE_NONE = 0;
	public ListView					listView;
	public PlaylistAdapter			listAdapter;
	public DatabaseHelper			listRepository;
	/**
	 * Shared with listAdapter, so it is cleared and refilled in place rather than replaced; a new
	 * ArrayList would leave the adapter showing the old one.
	 */
	public ArrayList				lists = new ArrayList();
	/**
	 * Null until showEditDialog runs; onResume, onRequestPermissionsResult and onActivityResult
	 * reach the open dialog through this field.
	 */
	public ListEditDialog			editDialog = null;
	/**
	 * Set to this in onCreate and used as the Context for dialogs, tasks and the AppUtils helpers,
	 * including from inner classes.
	 */
	public ListsEditActivity		hostActivity;
	public ListDetailsDialog		alertDialog = null;
	/**
	 * Non-null only between starting an update and its onFinished callback, or until onDestroy
	 * cancels it.
	 */
	public EpgUpdateTask			updateTask;


	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		TVStreamsApplication.instance.listsEditStage = 1;
		// Window features must be requested before setContentView, so this comes before
		// super.onCreate and the layout.
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);

		super.onCreate(savedInstanceState);

		hostActivity = ListsEditActivity.this;
		SharedPreferences prefs = TVStreamsApplication.instance.userPrefs;

		// When "prefFullScreen" is unset, the default comes from a boolean resource; a false
		// result clears the fullscreen window flag.
		if(!prefs.getBoolean("prefFullScreen", getResources().getBoolean(2131034139)))
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		AppUtils.setupActivity(hostActivity);
		setContentView(2131558502);

		listView = findViewById(R.id.playlists_list);

		listRepository = TVStreamsApplication.instance.getDatabase();

		// Clearing first keeps the adapter's list from holding rows twice if onCreate runs again
		// on the same instance.
		lists.clear();
		lists.addAll(listRepository.getLists(false));

		listAdapter = new PlaylistAdapter(hostActivity, lists);
		listAdapter.itemListener = new ListItemHandler(this);

		listView.setAdapter(listAdapter);
		listView.setItemsCanFocus(true);
		listView.setOnItemClickListener(new ListItemClickListener2());
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();

		// Stage 0 makes a late onSuccess from the update task return without touching the
		// destroyed views.
		TVStreamsApplication.instance.listsEditStage = 0;

		if(updateTask != null)
		{
			// The callback is detached before cancel, so the task no longer holds the anonymous
			// callback and, through it, this activity.
			updateTask.callback = null;
			updateTask.cancel();
			updateTask = null;
		}
		// Open dialogs are dismissed here so no dialog window outlives the activity that owns it.
		if(editDialog != null && editDialog.isShowing())
		{
			editDialog.dismiss();
		}
		if(alertDialog != null && alertDialog.isShowing())
		{
			alertDialog.dismiss();
		}
	}

	@Override
	public final void onPause()
	{
		super.onPause();

		TVStreamsApplication.instance.listsEditStage = 3;
	}

	@Override
	public final void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		TVStreamsApplication.instance.listsEditStage = 4;
	}

	@Override
	public final void onResume()
	{
		// Stage 5 is written before super.onResume, so code running during the resume already sees
		// the screen as resumed.
		TVStreamsApplication.instance.listsEditStage = 5;
		super.onResume();

		if(editDialog != null && editDialog.isShowing())
		{
			// A dialog left open across a pause has its paste button refreshed when the screen
			// comes back.
			editDialog.updatePasteButton();
		}
	}

    @Override
    public final void onStart()
    {
		AnalyticsLogger.logScreenView("ListsEditActivity");
		TVStreamsApplication.instance.listsEditStage = 3;
		super.onStart();
    }

    @Override
    public final void onStop()
    {
        super.onStop();
		TVStreamsApplication.instance.listsEditStage = 1;
    }

	// Moves focus between the list and the focusable views inside the selected row
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event)
	{
		View v = listView.getSelectedView();

		if(v != null)
		{
			switch(event.getKeyCode())
			{
				case KeyEvent.KEYCODE_DPAD_UP:
					if((event.getAction() == KeyEvent.ACTION_DOWN) && (v.findFocus() == null)) listView.requestFocus(View.FOCUS_UP);
					break;

				case KeyEvent.KEYCODE_DPAD_DOWN:
					if((event.getAction() == KeyEvent.ACTION_DOWN) && (v.findFocus() == null)) listView.requestFocus(View.FOCUS_DOWN);
					break;

				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if((event.getAction() == KeyEvent.ACTION_UP) && v.findFocus() == null && listView.findFocus() != null) v.requestFocus();
					break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public final void finish()
	{
		super.finish();
	}

	@Override
	public final void onConfigurationChanged(Configuration configuration)
	{
		super.onConfigurationChanged(configuration);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(2131623941, menu);

		// Only on API 21+ TV devices without a touchscreen, the action-menu focus fix is posted to
		// the main looper. That way it runs after this method returns and the menu views exist.
		if((Build.VERSION.SDK_INT >= 21) && AppUtils.isTvDevice(hostActivity) && (!AppUtils.hasTouchscreen(hostActivity)))
		{
			new Handler().post(new Runnable() {

				@Override
				public final void run()
				{
					ActionMenuView anchor = AppUtils.findActionMenuView(hostActivity, R.id.action_add);

					if(anchor != null) AppUtils.fixActionMenuFocus(anchor);
				}
			});
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_add)
		{
			showEditDialog(null);
		}
		else if (item.getItemId() == R.id.action_update)
		{
			// Without a network the update is not started and no result is set.
			if(!AppUtils.isNetworkAvailable(hostActivity))
			{
				AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!");
				return true;
			}

			Intent intent = new Intent();

			intent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_CATEGORIES", true);

			// The result is set before the update starts. The caller gets result 303 with the
			// categories extra when this activity finishes, whether or not the update succeeds.
			setResult(303, intent);

			updateTask = new EpgUpdateTask(hostActivity, 2);
			updateTask.callback = new EpgUpdateTask.Callback() {

				@Override
				public final void onStart() {
				}

				@Override
				public final void onSuccess() {
					// Stage 0 means onDestroy has run, so the views and adapter are no longer
					// refreshed.
					if(TVStreamsApplication.instance.listsEditStage == 0) return;

					lists.clear();
					lists.addAll(listRepository.getLists(false));
					listAdapter.notifyDataSetChanged();
				}

				@Override
				public final void onError(String failureMessage) {
					// The message is shown only when it is non-empty and the stage is 3 or more,
					// that is, not while stopped (1) or destroyed (0).
					if(!TextUtils.isEmpty(failureMessage) && TVStreamsApplication.instance.listsEditStage >= 3)
					{
						AppUtils.showMessage(Toast.LENGTH_LONG, failureMessage);
					}
				}

				@Override
				public final void onFinished() {
					// Clearing the field here keeps onDestroy from cancelling a task that has
					// already ended.
					updateTask = null;
				}
			};
			updateTask.showDialog = true;
			updateTask.start();
		}
		else if (item.getItemId() == R.id.action_delete)
		{
			SharedPreferences settings = TVStreamsApplication.instance.appPrefs;

			// The confirmation dialog only appears when there is at least one list to delete.
			if (lists != null && lists.size() > 0)
			{
				new AlertDialog.Builder(hostActivity, 2131951822)
						.setTitle("Delete lists")
						.setMessage("Are you sure you want to delete all lists?")
						.setPositiveButton(android.R.string.yes, new DeleteListsClickListener(this, settings))
						.setNegativeButton(android.R.string.no, new ListsEditClickListener())
						.setIcon(android.R.drawable.ic_dialog_alert).show();
			}
			else//No lists: reset the stored lists version
			{
				settings.edit().remove("prefDatabaseListsVersion").apply();
			}
		}
		// Every item, including an unknown id, is reported as handled.
		return true;
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if(requestCode == 1)
		{
			// The permission is re-read with checkSelfPermission instead of grantResults. If it is
			// still denied, nothing happens and the user must pick again.
			if(ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				return;
			}
			else if(editDialog != null && editDialog.isShowing())
			{
				editDialog.openFilePicker();
			}
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 207 && resultCode == Activity.RESULT_OK)
		{
			if(data != null)
			{
				Uri selectedPath = data.getData();

				if(selectedPath != null && editDialog != null)
				{
					editDialog.urlInput.setText(String.format("file://%s", selectedPath.getPath()));
				}
			}
		}
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	public final void showEditDialog(StreamSource list)
	{
		// Below stage 4, meaning before onPostCreate or while paused, stopped or destroyed, no
		// dialog is opened.
		if(TVStreamsApplication.instance.listsEditStage < 4) return;

		try
		{
			editDialog = new ListEditDialog(hostActivity, list);
			editDialog.listener = new ListEditDialog.ListSaveListener() {

				@Override
				public void onListSaved(StreamSource newList, boolean isNewList)
				{
					// A saved list with an empty URI is dropped without touching the database.
					if(!newList.getUri().toString().isEmpty())
					{
						listRepository.saveList(newList);

						// After a save the whole list is reloaded from the repository, so rows
						// appear in the order getLists returns them.
						lists.clear();
						lists.addAll(listRepository.getLists(false));
						listAdapter.notifyDataSetChanged();
					}
				}
			};
			editDialog.show();
		}
		catch(Exception e)
		{
			// Any failure while building or showing the dialog is logged and swallowed, so the
			// screen stays open.
			AnalyticsLogger.logError(e, e, "AppError", "ListsEditActivity");
		}
	}

	/**
	 * Item listener handed to listAdapter in onCreate; it keeps the activity it was built with.
	 */
	public static final class ListItemHandler implements PlaylistAdapter.ItemListener
	{
		public final ListsEditActivity hostActivity;

		public ListItemHandler(ListsEditActivity hostActivity)
		{
			this.hostActivity = hostActivity;
		}
	}
}

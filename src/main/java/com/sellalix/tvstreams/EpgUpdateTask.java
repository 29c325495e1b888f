/*
 * Runs a server database update as a chain of three asynchronous stages, each started when the
 * previous one completes on the main thread: Download fetches the text, XmlImportTask parses it,
 * and ImportTask saves the parsed channels, streams and lists. The instance keeps each running
 * stage in a field so cancel() can stop whichever one is active. The optional Callback hears the
 * start, any error followed by onFinished, and a cancellation through onDismissed.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.ui.StreamItem;
import app.ui.StreamSource;

import java.util.ArrayList;

/**
 * Updates the database from the server: downloads {prefServerPrefix}d.php?o=operations (1 streams,
 * 2 lists, 4 channels, 8 references), analyses it with XmlImportTask and saves it with ImportTask;
 * PrefSyncListener then stores the versions.
 */
public final class EpgUpdateTask
{
	public interface Callback
	{
		void onStart();
		default void onSuccess() {}
		void onError(String error);
		void onFinished();
		/** The update was cancelled. */
		default void onDismissed() {}
	}

	public final Activity activity;
	public final int operations;
	public final SharedPreferences prefs;
	public Callback callback;
	/**
	 * Set this before start(), because start, Download.onPostExecute and SyncFrame.onResult each
	 * read it to decide whether to show progress UI.
	 */
	public boolean showDialog = false;
	public Download download;
	public XmlImportTask importTask;
	public ImportTask saveTask;
	public ProgressDialog progressDialog;

	public EpgUpdateTask(Activity activity, int operations)
	{
		this.activity = activity;
		this.operations = operations;
		// Preferences come from the application singleton, so it must already exist when this
		// constructor runs.
		prefs = TVStreamsApplication.instance.appPrefs;
	}

	public void start()
	{
		if (callback != null)
			callback.onStart();

		// No dialog is attached to an activity that is already finishing; the download still runs
		// either way.
		if (showDialog && !activity.isFinishing())
		{
			progressDialog = new ProgressDialog(activity, R.style.AlertDialogStyle_Dark);
			progressDialog.setMessage("Downloading database ...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			// Cancelling the dialog, for example with the back key, stops the whole chain through
			// cancel().
			progressDialog.setOnCancelListener(dialog -> cancel());
			progressDialog.show();
		}

		download = new Download(this);
		// operations is appended as a decimal bit mask; streams plus channels is 1 | 4 = 5, giving
		// "d.php?o=5" after the server prefix.
		download.execute(prefs.getString("prefServerPrefix", "https://www.app-server.example/tvstreams/app/")
				+ "d.php?o=" + operations);
	}

	public void cancel()
	{
		dismissDialog();
		if (download != null)
			download.cancel(true);
		if (importTask != null)
		{
			// Clearing the callback first keeps the parse stage from reaching SyncFrame, whose
			// onCancel would call this method again.
			importTask.callback = null;
			importTask.cancel(true);
		}
		if (saveTask != null)
			saveTask.cancel(true);
		if (callback != null)
			callback.onDismissed();
	}

	public void dismissDialog()
	{
		if (progressDialog != null)
			try
			{
				progressDialog.dismiss();
				// The field is nulled only after a successful dismiss, so later calls do nothing;
				// if dismiss throws, the reference stays.
				progressDialog = null;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
	}

	/**
	 * Without a callback a failure is reported nowhere.
	 */
	public void fail(String error)
	{
		if (callback != null)
		{
			callback.onError(error);
			callback.onFinished();
		}
	}

	/** Downloads the XML text; the result is null on failure, with the reason in error. */
	public static final class Download extends AsyncTask<String, Void, String>
	{
		public final EpgUpdateTask task;
		public volatile String error = null;

		public Download(EpgUpdateTask task)
		{
			this.task = task;
		}

		@Override
		public String doInBackground(String... params)
		{
			try
			{
				HttpDownloader downloader = new HttpDownloader(params[0]);
				// A failed connect leaves text null. The status message alone decides the result,
				// so a body that was read is still dropped when statusMessage is set.
				String text = downloader.connect() ? downloader.readBody() : null;
				downloader.close();
				// error is written here on the background thread and read in onPostExecute on the
				// main thread.
				error = downloader.statusMessage;
				return error == null ? text : null;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				error = ex.toString();
				return null;
			}
		}

		@Override
		public void onPostExecute(String xml)
		{
			task.dismissDialog();
			if (xml == null)
			{
				task.fail("Database update failed! " + error);
				return;
			}

			// Timestamps are written once the download succeeds, before parsing or saving. The
			// references bit (8) gets no timestamp.
			long now = System.currentTimeMillis();
			SharedPreferences.Editor editor = task.prefs.edit();
			if ((task.operations & 1) != 0)
				editor.putLong("prefAutoUpdateStreamsTimestamp", now);
			if ((task.operations & 2) != 0)
				editor.putLong("prefAutoUpdateListsTimestamp", now);
			if ((task.operations & 4) != 0)
				editor.putLong("prefAutoUpdateChannelsTimestamp", now);
			editor.apply();

			task.importTask = new XmlImportTask(task.activity, xml);
			// SyncFrame keeps this Download so the later stages can reach the owning task.
			task.importTask.callback = new SyncFrame(this);
			if (task.showDialog)
				task.importTask.showProgressDialog(task.activity);
			task.importTask.execute();
		}
	}

	/** Hands the analysed XML to ImportTask, whose callback PrefSyncListener stores the versions. */
	public static final class SyncFrame implements XmlImportTask.ImportCallback
	{
		public final Download parent;

		public SyncFrame(Download parent)
		{
			this.parent = parent;
		}

		@Override
		public void onResult(ArrayList<Channel> channels, ArrayList<StreamItem> streams, ArrayList<StreamSource> lists)
		{
			EpgUpdateTask task = parent.task;
			// The save task is also stored in task.saveTask so that cancel() can stop it.
			ImportTask saveTask = task.saveTask = new ImportTask();
			saveTask.channels = channels;
			saveTask.streams = streams;
			saveTask.lists = lists;
			saveTask.callback = new PrefSyncListener(this);
			if (task.showDialog && !task.activity.isFinishing())
				saveTask.show(task.activity);
			saveTask.execute();
		}

		@Override
		public void onError(String error)
		{
			parent.task.fail(error);
		}

		@Override
		public void onCancel()
		{
			// A cancellation in the parse stage cancels every stage, closes the dialog and calls
			// onDismissed.
			parent.task.cancel();
		}
	}
}

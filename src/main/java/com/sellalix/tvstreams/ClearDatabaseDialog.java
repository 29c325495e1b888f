/*
 * Shows a dialog with one button per stored data kind: EPG tables, streams, lists, stream
 * references and channels. The constructor inflates the layout, finds the five buttons, attaches a
 * click listener to each and then runs the five update methods once. Each update method locks the
 * helper, opens the database and asks for at most one row. When the database opened, it enables
 * the button if a row came back.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

import app.ui.DatabaseHelper;
import app.ui.DialogActionClickListener2;
import app.ui.DialogActionListener;
import app.ui.DialogClickListener;
import app.ui.DispatchClickListener2;
import app.ui.MultiActionClickListener3;

public final class ClearDatabaseDialog extends Dialog
{
	/**
	 * Sets the blank static final DEFAULT_VALUE to 0; a simple assignment is legal here even
	 * though the declaration comes later.
	 */
	static
	{
		DEFAULT_VALUE = 0;
	}
	
	public static final int DEFAULT_VALUE;
	public final Activity                     activity;
	public final SharedPreferences            preferences;
	public       ClearDatabaseListener        listener;
	public       Button                       epgButton;
	public       Button                       streamsButton;
	public       Button                       listsButton;
	public       Button                       referencesButton;
	public       Button                       channelsButton;
	public       long                         lastClickTime     = 0;
	
	public ClearDatabaseDialog(final MainActivity activityParam)
	{
		super(activityParam);
		
		activity = activityParam;
		// Preferences come from the application singleton, so TVStreamsApplication.instance must
		// be set before this dialog is built.
		preferences = TVStreamsApplication.instance.appPrefs;
		
		setContentView(R.layout.layout_clear_database);
		setTitle("Clear Database");
		
		// The five ids must exist in layout_clear_database, or the listener calls below fail on a
		// null button.
		epgButton = findViewById(R.id.epg_button);
		streamsButton = findViewById(R.id.streams_button);
		listsButton = findViewById(R.id.lists_button);
		referencesButton = findViewById(R.id.references_button);
		channelsButton = findViewById(R.id.channels_button);
		
		epgButton.setOnClickListener(new MultiActionClickListener3(this, 1));
		streamsButton.setOnClickListener(new DialogActionClickListener2(this, 0));
		listsButton.setOnClickListener(new DialogClickListener(this, 1));
		referencesButton.setOnClickListener(new DialogActionListener(this, 0));
		channelsButton.setOnClickListener(new DispatchClickListener2(this, 0));
		
		// Runs after the listeners are attached and sets the starting enabled state; a button
		// whose check finds no open database keeps its layout state.
		updateEpgButton();
		updateStreamsButton();
		updateListsButton();
		updateReferencesButton();
		updateChannelsButton();
	}
	
	public final void updateChannelsButton()
	{
		final DatabaseHelper databaseHelper = TVStreamsApplication.instance.getDatabase();
		Boolean result = null;
		
		// Locking on the shared helper keeps the open, query and release sequence from
		// interleaving with other code that locks the same helper.
		synchronized(databaseHelper)
		{
			final SQLiteDatabase database = databaseHelper.getWritableDb();
			
			if(database != null)
			{
				// Distinct query on channel_id limited to "1": one row is enough to know the table
				// is not empty, so 0 rows disables the button and 1 row enables it.
				final Cursor cursor = database.query(true, "channels", new String[] { "channel_id" }, null, null, null, null, null, "1");
				result = cursor.getCount() > 0;
				cursor.close();
				databaseHelper.releaseDatabase();
			}
		}
		
		// Null means no database was available, so the button's current state is left as it is.
		if(result != null)
		{
			channelsButton.setEnabled(result);
		}
	}
	
	public final void updateEpgButton()
	{
		final DatabaseHelper databaseHelper = TVStreamsApplication.instance.getDatabase();
		Boolean result = null;
		
		synchronized(databaseHelper)
		{
			final SQLiteDatabase database = databaseHelper.getWritableDb();
			
			if(database != null)
			{
				// EPG data is stored in one table per source, all prefixed with "epg_"
				final Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE 'epg_%' LIMIT 1", null);
				// A single matching table name is enough to count EPG data as present.
				result = cursor.getCount() > 0;
				cursor.close();
				databaseHelper.releaseDatabase();
			}
		}
		
		if(result != null)
		{
			epgButton.setEnabled(result);
		}
	}
	
	public final void updateListsButton()
	{
		final DatabaseHelper databaseHelper = TVStreamsApplication.instance.getDatabase();
		Boolean result = null;
		
		synchronized(databaseHelper)
		{
			final SQLiteDatabase database = databaseHelper.getWritableDb();
			
			if(database != null)
			{
				// Same one-row check as the channels table, on list_id.
				final Cursor cursor = database.query(true, "lists", new String[] { "list_id" }, null, null, null, null, null, "1");
				result = cursor.getCount() > 0;
				cursor.close();
				databaseHelper.releaseDatabase();
			}
		}
		
		if(result != null)
		{
			listsButton.setEnabled(result);
		}
	}
	
	public final void updateStreamsButton()
	{
		final DatabaseHelper databaseHelper = TVStreamsApplication.instance.getDatabase();
		Boolean result = null;
		
		synchronized(databaseHelper)
		{
			final SQLiteDatabase database = databaseHelper.getWritableDb();
			
			if(database != null)
			{
				// Same one-row check, on stream_id.
				final Cursor cursor = database.query(true, "streams", new String[] { "stream_id" }, null, null, null, null, null, "1");
				result = cursor.getCount() > 0;
				cursor.close();
				databaseHelper.releaseDatabase();
			}
		}
		
		if(result != null)
		{
			streamsButton.setEnabled(result);
		}
	}
	
	public final void updateReferencesButton()
	{
		final DatabaseHelper databaseHelper = TVStreamsApplication.instance.getDatabase();
		Boolean result = null;
		
		synchronized(databaseHelper)
		{
			final SQLiteDatabase database = databaseHelper.getWritableDb();
			
			if(database != null)
			{
				final Cursor cursor = database.query(true, "stream_references", new String[] { "reference_id" }, null, null, null, null, null, "1");
				result = cursor.getCount() > 0;
				cursor.close();
				databaseHelper.releaseDatabase();
			}
		}
		
		if(result != null)
		{
			referencesButton.setEnabled(result);
		}
	}
	
	public interface ClearDatabaseListener
	{
	}
}

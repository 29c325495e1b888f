/*
 * Runs stream updates on a background thread, one per id passed to execute. The shared values get
 * its "stream_id" set to each id in turn before updateStreamValues is called.
 */
package app.ui;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.sellalix.tvstreams.TVStreamsApplication;

public final class ContentUpdateTask extends AsyncTask<Long, Object, Boolean>
{
	public final ContentValues values = new ContentValues();

	@Override
	public final void onPreExecute()
	{
	}

	@Override
	public final Boolean doInBackground(Long... params)
	{
		boolean result = false;
		for (Long id : params)
		{
			values.put("stream_id", id);
			// Keeping "|| result" preserves an earlier success: updates returning true then false
			// still yield true.
			if (TVStreamsApplication.instance.getDatabase().updateStreamValues(values) || result)
				result = true;
		}
		return result;
	}

	@Override
	public final void onPostExecute(Boolean result)
	{

	}
}

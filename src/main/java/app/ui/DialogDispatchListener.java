/*
 * One dialog button listener serves three targets, chosen by type. Type 0 deletes the module files
 * listed by an EpgModulesEditActivity. Type 1 starts a database update from MainActivity. Any
 * other value deletes a ChannelOptionsDialog's stream and closes that dialog. The target must have
 * the class its type expects, or the cast throws ClassCastException.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.EpgModulesEditActivity;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.MainActivityListener;
import com.sellalix.tvstreams.R;
import com.sellalix.tvstreams.TVStreamsApplication;
import com.sellalix.tvstreams.AppUtils;

import java.util.Iterator;

public final class DialogDispatchListener implements DialogInterface.OnClickListener
{
	public final int type;
	public final Object target;

	public DialogDispatchListener(Object target, int type)
	{
		this.type = type;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Object o = target;

		switch (type)
		{
			case 0:
			{
				EpgModulesEditActivity modulesEditActivity = (EpgModulesEditActivity) o;
				if (modulesEditActivity.modules != null)
				{
					// An explicit Iterator lets entries be removed during the loop. Only entries
					// whose file was actually deleted are removed, so a failed deletion stays in
					// the list.
					Iterator<ListItemInfo> it = modulesEditActivity.modules.iterator();
					while (it.hasNext())
					{
						if (it.next().file.delete())
							it.remove();
					}
					modulesEditActivity.moduleAdapter.notifyDataSetChanged();
				}
				break;
			}
			case 1:
			{
				MainActivity mainActivity = (MainActivity) o;
				if (!AppUtils.isNetworkAvailable(mainActivity.self))
					AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!");
				else
				{
					SharedPreferences prefs = mainActivity.userPrefs;
					// The resource value is only the default used when "prefUseReferences" has not
					// been stored.
					boolean b = mainActivity.getResources().getBoolean(R.bool.pref_defaults_use_references);
					// Flags 1|2|4 are always set; 8 is added when prefUseReferences is on (default
					// from pref_defaults_use_references), giving 15.
					int mode = 7;
					if (prefs.getBoolean("prefUseReferences", b))
						mode |= 8;
					mainActivity.startDatabaseUpdate(mode, true);
				}
				break;
			}
			default:
			{
				ChannelOptionsDialog channelOptionsDialog = (ChannelOptionsDialog) o;

				StreamItem stream = channelOptionsDialog.channel;
				// The stream is deleted from the database before the listener is told. Its id is
				// read afterwards from the same in-memory object.
				TVStreamsApplication.instance.getDatabase().deleteStream(stream);

				ChannelOptionsDialog.DismissListener listener = channelOptionsDialog.listener;
				if (listener != null)
				{
					// The cast requires the dialog's listener to be a MainActivityListener.
					long streamId = stream.getStreamId();
					((MainActivityListener) listener).onStreamDeleted(streamId);
				}
				channelOptionsDialog.hasStreamChanged = false;
				channelOptionsDialog.dismissSafely();
				break;
			}
		}
	}
}

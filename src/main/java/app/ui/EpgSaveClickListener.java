/*
 * Saves the content of an EPG module editor dialog to a file and reports a new list entry for it.
 * After a 500 ms debounce and a storage permission check, it reads the file name and content. It
 * then resolves or creates the target file, writes the content and dismisses the dialog. Finally
 * it builds the entry, taking a URL template from the content, and passes it to the dialog's
 * listener. Failures return early with a toast, or leave a message in error that is shown at the
 * end; error becomes null only after a full save.
 */
package app.ui;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.EpgModuleDialog;
import com.sellalix.tvstreams.EpgModulesEditActivity;
import com.sellalix.tvstreams.R;
import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EpgSaveClickListener implements View.OnClickListener
{
	public final EpgModuleDialog dialog;
	public final Activity activity;
	public final ListItemInfo epgModule;

	public EpgSaveClickListener(EpgModuleDialog dialog, EpgModulesEditActivity activity, ListItemInfo epgModule)
	{
		this.dialog = dialog;
		this.activity = activity;
		this.epgModule = epgModule;
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	@Override
	public final void onClick(View v)
	{
		ListItemInfo epgModuleInfo = epgModule;
		EpgModuleDialog epgModuleDialog = dialog;

		if (SystemClock.elapsedRealtime() - epgModuleDialog.lastUpdateTime < 500)
			return;
		epgModuleDialog.lastUpdateTime = SystemClock.elapsedRealtime();

		// The generic message stays in place if the outer try swallows an exception, so such a
		// failure is still reported.
		String error = "Error: Saving the EPG module file failed!";
		Activity self = activity;
		if (!AppUtils.hasStoragePermission(self, false))
		{
			error = "Permission denied to access external storage!";
			AppUtils.showMessage(Toast.LENGTH_SHORT, error);
			return;
		}

		String fn = ((EditText) epgModuleDialog.findViewById(R.id.txtEpgModuleFileName)).getText().toString().trim();
		String ms = ((EditText) epgModuleDialog.findViewById(R.id.txtEpgModuleName)).getText().toString().trim();
		// An empty name is checked before empty content, so a dialog with both empty reports the
		// missing file name.
		if (TextUtils.isEmpty(fn))
			error = "Error: Missing file name!";
		else if (TextUtils.isEmpty(ms))
			error = "Error: Empty content!";
		else
		{
			
			try
			{
				File file = epgModuleInfo.file;
				// An existing module keeps its file. A new one goes under TVStreams/epg on
				// external storage, and a name without ".xml" gets it added and written back to
				// the field. For example "guide" becomes "guide.xml", while "Guide.XML" is left as
				// is because the check is case-insensitive.
				if (file == null)
				{
					if (!fn.toLowerCase(Locale.US).endsWith(".xml"))
					{
						fn += ".xml";
						((EditText) epgModuleDialog.findViewById(R.id.txtEpgModuleFileName)).setText(fn);
					}

					file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TVStreams/epg/" + fn);
					epgModuleInfo.file = file;
				}

				if (!file.exists())
				{
					// mkdirs returns false when the folder already exists, so success is judged by
					// exists() instead of mkdirs' result.
					File dir = file.getParentFile();
					dir.mkdirs();
					if (dir.exists())
					{
						try
						{
							file.createNewFile();
						}
						catch (Exception e)
						{
							error = "Error creating the file!";
							AppUtils.showMessage(Toast.LENGTH_LONG, error);
							e.printStackTrace();
							return;
						}
					}
					else
					{
						error = "Error creating the folder structure!";
						AppUtils.showMessage(Toast.LENGTH_LONG, error);
						return;
					}
				}

				AppUtils.writeFile(file, ms);

				try
				{
					// A failed dismissal is logged, but the file is already written and the entry
					// is still built and reported.
					epgModuleDialog.dismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					AnalyticsLogger.logEventChecked(AnalyticsLogger.CATEGORY_APP_ERROR, "u", AppUtils.getStackTraceString(e));
				}

				ListItemInfo epgModuleNew = new ListItemInfo();

				epgModuleNew.icon = ResourcesCompat.getDrawable(self.getResources(), R.drawable.baseline_tv_white_36, null);
				epgModuleNew.file = file;
				try
				{
					// Takes the first url attribute of an EPG_MODULE tag whose closing quote comes
					// right before ">". For url="a/$MODULE_KEY$" the entry is marked selected. A
					// URL that starts with $MODULE_KEY$ is not marked, because the index must be
					// above 0.
					Pattern pattern = Pattern.compile("<EPG_MODULE .*?url=\"(.+?)\">");
					Matcher matcher = pattern.matcher(ms);
					if (matcher.find())
					{
						String url = matcher.group(1);
						if (!TextUtils.isEmpty(url))
						{
							epgModuleNew.urlTemplate = url;
							if (url.indexOf("$MODULE_KEY$") > 0)
								epgModuleNew.selected = true;
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// The entry's group holds the whole content.
				epgModuleNew.fileName = fn;
				epgModuleNew.group = ms;

				EpgModuleDialog.EpgModuleDialogListener listener = epgModuleDialog.listener;
				if (listener != null)
					listener.onModuleSaved(epgModuleNew, epgModuleDialog.isCreateMode);

				error = null;
			}
			catch (final Exception e)
			{
			}
		}

		if (error != null)
			AppUtils.showMessage(Toast.LENGTH_LONG, error);
	}
}

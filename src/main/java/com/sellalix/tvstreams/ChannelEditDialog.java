/*
 * Builds the form for creating or editing a Channel and keeps every edit in two places: the
 * EditText and the Channel object, which changes before any save. Each button gets its own
 * listener object that holds this dialog. File pickers list local files through LocalFileListTask
 * and ModuleListLoadCallback, whose FileChosenListener calls back into applyXmlFile (type 1) or
 * applyLogoFile (type 2). The language picker fills a PickerDialog through CategoryLoadTask and
 * routes the chosen title into applyPickedValue. Storage permission uses request codes 2 for logos
 * and 3 for EPG modules.
 */
package com.sellalix.tvstreams;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.ui.ActionClickListener;
import app.ui.ActionClickListener3;
import app.ui.CategoryLoadTask;
import app.ui.CategoryOption;
import app.ui.ChannelDialog;
import app.ui.ChannelFormClickListener;
import app.ui.ChoiceItem;
import app.ui.ClearSearchClickListener;
import app.ui.ClearSearchClickListener2;
import app.ui.ClickActionListener;
import app.ui.ClickDispatcher;
import app.ui.ClickHandler;
import app.ui.DialogActionClickListener;
import app.ui.DialogClickListener4;
import app.ui.DispatchClickListener;
import app.ui.LocalFileListTask;
import app.ui.MultiActionClickListener2;
import app.ui.MultiActionClickListener3;
import app.ui.MultiActionClickListener4;
import app.ui.MultiClickListener;
import app.ui.MultiClickListener2;
import app.ui.PermissionRequestClickListener2;
import app.ui.RequestStoragePermissionClickListener;
import app.ui.ViewActionClickListener;

import java.io.File;
import java.util.Locale;

public final class ChannelEditDialog extends ChannelDialog
{
    /**
     * True only when the constructor received a null channel. In that case the title reads "Create
     * Channel" and the id field stays editable and empty.
     */
    public final boolean isNewChannel;

    public final Activity activity;

    /**
     * Zero is the value of View.VISIBLE, so the clear-EPG button is shown whenever the channel has
     * an EPG module.
     */
    public static final int visibleFlag = 0;
    /**
     * Never null after construction. Every picker and file handler writes into this object
     * directly.
     */
    public final Channel channel;

    public ChannelEditListener languageListener = null;

    public long lastTimeMillis = 0;
    public long retryDelayMillis = 0;
    public long lastClickTime = 0;

    public ChannelEditDialog(ChannelsEditActivity context, Channel channel)
    {
        super(context);

        this.activity = context;

        // A null channel is replaced with a blank Channel: empty strings and id -1.
        if (channel == null)
        {
            isNewChannel = true;
            channel = new Channel("", "", -1L);
        }
        else
        {
            isNewChannel = false;
        }

        this.channel = channel;

        super.applyChannelLogo(context, channel);

        setContentView(R.layout.dialog_channel);

        if (isNewChannel)
        {
            setTitle("Create Channel");
        }
        else
        {
            setTitle("Edit Channel");

            ((EditText)findViewById(R.id.channel_id)).setText(String.valueOf(channel.channelId));
            // When editing, the id is shown but locked, so an existing channel keeps its id.
            findViewById(R.id.channel_id).setEnabled(false);
            ((EditText)findViewById(R.id.channel_name)).setText(channel.name);
            ((EditText)findViewById(R.id.channel_categories)).setText(CategoryOption.join(CategoryOption.translateAll(3, channel.categories)));
            ((EditText)findViewById(R.id.channel_language)).setText(channel.language);
            ((EditText)findViewById(R.id.channel_logo_name)).setText(channel.logoFile);
            ((EditText)findViewById(R.id.channel_epg_source)).setText(channel.epgModule);
            ((EditText)findViewById(R.id.channel_epg_link)).setText(channel.epgKey);
            ((EditText)findViewById(R.id.channel_epg_language_id)).setText(channel.epgLanguage);
            ((EditText)findViewById(R.id.channel_epg_tag)).setText(channel.epgId);
            ((EditText)findViewById(R.id.channel_epg_region_id)).setText(channel.epgCode);
            ((EditText)findViewById(R.id.channel_epg_tag2)).setText(channel.epgExtra);
            ((EditText)findViewById(R.id.channel_group)).setText(channel.epgGroup);
            ((EditText)findViewById(R.id.channel_stream_source)).setText(channel.epgSource);
            ((EditText)findViewById(R.id.channel_categories_tag)).setText(channel.epgTag);
        }

        // Every listener receives this dialog, so its action can reach the form fields and the
        // channel. The trailing 0 is passed unchanged to each one.
        findViewById(R.id.button_channel_save).setOnClickListener(new ChannelFormClickListener(this, 0));
        findViewById(R.id.button_channel_cancel).setOnClickListener(new DispatchClickListener(this, 0));
        findViewById(R.id.button_logo_file).setOnClickListener(new MultiActionClickListener2(this, 0));
        findViewById(R.id.button_logo_clear).setOnClickListener(new MultiClickListener(this, 0));
        findViewById(R.id.button_epg_file).setOnClickListener(new ActionClickListener(this, 0));
        findViewById(R.id.button_epg_clear).setOnClickListener(new ClickHandler(this, 0));
        findViewById(R.id.button_epg_source_lang).setOnClickListener(new ClickActionListener(this, 0));
        findViewById(R.id.button_epg_lang).setOnClickListener(new ActionClickListener3(this, context, 0));
        findViewById(R.id.button_epg_id).setOnClickListener(new ClickDispatcher(this, 0));
        findViewById(R.id.button_epg_region_id).setOnClickListener(new MultiActionClickListener4(this, 0));

        // The download button also gets the activity, because permission checks and requests need
        // an Activity.
        findViewById(R.id.button_channel_download).setOnClickListener(new RequestStoragePermissionClickListener(this, context));

        findViewById(R.id.button_channel_clear2).setOnClickListener(new ClearSearchClickListener2(this, 0));
        findViewById(R.id.button_channel_categories).setOnClickListener(new MultiActionClickListener3(this, 0));
        findViewById(R.id.button_channel_clear1).setOnClickListener(new ClearSearchClickListener(this, channel));
        findViewById(R.id.button_channel_link).setOnClickListener(new MultiClickListener2(this, 0));

        findViewById(R.id.channel_epg_click).setOnClickListener(new DialogActionClickListener(this, 0));

        findViewById(R.id.button_epg_source_type).setOnClickListener(new DialogClickListener4(this, 0));
        findViewById(R.id.button_channel_group).setOnClickListener(new ViewActionClickListener(this, 0));

        // Starts hidden when the channel has no EPG module. applyXmlFile makes it visible once a
        // module is picked.
        findViewById(R.id.button_clear_channel_epg).setVisibility(TextUtils.isEmpty(channel.epgModule) ? View.GONE : visibleFlag);
    }

    /**
     * Accepts only names ending in lowercase ".xml", a case-sensitive check unlike the png check
     * below. It strips four characters, so "guide.xml" becomes "guide", which is written to the
     * field and to the channel's EPG module. It returns false without a message, and
     * FileChosenListener then leaves the picker open.
     */
    public static boolean applyXmlFile(ChannelEditDialog dialog, File file)
    {
        if (file.getName().endsWith(".xml"))
        {
            String name = file.getName();

            name = name.substring(0, name.length() - 4);

            ((EditText)dialog.findViewById(R.id.channel_epg_source)).setText(name);

            dialog.findViewById(R.id.button_clear_channel_epg).setVisibility(View.VISIBLE);

            dialog.channel.setEpgModule(name);

            return true;
        }

        return false;
    }

    public static boolean applyLogoFile(ChannelEditDialog dialog, File file)
    {
        // The limit is 200000 bytes, so a 200001-byte file is rejected with a toast and the picker
        // stays open.
        if (file.length() > 200000L) // about 200Kb
        {
            AppUtils.showMessage(Toast.LENGTH_LONG, "File is too large! Maximum size is 200Kb");

            return false;
        }

        String name = file.getName();

        String prefix = null;

        // The Locale.US lower-casing makes "News.PNG" match and give the prefix "News". The length
        // check rejects a name that is only ".png", which would leave an empty prefix.
        if (!TextUtils.isEmpty(name) && name.toLowerCase(Locale.US).endsWith(".png") && name.length() > 4)
        {
            prefix = name.substring(0, name.length() - 4);
        }

        if (prefix != null) // found png file
        {
            // The channel stores the name returned by logoFileName, while the text field shows the
            // picked file's own name.
            name = Channel.LogoNames.logoFileName(prefix);

            Channel channel = dialog.channel;

            channel.setLogoFile(name);
            channel.setLogo(null);

            ((EditText)dialog.findViewById(R.id.channel_logo_name)).setText(file.getName());

            return true;
        }

        AppUtils.showMessage(Toast.LENGTH_LONG, "Wrong file extension! File needs to be png!");

        return false;
    }

    /**
     * Type 2 (logos) and type 3 (EPG modules) each pick a message, and any other type returns at
     * once. If permission is missing and Android asks for a rationale, an alert explains why and
     * its OK button hands the same type to PermissionRequestClickListener2. Otherwise the type is
     * used directly as the request code. If permission is already granted, nothing happens here.
     */
    public final void requestStoragePermission(int type)
    {
        String message;

        switch (type)
        {
            default:
                return;

            case 2:
            {
                message = "Custom logos are on External Storage which requires access permission!";

                break;
            }
            case 3:
            {
                message = "Custom Epg Modules are on External Storage which requires access permission!";

                break;
            }
        }

        Activity activity = this.activity;

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.DeviceDefault_Dialog_Alert);

                dialog.setMessage(message);
                dialog.setPositiveButton(android.R.string.ok, new PermissionRequestClickListener2(this, type));
                dialog.setNegativeButton(android.R.string.cancel, null);

                dialog.create().show();
            }
            else if (type == 2 || type == 3)
            {
                ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, type);
            }
        }
    }

    /**
     * Type 1 lists EPG modules and type 2 lists logos; any other type returns before a dialog is
     * created. The picker opens empty and is filled when the background list task reports back.
     */
    public final void showFilePicker(int type)
    {
        String title = null;

        switch (type)
        {
            default:
            {
                return;
            }
            case 1:
            {
                title = "Select EPG Module";

                break;
            }
            case 2:
            {
                title = "Select Channel Logo";
            }
        }

        Activity activity = this.activity;

        PickerDialog dialog = new PickerDialog(activity, title);

        dialog.show();

        LocalFileListTask listTask = new LocalFileListTask(activity, type);

        // The callback holds the task, which lets FileChosenListener map a picked position back to
        // its File. The callback and the full-path flag must be set before execute starts the
        // task.
        listTask.listener = new ModuleListLoadCallback(this, dialog, listTask, type);
        listTask.useFullPath = false;

        listTask.execute();
    }

    /**
     * Type 1 sets the channel language and type 2 sets the EPG language, through applyPickedValue.
     * The selection listener is attached before the items load, and ListPopulateListener only
     * replaces the items, so this listener stays in place.
     */
    public final void showLanguagePicker(final int type)
    {
        final PickerDialog dialog = new PickerDialog(this.activity, "Select Language");

        dialog.listener = new PickerDialog.OnPickerListener()
        {
            @Override
            public final void onItemSelected(ChoiceItem item)
            {
                String value = item.title;

                applyPickedValue(type, value);

                // The dialog closes only after the value has been applied to both the field and
                // the channel.
                dialog.dismiss();
            }

            @Override
            public final void onItemsSelected(ChoiceItem[] items)
            {
            }

            @Override
            public final void onDismissed()
            {
            }
        };

        dialog.show();

        CategoryLoadTask loadTask = new CategoryLoadTask();

        loadTask.listener = new ListPopulateListener(dialog);

        loadTask.execute();
    }

    /**
     * Updates the EditText and the Channel together, so the form and the object stay in step.
     * Types other than 1 and 2 change nothing.
     */
    public final void applyPickedValue(int type, String value)
    {
        Channel channel = this.channel;

        switch (type)
        {
            case 1:
            {
                ((EditText)findViewById(R.id.channel_language)).setText(value);

                channel.setLanguage(value);

                break;
            }
            case 2:
            {
                ((EditText)findViewById(R.id.channel_epg_language_id)).setText(value);

                channel.setEpgLanguage(value);

                break;
            }
            default: return;
        }
    }

    public interface ChannelEditListener
    {
        /**
         * newChannel tells the receiver whether the channel was created or edited in this dialog.
         */
        void onChannelSaved(Channel channel, boolean newChannel);
    }
}

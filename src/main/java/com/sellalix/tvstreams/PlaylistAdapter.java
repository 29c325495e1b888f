/*
 * Adapts a list of StreamSource objects to playlist rows. getView inflates a row once and attaches
 * parse, edit, enable and delete handlers to it. On every call it re-tags those controls with the
 * current item, so recycled rows act on the right list. Each row shows the name, the URI, a type
 * label and icon chosen by getRank(), and whether the URI scheme is file. DeleteListTask removes a
 * list's database row, its stored file and its parts directory on a background thread.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.CategoryCheckedListener;
import app.ui.DatabaseHelper;
import app.ui.DialogActionClickListener2;
import app.ui.DialogActionListener;
import app.ui.MultiActionClickListener3;
import app.ui.StreamSource;

import java.io.File;
import java.util.List;

public final class PlaylistAdapter extends BaseAdapter {

    public static final int DEFAULT_ID = 0;

    public final Context context;
    /**
     * Held by reference rather than copied, so changes to the caller's list appear only after
     * notifyDataSetChanged.
     */
    public final List<StreamSource> listItems;

    public ItemListener itemListener;
    public long lastUpdateTime = 0;
    public long lastClickTime = 0;

    public PlaylistAdapter(Activity context, List<StreamSource> lists)
    {
        this.context = context;
        this.listItems = lists;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItem = convertView;
        // Handlers are attached only at inflation. They reach their item through the view tags set
        // below, so a recycled row needs no new listeners.
        if (listItem == null) {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listItem = inflater.inflate(R.layout.app_playlist_item, parent, false);
            listItem.findViewById(R.id.listParseAction).setOnClickListener(new MultiActionClickListener3(this,
                    2));
            listItem.findViewById(R.id.editAction).setOnClickListener(new DialogActionClickListener2(
                    this, 1));
            ((CheckBox) listItem.findViewById(R.id.listEnabledCheckBox)).setOnCheckedChangeListener(
                    new CategoryCheckedListener(this));
            listItem.findViewById(R.id.deleteAction).setOnClickListener(new DialogActionListener(this, 1));
        }

        StreamSource item = listItems.get(position);

        // The row's tag is getDuration(), the same value DeleteListTask uses as list_id and in
        // file names.
        listItem.setTag(item.getDuration());

        ImageView typeIcon = (ImageView) listItem.findViewById(R.id.icon);
        Button actionEdit = (Button) listItem.findViewById(R.id.editAction);
        Button actionParse = (Button) listItem.findViewById(R.id.listParseAction);
        Button actionDelete = (Button) listItem.findViewById(R.id.deleteAction);
        CheckBox enableCheckBox = (CheckBox) listItem.findViewById(R.id.listEnabledCheckBox);

        actionEdit.setTag(item);
        actionParse.setTag(item);
        actionDelete.setTag(item);
        // The tag is set before setChecked below. Because the listener stays attached, a recycled
        // row whose box changes state fires CategoryCheckedListener with this item.
        enableCheckBox.setTag(item);

        String detailsString = null;
        int iconId = 0;

        // A rank outside 1 to 4 leaves the type text empty and iconId at 0, and
        // setImageResource(0) clears the icon.
        switch (item.getRank())
        {
            case 1:
                detailsString = "M3U";
                iconId = R.drawable.ic_action_m3u_round;
                break;

            case 2:
                detailsString = "XML";
                iconId = R.drawable.ic_action_xml_round;
                break;

            case 3:
                detailsString = "JSON";
                iconId = R.drawable.ic_action_json_round;
                break;

            case 4:
                detailsString = "REGEX";
                iconId = R.drawable.ic_action_regexp_round;
                break;
        }

        ((TextView) listItem.findViewById(R.id.nameText)).setText(item.getName());
        ((TextView) listItem.findViewById(R.id.urlText)).setText(item.getUri().toString());
        if (detailsString != null)
        {
            ((TextView) listItem.findViewById(R.id.typeText)).setText(detailsString);
        }
        else
        {
            ((TextView) listItem.findViewById(R.id.typeText)).setText("");
        }

        ((TextView) listItem.findViewById(R.id.optionsText)).setText(item.getUri().getScheme().equalsIgnoreCase("file") ? "true" : "false");

        enableCheckBox.setChecked(item.isEncrypted());

        typeIcon.setImageResource(iconId);

        return listItem;
    }

    public interface ItemListener {

    }

    /**
     * Deletes one list's stored data off the main thread. Any exception ends the work and is shown
     * as a short message, so steps after the failing one are not done.
     */
    public static final class DeleteListTask extends AsyncTask<Void, Void, Void>
    {
        public final StreamSource list;
        public final Context context;

        public DeleteListTask(Context context, StreamSource list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public final Void doInBackground(Void... voids) {

            try {
                DatabaseHelper databaseHandler = TVStreamsApplication.instance.getDatabase();

                // Database access is serialised on the shared helper. The row is deleted only for
                // a non-negative id, and releaseDatabase runs only after a delete.
                synchronized (databaseHandler)
                {
                    SQLiteDatabase db = databaseHandler.getWritableDb();
                    if(db != null && list.getDuration() >= 0)
                    {
                        db.delete("lists",
                                "list_id=" + list.getDuration(), null);
                        databaseHandler.releaseDatabase();
                    }
                }

                // Files are removed even when no row was deleted; for example, id -1 still targets
                // the file list_-1.
                String dirPath = context.getFilesDir().getPath() + "/lists/";

                File parsedFile = new File(dirPath, "list_" + list.getDuration());

                if (parsedFile.exists())
                {
                    parsedFile.delete();
                }

                final String columnPartsDirPath = dirPath
                        + "/list_parts_" + list.getDuration();
                final File groupListPartsDir = new File(columnPartsDirPath);

                // Throw old parts away.
                if (groupListPartsDir.exists()) deleteRecursively(groupListPartsDir);

            } catch (Exception e) {

                AppUtils.showMessage(Toast.LENGTH_SHORT, e.toString());

            }
            return null;
        }

        /**
         * Deletes depth-first, children before their directory, because File.delete fails on a
         * non-empty directory. A plain file or a missing path gets a single delete call.
         */
        public static void deleteRecursively(File f) {
            if (f.exists() && f.isDirectory()) {
                File[] children = f.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteRecursively(child);
                    }
                }
            }
            f.delete();
        }
    }
}

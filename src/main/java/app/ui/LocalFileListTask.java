/*
 * Background task that lists the plain files of one fixed folder under external storage, chosen by
 * folderType, and turns them into ChoiceItems numbered from 0 in listing order. Each item is
 * labelled by file name, or also carries the full path as its name when useFullPath is set, and
 * PNG files also get a logo drawable. An unknown folder type, a missing folder or an empty one all
 * give null.
 */
package app.ui;

import android.app.Activity;
import android.os.Environment;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.ListLoadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class LocalFileListTask extends ListLoadTask {

    /**
     * Holds the files found by the last build, or null when the folder could not be read.
     */
    public ArrayList<File> files;

    // 1 = EPG folder, 2 = logo folder
    public final int folderType;

    /**
     * Must be set before the task runs, since build reads it for each item.
     */
    public boolean useFullPath = false;

    public final List build() {
        ArrayList result = null;
        int type = this.folderType;
        File file;
        if (type != 1) {
            if (type != 2) {
                return null;
            }
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TVStreams/images/logos/");
        } else {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TVStreams/epg/");
        }
        ArrayList found = getFiles(file);
        this.files = found;
        if (found != null && !found.isEmpty()) {
            result = new ArrayList();
            int index = 0;
            for (File entry : this.files) {
                ChoiceItem choiceItem = new ChoiceItem(index, entry.getName());
                if (this.useFullPath) {
                    choiceItem.name = entry.getPath();
                }
                try {
                    // The extension is the text after the last dot, compared without case:
                    // "logo.PNG" splits into "logo" and "PNG" and matches. A failed icon load is
                    // printed and the item is still added, without an icon.
                    String[] split = entry.getName().split("\\.");
                    if (split[split.length - 1].equalsIgnoreCase("png")) {
                        choiceItem.icon = AppUtils.loadLogoDrawable(entry.getName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result.add(choiceItem);
                index++;
            }
        }
        return result;
    }

    // Plain files directly inside the folder, or null if it is missing or unreadable
    public static ArrayList getFiles(File dir) {
        try {
            ArrayList list = new ArrayList();
            if (dir.exists() && dir.isDirectory()) {
                File[] entries = dir.listFiles();
                if (entries != null) {
                    for (File entry : entries) {
                        if (entry.isFile()) {
                            list.add(entry);
                        }
                    }
                    return list;
                }
            }
        } catch (Exception e) {
            // treated as a missing folder
        }
        return null;
    }

    public LocalFileListTask(Activity activity, int i) {
        activity.getApplicationContext();
        this.folderType = i;
    }

    @Override // android.os.AsyncTask
    public final List<ChoiceItem> doInBackground(Object[] objArr) {
        return build();
    }
}

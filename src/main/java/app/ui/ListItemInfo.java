/*
 * Plain mutable holder for one list row, handed through a view tag to the module details dialog.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import java.io.File;

public final class ListItemInfo {
    public boolean selected;
    public String urlTemplate;
    public String fileName;
    public String group;
    public File file;
    public Drawable icon = null;
}

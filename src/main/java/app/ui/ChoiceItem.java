/*
 * Holder for one choosable row, with a fixed position and a mutable title, summary, icon, name and
 * selected flag, plus a helper that collects titles into an array.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public final class ChoiceItem {
    public String summary;
    public Drawable icon;
    public String title;
    public boolean selected;
    public final int position;
    public String name;

    /**
     * Returns each item's title in order. An empty array gives an empty array.
     */
    public static final String[] titlesOf(ChoiceItem[] items) {
        ArrayList list = new ArrayList<>();
        for (ChoiceItem choiceItem : items) {
            list.add(choiceItem.title);
        }
        return (String[]) list.toArray(new String[0]);
    }

    /**
     * Fields not set here start as null or false.
     */
    public ChoiceItem(int position, String title) {
        this.position = position;
        this.title = title;
    }
}

/*
 * Holds one category choice, with a mode that decides whether it is enabled and a display name,
 * plus static helpers that translate the fixed CATEGORIES list and join values into a
 * comma-separated string.
 */
package app.ui;

import android.text.TextUtils;
import android.widget.RadioButton;

import com.sellalix.tvstreams.AppUtils;

public final class CategoryOption {

    public static final String[] CATEGORIES = new String[] {
            "Auto",
            "Animation",
            "Business",
            "Classic",
            "Comedy",
            "Cooking",
            "Culture",
            "Documentary",
            "Education",
            "Entertainment",
            "Family",
            "General",
            "Kids",
            "Legislative",
            "Lifestyle",
            "Movies",
            "Music",
            "News",
            "Outdoor",
            "Relax",
            "Religious",
            "Series",
            "Science",
            "Shop",
            "Sport",
            "Travel",
            "Weather",
    };

    /**
     * Returns a new array of the same length, each entry passed through AppUtils.getStringTypeCase
     * with the given index.
     */
    public static String[] translateAll(int index, String[] categories) {
        String[] streamValues = new String[categories.length];
        for (int i = 0; i < streamValues.length; i++)
            streamValues[i] = AppUtils.getStringTypeCase(index, categories[i]);
        return streamValues;
    }

    /**
     * Null or empty items are skipped, so {"News", "", "Music"} gives "News,Music" and an
     * all-empty input gives "".
     */
    public static String join(String[] items) {
        String value = "";
        for (String item : items) {
            if (!TextUtils.isEmpty(item)) {
                if (!TextUtils.isEmpty(value))
                    value = value + ",";
                value = value + item;
            }
        }
        return value;
    }

    public final int mode;
    public final String name;
    public RadioButton activeButton = null;
    public StreamSource categoryKey = null;

    public CategoryOption(String name, int index) {
        this.mode = index;
        this.name = name;
    }

    /**
     * Only mode 1 counts as enabled; any other value, including 0, is disabled.
     */
    public final boolean isEnabled() {
        return mode == 1;
    }
}

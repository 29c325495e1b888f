/*
 * Builds the category selector off the UI thread. It checks whether any favorite stream exists,
 * then assembles an ordered list of CategoryOption entries: ALL, FAVORITES placed before or after
 * the database categories, then one entry per stream source. It inflates one radio button per
 * entry into a RadioGroup, checks the button to preselect, and stores the option list as the
 * group's tag. onPostExecute hands the group and list to the MainActivity reached through the
 * listener, and reloads streams when the selection changed or a forced update is requested.
 * Preferences are read once, in the constructor.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.ui.CategoryOption;
import app.ui.DatabaseHelper;
import app.ui.RadioFocusListener;
import app.ui.StreamSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CategoryRadioTask extends AsyncTask {
    /**
     * When non-null, its name takes the place of defaultCategoryText as the category to preselect
     * by name.
     */
    public final CategoryOption initialCategory;
    public final boolean tvMode;
    public final LayoutInflater inflater;
    public final boolean hideOffline;
    public final String defaultCategoryText;
    public final boolean favoritesLast;
    /**
     * True only when prefDefaultCategory is false and prefDefaultCategoryType equals "3"; then the
     * FAVORITES entry (mode 5) is preselected whatever its name.
     */
    public final boolean defaultCategoryByType;
    /**
     * When set, it must be a MainActivity.CategoryCallbackImpl, because onPostExecute casts it to
     * reach the host activity and its forceUpdate flag.
     */
    public CategoryCallback listener;

    @Override
    public final Object doInBackground(Object[] params) {
        // Holds 1 when the probe query returned a row; otherwise 0, which includes the case where
        // no database handle is available.
        int favoritesExist;
        TVStreamsApplication instance = TVStreamsApplication.instance;
        DatabaseHelper databaseHelper = instance.getDatabase();
        ArrayList categories = new ArrayList();
        // ALL, with mode 4, is always the first entry and so the first button.
        categories.add(new CategoryOption("ALL", 4));
        // Locking the helper serializes this query with other code that locks the same helper;
        // releaseDatabase is paired with getWritableDb inside the lock.
        synchronized (databaseHelper){
            SQLiteDatabase db =  databaseHelper.getWritableDb();
            if(db == null){
                favoritesExist = 0;
            } else {
                // Only checks whether at least one favorite stream exists
                String sqlText = "SELECT s.stream_id FROM streams AS s LEFT OUTER JOIN channels AS c ON c.channel_id=s.stream_channel_id WHERE " +
                        (hideOffline ? "stream_status>0 AND " : "") +
                        "s.stream_enabled=1 AND (c.channel_enabled IS NULL OR c.channel_enabled=1) AND (s.stream_fav>0 OR (c.channel_fav>0 AND s.stream_fav=0))" +
                        " LIMIT 1;";
                int count = 0;
                // The cursor is closed by try-with-resources. If the query throws, count stays 0,
                // so favorites are treated as absent, and migrateStreamsTable runs on the
                // still-open handle before it is released.
                try (Cursor resultSet = db.rawQuery(sqlText, null)) {
                    count = resultSet.getCount();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DatabaseHelper.migrateStreamsTable(db);
                }
                favoritesExist = count > 0 ? 1 : 0;
                databaseHelper.releaseDatabase();
            }
        }
        // favoritesLast decides where FAVORITES goes. With favorites present and favoritesLast
        // false the order is ALL, FAVORITES, database categories, sources; with it true it is ALL,
        // database categories, FAVORITES, sources.
        if (favoritesExist != 0 && !favoritesLast) {
            categories.add(new CategoryOption("FAVORITES", 5));
        }
        ArrayList streamCategories = databaseHelper.getCategories(hideOffline);
        if (streamCategories != null) {
            categories.addAll(streamCategories);
        }
        if (favoritesExist != 0 && favoritesLast) {
            categories.add(new CategoryOption("FAVORITES", 5));
        }
        // Each source from getLists(true) becomes a mode-1 entry whose categoryKey holds the
        // StreamSource itself.
        ArrayList<StreamSource> sources = databaseHelper.getLists(true);
        for (StreamSource streamSource : sources) {
            CategoryOption categoryOption = new CategoryOption(streamSource.getName(), 1);
            categoryOption.categoryKey = streamSource;
            categories.add(categoryOption);
        }
        RadioGroup radioGroup = (RadioGroup) inflater.inflate(R.layout.category_radio_group, null);
        String requestedCategory = initialCategory != null ? initialCategory.name : defaultCategoryText;
        RadioButton selectedButton = null;
        RadioButton previousButton = null;
        for (Object current : categories) {
            CategoryOption categoryOption2 = (CategoryOption) current;
            RadioButton newRadioButton = (RadioButton) inflater.inflate(R.layout.category_sel_view, radioGroup, false);
            // Enabled options show their name as stored, and the others are uppercased through %S
            // with Locale.US. Both forms get two trailing spaces.
            newRadioButton.setText(categoryOption2.isEnabled() ? String.format("%s  ", categoryOption2.name) : String.format(Locale.US, "%S  ", categoryOption2.name));
            newRadioButton.setTag(categoryOption2);
            // On TV devices the buttons are made focusable in touch mode, so D-pad focus can land
            // on them.
            if (tvMode) {
                newRadioButton.setFocusableInTouchMode(true);
            }
            radioGroup.addView(newRadioButton);
            radioGroup.setOnCheckedChangeListener(new RadioFocusListener());
            // A mode-5 entry is taken whenever defaultCategoryByType holds. Otherwise only the
            // first option whose name matches requestedCategory, ignoring case, is taken; for
            // options ALL, News, NEWS and a request of "news", the News button is chosen.
            if ((defaultCategoryByType && categoryOption2.mode == 5 ? 1 : 0) != 0 || (selectedButton == null && requestedCategory != null && requestedCategory.equalsIgnoreCase(categoryOption2.name))) {
                selectedButton = newRadioButton;
            }
            // Chain horizontal focus navigation between neighbouring buttons
            if (previousButton != null) {
                // An id of -1 is View.NO_ID, so buttons inflated without an id get no explicit
                // left or right focus link.
                if (newRadioButton.getId() != -1) {
                    previousButton.setNextFocusRightId(newRadioButton.getId());
                }
                if (previousButton.getId() != -1) {
                    newRadioButton.setNextFocusLeftId(previousButton.getId());
                }
            }
            previousButton = newRadioButton;
        }
        if (selectedButton != null) {
            // Checking both the button and the group keeps getCheckedRadioButtonId in step for
            // onPostExecute. activeButton lets the selected option point back to its button.
            selectedButton.setChecked(true);
            CategoryOption selectedTag = (CategoryOption) selectedButton.getTag();
            selectedTag.activeButton = selectedButton;
            radioGroup.check(selectedButton.getId());
        }
        // The option list travels to onPostExecute as the group's tag.
        radioGroup.setTag(categories);
        return radioGroup;
    }

    @Override
    public final void onPostExecute(Object result) {
        RadioGroup radioGroup = (RadioGroup) result;
        // The result is dropped when mainStage is 0, when no listener is set, or when the
        // activity is finishing.
        if (TVStreamsApplication.instance.mainStage != 0 && listener != null) {
            // The cast relies on the listener being a CategoryCallbackImpl, whose host is the
            // activity that receives the group.
            MainActivity mainActivity = ((MainActivity.CategoryCallbackImpl) listener).host;
            if (!mainActivity.isFinishing()) {
                List categories = (List) radioGroup.getTag();
                mainActivity.categories.clear();
                mainActivity.categories.addAll(categories);
                mainActivity.categoryScroll.removeAllViews();
                mainActivity.categoryScroll.addView(radioGroup);
                // If no button was checked, the id is -1, the lookup returns null, and the current
                // category is left as it was.
                RadioButton selectedView = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                if (selectedView != null) {
                    CategoryOption selectedCategory = (CategoryOption) selectedView.getTag();
                    // changed is true when there is no current category yet or the names differ.
                    // For example, current "ALL" and selected "Sports" gives true; a selected
                    // button with a null tag gives false unless current was null.
                    boolean changed = mainActivity.currentCategory == null || ((selectedCategory != null && !selectedCategory.name.equals(mainActivity.currentCategory.name)));
                    mainActivity.currentCategory = selectedCategory;
                    mainActivity.listView.setNextFocusUpId(selectedView.getId());
                    // A scroll task for the selected button is posted to the main handler before
                    // the streams are reloaded, for a changed category or when forceUpdate is set.
                    if (mainActivity.currentCategory != null && (changed || ((MainActivity.CategoryCallbackImpl) listener).forceUpdate)) {
                        mainActivity.mainHandler.post(new CategoryScrollTask(((MainActivity.CategoryCallbackImpl) listener), 1, selectedView));
                        mainActivity.reloadStreams();
                    }
                }
                // The first delivered group replaces the loading spinner with the list and the
                // category strip.
                if (mainActivity.progressBar.getVisibility() == View.VISIBLE) {
                    mainActivity.progressBar.setVisibility(View.GONE);
                    mainActivity.listView.setVisibility(View.VISIBLE);
                    mainActivity.categoryScroll.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final void onPreExecute() {
    }

    /**
     * All settings fall back to resource defaults when the preference is unset, and tvMode is
     * fixed for the life of the task.
     */
    public CategoryRadioTask(Activity activity, CategoryOption selectedOption) {
        this.initialCategory = selectedOption;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SharedPreferences sharedPreferences = TVStreamsApplication.instance.userPrefs;
        this.defaultCategoryText = sharedPreferences.getString("prefDefaultCategoryText", "ALL");
        this.favoritesLast = sharedPreferences.getBoolean("prefFavoritesLast", activity.getResources().getBoolean(R.bool.favorites_sorted_last));
        // For example, when prefDefaultCategory is true this is false whatever the type preference
        // holds.
        this.defaultCategoryByType = sharedPreferences.getBoolean("prefDefaultCategory", activity.getResources().getBoolean(R.bool.pref_default_category)) ? false : "3".equals(sharedPreferences.getString("prefDefaultCategoryType", activity.getResources().getString(R.string.pref_default_category_value)));
        this.hideOffline = sharedPreferences.getBoolean("prefHideOfflineStreams", activity.getResources().getBoolean(R.bool.pref_defaults_hide_offline_streams));
        this.tvMode = AppUtils.isTvDevice(activity);
    }

    public interface CategoryCallback {
    }
}

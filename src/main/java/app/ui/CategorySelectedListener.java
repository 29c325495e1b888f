/*
 * Stores the category chosen in a spinner of ChannelsAssignActivity and then re-filters that
 * activity's channel list by it. Any active search is collapsed and its query cleared first, so
 * the list shows the category filter without a leftover query.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SearchView;

import com.sellalix.tvstreams.ChannelsAssignActivity;

public final class CategorySelectedListener implements AdapterView.OnItemSelectedListener {
    public final ChannelsAssignActivity activity;

    public CategorySelectedListener(ChannelsAssignActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        ChannelsAssignActivity context = activity;
        // Without a search view there is nothing to clear, and the preference and filter steps
        // still run.
        if (context.searchView != null) {
            SearchView searchView = context.searchView;
            searchView.setIconified(true);
            SearchView searchViewF = context.searchView;
            // Passing false sets the empty query without submitting it as a search.
            searchViewF.setQuery("", false);
        }
        SharedPreferences sharedPreferences = context.prefs;
        // The position indexes CategoryOption.CATEGORIES directly, so the spinner's entries must
        // be in the same order and no longer than that array, or the lookup throws
        // ArrayIndexOutOfBoundsException. apply() updates the in-memory preference at once and
        // writes to disk in the background.
        sharedPreferences.edit().putString("prefAssignCategory", CategoryOption.CATEGORIES[position]).apply();
        ChannelsAssignActivity.filterByCategory(context);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}
}

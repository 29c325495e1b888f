/*
 * Settings screen built from header resources, where each header opens one of eight accepted
 * preference fragments and the ads header is dropped when no ad consent exists. Settings live in
 * the shared preference file com.sellalix.tvstreams.user. The reset menu item removes the key
 * group that matches currentFragment, or every group plus an EPG reset when the field matches none
 * of them, and then finishes the screen. Finishing hands back the result intent built in onCreate,
 * which asks the caller to refresh streams and categories, with result code 302.
 */
package com.sellalix.tvstreams;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ActionMenuView;
import android.widget.ListView;

import app.ui.AdPrivacy;
import app.ui.AnalyticsLogger;
import app.ui.PrefKeys;

import java.util.List;

@SuppressWarnings("deprecation")
public class PreferencesActivity extends PreferenceActivity{
    /**
     * Self reference set in onCreate, read by the options menu code and by the runnable it posts.
     */
    public PreferencesActivity activity = null;
    /**
     * Fragment whose key group the reset item clears; within this class it is only cleared, in
     * onDestroy, and when it is null the reset clears every group.
     */
    public PreferenceFragment currentFragment;
    /**
     * Result passed on by finish(); null until onCreate builds it, and finish sets no result while
     * it is null.
     */
    public Intent resultIntent = null;
    /**
     * List last clicked, stored by onListItemClick so onContentChanged can restore its selection.
     */
    public ListView listView = null;
    /**
     * Values below 0 mean there is nothing to restore; onStart sets it back to -1 each time the
     * screen starts.
     */
    public int savedSelection = -1;
    
    // This is necessary to load anything other than android only preferences.
    @Override
    public final boolean isValidFragment(String fragmentName) {
        // Exact class name whitelist: any other name, null included, returns false, and the
        // framework then refuses to load that fragment.
        return (PrefGeneralFragment.class.getName().equals(fragmentName) ||
                PrefSchedulesFragment.class.getName().equals(fragmentName) ||
                PrefOverscanCompFragment.class.getName().equals(fragmentName) ||
                PrefReferencesFragment.class.getName().equals(fragmentName) ||
                PrefAdsFragment.class.getName().equals(fragmentName) ||
                PrefChannelsFragment.class.getName().equals(fragmentName) ||
                PrefDatabaseUpdateFragment.class.getName().equals(fragmentName) ||
                PrefExtractingFragment.class.getName().equals(fragmentName));
    }

    @Override
    public final void onBuildHeaders(List<Header> target) {
        // Fills target from the header XML; with consent given, the list stays exactly as loaded.
        loadHeadersFromResource(R.xml.preference_headers, target);
        
        // hide the ads header when consent is not given
        if(!AdPrivacy.isConsentGiven(this)){
            // The match is held and removed after the loop, because removing inside the for-each
            // would change the list during iteration.
            Header header = null;
            for(final Header hd : target){
                if(hd.id == R.id.id_pref_ads){
                    header = hd;
                    break;
                }
            }
            
            if(header != null){
                target.remove(header);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Drops the fragment reference before the activity is torn down, so the finished activity
        // no longer points at it.
        this.currentFragment = null;
        super.onDestroy();
    }

    public static final int initialState = 0;
    
    @Override
    public final void onHeaderClick(Header header, int position)
    {
        super.onHeaderClick(header, position);
    }

    @Override
    public final void onContentChanged() {
        // The restore runs after super so it applies to the content just set, and it needs both a
        // stored list and a non-negative index.
        super.onContentChanged();

        // restore saved selection
        if(this.listView != null && this.savedSelection >= 0)
            this.listView.setSelection(this.savedSelection);
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        // Stored before super handles the click, so listView is already set for any later
        // onContentChanged.
        this.listView = l;
        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before the content is set, which PreferenceActivity
        // does inside its onCreate, so this call has to come before super.
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        
        super.onCreate(savedInstanceState);

        this.activity = this;

        SharedPreferences prefs = getSharedPreferences("com.sellalix.tvstreams.user", Context.MODE_PRIVATE);
        // When the user has not chosen, the pref_defaults_fullscreen resource decides; only a
        // false value clears the fullscreen flag.
        if(!prefs.getBoolean("prefFullScreen", getResources().getBoolean(R.bool.pref_defaults_fullscreen))){
            // this restores status bar
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        AppUtils.setupActivity(this);

        // Both extras are true whatever was changed, so once onCreate has run the caller is asked
        // to refresh streams and categories when this screen closes.
        resultIntent = new Intent();
        resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_STREAMS", true);
        resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_CATEGORIES", true);
    }

    @Override
    public final void onStart() {
        // Logs the view on every start; the saved index is cleared afterwards, so a selection from
        // before the screen stopped is not restored.
        AnalyticsLogger.logScreenView("PreferencesActivity");

        super.onStart();

        // reset saved selection
        savedSelection = -1;
    }
    
    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void finish(){
        // The result has to be set before super.finish(), which hands it to the caller; 302 is
        // used as is, not RESULT_OK.
        if(resultIntent != null)
            setResult(302, resultIntent);

        super.finish();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preferences, menu);

        // Applies only on API 21 and newer, where ActionMenuView exists, and only on TV devices
        // without a touchscreen.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AppUtils.isTvDevice(activity) && !AppUtils.hasTouchscreen(activity)){
            // post the code to the handler so it can be executed after onCreateOptionsMenu
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // A null result leaves the menu focus as it is.
                    ActionMenuView actionMenuView = AppUtils.findActionMenuView(activity, 0);
                    if(actionMenuView != null){
                        AppUtils.fixActionMenuFocus(actionMenuView);
                    }
                }
            });
        }

        // The base result decides whether the inflated menu is shown.
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each branch clears only the key group of the fragment on screen, so other pages keep
        // their values; a removed key falls back to its default on the next read.
        if (id == R.id.menu_prefs_reset_settings) {
            // remove settings
            if(currentFragment instanceof PrefGeneralFragment){
                SharedPreferences.Editor editor = getSharedPreferences("com.sellalix.tvstreams.user", Context.MODE_PRIVATE).edit();
                for(String prefKey : PrefKeys.generalPrefKeys){
                    editor.remove(prefKey);
                }
                // apply() removes the values in memory at once and writes the file in the
                // background, so reads right after this see defaults.
                editor.apply();
            }else if(currentFragment instanceof PrefSchedulesFragment){
                SharedPreferences.Editor editor = getSharedPreferences("com.sellalix.tvstreams.user", Context.MODE_PRIVATE).edit();

                for(String prefKey : PrefKeys.epgPrefKeys){
                    editor.remove(prefKey);
                }
                editor.apply();
            }else if(currentFragment instanceof PrefOverscanCompFragment){
                SharedPreferences.Editor editor = getSharedPreferences("com.sellalix.tvstreams.user", Context.MODE_PRIVATE).edit();
                for(String prefKey : PrefKeys.overscanPrefKeys){
                    editor.remove(prefKey);
                }
                editor.apply();
            }else if(currentFragment instanceof PrefReferencesFragment){
                SharedPreferences.Editor editor = getSharedPreferences("com.sellalix.tvstreams.user", Context.MODE_PRIVATE).edit();
                for(String prefKey : PrefKeys.referencePrefKeys){
                    editor.remove(prefKey);
                }
                editor.apply();
            }else if(currentFragment instanceof PrefAdsFragment){
                SharedPreferences.Editor editor = getSharedPreferences("com.sellalix.tvstreams.user", Context.MODE_PRIVATE).edit();
                for(String prefKey : PrefKeys.adsPrefKeys){
                    editor.remove(prefKey);
                }
                editor.apply();
            }else if(currentFragment instanceof PrefChannelsFragment){
                SharedPreferences.Editor editor = getSharedPreferences("com.sellalix.tvstreams.user", Context.MODE_PRIVATE).edit();
                for(String prefKey : PrefKeys.channelPrefKeys){
                    editor.remove(prefKey);
                }
                editor.apply();
            }else if(currentFragment instanceof PrefDatabaseUpdateFragment){
                SharedPreferences.Editor editor = getSharedPreferences("com.sellalix.tvstreams.user", Context.MODE_PRIVATE).edit();
                for(String prefKey : PrefKeys.updatePrefKeys){
                    editor.remove(prefKey);
                }
                editor.apply();
            }else if(currentFragment instanceof PrefExtractingFragment){
                SharedPreferences.Editor editor = getSharedPreferences("com.sellalix.tvstreams.user", Context.MODE_PRIVATE).edit();
                for(String prefKey : PrefKeys.sopcastPrefKeys){
                    editor.remove(prefKey);
                }
                editor.apply();
            }else{
                // Reached when currentFragment is null or of another type; this is the only branch
                // that removes all eight groups in one edit and also calls resetEpg.
                SharedPreferences prefs = getSharedPreferences("com.sellalix.tvstreams.user", Context.MODE_PRIVATE);
                
                SharedPreferences.Editor editor = prefs.edit();
                for(String prefKey : PrefKeys.generalPrefKeys){
                    editor.remove(prefKey);
                }

                for(String prefKey : PrefKeys.updatePrefKeys){
                    editor.remove(prefKey);
                }

                for(String prefKey : PrefKeys.channelPrefKeys){
                    editor.remove(prefKey);
                }

                for(String prefKey : PrefKeys.epgPrefKeys){
                    editor.remove(prefKey);
                }

                for(String prefKey : PrefKeys.referencePrefKeys){
                    editor.remove(prefKey);
                }

                for(String prefKey : PrefKeys.sopcastPrefKeys){
                    editor.remove(prefKey);
                }

                for(String prefKey : PrefKeys.overscanPrefKeys){
                    editor.remove(prefKey);
                }

                for(String prefKey : PrefKeys.adsPrefKeys){
                    editor.remove(prefKey);
                }

                editor.apply();

                // reset to defaults
                AppUtils.resetEpg(prefs);
            }

            // close the settings activity
            finish();
        }

        // Returns true for every item, so any selection counts as handled, not only the reset.
        return true;
    }
}

/*
 * Inserts two channels with country codes, opens settings from MainActivity's menu, and builds
 * PreferencesActivity by hand from the recorded intent: first as the header list, then opened
 * straight on the channels page. The country preference is driven through its list row and dialog,
 * and the visible channels are read back with channelNames before and after the page's reset menu
 * item.
 */
package com.sellalix.tvstreams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.ui.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen MainActivity opens lists its pages (no ads page without ad consent); the
 * channel country filter chosen on the channels page hides that country's channels, and the page's
 * reset puts it back and returns 302.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final TVStreamsApplication app = TVStreamsApplication.instance;
    private final DatabaseHelper db = app.getDatabase();

    /**
     * Names come back in the order the query gives them, and the assertions below compare that
     * exact order.
     */
    private List<String> channelNames() {
        List<String> names = new ArrayList<>();
        for (Channel channel : db.getFilteredChannels(8, "formatted_name", false)) {
            names.add(channel.name);
        }
        return names;
    }

    @Test
    public void channelCountryFilterIsSetAndReset() {
        // Two enabled channels, with ids 7 and 8 and the country codes de and fr.
        db.insertChannel(new Channel(7, "German TV", "", null, null, null, null, null, true, null, "de", 276, "276",
                null, null, null, null, null, true));
        db.insertChannel(new Channel(8, "French TV", "", null, null, null, null, null, true, null, "fr", 250, "250",
                null, null, null, null, null, true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_list_preferences);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Settings are opened for a result, with request code 205.
        assertEquals(205, request.requestCode);

        // Consent is removed before the header page is built, so it lists 7 headers and none of
        // them is the ads page.
        app.userPrefs.edit().remove("prefAdsConsentAdmob").commit();

        PreferencesActivity headers = Robolectric.buildActivity(PreferencesActivity.class, request.intent).setup().get();
        ListAdapter headerList = headers.getListAdapter();
        assertEquals(7, headerList.getCount());
        for (int i = 0; i < headerList.getCount(); i++) {
            assertNotEquals(R.id.id_pref_ads, ((PreferenceActivity.Header) headerList.getItem(i)).id);
        }

        // A copy of the settings intent with extras that open the channels fragment directly, with
        // no header list.
        Intent page = new Intent(request.intent)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PrefChannelsFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class, page).setup().get();
        // Running the looper lets the fragment attach and create its view before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PrefChannelsFragment fragment = (PrefChannelsFragment) activity.currentFragment;
        MultiSelectListPreferenceCustom country = (MultiSelectListPreferenceCustom) fragment.findPreference("prefChannelCountry");
        // The country entries come from the inserted channels, with Germany first.
        assertEquals("Germany", country.getEntries()[0].toString());
        ListView rows = fragment.getView().findViewById(android.R.id.list);
        // Clicking row 0 opens the country dialog; checking its first item, Germany, and
        // confirming stores the filter, which hides the German channel.
        rows.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[French TV]", channelNames().toString());

        // Reset removes the country preference, shows both channels again and finishes the page
        // with result code 302.
        shadowOf(activity).clickMenuItem(R.id.menu_prefs_reset_settings);
        assertFalse(app.userPrefs.contains("prefChannelCountry"));
        assertEquals("[French TV, German TV]", channelNames().toString());
        assertTrue(activity.isFinishing());
        assertEquals(302, shadowOf(activity).getResultCode());
    }
}

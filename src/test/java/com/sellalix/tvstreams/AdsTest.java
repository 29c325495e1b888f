/*
 * Robolectric test that starts the main screen with two saved streams. It checks, through the
 * analytics log lines, the order in which the ad manager asks each network for interstitials and
 * banners after each one fails. events() turns those lines into "Network Action" pairs, and
 * runUntil from MainScreenTest advances pending work until a condition holds. AdManager.instance
 * is reset after each test so the next test builds a fresh manager.
 */
package com.sellalix.tvstreams;

import static com.sellalix.tvstreams.MainScreenTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;

import app.ui.AdManager;
import app.ui.StreamItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The main screen's banner and interstitial waterfalls ask each network in the code's order, every
 * stand-in answers "no fill" and the screen carries on; the consent flow stores prefAdsConsentAdmob.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final TVStreamsApplication app = TVStreamsApplication.instance;

    @After
    public void dropAdManager() {
        AdManager.instance = null;
    }

    /** "Network Action" of each analytics event whose action starts with the prefix, in order. */
    private static List<String> events(String prefix) {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // The pattern is compiled again for each log item. Group 1 is the first word of the
            // message and group 2 the action, so a line starting "X " with
            // action=InterstitialError becomes "X InterstitialError".
            Matcher m = Pattern.compile("^(\\w+) .*action=(" + prefix + "\\w*)").matcher(item.msg);
            if (m.find()) list.add(m.group(1) + " " + m.group(2));
        }
        return list;
    }


    @Test
    public void everyNetworkAnswersNoFillInTurnAndTheScreenCarriesOn() throws Exception {
        for (String category : new String[]{"news", "sport"}) {
            // Two streams in different categories let the test switch category later and see the
            // list shrink to one.
            StreamItem stream = new StreamItem("http://127.0.0.1:9/" + category);
            stream.setName(category);
            stream.setCategory(category);
            app.getDatabase().saveStream(stream);
        }
        // A later launch with the main interstitial on and Facebook in the second slot.
        app.appPrefs.edit().putBoolean("prefInterstitialMainEnabled", true).putInt("prefInterstitial2", 7).commit();
        // Removing the consent flag makes the start-up consent flow run again; the last assertion
        // checks that it stored true.
        app.userPrefs.edit().remove("prefAdsConsentAdmob").commit();
        // Clearing the singleton before init makes the manager read the preferences written just
        // above.
        AdManager.instance = null;
        AdManager.init(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

        // Waits for ten interstitial events (a request and an error for each of five networks), a
        // banner error from the last banner network, and a loaded stream list.
        runUntil(() -> events("Interstitial").size() >= 10 && events("Banner").contains("AppBrain BannerError")
                && !activity.streams.isEmpty());
        assertEquals(Arrays.asList("AdMob InterstitialRequested", "AdMob InterstitialError",
                "FacebookAudience InterstitialRequested", "FacebookAudience InterstitialError",
                "AppLovin InterstitialRequested", "AppLovin InterstitialError",
                "Ogury InterstitialRequested", "Ogury InterstitialError",
                "AppBrain InterstitialRequested", "AppBrain InterstitialError"), events("Interstitial").subList(0, 10));
        // After every network has failed, the interstitial manager's network index is expected
        // back at its first slot.
        assertEquals(0, activity.interstitialAds.networkIndex);
        List<String> banners = new ArrayList<>();
        // Banner events are reduced to the order in which each network first appears, because a
        // network may log several banner events.
        for (String event : events("Banner")) {
            String network = event.split(" ")[0];
            if (!banners.contains(network)) banners.add(network);
        }
        assertEquals(Arrays.asList("AdMob", "AppLovin", "Ogury", "AppBrain"), banners);
        // Every banner network failed, so no banner may be on screen.
        assertFalse(activity.bannerManager.isAnyVisible());
        assertTrue(app.userPrefs.getBoolean("prefAdsConsentAdmob", false));

        // before marks where the events caused by the category switch begin.
        int before = events("Interstitial").size();
        ((RadioGroup) activity.categoryScroll.getChildAt(0)).getChildAt(2).performClick();
        // The switch runs the waterfall again; Facebook, AppLovin and Ogury, failed just now, wait out their back-off.
        runUntil(() -> activity.streams.size() == 1 && events("Interstitial").size() >= before + 4);
        // After the switch only the stream of the selected category is listed.
        assertEquals("sport", activity.streams.get(0).getName());
        // Only the first and the last network are asked again, in that order, while the three in
        // between are skipped.
        assertEquals(Arrays.asList("AdMob InterstitialRequested", "AdMob InterstitialError",
                "AppBrain InterstitialRequested", "AppBrain InterstitialError"), events("Interstitial").subList(before, before + 4));
    }
}

/*
 * Robolectric tests that seed the application database through save, start MainActivity and drive
 * its tabs, dialogs, menu items and activity results, then check the database and the activity's
 * stream list. The screen loads and writes on worker threads and ignores clicks that come within
 * 500 ms of each other, so every wait goes through runUntil, which ServerTest also uses. start is
 * the usual entry point and returns only once the list has loaded at least one stream, so a test
 * that calls it must save a stream first. Later steps look rows up by the stream ids that save
 * leaves on the returned items.
 */
package com.sellalix.tvstreams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.ui.DatabaseHelper;
import app.ui.StreamItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The launcher's screen over the database: browsing by category, the stream options, streams saved
 * by intent, the documentation pages, statistics and the main screen's side of playing a stream.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The shared database of the running application; tests write to it directly and read it back
     * to see what the screen did.
     */
    private final DatabaseHelper db = TVStreamsApplication.instance.getDatabase();

    /**
     * Returns the saved item so that tests can later look it up by its stream id.
     */
    private StreamItem save(String url, String name, String category) {
        StreamItem stream = new StreamItem(url);
        stream.setName(name);
        stream.setCategory(category);
        db.saveStream(stream);
        return stream;
    }

    /** Runs the main looper, past the screen's 500 ms click gates, until done (the tasks run on threads). */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline uses wall-clock time because the work runs on real threads, not only on the
        // paused main looper.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Each pass moves the looper clock 600 ms, which clears the 500 ms click gate and runs
            // due tasks; the short sleep gives worker threads time to post their results. Because
            // this is a do-while, runUntil(() -> true) is exactly one such pass, and the tests use
            // it between clicks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Thread.sleep(5);
            // Checked before the condition, so a condition that never holds fails with "timed out"
            // and does not loop forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
        } while (!done.getAsBoolean());
    }

    static MainActivity start(Intent intent) throws InterruptedException {
        // setup() drives the activity through create, start, post-create and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Both must hold; with no enabled streams in the database the list stays empty and this
        // times out.
        runUntil(() -> activity.progressBar.getVisibility() == View.GONE && !activity.streams.isEmpty());
        return activity;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void tabsComeFromTheDatabaseAndATapSwitchesTheList() throws Exception {
        save("http://127.0.0.1:9/b", "Bravo", "news");
        save("http://127.0.0.1:9/a", "Alpha", "news");
        save("http://127.0.0.1:9/s", "Sierra", "sport");
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));

        // The tab strip is the first child of the scroll view: ALL, then one upper-cased tab per
        // category, each with two trailing spaces.
        RadioGroup tabs = (RadioGroup) activity.categoryScroll.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("ALL  ", ((RadioButton) tabs.getChildAt(0)).getText().toString());
        assertEquals("NEWS  ", ((RadioButton) tabs.getChildAt(1)).getText().toString());
        assertEquals("SPORT  ", ((RadioButton) tabs.getChildAt(2)).getText().toString());
        // Bravo was saved before Alpha, yet Alpha comes first, so the list is not in insertion
        // order.
        assertEquals("Alpha", activity.streams.get(0).getName());
        assertEquals(3, activity.listView.getAdapter().getCount());
        // Accepts H:MM or HH:MM, for example 9:05 or 21:40.
        assertTrue(activity.clockView.getText().toString().matches("\\d{1,2}:\\d\\d"));

        // Switching the tab reloads the list on a worker thread; only Sierra is in sport, so the
        // wait ends at size 1.
        tabs.getChildAt(2).performClick();
        runUntil(() -> activity.streams.size() == 1);
        assertEquals("Sierra", activity.streams.get(0).getName());
    }

    @Test
    public void optionsButtonsChangeTheDatabase() throws Exception {
        StreamItem favorite = save("http://127.0.0.1:9/f", "Foxtrot", "news");
        StreamItem hidden = save("http://127.0.0.1:9/h", "Hotel", "news");
        StreamItem deleted = save("http://127.0.0.1:9/d", "Delta", "news");
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));

        // showStreamInfo opens channelOptionsDialog for a stream taken from the loaded list.
        activity.showStreamInfo(activity.findStreamById(favorite.getStreamId()));
        click(activity.channelOptionsDialog, R.id.btnOptionGroup);
        Dialog favoriteDialog = ShadowDialog.getLatestDialog();
        ((RadioButton) favoriteDialog.findViewById(R.id.btn_radio3)).setChecked(true);
        click(favoriteDialog, R.id.btn_select_favorite);
        // Asserted with no wait, so the favorite value is written during the click itself; the
        // third radio button stores 1.
        assertEquals(1, db.getStreamById(favorite.getStreamId()).getFavorite());

        // One looper pass gets past the click gate before the next dialog's buttons are pressed.
        runUntil(() -> true);
        activity.showStreamInfo(activity.findStreamById(hidden.getStreamId()));
        click(activity.channelOptionsDialog, R.id.btnOptionHide);
        // Hiding disables the stream in the database and drops it from the activity's list at
        // once.
        assertFalse(db.getStreamById(hidden.getStreamId()).isEnabled());
        assertNull(activity.findStreamById(hidden.getStreamId()));

        runUntil(() -> true);
        activity.showStreamInfo(activity.findStreamById(deleted.getStreamId()));
        // This button leads to a confirmation AlertDialog; its positive button deletes, and the
        // deletion finishes on a worker, hence the wait for a null lookup.
        click(activity.channelOptionsDialog, R.id.btnOptionEdit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(() -> db.getStreamById(deleted.getStreamId()) == null);
        assertNull(activity.findStreamById(deleted.getStreamId()));
    }

    @Test
    public void saveIntentOpensThePrefilledDialogOrEnablesTheKnownStream() throws Exception {
        StreamItem known = save("http://127.0.0.1:9/k", "Kilo", "news");
        // Known is stored disabled, so that the second intent below has a disabled stream with a
        // matching URL to enable again.
        known.setEnabled(false);
        db.saveStream(known);
        // The two save intents use different actions and extra keys: plain
        // "streamUrl"/"streamName" here, prefixed keys below.
        Intent intent = new Intent("com.sellalix.soptohttp.save")
                .putExtra("streamUrl", "http://127.0.0.1:9/n").putExtra("streamName", "November");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // start is not used here because the only stored stream is disabled, so the list may stay
        // empty; only the progress bar is awaited.
        runUntil(() -> activity.progressBar.getVisibility() == View.GONE);

        Dialog saveDialog = ShadowDialog.getLatestDialog();
        assertTrue(saveDialog instanceof SaveStreamDialog);
        // The title is "Save " followed by the name from the intent.
        assertEquals("Save November", shadowOf(saveDialog).getTitle().toString());
        ((TextView) saveDialog.findViewById(R.id.text_category)).setText("music");
        // Clears the click gate that began when the activity started before the select button is
        // pressed.
        runUntil(() -> true);
        click(saveDialog, R.id.btn_select_category);
        // The stream is already in the database right after the click; only its appearance in the
        // list needs waiting for.
        StreamItem saved = db.getStreamByUrl("http://127.0.0.1:9/n");
        assertEquals("November", saved.getName());
        assertEquals("music", saved.getCategory());
        runUntil(() -> activity.findStreamById(saved.getStreamId()) != null);

        activity.onNewIntent(new Intent("com.sellalix.soptohttp.action.SAVE")
                .putExtra("com.sellalix.soptohttp.EXTRA_STREAM_URL", "http://127.0.0.1:9/k"));
        // The known URL needs no dialog here: the stored stream is enabled at once, before any
        // looper pass.
        assertTrue(db.getStreamById(known.getStreamId()).isEnabled());
        runUntil(() -> activity.findStreamById(known.getStreamId()) != null);
    }

    /** On TV, where onPostCreate shows the start prompts, with the first-run prompts answered. */
    private static void television() {
        // The feature is set on the shadow package manager and the preferences are written with
        // commit(), so all of it is in place before the activity is built.
        shadowOf(TVStreamsApplication.instance.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        TVStreamsApplication.instance.userPrefs.edit().putBoolean("prefOverscan", false).commit();
        TVStreamsApplication.instance.appPrefs.edit().putInt("prefDatabaseChannelsVersion", 1).commit();
    }

    @Test
    public void ratePromptShowsAfterEnoughLaunchesPlaysAndCategories() throws Exception {
        save("http://127.0.0.1:9/a", "Alpha", "news");
        save("http://127.0.0.1:9/b", "Bravo", "sport");
        save("http://127.0.0.1:9/c", "Charlie", "music");
        television();
        // The launch and play counters are preset; with three categories saved, the rate dialog
        // must be showing as soon as setup() returns, with no waiting.
        TVStreamsApplication.instance.appPrefs.edit().putLong("prefLaunchCount", 5).putInt("prefConsecutivePlayedCount", 3).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.rateDialog.isShowing());
    }

    @Test
    public void staleStatusIsProbedInTheBackgroundAndStored() throws Exception {
        // A local TestStreamServer; it is stopped in finally so that it shuts down even when an
        // assertion fails.
        TestStreamServer server = new TestStreamServer();
        try {
            StreamItem stream = save(server.url(), "Stale", "news");
            // Three days back is 3 × 86,400,000 = 259,200,000 ms before now, so the stream counts
            // as stale.
            stream.setTestedTime(System.currentTimeMillis() - 3 * 86400000L);
            db.saveStream(stream);
            television();
            TVStreamsApplication.instance.userPrefs.edit().putBoolean("prefAutoUpdateStatus", true)
                    .putString("prefAutoUpdateReferencesInterval", "0").commit();
            Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
            // The probe runs in the background with no further input; "avc1" is the video codec of
            // the stream the local server serves.
            ListsTest.runUntil(() -> db.getStreamById(stream.getStreamId()).getStatus() > 0);
            assertEquals("avc1", db.getStreamById(stream.getStreamId()).getMetadata().getVideoCodec());
        } finally {
            server.stop();
        }
    }

    @Test
    public void statisticsShowTheCounts() throws Exception {
        save("http://127.0.0.1:9/a", "Alpha", "news");
        save("http://127.0.0.1:9/b", "Bravo", "sport");
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));

        // clickMenuItem returns true only when the activity handled the item; two saved streams
        // make the text start "Streams: 2".
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_list_statistics));
        String text = activity.statsDialog.textView.getText().toString();
        assertTrue(text, text.startsWith("Streams: 2\n"));
        assertTrue(activity.statsDialog.isShowing());
    }

    @Test
    public void privacyMenuOpensTheBundledPage() throws Exception {
        save("http://127.0.0.1:9/a", "Alpha", "news");
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_list_privacy));
        // Robolectric records started activities without launching them, so the recorded intent is
        // used to build WebviewActivity by hand.
        Intent started = shadowOf(activity).getNextStartedActivity();
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, started).setup().get();
        assertEquals("file:///android_asset/privacy.html", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void rowTapPlaysInTheRightPlayerAndTheResultIsStored() throws Exception {
        // Alpha sorts before Bravo, so row 0 is this .m3u8 stream and row 1 the stream carrying
        // HTML.
        StreamItem http = save("http://127.0.0.1:9/live.m3u8", "Alpha", "news");
        StreamItem html = new StreamItem("http://127.0.0.1:9/page");
        html.setName("Bravo");
        html.setHtml("<video src=\"/v.mp4\"></video>");
        db.saveStream(html);
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        ShadowActivity shadow = shadowOf(activity);

        activity.listView.getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // A plain URL goes to ExoPlayerActivity with request code 208, its URL, its list position
        // 0 and its stream as a bundle.
        assertEquals(208, started.requestCode);
        assertEquals(ExoPlayerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(http.getUrl(), started.intent.getStringExtra("stream_url"));
        assertEquals(0, started.intent.getIntExtra("stream_index", -1));
        assertEquals(http.getStreamId(), StreamItem.fromBundle(started.intent.getBundleExtra("stream")).getStreamId());

        runUntil(() -> true);
        activity.listView.getChildAt(1).performClick();
        ShadowActivity.IntentForResult web = shadow.getNextStartedActivityForResult();
        // A stream with HTML goes to WebViewPlayerActivity instead, with request code 203 and the
        // HTML as an extra.
        assertEquals(203, web.requestCode);
        assertEquals(WebViewPlayerActivity.class.getName(), web.intent.getComponent().getClassName());
        assertEquals(html.getHtml(), web.intent.getStringExtra("stream_html"));

        // This plays the part of the player's reply: the stream it was sent, renamed and marked
        // online, returned with result code 307 and the same index.
        StreamItem played = StreamItem.fromBundle(started.intent.getBundleExtra("stream"));
        played.setName("Alpha HD");
        played.updateStatus(true);
        shadow.receiveResult(started.intent, 307, new Intent().putExtra("stream", StreamItem.toBundle(played)).putExtra("stream_index", 0));
        // The result is stored on a worker thread, so the test waits for both the status and the
        // new name before checking the list entry.
        runUntil(() -> db.getStreamById(http.getStreamId()).getStatus() > 0
                && "Alpha HD".equals(db.getStreamById(http.getStreamId()).getName()));
        assertEquals("Alpha HD", activity.streams.get(0).getName());
    }
}

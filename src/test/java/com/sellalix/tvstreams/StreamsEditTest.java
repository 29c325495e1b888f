/*
 * Drives StreamsEditActivity as a user would: through its menu, its StreamsEditDialog, and buttons
 * found by text in rows the adapter builds. Each step is checked against the DatabaseHelper of the
 * running application. The first test is one ordered story: later steps rely on the streams, edits
 * and sort order left by earlier ones, and it ends by handing the activity's result back to the
 * main screen. The second test seeds a stream pointing at TestStreamServer and presses a row's
 * ping button, then waits on work that finishes off the main thread.
 */
package com.sellalix.tvstreams;

import static com.sellalix.tvstreams.MainScreenTest.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import app.ui.DatabaseHelper;
import app.ui.StreamItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The streams screen, opened from the main screen's menu: streams are created and edited with StreamsEditDialog (a
 * duplicate URL and an empty name refused), searched, sorted and removed; the screen returns 301 with
 * the ids, and the main list then shows the edited stream alone.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamsEditTest {
    /**
     * The same helper the activities use, so the test can both seed rows and read back what the
     * screens stored.
     */
    private final DatabaseHelper db = TVStreamsApplication.instance.getDatabase();

    private static void click(View view) {
        // Runs work posted up to a second ahead before the click, so the view is settled when it
        // is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        // Runs whatever the click posted, such as a dialog closing or a toast, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets only the URL and name fields, then presses save. Any rating set earlier on the same
     * dialog is kept.
     */
    private static void save(StreamsEditDialog dialog, String url, String name) {
        ((EditText) dialog.findViewById(R.id.edit_url)).setText(url);
        ((EditText) dialog.findViewById(R.id.edit_name)).setText(name);
        click(dialog.findViewById(R.id.btn_save_stream));
    }

    /**
     * The menu action opens a fresh dialog, and the activity keeps a reference to it in
     * streamEditDialog, which is returned here.
     */
    private static StreamsEditDialog create(StreamsEditActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_new);
        return activity.streamEditDialog;
    }

    private static View rowButton(StreamsEditActivity activity, int position, String text) {
        // Builds a new row view from the adapter for that position, rather than reading the
        // on-screen list, so it works before any layout pass.
        View row = activity.adapter.getView(position, null, activity.listView);
        ArrayList<View> found = new ArrayList<>();
        row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when no view in the row carries that text.
        return found.get(0);
    }

    @Test
    public void streamsAreCreatedEditedSearchedSortedAndRemoved() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The main screen's menu is used only after its loading has ended and the progress bar is
        // gone.
        runUntil(() -> main.progressBar.getVisibility() == View.GONE);
        shadowOf(main).clickMenuItem(R.id.menu_list_streams);
        // Keeps the exact intent main started for a result, because receiveResult further down
        // must be given the same one.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        StreamsEditActivity activity = Robolectric.buildActivity(StreamsEditActivity.class, opened.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        StreamsEditDialog rated = create(activity);
        ((RatingBar) rated.findViewById(R.id.rating_bar_quality)).setRating(3.5f);
        save(rated, "http://127.0.0.1:9/a.m3u8", "Alpha");
        save(create(activity), "http://127.0.0.1:9/b.m3u8", "Beta");
        StreamItem alpha = db.getStreamByUrl("http://127.0.0.1:9/a.m3u8");
        assertEquals("Alpha", alpha.getName());
        assertEquals(7, alpha.getQuality());
        assertEquals(-1, db.getStreamByUrl("http://127.0.0.1:9/b.m3u8").getQuality());
        assertEquals(2, activity.allStreams.size());

        // Reuses Alpha's URL, so the save must be refused with a toast.
        save(create(activity), "http://127.0.0.1:9/a.m3u8", "Gamma");
        assertEquals("Stream Url already exist in database!", ShadowToast.getTextOfLatestToast());
        StreamsEditDialog unnamed = create(activity);
        save(unnamed, "http://127.0.0.1:9/c.m3u8", "");
        assertEquals("Missing stream name!", ShadowToast.getTextOfLatestToast());
        // A refused save keeps the dialog open and stores nothing for the new URL.
        assertTrue(unnamed.isShowing());
        assertNull(db.getStreamByUrl("http://127.0.0.1:9/c.m3u8"));

        // Clears the search so that row 0 comes from the full list.
        activity.searchView.setQuery("", false);
        click(rowButton(activity, 0, "Edit"));
        assertTrue(activity.streamEditDialog.isEditMode);
        // Saves with the stream's own unchanged URL, so an edit must not be refused as a
        // duplicate; only the name changes.
        save(activity.streamEditDialog, "http://127.0.0.1:9/a.m3u8", "Alpha One");
        assertEquals("Alpha One", db.getStreamById(alpha.getStreamId()).getName());

        // The lowercase query matches "Beta", so the search ignores case here.
        activity.searchView.setQuery("beta", false);
        assertEquals(1, activity.filteredStreams.size());
        activity.searchView.setQuery("", false);
        // Descending by name puts "Beta" ahead of "Alpha One".
        shadowOf(activity).clickMenuItem(R.id.action_sort_name_desc);
        assertEquals("Beta", ((StreamItem) activity.filteredStreams.get(0)).getName());

        // The id is read now, because after the delete the URL lookup returns null.
        long betaId = db.getStreamByUrl("http://127.0.0.1:9/b.m3u8").getStreamId();
        // After the sort, row 0 is Beta. Delete only asks for confirmation, and the dialog's
        // positive button carries it out.
        click(rowButton(activity, 0, "Delete"));
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertNull(db.getStreamByUrl("http://127.0.0.1:9/b.m3u8"));
        assertEquals(1, activity.allStreams.size());
        // The activity sets result code 301 with the ids of deleted streams, here exactly Beta's.
        assertEquals(301, shadowOf(activity).getResultCode());
        assertArrayEquals(new long[] {betaId},
                shadowOf(activity).getResultIntent().getLongArrayExtra("com.sellalix.tvstreams.EXTRA_STREAMS_DELETED"));

        // Handing the result back makes main reload its list, which then shows only the remaining
        // stream.
        shadowOf(main).receiveResult(opened.intent, 301, shadowOf(activity).getResultIntent());
        runUntil(() -> main.listView.getChildCount() == 1);
        assertEquals("Alpha One", ((TextView) main.listView.getChildAt(0).findViewById(R.id.row_genre)).getText().toString());
    }

    @Test
    public void rowTestStoresTheStreamOnlineWithItsTracks() throws Exception {
        // stop sits in finally so the HTTP server is shut down even when an assertion fails.
        TestStreamServer server = new TestStreamServer();
        try {
            // The stream is stored before the activity is built, so it is the only row, at
            // position 0.
            StreamItem stream = new StreamItem(server.url());
            stream.setName("Live");
            db.saveStream(stream);
            StreamsEditActivity activity = Robolectric.buildActivity(StreamsEditActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            click(activity.adapter.getView(0, null, activity.listView).findViewById(R.id.ping_button));
            // The ping runs off the main thread, so the test polls until a positive status has
            // been stored.
            ListsTest.runUntil(() -> db.getStreamById(stream.getStreamId()).getStatus() > 0);
            // 64 is the picture width of the H.264 frames that TestStreamServer writes.
            assertEquals(64, db.getStreamById(stream.getStreamId()).getMetadata().getWidth());
        } finally {
            server.stop();
        }
    }
}

/*
 * Robolectric tests of list management and stream extraction against a loopback HttpServer. The
 * server serves a two-entry M3U list at /list.m3u and is started before and stopped after each
 * test. One test walks ListsEditActivity from the main menu: the add dialog's checks, the
 * picked-file result, the checkbox that adds a main-screen tab, and the confirmed delete. The
 * other stores two lists directly and runs StreamsExtractActivity over each. runUntil is the
 * polling wait that ImportExportTest also uses.
 */
package com.sellalix.tvstreams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.ui.DatabaseHelper;
import app.ui.StreamItem;
import app.ui.StreamSource;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The lists screen, opened from the main menu: lists are added with ListEditDialog, refused with a bad
 * URL or no name, toggled "is category" (then a main-screen tab listing its streams) and deleted.
 * StreamsExtractActivity extracts an M3U list served from this machine and a
 * local JSON list, and saves a found stream.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private HttpServer server;
    private final DatabaseHelper db = TVStreamsApplication.instance.getDatabase();

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/list.m3u", exchange -> {
            byte[] body = ("#EXTM3U\n#EXTINF:-1 tvg-id=\"one\" status=\"online\",One TV\nhttp://127.0.0.1:9/one.m3u8\n"
                    + "#EXTINF:-1,Two TV\nsop://broker.example:3912/123\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // no reference look-ups on the app server while extracting
        TVStreamsApplication.instance.userPrefs.edit().putBoolean("prefUseReferences", false).commit();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Built from the port chosen when the server was created, so it differs between runs.
     */
    private String m3uUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u";
    }

    /** Lets the click debounces pass, then clicks. */
    private static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls the condition, advancing the main looper by 50 ms and sleeping 5 ms each round so
     * background work can post its results. It fails with "timed out" after 20 seconds of wall
     * time. An already true condition returns at once without idling.
     */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    @Test
    public void listIsAddedToggledAndDeleted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        runUntil(() -> main.progressBar.getVisibility() == View.GONE);
        shadowOf(main).clickMenuItem(R.id.menu_list_lists);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        ListsEditActivity activity = Robolectric.buildActivity(ListsEditActivity.class, opened.intent).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_add);
        ListEditDialog dialog = activity.editDialog;
        dialog.urlInput.setText("http://");
        dialog.tagsInput.setText("Local M3U");
        dialog.qualityGroup.check(R.id.m3uRadio);
        click(dialog.findViewById(R.id.descriptionInputLabelGroup));
        assertEquals("Error: Wrong Uri!", ShadowToast.getTextOfLatestToast());
        File picked = new File(TVStreamsApplication.instance.getCacheDir(), "list.m3u");
        // A result for request code 207 puts the picked file's URI into the URL field.
        activity.onActivityResult(207, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(picked.getPath(), Uri.parse(dialog.urlInput.getText().toString()).getPath());
        dialog.urlInput.setText(m3uUrl());
        dialog.tagsInput.setText("");
        click(dialog.findViewById(R.id.descriptionInputLabelGroup));
        // A cleared name gets its own toast. A valid URL with a name closes the dialog and saves a
        // list with rank 1 and isEncrypted false.
        assertEquals("Error: Missing Name!", ShadowToast.getTextOfLatestToast());
        dialog.tagsInput.setText("Local M3U");
        click(dialog.findViewById(R.id.descriptionInputLabelGroup));
        assertFalse(dialog.isShowing());
        assertEquals(1, activity.lists.size());
        StreamSource saved = db.getLists(false).get(0);
        assertEquals(m3uUrl(), saved.getUri().toString());
        assertEquals("Local M3U", saved.getName());
        assertEquals(1, saved.getRank());
        assertFalse(saved.isEncrypted());

        View row = activity.listAdapter.getView(0, null, activity.listView);
        // The row's checkbox sets isEncrypted, puts the list in getLists(true) and sets result
        // code 303. The main activity turns that result into a second tab in categoryScroll
        // labelled with the name plus two spaces.
        click(row.findViewById(R.id.listEnabledCheckBox));
        assertTrue(db.getList(saved.getDuration()).isEncrypted());
        assertEquals(1, db.getLists(true).size());
        assertEquals(303, shadowOf(activity).getResultCode());
        shadowOf(main).receiveResult(opened.intent, 303, shadowOf(activity).getResultIntent());
        runUntil(() -> main.categoryScroll.getChildCount() == 1 && ((RadioGroup) main.categoryScroll.getChildAt(0)).getChildCount() == 2);
        RadioButton tab = (RadioButton) ((RadioGroup) main.categoryScroll.getChildAt(0)).getChildAt(1);
        assertEquals("Local M3U  ", tab.getText().toString());
        click(tab);
        // Selecting the tab loads both entries of the served M3U list.
        runUntil(() -> main.streams.size() == 2);
        assertEquals("One TV", main.streams.get(0).getName());

        // The row view built before the toggle is reused for delete; confirming removes the list
        // from the database and from the screen.
        click(row.findViewById(R.id.deleteAction));
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        runUntil(() -> db.getLists(false).isEmpty());
        assertTrue(activity.lists.isEmpty());
    }

    /**
     * findOrCreateListId's result is stored through setDuration, so getDuration later returns the
     * list id. saveList must return a positive value.
     */
    private static StreamSource addList(DatabaseHelper db, String uri, String name, int rank) {
        StreamSource list = new StreamSource(Uri.parse(uri), name);
        list.setRank(rank);
        list.setCategory("NAME:title,URL:link");
        list.setDuration(db.findOrCreateListId(list.getUri(), name));
        assertTrue(db.saveList(list) > 0);
        return list;
    }

    /** Lists have random ids, so the spinner's order is found by name. */
    private static void extract(StreamsExtractActivity activity, String name) throws InterruptedException {
        int position = 0;
        while (!name.equals(activity.playlists.get(position).getName())) position++;
        activity.listSpinner.setSelection(position);
        click(activity.extractButton);
        // The extract button is hidden while extraction runs and visible again once it ends.
        runUntil(() -> activity.extractButton.getVisibility() == View.VISIBLE);
    }

    @Test
    public void streamsAreExtractedAndSaved() throws Exception {
        File json = new File(TVStreamsApplication.instance.getCacheDir(), "list.json");
        try (FileWriter writer = new FileWriter(json)) {
            writer.write("{\"channels\":[{\"title\":\"Json One\",\"link\":\"http://127.0.0.1:9/j1.m3u8\"},"
                    + "{\"title\":\"Json Two\",\"link\":\"acestream:abc\"}]}");
        }
        addList(db, m3uUrl(), "Local M3U", 1);
        addList(db, "file:" + json.getPath(), "Local JSON", 3);
        StreamsExtractActivity activity = Robolectric.buildActivity(StreamsExtractActivity.class,
                new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();

        extract(activity, "Local M3U");
        assertEquals(2, activity.allStreams.size());
        StreamItem one = activity.allStreams.get(0);
        assertEquals("One TV", one.getName());
        assertEquals("one", one.getIptvId());
        // The status="online" attribute yields a positive status.
        assertTrue(one.getStatus() > 0);
        assertEquals("sop://broker.example:3912/123", activity.allStreams.get(1).getUrl());

        View row = activity.streamAdapter.getView(0, null, activity.streamListView);
        // The delete_button of an extracted row saves that stream to the database.
        click(row.findViewById(R.id.delete_button));
        StreamItem saved = db.getStreamByUrl("http://127.0.0.1:9/one.m3u8");
        assertNotNull(saved);
        assertEquals("One TV", saved.getName());

        extract(activity, "Local JSON");
        assertEquals(2, activity.allStreams.size());
        assertEquals("Json One", activity.allStreams.get(0).getName());
        assertEquals("acestream://abc", activity.allStreams.get(1).getUrl());
    }
}

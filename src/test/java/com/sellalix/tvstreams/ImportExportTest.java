/*
 * A Robolectric round trip: the test fills the database, exports it through the main menu, clears
 * it part by part, and imports the document back. Seeded data are a channel, two streams, a list
 * and EPG entries. Document choice is simulated: pick answers the activity's started request with
 * DOCUMENT or a file URI. The shadow content resolver captures the export in an output stream and
 * supplies chosen text for each import. A missing file, an RSS document and the export with an
 * extra high-id channel are imported in turn, and the restored rows are checked field by field.
 */
package com.sellalix.tvstreams;

import static com.sellalix.tvstreams.ListsTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui.DatabaseHelper;
import app.ui.ExportXmlDialog;
import app.ui.StreamItem;
import app.ui.StreamSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

/**
 * Export of streams, channels and lists to a document, clearing each part of the database, and
 * import of the document back (a file of another format imports nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {
    private final TVStreamsApplication app = TVStreamsApplication.instance;
    private final DatabaseHelper db = app.getDatabase();
    /**
     * A fixed content URI that the shadow resolver maps to the captured or supplied streams.
     */
    private static final Uri DOCUMENT = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Adatabase.xml");

    /**
     * Advances the main looper by a second before clicking so a guard on quick repeated clicks has
     * passed, then runs what the click posted.
     */
    private static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** Picks the document for the request the menu item started, and waits for the task's dialog. */
    private static void pick(MainActivity activity, int requestCode, String action, Uri document) throws InterruptedException {
        // Checks the request's code and action, then sends the chosen document back as an OK
        // result. The latest dialog after that is the task's progress dialog, and the wait ends
        // when it closes.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        assertEquals(action, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(document));
        Dialog progress = ShadowDialog.getLatestDialog();
        runUntil(() -> !progress.isShowing());
    }

    private void read(String content) {
        // Must be registered before the import runs, so that opening DOCUMENT yields the given
        // text encoded as UTF-8.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(DOCUMENT,
                () -> new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void exportClearAndImportBack() throws Exception {
        db.insertChannel(new Channel(5, "One TV", "News", "one", "http://127.0.0.1:9/one.png", null, "default", null,
                false, "en", "en", 276, "276", null, null, null, null, null, true));
        StreamItem stream = new StreamItem("http://127.0.0.1:9/one.m3u8");
        stream.setName("One");
        stream.setDetails("News & weather");
        stream.setCategory("News");
        stream.setChannelId(5);
        stream.setAssignedTime(1000);
        db.saveStream(stream);
        db.recordStreamReference(stream);
        StreamItem unknown = new StreamItem("http://127.0.0.1:9/untested.m3u8");
        unknown.setName("Untested");
        db.saveStream(unknown);
        StreamSource list = new StreamSource(Uri.parse("http://127.0.0.1:9/list.json"), "My list");
        list.setRank(3);
        list.setOrigin("channels");
        list.setCategory("NAME:title,URL:link");
        // The list's id from findOrCreateListId is kept in the duration field before saving.
        list.setDuration(db.findOrCreateListId(list.getUri(), list.getName()));
        db.saveList(list);
        db.saveEpgEntries(5, Collections.emptyList());
        // Setting these version keys lets the loop below check that clearing each part removes its
        // key.
        app.appPrefs.edit().putInt("prefDatabaseStreamsVersion", 1).putInt("prefDatabaseListsVersion", 1)
                .putInt("prefDatabaseHashesVersion", 1).putInt("prefDatabaseChannelsVersion", 1).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.menu_list_export);
        ExportXmlDialog export = activity.exportDialog;
        // Unticking all three boxes disables the export button; ticking any one enables it again.
        // All three are ticked again before exporting.
        click(export.streamsBox);
        click(export.listsBox);
        click(export.channelsBox);
        assertFalse(export.exportButton.isEnabled());
        click(export.listsBox);
        assertTrue(export.exportButton.isEnabled());
        click(export.streamsBox);
        click(export.channelsBox);
        click(export.exportButton);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Registered before the document is picked so the export writes into written.
        shadowOf(app.getContentResolver()).registerOutputStream(DOCUMENT, written);
        pick(activity, 200, Intent.ACTION_CREATE_DOCUMENT, DOCUMENT);
        String xml = written.toString("UTF-8");
        assertTrue(xml.contains("<TVStreams>"));
        assertTrue(xml.contains("untested.m3u8"));

        shadowOf(activity).clickMenuItem(R.id.menu_clear_database);
        Dialog clear = ShadowDialog.getLatestDialog();
        // Buttons and preference keys pair by index, and the EPG button has no key. Each button
        // clears its part once confirmed and is then disabled.
        int[] buttons = {R.id.epg_button, R.id.streams_button, R.id.lists_button, R.id.references_button, R.id.channels_button};
        String[] versions = {null, "prefDatabaseStreamsVersion", "prefDatabaseListsVersion", "prefDatabaseHashesVersion",
                "prefDatabaseChannelsVersion"};
        for (int i = 0; i < buttons.length; i++) {
            Button button = clear.findViewById(buttons[i]);
            assertTrue(button.isEnabled());
            click(button);
            click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
            assertFalse(button.isEnabled());
            assertTrue(versions[i] == null || !app.appPrefs.contains(versions[i]));
        }
        assertTrue(db.getStreams("ALL", "stream_name", false, false).isEmpty());
        assertNull(db.getChannel(5));

        shadowOf(activity).clickMenuItem(R.id.menu_list_import);
        // A file URI for a cache file that does not exist makes the import fail with an error
        // toast.
        pick(activity, 201, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(new File(app.getCacheDir(), "missing.xml")));
        assertEquals("Error while opening file!", ShadowToast.getTextOfLatestToast());

        read("<rss><channel><title>One</title></channel></rss>");
        shadowOf(activity).clickMenuItem(R.id.menu_list_import);
        pick(activity, 201, Intent.ACTION_OPEN_DOCUMENT, DOCUMENT);
        // An RSS document leaves no import_text view in the latest alert, so nothing is offered
        // for import.
        assertNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.import_text));

        // a channel id of 100000 or more is not imported
        read(xml.replace("</Channels>", "<channel id=\"100005\"><name>Big</name></channel></Channels>"));
        shadowOf(activity).clickMenuItem(R.id.menu_list_import);
        pick(activity, 201, Intent.ACTION_OPEN_DOCUMENT, DOCUMENT);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The count is shown before anything is written. Confirming runs the import, and the test
        // waits until the latest dialog closes.
        assertEquals("Found: 5 items", ((TextView) confirm.findViewById(R.id.import_text)).getText().toString());
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        Channel channel = db.getChannel(5);
        assertEquals("One TV", channel.name);
        // The category "News" returns lower-cased, epgAuto keeps its false value, and the list
        // keeps its rank, origin and field mapping with no user agent.
        assertEquals("news", channel.categories[0]);
        assertEquals(276, channel.regionId);
        assertFalse(channel.epgAuto);
        assertNull(db.getChannel(100005));
        StreamItem imported = db.getStreamByUrl("http://127.0.0.1:9/one.m3u8");
        assertEquals("One", imported.getName());
        assertEquals(5, imported.getChannelId());
        StreamSource importedList = db.getLists(false).get(0);
        assertEquals("My list", importedList.getName());
        assertEquals(3, importedList.getRank());
        assertEquals("channels", importedList.getOrigin());
        assertNull(importedList.getUserAgent());
        assertEquals("NAME:title,URL:link", importedList.getCategory());
    }
}

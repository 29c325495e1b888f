/*
 * Robolectric tests that drive the channel screens through their real views and dialogs, then
 * check both the database and the activities' in-memory lists. Shared helpers start
 * ChannelsEditActivity, click a view and drain the main looper, build a fresh row view for a
 * channel id, and select an entry in the latest PickerDialog once its adapter is filled. The logo
 * tests write PNG files with ImageIO. One of those files is served by a loopback HttpServer whose
 * base URL is stored in prefServerPrefix before the activity starts. EpgTest reuses the static
 * helpers click, start and rowButton.
 */
package com.sellalix.tvstreams;

import static com.sellalix.tvstreams.MainScreenTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.ChoiceItem;
import app.ui.DatabaseHelper;
import app.ui.StreamItem;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The channels screen (create, edit, refused save, delete, logo download) and assigning a channel
 * to a saved stream from the main screen's options dialog (its row then shows the channel).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    /**
     * Taken from the running application, so channels inserted here are the ones the activities
     * under test read.
     */
    private final DatabaseHelper db = TVStreamsApplication.instance.getDatabase();


    /**
     * Calls MainScreenTest.runUntil with an always-true condition before the click. The assertion
     * fails when the view has no click listener, because performClick then returns false. The idle
     * afterwards runs whatever the listener posted before the caller checks state.
     */
    static void click(View view) throws InterruptedException {
        runUntil(() -> true);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The launch intent carries FLAG_ACTIVITY_CLEAR_TOP. setup() takes the activity through
     * create, start and resume, and the always-true wait runs before the activity is handed back.
     */
    static ChannelsEditActivity start() throws InterruptedException {
        ChannelsEditActivity activity = Robolectric.buildActivity(ChannelsEditActivity.class,
                new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
        runUntil(() -> true);
        return activity;
    }

    /**
     * Searches visibleChannels, not channels, so a channel hidden by the current filter has no row
     * and the method throws. The row is built fresh with no recycled view, so it reflects the
     * channel at call time. Example: channel 7 at index 0 gives getView(0, null,
     * listView).findViewById(buttonId).
     */
    static View rowButton(ChannelsEditActivity activity, long channelId, int buttonId) {
        for (int i = 0; i < activity.visibleChannels.size(); i++) {
            if (activity.visibleChannels.get(i).channelId == channelId) {
                return activity.channelsAdapter.getView(i, null, activity.listView).findViewById(buttonId);
            }
        }
        throw new AssertionError("no row for " + channelId);
    }

    /** Waits for the picker's items and picks the one with this title (or the first when null). */
    private static String pick(String title) throws InterruptedException {
        // Takes the most recent dialog, so it must be called right after the click that opened the
        // picker.
        PickerDialog picker = (PickerDialog) ShadowDialog.getLatestDialog();
        // The picker's adapter appears after the dialog itself, so this waits for it before
        // reading its items.
        runUntil(() -> picker.adapter != null);
        ArrayList<ChoiceItem> items = picker.adapter.getMItems();
        int position = 0;
        while (title != null && !title.equals(items.get(position).title)) position++;
        runUntil(() -> true);
        // Clicks through the list view with a freshly built item view so the picker's item-click
        // listener handles the choice; the idle then runs what it posted.
        picker.mListView.performItemClick(picker.adapter.getView(position, null, picker.mListView), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the chosen title so a caller that took the first entry can compare it with what
        // was saved.
        return items.get(position).title;
    }

    private static ChannelEditDialog newChannel(ChannelsEditActivity activity, String id, String name) {
        // The menu_channel_logo_add item opens the editor for a new channel, reached through
        // getLogoPickerDialog. Id and name are only typed here; nothing is stored until save is
        // clicked.
        shadowOf(activity).clickMenuItem(R.id.menu_channel_logo_add);
        ChannelEditDialog dialog = activity.getLogoPickerDialog();
        ((EditText) dialog.findViewById(R.id.channel_id)).setText(id);
        ((EditText) dialog.findViewById(R.id.channel_name)).setText(name);
        return dialog;
    }

    @Test
    public void channelIsCreatedEditedRefusedWithoutNameAndDeleted() throws Exception {
        ChannelsEditActivity activity = start();
        ChannelEditDialog dialog = newChannel(activity, "7", "Test One");
        // After "News" is picked, another dialog is the latest, and its OK button is pressed
        // before the edit dialog is used again.
        click(dialog.findViewById(R.id.button_epg_region_id));
        pick("News");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_button));
        click(dialog.findViewById(R.id.button_epg_id));
        // The first entry of each of the next two pickers is taken. Their titles are later
        // compared with the stored channel's language and epgId.
        String language = pick(null);
        click(dialog.findViewById(R.id.button_logo_clear));
        String country = pick(null);
        click(dialog.findViewById(R.id.button_channel_save));
        assertFalse(dialog.isShowing());

        // The category picked as "News" is expected back as primary category "news".
        Channel saved = db.getChannel(7);
        assertEquals("Test One", saved.name);
        assertEquals("news", saved.getPrimaryCategory());
        assertEquals(language, saved.language);
        assertEquals(country, saved.epgId);
        assertEquals(1, activity.channels.size());

        // An empty name is refused with a toast, the dialog stays open, and no channel 8 is
        // written.
        dialog = newChannel(activity, "8", "");
        click(dialog.findViewById(R.id.button_channel_save));
        assertEquals("Missing channel name!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(db.getChannel(8));

        // Editing an existing row opens the same dialog with isNewChannel false. Saving updates
        // both the database and the first entry of activity.channels.
        click(rowButton(activity, 7, R.id.channels_edit_row_edit_button));
        dialog = activity.getLogoPickerDialog();
        assertFalse(dialog.isNewChannel);
        ((EditText) dialog.findViewById(R.id.channel_name)).setText("Test Two");
        click(dialog.findViewById(R.id.button_channel_save));
        assertEquals("Test Two", db.getChannel(7).name);
        assertEquals("Test Two", activity.channels.get(0).name);

        click(rowButton(activity, 7, R.id.channels_edit_row_delete_button));
        // Delete asks for confirmation; the positive button removes the channel from the database
        // and from the list.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertNull(db.getChannel(7));
        assertTrue(activity.channels.isEmpty());
    }

    @Test
    public void logoIsDownloadedFromTheServerAndShownInTheRow() throws Exception {
        // A 32x32 image filled from a Random seeded with 1 always gives the same PNG bytes, whose
        // size is compared with the downloaded file later.
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, random.nextInt());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system choose a free loopback port. The handler answers every request
        // under /l.php with the PNG bytes and their exact length.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/l.php", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png.toByteArray());
            }
        });
        server.start();
        try {
            // Written before the activity starts, so the logo request goes to the local server.
            TVStreamsApplication.instance.appPrefs.edit()
                    .putString("prefServerPrefix", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
            Channel channel = new Channel(42, "Logo Channel", "News", "logo42", null, null, null, null, true,
                    null, "en", -1, "DE", null, null, null, null, null, true);
            // The downloaded file for this channel is expected at images/logos/logo42.png under
            // the app's files directory.
            db.insertChannel(channel);
            ChannelsEditActivity activity = start();
            click(rowButton(activity, 42, R.id.channels_edit_row_logo_update_button));
            Channel shown = activity.channels.get(0);
            // The download finishes after the click returns, so the test waits until logoLoaded is
            // TRUE and logoLoading is false.
            runUntil(() -> Boolean.TRUE.equals(shown.logoLoaded) && !shown.logoLoading);
            assertTrue(new File(activity.getFilesDir(), "images/logos/logo42.png").length() == png.size());
            // A row rebuilt after the download must show the very Drawable object held by the
            // channel.
            Drawable logo = ((ImageView) rowButton(activity, 42, R.id.channels_edit_row_logo)).getDrawable();
            assertSame(shown.logo, logo);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void channelIsAssignedToASavedStream() throws Exception {
        // The PNG images/logos/assign.png is written before the channel is inserted, so the main
        // screen row can show a logo after assignment.
        File logo = new File(TVStreamsApplication.instance.getFilesDir(), "images/logos/assign.png");
        logo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", logo);
        db.insertChannel(new Channel(5, "Assign Me", "News", "assign", null, null, null, null, true,
                null, "en", -1, "DE", null, null, null, null, null, true));
        StreamItem stream = new StreamItem("http://127.0.0.1:9/assign.m3u8");
        stream.setName("Assign stream");
        stream.setCategory("News");
        db.saveStream(stream);
        // Read back by URL to get the id the database assigned.
        stream = db.getStreamByUrl("http://127.0.0.1:9/assign.m3u8");

        MainActivity main = MainScreenTest.start(new Intent(Intent.ACTION_MAIN));
        main.showStreamInfo(main.findStreamById(stream.getStreamId()));
        // The category button of the options dialog starts an activity for a result. The test
        // expects request code 202 and builds ChannelsAssignActivity from that same intent.
        click(main.channelOptionsDialog.findViewById(R.id.btnOptionCategory));
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(202, opened.requestCode);
        ChannelsAssignActivity activity = Robolectric.buildActivity(ChannelsAssignActivity.class, opened.intent).setup().get();
        // Waits until the chooser's adapter holds exactly the one inserted channel.
        runUntil(() -> activity.getAdapter() != null && activity.getAdapter().getCount() == 1);
        click(activity.getAdapter().getView(0, null, activity.getListView()));

        // Choosing the row finishes the chooser with result code 305 and channel id 5 in
        // EXTRA_CHANNEL_ID, and the id is already stored on the stream.
        assertEquals(305, shadowOf((Activity) activity).getResultCode());
        assertEquals(5, shadowOf((Activity) activity).getResultIntent()
                .getLongExtra("com.sellalix.tvstreams.EXTRA_CHANNEL_ID", 0));
        assertTrue(activity.isFinishing());
        assertEquals(5, db.getStreamById(stream.getStreamId()).getChannelId());

        // The result is delivered to the main activity explicitly with receiveResult. Its first
        // row then shows the channel name in row_genre and the channel's own logo Drawable.
        shadowOf(main).receiveResult(opened.intent, 305, shadowOf((Activity) activity).getResultIntent());
        runUntil(() -> true);
        View row = main.listView.getChildAt(0);
        assertEquals("Assign Me", ((TextView) row.findViewById(R.id.row_genre)).getText().toString());
        assertNotNull(main.streams.get(0).getChannel().logo);
        assertSame(main.streams.get(0).getChannel().logo, ((ImageView) row.findViewById(R.id.row_channel_logo)).getDrawable());
    }

    @Test
    public void logoPickedFromALocalFileIsShownInTheRow() throws Exception {
        // Read permission is granted and a PNG is placed under TVStreams/images/logos on external
        // storage, where the picker opened by button_channel_download is expected to list
        // mine.png.
        shadowOf(TVStreamsApplication.instance).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File file = new File(Environment.getExternalStorageDirectory(), "TVStreams/images/logos/mine.png");
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        db.insertChannel(new Channel(9, "Local Logo", "News", null, null, null, null, null, true,
                null, "en", -1, "DE", null, null, null, null, null, true));
        ChannelsEditActivity activity = start();
        click(rowButton(activity, 9, R.id.channels_edit_row_edit_button));
        ChannelEditDialog dialog = activity.getLogoPickerDialog();
        click(dialog.findViewById(R.id.button_channel_download));
        pick("mine.png");
        click(dialog.findViewById(R.id.button_channel_save));

        // Only the file name, not its path, ends up in logoFile.
        assertEquals("mine.png", db.getChannel(9).logoFile);
        Channel shown = activity.channels.get(0);
        assertNotNull(shown.logo);
        assertSame(shown.logo, ((ImageView) rowButton(activity, 9, R.id.channels_edit_row_logo)).getDrawable());
    }

    /**
     * contentEquals compares the text of the CharSequence title exactly; a title that is not in
     * the menu fails the test.
     */
    private static MenuItem titled(ChannelsEditActivity activity, String title) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void menuTitlesNameTheChannelsEachItemShowsOrDeletes() throws Exception {
        // Ids 7 and 100007 fall on either side of the split checked here. The custom filter shows
        // only 7, the default filter only 100007, and deleting custom channels leaves 100007.
        for (long id : new long[] {7, 100007}) {
            db.insertChannel(new Channel(id, "Channel " + id, "News", null, null, null, null, null, true,
                    null, "en", -1, "DE", null, null, null, null, null, true));
        }
        ChannelsEditActivity activity = start();
        activity.onOptionsItemSelected(titled(activity, "Custom channels"));
        assertEquals(1, activity.visibleChannels.size());
        assertEquals(7, activity.visibleChannels.get(0).channelId);
        activity.onOptionsItemSelected(titled(activity, "Default channels"));
        assertEquals(1, activity.visibleChannels.size());
        assertEquals(100007, activity.visibleChannels.get(0).channelId);

        activity.onOptionsItemSelected(titled(activity, "Delete Custom Channels"));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertNull(db.getChannel(7));
        assertNotNull(db.getChannel(100007));
    }
}

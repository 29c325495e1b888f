/*
 * Robolectric tests of EPG download and display against a loopback HttpServer that is created
 * before each test and stopped after it. The g.php handler records the request method and body, so
 * a test can check for a POST carrying k plus the channel id. /page/abc.html serves list items for
 * a custom module to parse. downloadEpg presses a channel row's EPG update button and waits for
 * the download to end. Tests then read programmes back with db.getEpg and check the screens that
 * show them.
 */
package com.sellalix.tvstreams;

import static com.sellalix.tvstreams.ChannelsTest.click;
import static com.sellalix.tvstreams.ChannelsTest.rowButton;
import static com.sellalix.tvstreams.MainScreenTest.runUntil;
import static com.sellalix.tvstreams.ChannelsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.DatabaseHelper;
import app.ui.ProgramTimeInfo;
import app.ui.StreamItem;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * EPG modules and the channels screen's EPG actions: the default module against the server's g.php (one line per
 * programme, "epochSeconds|title|subtitle"), from the channels screen opened from the main menu, whose
 * rows then show now/next, a custom module saved on the EPG modules screen, and a
 * module without an EPG_MODULE tag.
 */
@RunWith(RobolectricTestRunner.class)
public class EpgTest {
    private final DatabaseHelper db = TVStreamsApplication.instance.getDatabase();
    /**
     * Epoch seconds fixed once per test instance, so served start times and expected millisecond
     * values agree.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private HttpServer server;
    private String gphpRequest;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Three programmes starting two hours ago, half an hour ago and in half an hour. The
        // middle one is the current show; the last has an empty subtitle.
        serve("/g.php", (now - 7200) + "|Early News|Headlines\n" + (now - 1800) + "|Current Show|Live\n"
                + (now + 1800) + "|Late Film|\n");
        serve("/page/abc.html", "<ul><li data-start=\"" + (now - 600) + "\">Evening Quiz</li><li data-start=\""
                + (now + 600) + "\">Night Talk</li></ul>");
        server.start();
        // The port is known only after create, so prefServerPrefix is written here and not in a
        // field initializer.
        TVStreamsApplication.instance.appPrefs.edit().putString("prefServerPrefix", base()).commit();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void serve(String path, String text) {
        server.createContext(path, exchange -> {
            // Only g.php requests are recorded, and each one overwrites the previous record.
            if (path.equals("/g.php")) {
                gphpRequest = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes());
            }
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 encoding, so it matches the body even with
            // non-ASCII text.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /**
     * Inserts the channel with the given module and key, then starts a fresh ChannelsEditActivity
     * so the new channel is in its list.
     */
    private ChannelsEditActivity downloadEpg(long id, String module, String key) throws Exception {
        db.insertChannel(new Channel(id, "EPG " + id, "News", null, null, null, module, key, true,
                null, "en", -1, "DE", null, null, null, null, null, true));
        return downloadEpg(id, start());
    }

    private ChannelsEditActivity downloadEpg(long id, ChannelsEditActivity activity) throws Exception {
        // Uses the first entry of activity.channels, so the channel to download must come first in
        // that list.
        Channel channel = activity.channels.get(0);
        click(rowButton(activity, id, R.id.channels_edit_row_epg_update_button));
        // Done means lastEpgCheck has been set above zero and updated is false again.
        runUntil(() -> channel.lastEpgCheck > 0 && !channel.updated);
        return activity;
    }

    private static int color(Spanned text, String title) {
        // Looks up the colour span one character into the title. A missing title makes indexOf
        // return -1, so at is 0; no span there makes the array empty and indexing throws.
        int at = text.toString().indexOf(title) + 1;
        return text.getSpans(at, at, ForegroundColorSpan.class)[0]
                .getForegroundColor();
    }

    @Test
    public void defaultModuleEpgIsDownloadedStoredAndShown() throws Exception {
        db.insertChannel(new Channel(60, "EPG 60", "News", null, null, null, "default", null, true,
                null, "en", -1, "DE", null, null, null, null, null, true));
        StreamItem stream = new StreamItem("http://127.0.0.1:9/epg.m3u8");
        stream.setName("EPG stream");
        stream.setChannelId(60);
        db.saveStream(stream);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        runUntil(() -> main.get().listView.getChildCount() == 1);
        shadowOf(main.get()).clickMenuItem(R.id.menu_list_channels);
        ShadowActivity.IntentForResult opened = shadowOf(main.get()).getNextStartedActivityForResult();
        // The main activity is paused and stopped while the channels screen is in front, and is
        // restarted later before it takes the result.
        main.pause().stop();
        ChannelsEditActivity activity = downloadEpg(60, Robolectric.buildActivity(ChannelsEditActivity.class, opened.intent).setup().get());
        // On failure the message shows the recorded request.
        assertTrue(gphpRequest, gphpRequest.startsWith("POST ") && gphpRequest.contains("k=60"));
        ArrayList<ProgramTimeInfo> programs = db.getEpg(-1, 60);
        assertEquals(3, programs.size());
        assertEquals("Current Show", programs.get(1).name);
        assertEquals("Live", programs.get(1).url);
        // Start times are stored in milliseconds: (now - 1800) seconds becomes (now - 1800) *
        // 1000. The subtitle "Live" is stored in the url field.
        assertEquals((now - 1800) * 1000, programs.get(1).startTime);
        assertEquals(Boolean.TRUE, activity.channels.get(0).epgOk);

        click(rowButton(activity, 60, R.id.channels_edit_row_epg_show_button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        runUntil(() -> dialog.findViewById(R.id.epg_dialog_progress).getVisibility() == View.GONE);
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.epg_dialog_text)).getText();
        assertTrue(text.toString().contains("Late Film"));
        // The past programme and the current one are expected in two different fixed colours.
        assertEquals(0xFF606060, color(text, "Early News"));
        assertEquals(0xFF33B5E5, color(text, "Current Show"));

        main.restart();
        // The channels screen's result goes back to the main activity. Its row then shows the
        // current programme in epg_time_0 and the next one in epg_time_1, and the stream's options
        // dialog shows btnOptionEpgEdit.
        shadowOf(main.get()).receiveResult(opened.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        main.resume();
        View row = main.get().listView.getChildAt(0);
        runUntil(() -> ((TextView) row.findViewById(R.id.epg_time_0)).getText().toString().startsWith("Current Show"));
        assertTrue(((TextView) row.findViewById(R.id.epg_time_1)).getText().toString().startsWith("Late Film"));
        main.get().showStreamInfo(main.get().streams.get(0));
        assertEquals(View.VISIBLE, main.get().channelOptionsDialog.findViewById(R.id.btnOptionEpgEdit).getVisibility());

        // Clearing removes every stored programme of channel 60.
        click(rowButton(activity, 60, R.id.channels_edit_row_epg_clear_button));
        assertTrue(db.getEpg(-1, 60).isEmpty());
    }

    @Test
    public void customModuleSavedOnTheModulesScreenDownloadsItsPage() throws Exception {
        shadowOf(TVStreamsApplication.instance).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        EpgModulesEditActivity modules = Robolectric.buildActivity(EpgModulesEditActivity.class,
                new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
        shadowOf(modules).clickMenuItem(R.id.epg_edit_add);
        // The module's url contains $MODULE_KEY$, which key abc turns into page/abc.html on the
        // test server. The SHOW regex captures text such as the start digits followed by ">Evening
        // Quiz"; TIME takes the leading digits as epoch seconds and TITLE takes what follows the
        // ">".
        EpgModuleDialog dialog = modules.editDialog;
        ((EditText) dialog.findViewById(R.id.txtEpgModuleFileName)).setText("custom");
        ((EditText) dialog.findViewById(R.id.txtEpgModuleName)).setText("<EPG_MODULE name=\"custom\" url=\"" + base()
                + "page/$MODULE_KEY$.html\">\n<SHOW eventsgroup=\"true\">&lt;li data-start=\"(\\d+\"&gt;[^&lt;]*)"
                + "<TIME mode=\"regex\" timemode=\"timestampseconds\">^(\\d+)</TIME>"
                + "<TITLE mode=\"regex\">&gt;(.*)$</TITLE></SHOW>\n</EPG_MODULE>");
        click(dialog.findViewById(R.id.btnEpgModuleSave));
        // Saving writes the module as custom.xml under TVStreams/epg on external storage, which is
        // why both storage permissions are granted.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "TVStreams/epg/custom.xml").isFile());
        assertEquals(1, modules.modules.size());

        downloadEpg(61, "custom", "abc");
        ArrayList<ProgramTimeInfo> programs = db.getEpg(-1, 61);
        assertEquals(2, programs.size());
        assertEquals("Night Talk", programs.get(1).name);
        // Night Talk starts now + 600 seconds, stored as (now + 600) * 1000 milliseconds.
        assertEquals((now + 600) * 1000, programs.get(1).startTime);
    }

    @Test
    public void moduleWithoutEpgModuleTagIsRefused() throws Exception {
        shadowOf(TVStreamsApplication.instance).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        // The file's root element is MODULE rather than EPG_MODULE, so the download ends with a
        // toast and stores no programmes.
        File file = new File(Environment.getExternalStorageDirectory(), "TVStreams/epg/bad.xml");
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write("<MODULE url=\"" + base() + "page/abc.html\"></MODULE>");
        }
        downloadEpg(62, "bad", "abc");
        assertEquals("EPG module is missing!", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getEpg(-1, 62).isEmpty());
    }
}

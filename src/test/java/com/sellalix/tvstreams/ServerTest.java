/*
 * Each test copies stubs/server-data into a temporary folder, starts an AppServer on it at a free
 * port, and points prefServerPrefix at that port, so the app's update, reference and sync tasks
 * talk to a local server that is stopped afterwards. The tests then drive MainActivity,
 * StreamsEditActivity or the tasks directly and wait, through MainScreenTest.runUntil, for version
 * preferences, database rows or preference values. Since every test gets its own copy, one test
 * can rewrite streams.xml without affecting the others.
 */
package com.sellalix.tvstreams;

import static com.sellalix.tvstreams.MainScreenTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import app.ui.DatabaseHelper;
import app.ui.StreamItem;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Database update, background maintenance and settings sync against the server stand-in
 * (stubs/java/appserver) on a copy of stubs/server-data.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * JUnit deletes the folder after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final DatabaseHelper db = TVStreamsApplication.instance.getDatabase();
    private final SharedPreferences appPrefs = TVStreamsApplication.instance.appPrefs;
    private AppServer server;
    private File data;

    @Before
    public void startServer() throws Exception {
        data = tmp.newFolder("data");
        Path from = new File("stubs/server-data").toPath();
        // Files.walk yields the root first, which is skipped, and visits a directory before its
        // contents, so copying a directory creates it empty before its files are copied in.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator)
                if (!p.equals(from))
                    Files.copy(p, data.toPath().resolve(from.relativize(p).toString()));
        }
        // Port 0 lets the server take any free port, which port() reads back.
        server = new AppServer(data, 0);
        appPrefs.edit().putString("prefServerPrefix", "http://127.0.0.1:" + server.port() + "/").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }


    @Test
    public void firstRunPromptLoadsTheServerDatabaseAndAStoppedServerFails() throws Exception {
        // On TV the first-run prompt appears during setup(); accepting it loads the server
        // database, and the wait ends once the version is stored and the list holds 4 streams.
        shadowOf(TVStreamsApplication.instance.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(() -> appPrefs.contains("prefDatabaseChannelsVersion") && activity.streams.size() == 4);

        // The versions 3, 5 and 2 and the names and ids below come from the copied server data.
        assertEquals(3, appPrefs.getInt("prefDatabaseChannelsVersion", 0));
        assertEquals(5, appPrefs.getInt("prefDatabaseStreamsVersion", 0));
        assertEquals(2, appPrefs.getInt("prefDatabaseListsVersion", 0));
        assertEquals("Sport Arena", db.getChannel(100102).name);
        assertEquals(100101, db.getStreamByUrl("http://live.streams.example/euronews24/index.m3u8").getChannelId());
        assertEquals("Free TV", db.getLists(false).get(0).getName());

        // With the server stopped, the menu update fails with a "Connection refused" toast and the
        // list keeps its 4 streams.
        server.stop();
        TVStreamsApplication.instance.mainStage = 3;
        shadowOf(activity).clickMenuItem(R.id.menu_list_update_database);
        runUntil(() -> ShadowToast.showedToast("Database update failed! java.net.ConnectException: Connection refused"));
        assertEquals(4, activity.streams.size());
    }

    @Test
    public void updateStreamsPicksUpAChangeOnTheServer() throws Exception {
        StreamsEditActivity activity = Robolectric.buildActivity(StreamsEditActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_update);
        // The first update brings the streams version to 5 and loads 4 streams.
        runUntil(() -> appPrefs.getInt("prefDatabaseStreamsVersion", 0) == 5 && activity.allStreams.size() == 4);

        File streams = new File(data, "streams.xml");
        // Plain text replacement, so it depends on the file containing exactly version="5" and a
        // closing </Streams> tag; the version is raised to 6 and one stream is appended.
        Files.writeString(streams.toPath(), Files.readString(streams.toPath()).replace("version=\"5\"", "version=\"6\"")
                .replace("</Streams>", "<stream><url>http://live.streams.example/new/index.m3u8</url><name>New One</name></stream></Streams>"));
        shadowOf(activity).clickMenuItem(R.id.action_update);
        runUntil(() -> appPrefs.getInt("prefDatabaseStreamsVersion", 0) == 6 && activity.allStreams.size() == 5);
        assertEquals("New One", db.getStreamByUrl("http://live.streams.example/new/index.m3u8").getName());
        // After this update the stream lists table is empty.
        assertEquals(0, db.getLists(false).size());
    }

    @Test
    public void referenceOfAStreamLandsInStreamReferences() throws Exception {
        String url = "http://radio.streams.example/jazz/stream.mp3";
        StreamItem stream = new StreamItem(url);
        stream.setName("Jazz Radio");
        db.saveStream(stream);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The task runs on the thread pool; the reference is stored under the hash code of the
        // stream URL, with the name and response the server data give for it.
        UpdateReferenceTask task = new UpdateReferenceTask(activity, stream);
        task.listener = new DelayedRefreshListener(activity, stream, true);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        runUntil(() -> db.getReference(url.hashCode()) != null);
        assertEquals("Music", db.getReference(url.hashCode()).name);
        assertEquals(7, db.getReference(url.hashCode()).response);
    }

    @Test
    public void serverSettingLandsInThePreferences() throws Exception {
        ServerSyncTask task = new ServerSyncTask(TVStreamsApplication.instance);
        task.setListener(new TVStreamsApplication.ServerSyncCallback(TVStreamsApplication.instance, 0, 0));
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The read's default of 5 is not the target, so the wait passes only once the sync has
        // written 8.
        runUntil(() -> appPrefs.getInt("prefRateLaunchUntilPrompt", 5) == 8);
    }
}

/*
 * Runs the launcher activity under Robolectric against a local AppServer and dumps the screen it
 * ends on. The order of steps matters. The server is started and its port is written into
 * prefServerPrefix before the activity is built, so the app's first requests already reach it. The
 * update menu click then starts work that the looper loop gives time to finish before the top
 * window is chosen. print walks that window's visible views depth first, and the same window is
 * drawn into a bitmap for the PNG.
 */
package com.sellalix.tvstreams;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a device would, with the app's server stand-in on stubs/server-data running on this
 * machine and the setting prefServerPrefix pointing at it, updates the empty database from the menu as
 * a first-time user does, and prints what the screen shows, then saves it as a PNG (path in the system
 * property "screen.png", default target/screen.png). Not a test of its own: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        // The activity class comes from the launch intent that the package manager builds from the
        // manifest, so the run follows whichever activity the manifest marks as launcher.
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Port 0 lets the system pick a free loopback port, and server.port() reads back the one
        // actually bound.
        AppServer server = new AppServer(new File("stubs/server-data"), 0);
        // commit writes synchronously, so the value is in place before the activity below is
        // created and first reads the preference.
        TVStreamsApplication.instance.appPrefs.edit().putString("prefServerPrefix", "http://127.0.0.1:" + server.port() + "/").commit();
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_list_update_database);
        // Forty rounds each advance the main looper by 100 ms of virtual time and sleep 25 ms of
        // real time. That gives requests running on other threads time to answer and post their
        // results back to the main thread.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        // If the update left a dialog showing, its window is dumped instead of the activity's,
        // since it is what sits on top.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        System.out.println("Screen of " + launcher.getName() + ":");
        print(top, "");
        // createBitmap rejects a width or height of 0, so an unmeasured window still yields a 1x1
        // image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, top.getWidth()), Math.max(1, top.getHeight()), Bitmap.Config.ARGB_8888);
        // With the NATIVE graphics mode set on the class, draw renders real pixels into the
        // bitmap.
        top.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screen.png", "target/screen.png")).getAbsoluteFile();
        // Creates the parent folder, such as target, when it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
        server.stop();
    }

    /**
     * Prints one line per view, adding two spaces of indent per level. A view that is not shown,
     * because it or an ancestor is hidden, is skipped together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = "";
        try {
            // Only ids with a nonzero top byte (the package byte of resource ids) are looked up by
            // name. Ids below 0x01000000, such as generated ones, print nothing, because they name
            // no resource.
            id = view.getId() != View.NO_ID && view.getId() >>> 24 != 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException e) {
            // An id whose name lookup fails is printed as its number.
            id = " #" + view.getId();
        }
        // Subclasses such as Button and EditText also count as TextView here, so their text is
        // printed too.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

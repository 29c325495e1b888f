package com.sellalix.tvstreams;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.Toast;

import app.ui.DatabaseHelper;
import app.ui.ListItemInfo;
import app.ui.PrefKeys;
import app.ui.SourceState;
import app.ui.StreamItem;
import app.ui.StreamSource;
import app.ui.TimedFlag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens and tasks: messages, device checks, preferences, files and
 * logos, stream links and the SopCast helper service.
 */
public final class AppUtils {

    /** Packages of the SopCast-to-HTTP helper app, the first one installed is used. */
    private static final String[] SOPCAST_PACKAGES = {"com.sellalix.soptohttp", "com.trimarts.soptohttp"};

    private AppUtils() {
    }

    /**
     * Shows a toast from any thread; duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void showMessage(final int duration, final String text) {
        final Context context = TVStreamsApplication.instance;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isTvDevice(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * False on devices without a touchscreen, and when the user set "no touch screen".
     */
    public static boolean hasTouchscreen(Context context) {
        if (TVStreamsApplication.instance.userPrefs.getBoolean("prefNoTouchScreen",
                context.getResources().getBoolean(R.bool.pref_defaults_no_touch_screen))) {
            return false;
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    /**
     * Applies the overscan compensation chosen by the user: the window content is inset by the
     * configured pixels on each side.
     */
    public static void setupActivity(Activity activity) {
        TVStreamsApplication application = TVStreamsApplication.instance;
        if (!application.userPrefs.getBoolean("prefOverscan", false)) {
            return;
        }
        SharedPreferences prefs = application.userPrefs;
        String defaultValue = activity.getString(R.string.pref_defaults_overscan);
        activity.getWindow().getDecorView().setPadding(
                parseInt(prefs.getString("prefOverscanLeft", defaultValue)),
                parseInt(prefs.getString("prefOverscanTop", defaultValue)),
                parseInt(prefs.getString("prefOverscanRight", defaultValue)),
                parseInt(prefs.getString("prefOverscanBottom", defaultValue)));
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The action bar's menu view, searched in the window's views. With a non-zero itemId only the
     * menu view that holds that item counts.
     */
    public static ActionMenuView findActionMenuView(Activity activity, int itemId) {
        return findActionMenuView(activity.getWindow().getDecorView(), itemId);
    }

    private static ActionMenuView findActionMenuView(View view, int itemId) {
        if (view instanceof ActionMenuView && (itemId == 0 || view.findViewById(itemId) != null)) {
            return (ActionMenuView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ActionMenuView found = findActionMenuView(group.getChildAt(i), itemId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Makes the menu items reachable with a D-pad and moves the focus to the first one.
     */
    public static void fixActionMenuFocus(ActionMenuView menuView) {
        menuView.setFocusable(true);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View child = menuView.getChildAt(i);
            child.setFocusable(true);
            child.setFocusableInTouchMode(true);
        }
        if (menuView.getChildCount() > 0) {
            menuView.getChildAt(0).requestFocus();
        }
    }

    /**
     * With readOnly only reading external storage is needed, otherwise writing too.
     */
    public static boolean hasStoragePermission(Context context, boolean readOnly) {
        String permission = readOnly ? "android.permission.READ_EXTERNAL_STORAGE" : "android.permission.WRITE_EXTERNAL_STORAGE";
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True for a list read from a file on external storage, which needs the storage permission.
     */
    public static boolean isOnExternalStorage(StreamSource source) {
        Uri uri = source.getUri();
        if (uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        return uri.getPath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * The whole file as text, or null when it cannot be read.
     */
    public static String readFile(File file) {
        try (InputStream stream = new java.io.FileInputStream(file)) {
            return readAll(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }

    public static String readAll(Reader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[8192];
        int count;
        while ((count = reader.read(buffer)) != -1) {
            builder.append(buffer, 0, count);
        }
        return builder.toString();
    }

    public static String readContent(Activity activity, Uri uri) throws IOException {
        InputStream stream = activity.getContentResolver().openInputStream(uri);
        if (stream == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            return readAll(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } finally {
            stream.close();
        }
    }

    public static void writeFile(File file, String text) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Reads an EPG module file: group holds the content; selected tells that the url template uses
     * the channel's module key.
     */
    public static ListItemInfo loadEpgModule(Activity activity, File file) {
        ListItemInfo info = new ListItemInfo();
        info.icon = activity.getResources().getDrawable(R.drawable.baseline_tv_white_36, null);
        info.file = file;
        info.fileName = file.getName();
        String content = readFile(file);
        info.group = content;
        if (content != null) {
            Matcher matcher = Pattern.compile("<EPG_MODULE .*?url=\"(.+?)\">").matcher(content);
            if (matcher.find()) {
                info.urlTemplate = matcher.group(1);
                info.selected = info.urlTemplate.indexOf("$MODULE_KEY$") > 0;
            }
        }
        return info;
    }

    /**
     * The channel logo saved under files/images/logos, else the one picked from TVStreams/images/logos
     * on external storage, or null when there is none.
     */
    public static Drawable loadLogoDrawable(String logoFile) {
        if (TextUtils.isEmpty(logoFile)) {
            return null;
        }
        TVStreamsApplication application = TVStreamsApplication.instance;
        File file = new File(application.getFilesDir(), "images/logos/" + logoFile);
        if (!file.isFile()) {
            // A logo picked from a local file lies in the folder that LocalFileListTask lists.
            file = new File(Environment.getExternalStorageDirectory(), "TVStreams/images/logos/" + logoFile);
        }
        if (!file.isFile()) {
            return null;
        }
        return Drawable.createFromPath(file.getAbsolutePath());
    }

    /**
     * The preferences that hold a server-set key: the temporary preferences when they have it,
     * otherwise the given ones.
     */
    public static SharedPreferences prefsFor(String key, SharedPreferences prefs, SharedPreferences tempPrefs) {
        return tempPrefs.contains(key) ? tempPrefs : prefs;
    }

    public static SharedPreferences prefsFor(String key) {
        TVStreamsApplication application = TVStreamsApplication.instance;
        return prefsFor(key, application.appPrefs, application.tempPrefs);
    }

    /**
     * How many EPG programmes are kept and shown per channel.
     */
    public static int getMaxPrograms(SharedPreferences prefs) {
        String defaultValue = TVStreamsApplication.instance.getString(R.string.pref_defaults_number_events_epg);
        try {
            return Integer.parseInt(prefs.getString("prefNumberEventsEpg", defaultValue).trim());
        } catch (Exception e) {
            return Integer.parseInt(defaultValue);
        }
    }

    /**
     * Puts the EPG settings back to their defaults; the reset is then done and not repeated.
     */
    public static void resetEpg(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String prefKey : PrefKeys.epgPrefKeys) {
            editor.remove(prefKey);
        }
        editor.putBoolean("prefEpgUserReset", false);
        editor.apply();
    }

    /**
     * The channel another of the streams already holds, otherwise the one from the database, which
     * is then shared by every stream of that channel.
     */
    public static Channel findChannel(long channelId, List<StreamItem> streams) {
        for (StreamItem stream : streams) {
            Channel channel = stream.getChannel();
            if (channel != null && channel.channelId == channelId) {
                return channel;
            }
            SourceState reference = stream.getReference();
            if (reference != null && reference.playlist != null && reference.playlist.channelId == channelId) {
                return reference.playlist;
            }
        }
        Channel channel = TVStreamsApplication.instance.getDatabase().getChannel(channelId);
        if (channel != null) {
            for (StreamItem stream : streams) {
                stream.setChannel(channel, true);
            }
        }
        return channel;
    }

    /**
     * Copy of ids with id added at the end; a null array counts as empty.
     */
    public static long[] appendId(long[] ids, long id) {
        int length = ids == null ? 0 : ids.length;
        long[] result = new long[length + 1];
        if (length > 0) {
            System.arraycopy(ids, 0, result, 0, length);
        }
        result[length] = id;
        return result;
    }

    /**
     * Writes "sop:" links as "sop://..."; forceDomain replaces the host by the SopCast broker.
     */
    public static String convertSopcast(String url, boolean forceDomain) {
        String link = url.trim().substring(4);
        while (link.startsWith("/")) {
            link = link.substring(1);
        }
        if (forceDomain) {
            int hostEnd = link.indexOf(':') >= 0 ? link.indexOf(':') : link.indexOf('/');
            if (hostEnd > 0) {
                link = "broker.sopcast.com" + link.substring(hostEnd);
            }
        }
        return "sop://" + link;
    }

    /**
     * Writes "acestream:" links as "acestream://&lt;id&gt;".
     */
    public static String convertAcestream(String url) {
        String link = url.trim().substring(10);
        while (link.startsWith("/")) {
            link = link.substring(1);
        }
        return "acestream://" + link;
    }

    /**
     * A URL with a scheme and something after it; http(s) links also need a host.
     */
    public static boolean isValidStreamUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(uri.getSchemeSpecificPart())) {
            return false;
        }
        if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            return !TextUtils.isEmpty(uri.getHost());
        }
        return true;
    }

    /**
     * Records the stream's assignment, status and details in its stored reference when the user
     * shares references.
     */
    public static void syncStreamReference(StreamItem stream, TimedFlag result, Channel channel, int flags, int source) {
        TVStreamsApplication application = TVStreamsApplication.instance;
        if (stream == null || !application.userPrefs.getBoolean("prefUseReferences",
                application.getResources().getBoolean(R.bool.pref_defaults_use_references))) {
            return;
        }
        DatabaseHelper database = application.getDatabase();
        if (database != null) {
            database.recordStreamReference(stream);
        }
    }

    /**
     * The installed SopCast helper package, or null.
     */
    public static String getPlayerPackage(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : SOPCAST_PACKAGES) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                return packageName;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return null;
    }

    /**
     * The SopCast service class of the helper package, or null when the package has none.
     */
    public static String getPlayerServiceClass(Context context, String packageName) {
        if (packageName == null) {
            return null;
        }
        String serviceClass = packageName + ".SopcastService";
        Intent intent = new Intent().setClassName(packageName, serviceClass);
        return context.getPackageManager().resolveService(intent, 0) != null ? serviceClass : null;
    }

    public static void stopPlayerService(Context context) {
        String packageName = getPlayerPackage(context);
        String serviceClass = getPlayerServiceClass(context, packageName);
        if (serviceClass != null) {
            context.stopService(new Intent().setClassName(packageName, serviceClass));
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(ActivityManager manager, String serviceClass) {
        if (manager == null || serviceClass == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAdsAllowed(Context context) {
        return context.getResources().getBoolean(R.bool.is_ads_allowed);
    }

    /**
     * A debuggable build.
     */
    public static boolean isTestBuild() {
        return (TVStreamsApplication.instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The public IPv4 address as one unsigned 32-bit number in decimal, "0" when there is none.
     */
    public static String encodeIp(String ip) {
        String[] parts = ip == null ? new String[0] : ip.trim().split("\\.");
        if (parts.length != 4) {
            return "0";
        }
        long value = 0;
        try {
            for (String part : parts) {
                int octet = Integer.parseInt(part);
                if (octet < 0 || octet > 255) {
                    return "0";
                }
                value = (value << 8) | octet;
            }
        } catch (NumberFormatException e) {
            return "0";
        }
        return String.valueOf(value);
    }

    public static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isDatabaseReady(Context context) {
        return context.getDatabasePath("database.db").exists();
    }

    public static void prepareDatabase() {
        TVStreamsApplication.instance.getDatabase().initialize();
    }

    public static boolean isAppBrainReady(Activity activity) {
        return !activity.isFinishing() && ads.ui.Sdk.appBrain.isActive();
    }

    /**
     * Category text in the case a use needs: 0 lower case, as stored and compared, 3 with a
     * capital first letter for display; other modes keep it as it is.
     */
    public static String getStringTypeCase(int mode, String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        switch (mode) {
            case 0:
                return text.toLowerCase(Locale.ROOT);
            case 3:
                return text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1);
            default:
                return text;
        }
    }

    /**
     * The text of a raw resource, or null when it cannot be read.
     */
    public static String getString(int rawResId) {
        try (InputStream stream = TVStreamsApplication.instance.getResources().openRawResource(rawResId)) {
            return readAll(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The drawable named codec_&lt;codec&gt; (e.g. codec_h264), or null when there is none.
     */
    public static Drawable getCodecIcon(String videoCodec) {
        Context context = TVStreamsApplication.instance;
        String name = "codec_" + videoCodec.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "_");
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return resId != 0 ? context.getResources().getDrawable(resId, null) : null;
    }

    /**
     * Splits the audio text at its first track: {"2.0[en]", "aac[de]"} for "2.0[en], aac[de]";
     * the second part is empty for one track.
     */
    public static String[] splitAudioInfo(String audio) {
        int index = audio.indexOf(", ");
        if (index < 0) {
            return new String[]{audio, ""};
        }
        return new String[]{audio.substring(0, index), audio.substring(index + 2)};
    }

    /**
     * Prepares XML text for the DOM parser: drops a byte order mark and anything before the first
     * tag.
     */
    public static String normalizeXml(String text) {
        if (text == null) {
            return null;
        }
        int start = text.indexOf('<');
        return start < 0 ? "" : text.substring(start).trim();
    }
}

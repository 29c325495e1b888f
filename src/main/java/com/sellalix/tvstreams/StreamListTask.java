/*
 * Downloads a stream list page for one StreamSource on a background thread, or reuses a cached
 * copy of it under the app's files directory, then pulls StreamItems out of it with the parser
 * picked by the source's rank. Rank 4 runs a user regex over the page or over the sub-pages it
 * links to, rank 1 runs a built-in M3U regex, rank 2 runs a SAX handler and rank 3 walks JSON.
 * Every parser hands its items to addStream, which drops bad or duplicate URLs, swaps in the
 * stored database copy and appends to the shared streams list. Progress travels as integer codes
 * through publishProgress to onProgressUpdate, which draws them into the optional InfoDialog, and
 * an HTML log builds up only while log is non-null. Callers set listener, log and the dialog
 * before execute; onPostExecute then reports either errorMessage or the list.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import app.ui.DatabaseHelper;
import app.ui.DispatchRunnable;
import app.ui.InfoDialog;
import app.ui.MediaMetadata;
import app.ui.StreamItem;
import app.ui.StreamSource;
import app.ui.TaskCancelOnDismissListener;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;

import org.jsoup.Jsoup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;


public final class StreamListTask extends AsyncTask<String, Integer, List<StreamItem>> {
    /**
     * Receives the results; onError or onSuccess, then onFinished, fire from onPostExecute, and
     * each found stream is also posted through handler as a DispatchRunnable with code 1.
     */
    public ListExtractListener listener;
    /**
     * A non-null value when the task ends selects onError over onSuccess. parseSubPages clears it
     * after logging whenever one sub-page's parse fails, so a single bad page does not fail the
     * whole run.
     */
    public volatile String errorMessage = null;
    /**
     * Both this and probeStreams must be true, together with useReferences, before addStream
     * refreshes a stream's reference.
     */
    public volatile boolean refreshStreams = true;
    public volatile boolean probeStreams = true;
    /**
     * While null, onProgressUpdate does nothing and addStream skips the stream-count updates;
     * showProgressDialog sets it.
     */
    public volatile InfoDialog progressDialog = null;
    public boolean verbose = false;
    /**
     * Holds every accepted item in order; doInBackground and parseStreams return this same list,
     * and addStream checks new URLs against it without regard to case.
     */
    public final ArrayList<StreamItem> streams = new ArrayList<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the task, so the posts
     * from doInBackground run on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * Logging is off while this is null; setting it to "" before execute starts an HTML log whose
     * entries end in <br>.
     */
    public String log = null;
    public String progressMessage = null;
    /**
     * Grows by "| " for each nesting level (sub-pages, per-page extraction) and is cut back by two
     * characters when that level ends.
     */
    public String logPrefix = "";
    /**
     * When true, the next log entry carries the " +" marker instead of "| ", which starts a new
     * block; log resets it after one entry.
     */
    public volatile boolean logNewLine = true;
    /**
     * forceReload downloads again even when a cached file exists; expireCache treats cached files
     * older than getIndex() hours as missing.
     */
    public volatile boolean forceReload = false;
    public volatile boolean expireCache = false;
    public final StreamSource source;
    public final Application context;
    /**
     * Chooses how addStream looks up an existing stream and whether references are refreshed.
     */
    public boolean useReferences;
    public final boolean forceSopcastDomain;

    /**
     * Keeps only the Application context, so the task does not hold on to the activity after it
     * ends; both flags are read from the user preferences with defaults taken from resources.
     */
    public StreamListTask(Activity activity, StreamSource origin) {
        this.source = origin;
        this.context = activity.getApplication();
        TVStreamsApplication instance = TVStreamsApplication.instance;
        SharedPreferences sharedPrefs = instance.appPrefs;
        this.useReferences = instance.userPrefs.getBoolean("prefUseReferences", this.context.getResources().getBoolean(R.bool.pref_defaults_use_references));
        this.forceSopcastDomain = instance.userPrefs.getBoolean("prefForceSopcastDomain", this.context.getResources().getBoolean(R.bool.prefDefaultForceSopcastDomain));
    }

    /**
     * The callback set for the UI side; after a cancel the task calls onCancelled2 and then
     * onFinished, otherwise onError or onSuccess and then onFinished.
     */
    public interface ListExtractListener {
        void onError(String str);

        void onFinished();

        void onCancelled2();

        void onSuccess(List<StreamItem> list);

        void onStatus(String str);

        void onStreamFound(StreamItem streamItem);
    }

    @Override
    public final void onPreExecute() {
        // AsyncTask runs this on the UI thread before doInBackground, so this entry always opens
        // the log.
        log("Extracting initiated");
    }

    /**
     * The arguments are not read; everything comes from source. The method returns the shared
     * streams list once content exists (even if a parser failed and set errorMessage), and null
     * when the URI is malformed or the content is empty.
     */
    @Override
    public final List<StreamItem> doInBackground(String... strArr) {
        // The cache name comes from the URI's hashCode, so one list URI always maps to the same
        // file; file: URIs are read straight from their own path and never copied.
        String dir = this.context.getFilesDir().getPath() + "/lists/";
        String name = "page_" + this.source.getUri().hashCode();
        File file = "file".equalsIgnoreCase(this.source.getUri().getScheme()) ? new File(this.source.getUri().getPath()) : new File(dir, name);
        // Download only when forced, missing, or expired after getIndex() hours (6 → 21,600,000
        // ms), and never for file: URIs, which are read from their own path.
        if ((this.forceReload || !file.exists() || (this.expireCache && System.currentTimeMillis() - file.lastModified() > this.source.getIndex() * 3600000L))
                && !"file".equalsIgnoreCase(this.source.getUri().getScheme())) {
            // java.net.URL only accepts schemes it has a handler for, so an unsupported scheme
            // ends the task here with "Invalid list URI!".
            URL uri;
            try {
                uri = new URL(this.source.getUri().toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                this.errorMessage = "Invalid list URI!";
                return null;
            }
            // Code 2 sets the footer to the list-update text and clears primaryCount, so the
            // download counter shows no total until a code 6 arrives.
            publishProgress(2);
            HttpDownloader httpDownloader = new HttpDownloader(uri);
            httpDownloader.keepAlive = false;
            if (!TextUtils.isEmpty(this.source.getReferer())) {
                // The source's referer value goes into the downloader's cookie field whenever it
                // is non-empty.
                httpDownloader.cookie = this.source.getReferer();
            }
            // The downloader collects its own debug text only while the task is logging, indented
            // one level deeper than the current prefix.
            if (this.log != null) {
                String concatenate = (this.logPrefix + "| ");
                httpDownloader.logPrefix = concatenate != null ? concatenate : "";
                httpDownloader.debugLog = "";
            }
            if (this.progressDialog != null) {
                // The relay is attached only while a dialog exists, because there is nothing to
                // show progress on otherwise.
                httpDownloader.listener = new PlayerEventRelay(this);
            }
            boolean connect = httpDownloader.connect();
            // The downloader's debug text is appended whether or not the connection worked.
            log("<br>" + httpDownloader.debugLog + this.logPrefix + "| ");
            if (connect) {
                String readBody = httpDownloader.readBody();
                httpDownloader.close();
                String string;
                if (readBody != null) {
                    // The suffix goes on first and the prefix second, so the saved body is prefix
                    // + body + suffix.
                    if (!TextUtils.isEmpty(this.source.getTitleTemplateSuffix())) {
                        readBody = new StringBuilder(readBody).append(this.source.getTitleTemplateSuffix()).toString();
                    }
                    if (!TextUtils.isEmpty(this.source.getTitleTemplatePrefix())) {
                        readBody = this.source.getTitleTemplatePrefix() + readBody;
                    }
                    // Only visible sources are put through Jsoup, which re-serialises the page as
                    // normalised HTML against the list URI before it is cached.
                    if (this.source.isVisible()) {
                        log("Using DOM: baseUri " + this.source.getUri());
                        readBody = Jsoup.parse(readBody, this.source.getUri().toString()).html();
                    }
                    // The cached file is what gets read below, so a fresh download and an older
                    // cached copy go through the same path.
                    AppUtils.writeFile(file, readBody);
                    string = "Saved as: " + file.getName();
                } else {
                    string = "Failed to download content: " + uri;
                }
                log(string);
            } else {
                // A failed connection posts the downloader's status message as DispatchRunnable
                // code 0; whatever file already exists is still read below.
                String statusMessage = httpDownloader.statusMessage;
                this.handler.post(new DispatchRunnable(this, 0, statusMessage));
            }
            log("");
        }
        StreamSource streamSource2 = this.source;
        // The content is stored in source.type under the source's lock, because every parser reads
        // it back through getType().
        String readFile = AppUtils.readFile(file);
        synchronized (streamSource2) {
            streamSource2.type = readFile;
        }
        // Empty content ends the run with "List content is empty!" and a null result.
        if (!TextUtils.isEmpty(this.source.getType())) {
            // Code 4 shows the content length as the file size and resets the secondary count used
            // by the stream counter.
            publishProgress(4, this.source.getType().length());
            this.logPrefix = (this.logPrefix + "| ");
            this.logNewLine = true;
            log("Extracting from: " + file.getName());
            try {
                // For rank 4, a source that is not enabled is matched directly with the stream
                // regex; an enabled source first follows the links matched by its sub-page regex,
                // and that regex is required.
                if (this.source.getRank() == 4) {
                    log("Using Regex parser");
                    if (!this.source.isEnabled()) {
                        parseStreams(this.source, null, null, null);
                    } else if (!TextUtils.isEmpty(this.source.getLinkTemplateBody())) {
                        this.logPrefix += "| ";
                        this.logNewLine = true;
                        parseSubPages(this.source);
                        String str = this.logPrefix;
                        // Removes the two characters added just above, so later entries return to
                        // the outer indent; the length check keeps substring from failing on a
                        // short prefix.
                        if (str != null && str.length() > 1) {
                            String str2 = this.logPrefix;
                            this.logPrefix = str2.substring(0, str2.length() - 2);
                        }
                    } else {
                        this.errorMessage = "Error missing sub-page links regex!";
                    }
                } else if (this.source.getRank() == 1) {
                    log("Using M3U parser");
                    // parseStreams itself switches to the built-in EXTINF regex when rank is 1, so
                    // no template is needed here.
                    parseStreams(this.source, null, null, null);
                } else if (this.source.getRank() == 2) {
                    log("Using XML parser");
                    StreamSource streamSource3 = this.source;
                    XMLReader xMLReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    // external entities are never loaded
                    xMLReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                    // The handler fills StreamItems and passes each one to addStream as its
                    // element closes; the parse is synchronous, so all items are added before this
                    // returns.
                    xMLReader.setContentHandler(new XmlStreamHandler(streamSource3));
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(streamSource3.getType().getBytes());
                    // getBytes() uses the platform default charset, which on Android is UTF-8.
                    xMLReader.parse(new InputSource(byteArrayInputStream));
                } else if (this.source.getRank() == 3) {
                    log("Using JSON parser");
                    StreamSource streamSource4 = this.source;
                    // The root must be a JSON object; content that is not a JSON object only
                    // prints its JSONException, so errorMessage stays null and the run reports
                    // success with whatever streams were found.
                    JsonStreamParser jsonStreamParser = new JsonStreamParser(streamSource4);
                    try {
                        jsonStreamParser.parseObject(new JSONObject(streamSource4.getType()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e2) {
                // Any parser failure, including SAX and configuration errors, becomes
                // errorMessage, which onPostExecute turns into onError even though the partial
                // list is still returned.
                this.errorMessage = e2.toString();
                e2.printStackTrace();
            }
            return this.streams;
        }

        this.errorMessage = "List content is empty!";
        return null;
    }

    @Override
    public final void onCancelled() {
        ListExtractListener listExtractListener = this.listener;
        if (listExtractListener != null) {
            listExtractListener.onCancelled2();
            this.listener.onFinished();
        }
    }

    @Override
    public final void onPostExecute(List<StreamItem> list) {
        // The dialog is dismissed only while it is showing, and any failure to dismiss (such as a
        // window that is already gone) is only printed, so the listener calls below still run.
        InfoDialog infoDialog = this.progressDialog;
        if (infoDialog != null && infoDialog.isShowing()) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String str2 = this.errorMessage;
        if (str2 != null) {
            // The error is written to logcat under the "c1" tag before it reaches the listener.
            Log.e("c1", str2);
        }
        ListExtractListener listExtractListener = this.listener;
        if (listExtractListener != null) {
            if (this.errorMessage != null) {
                listExtractListener.onError(this.errorMessage);
            } else {
                listExtractListener.onSuccess(list);
            }
            this.listener.onFinished();
        }
    }

    // progress codes: 2 list update, 3 page update, 4 extracting (file size),
    // 6 total bytes, 8 downloaded bytes, 9 stream count
    @Override
    public final void onProgressUpdate(Integer... values) {
        // The nested ifs act as a switch on the code in values[0]; codes other than 2, 3, 4, 6, 8
        // and 9 are ignored, and values[1] is read only by codes 4, 6, 8 and 9.
        if (this.progressDialog != null) {
            int type = values[0];
            InfoDialog infoDialog;
            String str;
            if (type != 2) {
                if (type != 3) {
                    if (type != 4) {
                        if (type != 6) {
                            if (type != 8) {
                                if (type != 9) {
                                    return;
                                }
                                InfoDialog infoDialog2 = this.progressDialog;
                                int value = values[1];
                                // A negative count clears the body text. With secondaryCount 20
                                // and value 7, %3d pads both numbers to three characters, giving "
                                // 7/ 20 Streams".
                                if (value >= 0) {
                                    TextView view;
                                    String text;
                                    if (infoDialog2.secondaryCount > 0) {
                                        view = infoDialog2.bodyView;
                                        text = String.format(Locale.US, "%3d/%3d Streams", Integer.valueOf(value), Integer.valueOf(infoDialog2.secondaryCount));
                                    } else {
                                        view = infoDialog2.bodyView;
                                        text = String.format(Locale.US, "%3d Streams", Integer.valueOf(value));
                                    }
                                    view.setText(text);
                                    return;
                                }
                                infoDialog2.bodyView.setText("");
                                return;
                            }
                            InfoDialog infoDialog3 = this.progressDialog;
                            int value = values[1];
                            // With primaryCount 4096 from an earlier code 6 and value 1024, the
                            // title reads "Downloading   1024/  4096 Bytes"; without a total it
                            // shows the downloaded count alone.
                            if (value >= 0) {
                                TextView view;
                                String text;
                                if (infoDialog3.primaryCount > 0) {
                                    view = infoDialog3.titleView;
                                    text = String.format(Locale.US, "Downloading %6d/%6d Bytes", Integer.valueOf(value), Integer.valueOf(infoDialog3.primaryCount));
                                } else {
                                    view = infoDialog3.titleView;
                                    text = String.format(Locale.US, "Downloading %6d Bytes", Integer.valueOf(value));
                                }
                                view.setText(text);
                                return;
                            }
                            infoDialog3.titleView.setText("");
                            return;
                        }
                        // Code 6 only stores the total byte count that later code 8 updates use as
                        // the denominator.
                        this.progressDialog.primaryCount = values[1];
                        return;
                    }
                    this.progressDialog.footerView.setText("Extracting...");
                    this.progressDialog.secondaryCount = 0;
                    InfoDialog infoDialog4 = this.progressDialog;
                    int value = values[1];
                    infoDialog4.titleView.setText(String.format(Locale.US, "File size: %6d Bytes", Integer.valueOf(value)));
                    return;
                }
                infoDialog = this.progressDialog;
                str = "Extracting...[Update page]";
            } else {
                infoDialog = this.progressDialog;
                str = "Extracting...[Update list]";
            }
            infoDialog.footerView.setText(str);
            // Clearing primaryCount stops a previous download's total from showing next to the
            // next download's bytes.
            this.progressDialog.primaryCount = 0;
        }
    }

    /**
     * publishProgress is protected in AsyncTask, so these four identical static wrappers let
     * classes outside this subclass, such as download relays, push progress codes into the task.
     */
    public static void relayProgress(StreamListTask task, Integer[] values) {
        task.publishProgress(values);
    }

    public static void forwardProgress(StreamListTask task, Integer[] values) {
        task.publishProgress(values);
    }

    public static void postProgress(StreamListTask task, Integer[] values) {
        task.publishProgress(values);
    }

    public static void reportProgress(StreamListTask task, Integer[] values) {
        task.publishProgress(values);
    }

    /**
     * Must run on the UI thread before or during execution; the dialog is stored first, so
     * progress codes see it, and dismissing it by back press or button runs
     * TaskCancelOnDismissListener with this task.
     */
    public final void showProgressDialog(Activity activity) {
        this.progressDialog = new InfoDialog(activity);
        this.progressDialog.setTitle("Extracting streams");
        this.progressDialog.setCancelable(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.showButton = true;
        this.progressDialog.setOnDismissListener(new TaskCancelOnDismissListener(this));
        this.progressDialog.show();
    }

    /**
     * Nothing is recorded while log is null. With log "", prefix "| " and logNewLine set, log("A")
     * then log("B") gives "|  +A<br>| | B<br>".
     */
    public final void log(String str) {
        if (str != null) {
            String str2 = this.log;
            if (str2 != null) {
                this.log = new StringBuilder().append(str2).append(this.logPrefix).append(this.logNewLine ? " +" : "| ").append(str).append("<br>").toString();
                this.logNewLine = false;
            }
        }
    }

    /**
     * Runs the stream regex over the main page when content is null, or over one sub-page, and
     * turns each match into a StreamItem that goes through addStream. It returns the shared
     * streams list, or null when no regex exists, the regex is invalid or lacks a STREAM or HTML
     * group, or the task is cancelled.
     */
    public final ArrayList parseStreams(StreamSource streamSource, String content, String defaultName, String pageUrl) {
        String regex;
        // The template is read under the source's lock so that a concurrent edit of the source
        // cannot give a half-updated regex.
        synchronized (streamSource) {
            if (streamSource.rank == 1) {
                regex = "(?:<br[\\s/]*>|\\n|\\r)*[\\s\\t]*#[\\s\\t]*EXTINF:.*?(?:tvg-id=\"(?<IPTVID>.*?)\")?[\\s\\t]*(?:status=\"(?<STATUS>.*?)\")?[\\t\\s]*,(?<NAME>.*?)(?:<br[\\s/]*>|\\n|\\r)+[\\t\\s]*(?<STREAM>[^<>\\n\\r]+)";
            } else if (streamSource.titleTemplate == null) {
                regex = null;
            } else {
                regex = streamSource.titleTemplate.body;
            }
        }
        boolean isSubPage = content != null;
        String text = content != null ? content : streamSource.getType();
        Jsoup.parse(text, "");
        if (regex == null) {
            return null;
        }
        log("Extracting streams");
        log("Streams regex: " + Html.escapeHtml(regex));
        Matcher regexMatcher;
        try {
            // Flag 34 is CASE_INSENSITIVE (2) plus DOTALL (32), so tags match in any case and "."
            // also crosses line breaks.
            regexMatcher = Pattern.compile(regex, 34).matcher(text);
        } catch (Exception unused) {
            this.errorMessage = "Error: Invalid regular expression";
            return null;
        }
        // Group presence comes from the regex text, so group(name) is asked only for names the
        // pattern spells out literally.
        boolean hasIptvId = regex.contains("(?<IPTVID>");
        boolean hasStatus = regex.contains("(?<STATUS>");
        boolean hasName = regex.contains("(?<NAME>");
        boolean hasStream = regex.contains("(?<STREAM>");
        boolean hasHtml = regex.contains("(?<HTML>");
        if (!hasStream && !hasHtml) {
            this.errorMessage = "Error: Missing <STREAM> / <HTML> group in regular expression";
            return null;
        }
        int count = 0;
        while (regexMatcher.find()) {
            // Cancelling stops the loop with null, but items already added stay in streams.
            if (isCancelled()) {
                return null;
            }
            // count includes matches later rejected, so with defaultName "Sports" and three
            // matches that have no NAME the items are named "Sports", "Sports [2]" and "Sports
            // [3]".
            count++;
            String stream;
            String group;
            if (hasStream && (group = regexMatcher.group("STREAM")) != null) {
                stream = group.trim();
            } else {
                stream = null;
            }
            String html;
            if (hasHtml && (group = regexMatcher.group("HTML")) != null) {
                html = group.trim();
            } else {
                html = null;
            }
            String name;
            if (hasName && (group = regexMatcher.group("NAME")) != null) {
                name = group.trim();
            } else {
                name = null;
            }
            Boolean status;
            if (hasStatus) {
                String group3 = regexMatcher.group("STATUS");
                if (group3 != null) {
                    // Case-insensitive "online", "1", "on" or "true" mean online and any other
                    // value, even an empty one, means offline; a missing group leaves the item's
                    // status untouched.
                    switch (group3.toLowerCase().trim()) {
                        case "online":
                        case "1":
                        case "on":
                        case "true":
                            status = Boolean.TRUE;
                            break;
                        default:
                            status = Boolean.FALSE;
                            break;
                    }
                } else {
                    status = null;
                }
            } else {
                status = null;
            }
            String iptvId;
            if (hasIptvId && (group = regexMatcher.group("IPTVID")) != null) {
                iptvId = group.trim();
            } else {
                iptvId = null;
            }
            // An empty name falls back to the sub-page's link name and then to the raw stream
            // text.
            if (TextUtils.isEmpty(name)) {
                if (!TextUtils.isEmpty(defaultName)) {
                    if (count > 1) {
                        name = defaultName + " [" + count + "]";
                    } else {
                        name = defaultName;
                    }
                } else {
                    name = stream;
                }
            }
            String uri;
            // Live sources point the item at the page itself. On a sub-page or a source that is
            // not enabled, an HTML group becomes the item's HTML and a STREAM group replaces the
            // URL; without HTML, the STREAM text becomes the HTML and the page URL stays. On an
            // enabled source's main page no HTML is kept.
            if (streamSource.isLive()) {
                if (isSubPage) {
                    uri = pageUrl;
                } else {
                    uri = streamSource.getUri().toString();
                }
                if (isSubPage || !streamSource.isEnabled()) {
                    if (html != null) {
                        if (stream != null) {
                            uri = stream;
                        }
                    } else {
                        html = stream;
                    }
                } else {
                    html = null;
                }
            } else {
                // Non-live matches need a STREAM value, and sop: and acestream: links are
                // rewritten by AppUtils before use.
                if (stream == null) {
                    log("Invalid stream");
                    continue;
                }
                if (stream.toLowerCase(Locale.US).startsWith("sop:")) {
                    uri = AppUtils.convertSopcast(stream, this.forceSopcastDomain);
                } else if (stream.toLowerCase(Locale.US).startsWith("acestream:")) {
                    uri = AppUtils.convertAcestream(stream);
                } else {
                    uri = stream;
                }
                html = null;
            }
            if (streamSource.getStream() != null && stream != null && uri != null) {
                uri = streamSource.getStream().replace("<STREAM>", uri);
            }
            log("Found stream: " + uri);
            // Invalid URLs are logged and skipped here, but they still count toward the
            // default-name numbering above.
            if (!AppUtils.isValidStreamUrl(uri)) {
                log("Invalid stream");
            } else {
                StreamItem streamItem2 = new StreamItem(uri);
                streamItem2.setName(name);
                if (status != null) {
                    streamItem2.updateStatus(status);
                }
                if (iptvId != null) {
                    streamItem2.setIptvId(iptvId);
                }
                streamItem2.setHtml(html);
                // Each item carries the source summary as extra HTML next to its own HTML.
                streamItem2.setHtmlExtra(streamSource.getSummary());
                addStream(streamItem2);
            }
        }
        if (count == 0) {
            log("Nothing found");
        }
        // The returned list also holds items from earlier pages and sources handled by this task,
        // not just this page's matches.
        return this.streams;
    }

    /**
     * Matches the link regex against the main page, makes each LINK absolute, uses that sub-page's
     * cached file or downloads it, and runs parseStreams on it with NAME as the default name and
     * the link as the page URL. It stops early on cancel, a malformed URL or too many download
     * errors.
     */
    public final void parseSubPages(StreamSource streamSource) {
        log("Extracting sub-pages");
        ArrayList arrayList = new ArrayList<>();
        if (TextUtils.isEmpty(streamSource.getLinkTemplateBody())) {
            this.errorMessage = "Error: Missing regular expression";
            return;
        }
        String linkTemplateBody = streamSource.getLinkTemplateBody();
        log("Sub-pages regex: " + Html.escapeHtml(linkTemplateBody));
        Matcher regexMatcher;
        try {
            regexMatcher = Pattern.compile(streamSource.getLinkTemplateBody(), 34).matcher(streamSource.getType());
        } catch (Exception e) {
            this.errorMessage = "Error: Invalid regular expression - " + e.getMessage();
            return;
        }
        // groupCount counts capturing groups of the compiled pattern, so a regex without any group
        // is rejected before the LINK name check.
        if (regexMatcher.groupCount() < 1) {
            this.errorMessage = "Error: Invalid regular expression - No groups defined";
            return;
        }
        // These checks look for "?<NAME>" text without the opening bracket, which is looser than
        // the checks in parseStreams.
        boolean contains = streamSource.getLinkTemplateBody().contains("?<LINK>");
        boolean contains2 = streamSource.getLinkTemplateBody().contains("?<NAME>");
        boolean contains3 = streamSource.getLinkTemplateBody().contains("?<APPEND>");
        if (!contains) {
            this.errorMessage = "Error: Missing <LINK> group in regular expression";
            return;
        }
        // Each download that leaves a status message costs one; the sixth such download (5 down to
        // -1) stops the whole loop with "Too many errors! Stopping".
        int errorsLeft = 5;
        // When NAME is declared it is read again on every match, so a match whose NAME is empty
        // passes no default name.
        String group = null;
        while (regexMatcher.find()) {
            if (isCancelled()) {
                return;
            }
            String trim = regexMatcher.group("LINK").trim();
            // The cache file is keyed by the raw LINK text before the link template and base URL
            // are applied, inside a folder keyed by the main list URI.
            File file = new File(this.context.getFilesDir().getPath() + "/lists/sub_" + streamSource.getUri().hashCode() + "/",
                    "page_" + trim.hashCode());
            String link = streamSource.getLink();
            if (link != null && link.contains("<LINK>")) {
                trim = link.replace("<LINK>", trim);
            }
            if (!trim.toLowerCase().startsWith("http://") && !trim.toLowerCase().startsWith("https://")) {
                StringBuilder builder = new StringBuilder();
                Uri uri = streamSource.getUri();
                boolean startsWith = trim.startsWith("/");
                String scheme = uri.getScheme();
                StringBuilder sb = new StringBuilder(64);
                sb.append(scheme);
                sb.append("://");
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    sb.append(uri.getAuthority());
                } else if (!TextUtils.isEmpty(uri.getHost())) {
                    sb.append(uri.getHost());
                }
                if (!startsWith) {
                    if (!TextUtils.isEmpty(uri.getPath())) {
                        sb.append(uri.getPath());
                    }
                    sb.append("/");
                }
                trim = builder.append(sb.toString()).append(trim).toString();
            }
            if (contains2) {
                group = regexMatcher.group("NAME");
                if (!TextUtils.isEmpty(group)) {
                    group = group.trim();
                }
            }
            if (contains3) {
                // the APPEND group is read but not used
                regexMatcher.group("APPEND");
            }
            String str;
            // Nothing is downloaded when a cached copy is still valid, or when the link is 10
            // characters or fewer or does not start with "http"; in those cases the cached file,
            // if any, is read instead.
            if (!this.forceReload && file.exists() && (!this.expireCache || System.currentTimeMillis() - file.lastModified() <= streamSource.getIndex() * 3600000L)
                    || (trim.length() <= 10 || !trim.substring(0, 4).equalsIgnoreCase("http"))) {
                str = null;
            } else {
                URL url;
                try {
                    url = new URL(trim);
                    log("Found url: " + trim);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    log("Found invalid url: ".concat(trim));
                    // One malformed URL ends the whole sub-page loop, not only this link.
                    return;
                }
                // Code 3 shows the page-update footer and resets the download total.
                publishProgress(3, this.streams.size());
                HttpDownloader httpDownloader = new HttpDownloader(url);
                if (this.log != null) {
                    String concatenate = (this.logPrefix + "| ");
                    if (concatenate == null) {
                        concatenate = "";
                    }
                    httpDownloader.logPrefix = concatenate;
                    httpDownloader.debugLog = "";
                }
                // The source's title, when set, goes into the downloader's cookie field.
                if (!TextUtils.isEmpty(this.source.getTitle())) {
                    httpDownloader.cookie = this.source.getTitle();
                }
                if (this.progressDialog != null) {
                    httpDownloader.listener = new StatusEventRelay(this);
                }
                boolean connect = httpDownloader.connect();
                log("<br>" + httpDownloader.debugLog + this.logPrefix + "| ");
                // A status message counts as an error even when a body can still be read below.
                if (!TextUtils.isEmpty(httpDownloader.statusMessage)) {
                    errorsLeft--;
                    log(httpDownloader.statusMessage);
                    if (errorsLeft < 0) {
                        this.errorMessage = "Too many errors! Stopping";
                        return;
                    }
                }
                log("");
                str = httpDownloader.readBody();
                httpDownloader.close();
                if (str != null) {
                    String suffix;
                    synchronized (streamSource) {
                        if (streamSource.linkTemplate == null) {
                            suffix = null;
                        } else {
                            suffix = streamSource.linkTemplate.suffix;
                        }
                    }
                    // The suffix is appended before the prefix is prepended, giving prefix + body
                    // + suffix.
                    if (!TextUtils.isEmpty(suffix)) {
                        str = new StringBuilder(str).append(streamSource.getLinkTemplateSuffix()).toString();
                    }
                    if (!TextUtils.isEmpty(streamSource.getLinkTemplatePrefix())) {
                        str = streamSource.getLinkTemplatePrefix() + str;
                    }
                    log("Using DOM: baseUri ".concat(trim));
                    // Sub-pages are always normalised with Jsoup against their own URL, so
                    // relative links resolve per page.
                    str = Jsoup.parse(str, trim).html();
                    // Only bodies from a successful connection are cached; a body read after a
                    // failed connect is parsed once and not kept.
                    if (connect) {
                        AppUtils.writeFile(file, str);
                        log("Saved as: sub_" + streamSource.getUri().hashCode() + "/" + file.getName());
                    }
                } else {
                    log("Failed to download content: " + url);
                }
            }
            // Falls back to the cached file whenever no download was made or it returned nothing.
            if (TextUtils.isEmpty(str)) {
                str = AppUtils.readFile(file);
            }
            if (!TextUtils.isEmpty(str)) {
                log("Extracting from: sub_" + streamSource.getUri().hashCode() + "/" + file.getName());
                log("");
                this.logNewLine = true;
                this.logPrefix = (this.logPrefix + "| ");
                publishProgress(4, str.length());
                // A null result means the regex failed or the task was cancelled; its error is
                // logged to logcat and the HTML log and then cleared, so the next links are still
                // processed.
                ArrayList found = parseStreams(streamSource, str, group, trim);
                String str4 = this.logPrefix;
                if (str4 != null && str4.length() > 1) {
                    String str5 = this.logPrefix;
                    this.logPrefix = str5.substring(0, str5.length() - 2);
                }
                log("");
                if (found == null) {
                    if (!TextUtils.isEmpty(this.errorMessage)) {
                        Log.e("c1", this.errorMessage);
                        log(this.errorMessage);
                    }
                    this.errorMessage = null;
                }
            }
        }
        log("");
        log("Found: " + arrayList.size() + " links");
    }

    public static boolean containsStream(String str, ArrayList arrayList) {
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            if (((StreamItem) it.next()).getUrl().equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The single gate through which every parser adds items. Empty, invalid or already listed URLs
     * are dropped; a stored copy from the database replaces the parsed item, whose parsed fields
     * are not merged into it; then the item is appended and progress and the listener are
     * notified.
     */
    public final void addStream(StreamItem streamItem) {
        if (TextUtils.isEmpty(streamItem.getUrl()) || !AppUtils.isValidStreamUrl(streamItem.getUrl())) {
            return;
        }
        if (containsStream(streamItem.getUrl(), this.streams)) {
            log("Duplicate stream");
            return;
        }
        String url = streamItem.getUrl();
        DatabaseHelper database = TVStreamsApplication.instance.getDatabase();
        StreamItem streamByUrl;
        // With references on, the lookup uses a WHERE clause with the URL quoted by
        // sqlEscapeString, so a URL containing a quote such as O'x becomes 'O''x'.
        if (this.useReferences) {
            streamByUrl = database.getStream("stream_url=" + DatabaseUtils.sqlEscapeString(url), true);
        } else {
            streamByUrl = database.getStreamByUrl(url);
        }
        if (streamByUrl != null) {
            streamItem = streamByUrl;
        }
        // 7200000 ms is two hours: a reference is refreshed only if the last attempt is older than
        // that and probing and refreshing are both enabled.
        if (this.useReferences && this.probeStreams && System.currentTimeMillis() - streamItem.getReferenceAttemptTime() > 7200000L && this.refreshStreams) {
            UpdateReferenceTask.updateReference(streamItem);
        }
        Channel activeChannel = streamItem.getActiveChannel();
        // The channel logo is loaded from its file once, only when it is not loaded yet and a file
        // name exists.
        if (activeChannel != null && activeChannel.logo == null && !TextUtils.isEmpty(activeChannel.logoFile)) {
            activeChannel.setLogo(AppUtils.loadLogoDrawable(activeChannel.logoFile));
        }
        if (this.verbose) {
            TextUtils.isEmpty(streamItem.getChannelLabel());
        }
        this.streams.add(streamItem);
        log("Found new stream [total streams: " + this.streams.size() + "]");
        if (this.progressDialog != null) {
            // Code 9 updates the stream counter, so the dialog counts only accepted items.
            publishProgress(9, this.streams.size());
        }
        if (this.listener != null) {
            // The listener is called through the handler, so onStreamFound runs on the handler's
            // thread and not on the worker.
            this.handler.post(new DispatchRunnable(this, 1, streamItem));
        }
    }

    /**
     * Maps JSON keys to stream fields through the source's category string, a comma list of
     * ROLE:key pairs such as "NAME:title,URL:src". Each JSON object becomes one candidate item,
     * and nested objects and arrays become their own items.
     */
    public final class JsonStreamParser {
        public String[] fieldNames = null;
        public final StreamSource source;

        public JsonStreamParser(StreamSource streamSource) {
            this.source = streamSource;
            if (streamSource.getCategory() != null) {
                this.fieldNames = streamSource.getCategory().split(",");
            }
        }

        /**
         * Every element must be an object; otherwise getJSONObject throws, and parseObject's catch
         * prints it and skips the rest of that array.
         */
        public final void parseArray(JSONArray jSONArray) throws JSONException {
            for (int i = 0; i < jSONArray.length(); i++) {
                if (StreamListTask.this.isCancelled()) {
                    return;
                }
                parseObject(jSONArray.getJSONObject(i));
            }
        }

        /**
         * Only string values fill fields; numbers and booleans are ignored. The item is handed to
         * addStream even without a URL, where an empty URL is dropped, so container objects add
         * nothing themselves.
         */
        public final void parseObject(JSONObject jSONObject) {
            Iterator<String> keys = jSONObject.keys();
            StreamItem streamItem = new StreamItem("");
            while (keys.hasNext()) {
                if (StreamListTask.this.isCancelled()) {
                    return;
                }
                String next = keys.next();
                try {
                    Object obj = jSONObject.get(next);
                    try {
                        if (obj instanceof JSONArray) {
                            parseArray((JSONArray) obj);
                        } else if (obj instanceof String) {
                            applyField(streamItem, next, (String) obj);
                        } else if (obj instanceof JSONObject) {
                            parseObject((JSONObject) obj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            StreamListTask.this.addStream(streamItem);
        }

        /**
         * Fields are skipped when no category was set. The first ROLE:key entry whose key equals
         * the JSON key decides the role; entries that do not split into exactly two parts on ":"
         * are skipped, so a key that contains a colon cannot be mapped.
         */
        public final void applyField(StreamItem streamItem, String str, String str2) {
            String[] strArr = this.fieldNames;
            if (strArr != null) {
                MediaMetadata metadata = streamItem.getMetadata();
                try {
                    for (String str3 : strArr) {
                        if (StreamListTask.this.isCancelled()) {
                            return;
                        }
                        if (str3 != null && str3.split(":").length == 2 && str3.split(":")[1].equals(str)) {
                            if (str3.split(":")[0].equals("NAME")) {
                                streamItem.setName(str2);
                                return;
                            } else if (str3.split(":")[0].equals("URL")) {
                                String trim = str2.trim();
                                if (this.source.getStream() != null) {
                                    trim = this.source.getStream().replace("<STREAM>", trim);
                                }
                                if (trim.toLowerCase(Locale.US).startsWith("sop:")) {
                                    trim = AppUtils.convertSopcast(trim, StreamListTask.this.forceSopcastDomain);
                                } else if (trim.toLowerCase(Locale.US).startsWith("acestream:")) {
                                    trim = AppUtils.convertAcestream(trim);
                                }
                                if (!TextUtils.isEmpty(trim)) {
                                    streamItem.setUrl(trim.trim());
                                }
                                return;
                            } else if (str3.split(":")[0].equals("CHANNEL_ID")) {
                                String trim2 = str2.trim();
                                if (trim2.length() == 0) {
                                    return;
                                }
                                try {
                                    // Numbers that fail to parse are printed and leave the field
                                    // unchanged.
                                    streamItem.setChannelId(Long.parseLong(trim2));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            } else if (str3.split(":")[0].equals("VIDEO_CODEC")) {
                                if (metadata == null) {
                                    // Metadata is created on demand so that items without media
                                    // fields stay without metadata.
                                    metadata = new MediaMetadata(0L);
                                    streamItem.setMetadata(metadata);
                                }
                                metadata.setVideoCodec(str2.trim());
                                if (!TextUtils.isEmpty(metadata.getVideoCodec())) {
                                    // The codec logo is loaded only once a non-empty codec is
                                    // known.
                                    metadata.loadLogo();
                                }
                                return;
                            } else if (str3.split(":")[0].equals("AUDIO")) {
                                if (metadata == null) {
                                    metadata = new MediaMetadata(0L);
                                    streamItem.setMetadata(metadata);
                                }
                                metadata.setAudio(str2.trim());
                                return;
                            } else if (str3.split(":")[0].equals("CC")) {
                                if (metadata == null) {
                                    metadata = new MediaMetadata(0L);
                                    streamItem.setMetadata(metadata);
                                }
                                metadata.setSubtitles(str2.trim());
                                return;
                            } else if (str3.split(":")[0].equals("BITRATE")) {
                                if (metadata == null) {
                                    metadata = new MediaMetadata(0L);
                                    streamItem.setMetadata(metadata);
                                }
                                String trim3 = str2.trim();
                                if (trim3.length() == 0) {
                                    return;
                                }
                                try {
                                    metadata.setBitrate(Integer.parseInt(trim3));
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                return;
                            } else if (str3.split(":")[0].equals("DETAILS")) {
                                streamItem.setDetails(str2.trim());
                                return;
                            } else if (str3.split(":")[0].equals("QUALITY")) {
                                String trim4 = str2.trim();
                                if (trim4.length() == 0) {
                                    return;
                                }
                                try {
                                    streamItem.setQuality(Integer.parseInt(trim4));
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }
                                return;
                            }
                        }
                    }
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds StreamItems from XML with SAX. The source's header map gives role to tag name, and
     * the text inside a mapped tag fills that role on the current item. Items are delimited by the
     * tag given by getUserAgent(), or, when that is empty, by depth counting that starts at the
     * first mapped tag. tagStack follows the open elements and streamStack the open items; each
     * item goes to addStream when its boundary closes.
     */
    public final class XmlStreamHandler extends DefaultHandler {
        /**
         * -1 means no item is being tracked by depth; any value of 0 or more counts open levels
         * relative to the tag that started the item.
         */
        public int depth = -1;
        public Map<String, String> linkNames = null;
        public String itemTag = null;
        public final StreamSource source;
        public final Stack<String> tagStack;
        public final Stack<StreamItem> streamStack;

        public XmlStreamHandler(StreamSource streamSource) {
            this.source = streamSource;
            this.tagStack = new Stack<>();
            this.streamStack = new Stack<>();
        }

        @Override
        public final void characters(char[] cArr, int i, int i2) {
            String str = new String(cArr, i, i2);
            if (str.length() == 0) {
                return;
            }
            // Text outside an item, or read without a role map, is ignored.
            if (this.linkNames == null || this.streamStack.isEmpty()) {
                return;
            }
            String tag = this.tagStack.peek();
            if (TextUtils.isEmpty(tag)) {
                return;
            }
            // Finds the role by tag name; if several roles share a tag, the map's iteration order
            // decides which one wins.
            Iterator<Map.Entry<String, String>> it = this.linkNames.entrySet().iterator();
            String obj;
            while (true) {
                if (!it.hasNext()) {
                    obj = null;
                    break;
                }
                Map.Entry<String, String> next = it.next();
                if (next.getValue().equals(tag)) {
                    obj = next.getKey();
                    break;
                }
            }
            if (TextUtils.isEmpty(obj)) {
                return;
            }
            StreamItem peek = this.streamStack.peek();
            MediaMetadata metadata = peek.getMetadata();
            switch (obj) {
                case "DETAILS":
                    peek.setDetails((peek.getDetails() != null ? peek.getDetails() + str : str).trim());
                    break;
                case "CHANNEL_ID": {
                    // The value built so far and the new chunk are joined and parsed as a long; a
                    // value that fails to parse is printed and the field is left as it was.
                    String trim = (peek.getChannelId() > 0L ? peek.getIptvId() + str : str).trim();
                    if (trim.length() == 0) {
                        return;
                    }
                    try {
                        peek.setChannelId(Long.parseLong(trim));
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                case "CC":
                    if (metadata == null) {
                        metadata = new MediaMetadata(0L);
                        peek.setMetadata(metadata);
                    }
                    metadata.setSubtitles((metadata.getSubtitles() != null ? metadata.getSubtitles() + str : str).trim());
                    break;
                case "URL":
                    // URL chunks are joined only once a URL exists, so an empty start takes the
                    // chunk alone.
                    peek.setUrl((!TextUtils.isEmpty(peek.getUrl()) ? peek.getUrl() + str : str).trim().trim());
                    break;
                case "NAME":
                    // Names are joined untrimmed, which keeps the spaces between split chunks.
                    peek.setName(peek.getName() != null ? peek.getName() + str : str);
                    break;
                case "AUDIO":
                    if (metadata == null) {
                        metadata = new MediaMetadata(0L);
                        peek.setMetadata(metadata);
                    }
                    metadata.setAudio((metadata.getAudio() != null ? metadata.getAudio() + str : str).trim());
                    break;
                case "VIDEO_CODEC":
                    if (metadata == null) {
                        metadata = new MediaMetadata(0L);
                        peek.setMetadata(metadata);
                    }
                    metadata.setVideoCodec((metadata.getVideoCodec() != null ? metadata.getVideoCodec() + str : str).trim());
                    if (!TextUtils.isEmpty(metadata.getVideoCodec())) {
                        metadata.loadLogo();
                    }
                    break;
                case "VIDEO_WIDTH": {
                    if (metadata == null) {
                        metadata = new MediaMetadata(0L);
                        peek.setMetadata(metadata);
                    }
                    // An int plus a String joins as text, so width chunks "12" and "80" give 12
                    // first and then "1280", parsed as 1280.
                    String trim3 = (metadata.getWidth() > 0 ? metadata.getWidth() + str : str).trim();
                    if (trim3.length() == 0) {
                        return;
                    }
                    try {
                        metadata.updateDimensions(Integer.parseInt(trim3), metadata.getHeight());
                        break;
                    } catch (Exception e4) {
                        e4.printStackTrace();
                        return;
                    }
                }
                case "VIDEO_HEIGHT": {
                    if (metadata == null) {
                        metadata = new MediaMetadata(0L);
                        peek.setMetadata(metadata);
                    }
                    String trim5 = (metadata.getHeight() > 0 ? metadata.getHeight() + str : str).trim();
                    if (trim5.length() == 0) {
                        return;
                    }
                    try {
                        metadata.updateDimensions(metadata.getWidth(), Integer.parseInt(trim5));
                        break;
                    } catch (Exception e6) {
                        e6.printStackTrace();
                        return;
                    }
                }
                case "BITRATE": {
                    if (metadata == null) {
                        metadata = new MediaMetadata(0L);
                        peek.setMetadata(metadata);
                    }
                    // Bitrate chunks are joined the same way, so "25" followed by "00" gives 2500.
                    String trim4 = (metadata.getBitrate() > 0 ? metadata.getBitrate() + str : str).trim();
                    if (trim4.length() == 0) {
                        return;
                    }
                    try {
                        metadata.setBitrate(Integer.parseInt(trim4));
                        break;
                    } catch (Exception e5) {
                        e5.printStackTrace();
                        return;
                    }
                }
                case "QUALITY": {
                    // Quality chunks are joined and re-parsed the same way; values that fail to
                    // parse are printed and ignored.
                    String trim6 = (peek.getQuality() > 0 ? peek.getQuality() + str : str).trim();
                    if (trim6.length() == 0) {
                        return;
                    }
                    try {
                        peek.setQuality(Integer.parseInt(trim6));
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                default:
                    break;
            }
        }

        @Override
        public final void endDocument() {
        }

        @Override
        public final void endElement(String str, String str2, String str3) {
            // Each end tag pops the name pushed by its start tag, which keeps tagStack.peek() on
            // the element whose text characters() receives.
            this.tagStack.pop();
            if (this.depth >= 0) {
                this.depth--;
            }
            if (this.streamStack.size() == 0) {
                return;
            }
            // Links starting with sop: or acestream: are converted here. Any other URL gets the
            // stream template when one is set, or else keeps the text collected from the element.
            if (str3.toLowerCase().equalsIgnoreCase(this.linkNames.get("URL"))) {
                StreamItem peek = this.streamStack.peek();
                String trim = peek.getUrl().trim();
                if (this.source.getStream() != null) {
                    trim = this.source.getStream().replace("<STREAM>", trim);
                }
                if (trim.toLowerCase(Locale.US).startsWith("sop:")) {
                    String convertSopcast = AppUtils.convertSopcast(trim, StreamListTask.this.forceSopcastDomain);
                    if (convertSopcast != null) {
                        peek.setUrl(convertSopcast);
                    }
                } else if (trim.toLowerCase(Locale.US).startsWith("acestream:")) {
                    String convertAcestream = AppUtils.convertAcestream(trim);
                    if (convertAcestream != null) {
                        peek.setUrl(convertAcestream);
                    }
                } else if (this.source.getStream() != null) {
                    peek.setUrl(trim);
                }
            }
            // With an item tag, the item closes with that tag. Otherwise depth must come back to
            // -1: for <ch><name>A</name><url>u</url></ch>, <name> sets depth 1, </name> brings it
            // to 0, <url> and </url> go to 1 and back to 0, and </ch> reaches -1, which emits the
            // item.
            if (!TextUtils.isEmpty(this.itemTag) && str3.equals(this.itemTag) || (TextUtils.isEmpty(this.itemTag) && this.depth == -1)) {
                StreamItem pop = this.streamStack.pop();
                if (pop != null) {
                    StreamListTask.this.addStream(pop);
                }
            }
        }

        @Override
        public final void startDocument() {
            // The header map is kept only when present; the item tag is read from getUserAgent()
            // each time parsing starts.
            if (this.source.getHeaders() != null) {
                this.linkNames = this.source.getHeaders();
            }
            this.itemTag = this.source.getUserAgent();
        }

        @Override
        public final void startElement(String str, String str2, String str3, Attributes attributes) throws SAXException {
            this.tagStack.push(str3);
            int i = this.depth;
            // Depth rises only while an item is being tracked, matching the decrement in
            // endElement.
            if (i >= 0) {
                this.depth = i + 1;
            }
            String str4 = "";
            for (int i2 = 0; i2 < attributes.getLength(); i2++) {
                str4 = new StringBuilder(str4).append(attributes.getLocalName(i2)).append("=")
                        .append(attributes.getValue(i2)).append(" - ").toString();
            }
            if (TextUtils.isEmpty(this.itemTag)) {
                // Without an item tag, only the first mapped tag seen while no item is open starts
                // a new item, and its own level counts as 1.
                if (this.streamStack.size() == 0 && this.linkNames.containsValue(str3)) {
                    StreamItem streamItem = new StreamItem("");
                    this.depth = 1;
                    this.streamStack.push(streamItem);
                }
            } else if (str3.equals(this.itemTag)) {
                // With an item tag, every opening of that tag pushes a fresh item, so nested item
                // tags stack and close innermost first.
                this.streamStack.push(new StreamItem(""));
            }
        }
    }
}

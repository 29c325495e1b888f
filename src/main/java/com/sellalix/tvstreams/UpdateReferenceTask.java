/*
 * Refreshes one stream's reference data from a server on a background thread. The constructor
 * samples network availability on the calling thread. onPreExecute flags the activity for a reload
 * and may show a toast, and doInBackground validates the stream and runs the static
 * updateReference(). updateReference() saves the attempt time and fetches an XML reply. It maps
 * the reply's attributes into a SourceState and, where present, a MediaMetadata, stores that state
 * and reads it back, and may move the stream to another channel. onPostExecute and onCancelled
 * both end by calling refreshAfterConsent() on the listener. Every callback casts the listener to
 * DelayedRefreshListener.
 */
package com.sellalix.tvstreams;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import app.ui.DatabaseHelper;
import app.ui.SourceState;
import app.ui.StreamItem;
import app.ui.MediaMetadata;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class UpdateReferenceTask extends AsyncTask<String, Void, Boolean> {

    public final StreamItem          stream;
    /**
     * Must be null or a DelayedRefreshListener, because every callback casts it to that type.
     */
    public       UpdateListener      listener = null;
    /**
     * Written on the thread that builds the task and read by doInBackground on the worker thread.
     */
    public volatile boolean          networkAvailable;
    /**
     * Set on the worker thread and read by onPostExecute on the UI thread.
     */
    public volatile String           errorMessage = null;

    /**
     * Runs the network request and the database work synchronously, so it must not run on the
     * Android main thread. Network and parse errors are caught inside, but exceptions from the
     * database calls propagate to the caller. It returns true when any recognised attribute was
     * applied or the channel was reassigned.
     */
    public static boolean updateReference(StreamItem stream)
    {
        SharedPreferences userPref = TVStreamsApplication.instance.getSharedPreferences("com.sellalix.tvstreams.user", Context.MODE_PRIVATE);
        boolean streamChanged = false;
        boolean updateChannel = userPref.getBoolean("prefUpdateReferenceChannel", TVStreamsApplication.instance.getResources().getBoolean(R.bool.config_default_update_reference_channel));
        StringBuilder urlBuilder = new StringBuilder();
        // Query parameters: h is the hash of the stream URL, i the IPTV id, l the default locale
        // such as "en_US". t is the epoch seconds with the first four digits dropped, so
        // 1000012345 is sent as "012345".
        urlBuilder.append(TVStreamsApplication.instance.appPrefs.getString("prefServerPrefix", "https://www.media-host.example/app/")).append("r.php?h=")
                .append(stream.getUrl().hashCode()).append("&i=")
                .append(stream.getIptvId()).append("&l=")
                .append(Locale.getDefault()).append("&t=")
                .append(String.valueOf(System.currentTimeMillis() / 1000L).substring(4));

        DatabaseHelper db = TVStreamsApplication.instance.getDatabase();
        // Saved before the request, so the attempt is recorded even when the fetch fails or the
        // hash below is zero.
        stream.setReferenceAttemptTime(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put("stream_id", Long.valueOf(stream.getStreamId()));
        values.put("stream_reference_attempt_time", Long.valueOf(stream.getReferenceAttemptTime()));
        db.updateStreamValues(values);

        SourceState state = null;

        // This is the same hash that was sent as h. A zero hash returns false with no network
        // call, yet after the attempt time is already stored.
        int index = stream.getUrl().hashCode();
        if (index == 0) {
            return false;
        }

        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
            URLConnection connection;
            URL url = new URL(urlBuilder.toString());
            connection = url.openConnection();
            InputStream inputStream = connection.getInputStream();
            DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
            Document document = docBuilder.parse(inputStream);
            // Only direct children of the document are visited, which means only a root element
            // named Reference is read; nested elements are ignored.
            if (document.hasChildNodes()) {
                MediaMetadata info = null;
                int j;
                NamedNodeMap attributes;
                // unparsable numbers are skipped; a failing text attribute ends the parsing
                for (int i = 0; i < document.getChildNodes().getLength(); i++) {
                    Node node = document.getChildNodes().item(i);
                    if (node.getNodeType() != Node.ELEMENT_NODE || !node.getNodeName().equals("Reference") || !node.hasAttributes()){
                        continue;
                    }
                    attributes = node.getAttributes();
                    // Every attribute of the element is applied in order, and names not matched
                    // below are ignored.
                    for(j = 0; j < attributes.getLength(); ++j) {
                        Node attr = attributes.item(j);
                        if (attr.getNodeName().equals("a_t")) {
                            try {
                                long refTime = Long.parseLong(attr.getNodeValue());
                                streamChanged = true;
                                // The state is created lazily, so a reply with no usable attribute
                                // leaves it null and nothing is written back.
                                if (state == null) state = new SourceState(index);
                                // Seconds are converted to milliseconds; for example "1500"
                                // becomes 1500000.
                                state.start_time = refTime * 1000L;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (attr.getNodeName().equals("a_c")) {
                            try {
                                int channelNumber = Integer.parseInt(attr.getNodeValue());
                                streamChanged = true;

                                if (state == null) state = new SourceState(index);
                                state.setSourceId(channelNumber);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (attr.getNodeName().equals("t_s")) {
                            try {
                                int totalEntries = Integer.parseInt(attr.getNodeValue());
                                streamChanged = true;

                                if (state == null) state = new SourceState(index);
                                // The t_s count is stored in the retry field.
                                state.retry = totalEntries;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (attr.getNodeName().equals("t_st")) {
                            try {
                                long expTime = Long.parseLong(attr.getNodeValue());
                                streamChanged = true;

                                if (state == null) state = new SourceState(index);
                                // Seconds are converted to milliseconds, as for a_t.
                                state.expire = expTime * 1000L;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (attr.getNodeName().equals("t_t")) {
                            try {
                                long refDuration = Long.parseLong(attr.getNodeValue());
                                streamChanged = true;
                                // The first duration creates the metadata object and attaches it
                                // to the state; any later t_t only updates its time.
                                if (info != null) {
                                    info.setTime(refDuration * 1000L);
                                } else {
                                    info = new MediaMetadata(refDuration * 1000L);
                                    if (state == null) state = new SourceState(index);
                                    state.store = info;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (attr.getNodeName().equals("t_vc")) {
                            streamChanged = true;
                            if (info == null) {
                                info = new MediaMetadata(0L);
                                if (state == null) state = new SourceState(index);
                                state.store = info;
                            }
                            // This text value is set without parsing, so this branch cannot hit a
                            // parse error.
                            info.setVideoCodec(attr.getNodeValue());
                        } else if (attr.getNodeName().equals("t_vw")) {
                            // The metadata and state are created even when the width fails to
                            // parse. state can then be non-null while streamChanged stays false,
                            // and it is still written below.
                            if (info == null) {
                                info = new MediaMetadata(0L);
                                if (state == null) state = new SourceState(index);
                                state.store = info;
                            }
                            try {
                                int width = Integer.parseInt(attr.getNodeValue());
                                streamChanged = true;
                                // Once the height is positive, both values are passed together.
                                // This way t_vw and t_vh give the same pair whichever order they
                                // arrive in.
                                if (info.getHeight() > 0) {
                                    info.updateDimensions(width, info.getHeight());
                                } else {
                                    info.setWidth(width);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (attr.getNodeName().equals("t_vh")) {
                            if (info == null) {
                                info = new MediaMetadata(0L);
                                if (state == null) state = new SourceState(index);
                                state.store = info;
                            }
                            try {
                                int height = Integer.parseInt(attr.getNodeValue());
                                streamChanged = true;
                                if (info.getWidth() > 0) {
                                    info.updateDimensions(info.getWidth(), height);
                                } else {
                                    info.setHeight(height);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (attr.getNodeName().equals("t_a")) {
                            if (info == null) {
                                info = new MediaMetadata(0L);
                                if (state == null) state = new SourceState(index);
                                state.store = info;
                            }
                            streamChanged = true;
                            info.setAudio(attr.getNodeValue());
                        } else if (attr.getNodeName().equals("t_cc")) {
                            if (info == null) {
                                info = new MediaMetadata(0L);
                                if (state == null) state = new SourceState(index);
                                state.store = info;
                            }
                            streamChanged = true;
                            info.setSubtitles(attr.getNodeValue());
                        } else if (attr.getNodeName().equals("u_c")) {
                            streamChanged = true;
                            if (state == null) state = new SourceState(index);
                            state.name = attr.getNodeValue();
                        } else if (attr.getNodeName().equals("u_q")) {
                            try {
                                int quality = Integer.parseInt(attr.getNodeValue());

                                // Only 0 to 10 is accepted; "11" or "-1" is ignored and does not
                                // mark a change.
                                if (quality >= 0 && quality <= 10) {
                                    streamChanged = true;
                                    if (state == null) state = new SourceState(index);
                                    state.response = quality;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
        }

        if (state != null) {
            // The stamp is set just before the write, and the state is then read back by index.
            // The stream therefore receives what the database holds, which may be null.
            state.last_updated = System.currentTimeMillis();
            db.updateReference(state);
            SourceState savedState = db.getReference(state.index);
            // The channel moves only when the preference allows it, the stream is saved (its id is
            // not -1), the channel differs, and the reference start is newer. For example, with
            // assigned time 5000, start_time 8000 and source 7 against channel 3, the stream
            // becomes channel 7 assigned at 8000.
            if (savedState != null && updateChannel && stream.getStreamId() != -1L && stream.getChannelId() != savedState.source_id && savedState.start_time > stream.getAssignedTime()) {
                stream.setChannelId(savedState.source_id);
                stream.setAssignedTime(savedState.start_time);
                db.saveStream(stream);
                streamChanged = true;
            }
            stream.setReference(savedState, true);
        }

        return streamChanged;
    }

    public UpdateReferenceTask(MainActivity activity, StreamItem stream) {
        super();
        this.stream = stream;
        // Network state is sampled here, not when the task later runs on its worker thread.
        networkAvailable = AppUtils.isNetworkAvailable(activity);
    }

    @Override
    public final void onPreExecute() {
        UpdateListener listener = this.listener;
        if (listener != null) {
            DelayedRefreshListener refreshListener = (DelayedRefreshListener) listener;
            MainActivity activity = refreshListener.activity;
            if (!activity.isFinishing()) {
                // Set before the background work starts, whether or not the notification
                // preference is on.
                activity.reloadStreams = true;
                // Whether to notify comes from user preferences, with a resource boolean as the
                // default. A previous toast is cancelled first so only one is visible.
                if (activity.userPrefs.getBoolean("prefAutoUpdateReferencesNotify", activity.getResources().getBoolean(2131034131))) {
                    Toast toast = activity.toast;
                    if (toast != null) {
                        toast.cancel();
                    }
                    (activity.toast = Toast.makeText(activity.self, "Update Reference for " + refreshListener.stream.getName(), Toast.LENGTH_SHORT)).show();
                }
            }
        }
    }

    @Override
    public final Boolean doInBackground(String... args) {
        // Uses the value sampled in the constructor.
        if (!networkAvailable) {
            errorMessage = "Network not available!";
            return (Boolean)false;
        }
        if (stream == null || TextUtils.isEmpty(stream.getUrl())) {
            errorMessage = "Wrong input";
            return (Boolean)false;
        }
        boolean result;
        try {
            // Exceptions from the database steps of updateReference() are turned into errorMessage
            // here.
            result = updateReference(stream);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
            errorMessage = e.toString();
        }
        return (Boolean)result;
    }

    @Override
    public final void onPostExecute(Boolean result) {
        if (listener != null) {
            DelayedRefreshListener refreshListener = (DelayedRefreshListener) listener;
            if (result != null && result) {
                MainActivity activity = refreshListener.activity;
                // Views are refreshed only while the activity is alive and mainStage is not zero.
                if (!activity.isFinishing() && TVStreamsApplication.instance.mainStage != 0) {
                    activity.adapter.refreshStreamViews(refreshListener.stream);
                }
            } else if (errorMessage != null) {
                String message = errorMessage;
                if (!refreshListener.activity.isFinishing() && TVStreamsApplication.instance.mainStage != 0) {
                    AppUtils.showMessage(Toast.LENGTH_SHORT, "Update Reference for " + refreshListener.stream.getName() + " - " + message);
                }
            }
            // Runs after success and failure alike, as long as a listener is set.
            refreshListener.refreshAfterConsent();
        }
    }

    @Override
    public final void onCancelled() {
        super.onCancelled();
        if (listener != null) {
            ((DelayedRefreshListener) listener).refreshAfterConsent();
        }
    }

    /**
     * Declares no methods; the callbacks rely on the DelayedRefreshListener cast for everything
     * they use.
     */
    public interface UpdateListener {

    }
}

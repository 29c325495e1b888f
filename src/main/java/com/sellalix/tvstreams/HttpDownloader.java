/*
 * Wraps a single HTTP or HTTPS request. The caller sets the optional public fields (headers,
 * cookie, user agent, POST query, listener, debugLog) and then calls connect(). connect() sends
 * the request, turns away a fixed set of status codes, and fills in encoding, mimeType and
 * inputStream. readBody() then decodes the stream into one String, and close() releases the stream
 * and the connection. statusMessage is the shared error state: it is null while all is well, and
 * once it is set a later connect() will not run. The listener is told the content length, the
 * running progress, and onFinished on each failure path.
 */
package com.sellalix.tvstreams;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.SSLContext;

public final class HttpDownloader {

    /**
     * Holds the charset name of UTF-8. It is the starting value of encoding until a Content-Type
     * charset replaces it.
     */
    public static final String defaultCharset = StandardCharsets.UTF_8.toString();

    public final URL            url;
    /**
     * readBody() decodes with this name, so a charset taken from the response header flows
     * straight into InputStreamReader.
     */
    public String               encoding = defaultCharset;
    /**
     * Changed only when MimeTypeMap knows the URL's file extension. The response's Content-Type
     * header is never used for it.
     */
    public String               mimeType = "text/plain";
    public HttpURLConnection    connection = null;
    public InputStream          inputStream = null;
    /**
     * Any non-null value marks failure. connect() checks it first and returns false without
     * opening anything.
     */
    public String               statusMessage = null;
    public  DownloadProgressListener listener;
    /**
     * Logging is off while this is null; assign an empty string to start collecting lines.
     */
    public  String              debugLog = null;
    public  String              cookie = null;

    public Map<String,String>   requestHeaders = null;
    public String               logPrefix = "";
    /**
     * The first logged line gets " +" after the prefix and every later line gets "| ".
     */
    public boolean              firstLogLine = true;
    public  boolean             keepAlive = true;
    public  String              userAgent = null;
    /**
     * A non-null builder switches the request to POST and sends its encoded query as the body.
     */
    public  Uri.Builder         postQuery = null;

    public interface DownloadProgressListener {
        void onProgress(int bytes);
        void onContentLength(int length);
        void onFinished();
    }

    public HttpDownloader(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

    public HttpDownloader(URL url) {
        this.url = url;
    }

    public void log(String logLine) {
        if (logLine == null || debugLog == null) return;
        // Each entry ends with "<br>" and is appended to one growing string, so debugLog can be
        // shown as HTML.
        debugLog += logPrefix + (firstLogLine ? " +" : "| ") + logLine + "<br>";
        firstLogLine = false;
    }

    public boolean connect() {
        // A second call after a failure sets statusMessage to "Error!" and returns without
        // touching the network.
        if (statusMessage != null) {
            statusMessage = "Error!";
            if (listener != null) listener.onFinished();
            return false;
        }
        if ("https".equalsIgnoreCase(url.getProtocol())) {
            // Read outside the try below, so a null application instance throws straight out of
            // connect() for https URLs.
            Context context = TVStreamsApplication.instance.getApplicationContext();
            try {
                SSLContext.getInstance("TLSv1.2");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            try {
                // Failures to update the security provider are only printed, and the connection is
                // still attempted.
                ProviderInstaller.installIfNeeded(context.getApplicationContext());
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException googleServicesException) {
                googleServicesException.printStackTrace();
            }
        }
        try {
            connection = (HttpURLConnection) url.openConnection();
            if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
            // setRequestProperty replaces earlier values, so a map entry named User-Agent
            // overrides userAgent, and cookie overrides a Cookie entry in the map.
            if (requestHeaders != null) for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
                log("Put header: " + entry.getKey() + ", " + entry.getValue());
            }
            if (!TextUtils.isEmpty(cookie)) connection.setRequestProperty("Cookie", cookie);
            if (!keepAlive) connection.setRequestProperty("Connection", "close");
            // 300000 ms is five minutes for reads; connecting may take at most 10000 ms.
            connection.setReadTimeout(300000);
            connection.setConnectTimeout(10000);
            log("Downloading: " + url);
            connection.setDoInput(true);
            // Logged before any connect, because HttpURLConnection throws IllegalStateException
            // when getRequestProperties is called on a connected instance.
            log("Headers: " + connection.getRequestProperties());

            if (postQuery != null) {
                // The method must be set before getOutputStream(), which connects implicitly. The
                // connect() call below then does nothing more for POST.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // The query is already percent-encoded by Uri.Builder; for example a parameter q
                // with value "a b" becomes "q=a%20b".
                String query = postQuery.build().getEncodedQuery();

                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, StandardCharsets.UTF_8));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
            } else connection.setRequestMethod("GET");

            // For GET, the request is actually sent here; getResponseCode() then blocks until the
            // status line arrives.
            connection.connect();
            int response = connection.getResponseCode();
            log("HTTP response is: " + connection.getResponseMessage() + " " + connection.getResponseCode());
            log("HTTP response headers: " + connection.getHeaderFields());
            // The listed codes fail with statusMessage set to the server's reason phrase. 200, 206
            // and any unlisted code continue. Unlisted codes of 400 or more make getInputStream()
            // throw below. Redirects normally reach this point only when HttpURLConnection did not
            // follow them itself, such as a switch between https and http.
            switch (response) {
                case HttpURLConnection.HTTP_BAD_REQUEST: // 400
                case HttpURLConnection.HTTP_UNAUTHORIZED: // 401
                case HttpURLConnection.HTTP_PAYMENT_REQUIRED: // 402
                case HttpURLConnection.HTTP_FORBIDDEN: // 403
                case HttpURLConnection.HTTP_NOT_FOUND: // 404
                case HttpURLConnection.HTTP_BAD_METHOD: // 405
                case HttpURLConnection.HTTP_NOT_ACCEPTABLE: // 406
                case HttpURLConnection.HTTP_PROXY_AUTH: // 407
                case HttpURLConnection.HTTP_CLIENT_TIMEOUT: // 408
                case HttpURLConnection.HTTP_CONFLICT: // 409
                case HttpURLConnection.HTTP_GONE: // 410
                case HttpURLConnection.HTTP_LENGTH_REQUIRED: // 411
                case HttpURLConnection.HTTP_PRECON_FAILED: // 412
                case HttpURLConnection.HTTP_ENTITY_TOO_LARGE: // 413
                case HttpURLConnection.HTTP_REQ_TOO_LONG: // 414
                case HttpURLConnection.HTTP_UNSUPPORTED_TYPE: // 415
                case HttpURLConnection.HTTP_INTERNAL_ERROR: //500
                case 501: // not implemented
                case 502: // bad gateway
                case 503: // unavailable
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                case HttpURLConnection.HTTP_VERSION:
                case HttpURLConnection.HTTP_MULT_CHOICE: // 300
                case HttpURLConnection.HTTP_MOVED_PERM: // 301
                case HttpURLConnection.HTTP_MOVED_TEMP: // 302
                case HttpURLConnection.HTTP_SEE_OTHER: // 303
                case 305: // HTTP_USE_PROXY
                case HttpURLConnection.HTTP_NOT_AUTHORITATIVE: // 203
                case HttpURLConnection.HTTP_NO_CONTENT: // 204
                case HttpURLConnection.HTTP_RESET: // 205
                case 201: // HTTP_CREATED
                    statusMessage = connection.getResponseMessage();
                    if (listener != null) listener.onFinished();
                    return false;
            }
            int length = connection.getContentLength();
            // getContentLength() gives -1 when the length is unknown, so the listener hears
            // nothing about it in that case.
            if (listener != null && length > 0) listener.onContentLength(length);
            long lastModDate = connection.getLastModified();
            if (lastModDate == 0L) {
                lastModDate = System.currentTimeMillis();
            }
            String headerContentType = connection.getContentType();
            if (headerContentType != null) {
                // For "text/html; charset=ISO-8859-1" the second piece trims to
                // "charset=ISO-8859-1" and substring(8) yields "ISO-8859-1". If several pieces
                // match, the last one wins; the match is case-sensitive.
                String[] params = headerContentType.split(";");
                String paramLine;
                for (String param : params) {
                    paramLine = param.trim();
                    if (paramLine.startsWith("charset=")) {
                        String charset = paramLine.substring(8);
                        if (!TextUtils.isEmpty(charset)) {
                            encoding = charset;
                        }
                    }
                }
            }
            log("Encoding is: " + encoding);

            // The extension is taken from the URL text alone. When MimeTypeMap has no entry for
            // it, mime is null and mimeType keeps "text/plain".
            String ext = MimeTypeMap.getFileExtensionFromUrl(url.toString());
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (!TextUtils.isEmpty(mime)) {
                mimeType = mime;
            }
            log("Mime is: " + mimeType);
            this.inputStream = connection.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
            statusMessage = e.toString();
            if (listener != null) listener.onFinished();
        }
        return statusMessage == null;
    }

    /**
     * Works after a failed connect() as well, since each null field is skipped.
     */
    public void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (connection !=  null) connection.disconnect();
    }

    /**
     * Returns null when connect() produced no stream or a read fails. The buffer is 4096 chars
     * with a listener, so progress fires more often, and 102400 chars without one.
     */
    public String readBody() {
        if (this.inputStream == null) return null;
        StringBuilder stringBuilder = new StringBuilder();
        char[] chars = new char[listener != null ? 4096 : 102400];
        Reader inputReader = null;
        try {
            // An unknown charset name from the header makes this constructor throw
            // UnsupportedEncodingException, an IOException, so the method returns null.
            inputReader = new InputStreamReader(this.inputStream, encoding);
            int numRead;
            int total = 0;
            while ((numRead = inputReader.read(chars)) != -1) {
                stringBuilder.append(chars, 0, numRead);
                if (listener != null) {
                    // total counts decoded chars, not bytes, so it can differ from the length
                    // passed to onContentLength for multibyte text.
                    listener.onProgress(total += numRead);
                }
                // The check runs after appending, so the text can exceed 5000000 chars by up to
                // one buffer. The partial text is still returned, and only statusMessage shows the
                // cut.
                if (stringBuilder.length() > 5000000) {
                    statusMessage = "File length is over max limit!";
                    if (listener != null) listener.onFinished();
                    break;
                }
            }
        } catch (IOException e) {
            return null;
        } finally {
            // Closing the reader also closes the underlying inputStream, on both the normal and
            // the IOException path.
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The number logged is the decoded char count.
        log("Downloaded " + stringBuilder.length() + " bytes");
        return stringBuilder.toString();
    }

}

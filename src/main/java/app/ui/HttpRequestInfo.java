/*
 * Holds the parameters for fetching one stream: its URL, label, priority, stream URL, header map,
 * user agent and backup URLs. The constructor stores the given header map and backup list by
 * reference, without copying them. It fills a missing user agent from the headers.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Request parameters of a stream.
public final class HttpRequestInfo {
    public final String url;
    public String label = null;
    public int priority = 0;
    public String streamUrl = null;
    public Map<String, String> headers = null;
    public String userAgent = null;
    public List<String> backupUrls = null;

    public HttpRequestInfo(String url, String streamUrl, String label, HashMap<String, String> headers, String userAgent, String referer, ArrayList<String> backupUrls, int priority) {
        String refererValue;
        this.url = url;
        this.label = label;
        this.priority = priority;
        this.streamUrl = streamUrl;
        this.headers = headers;
        // An explicit userAgent argument wins. When it is null, the value of a header whose key is
        // exactly "User-Agent" is used, matched case-sensitively: {"User-Agent": "X"} gives "X",
        // while a "user-agent" key leaves it null. Null headers also leave it null.
        if (userAgent == null) {
            if (headers != null) {
                Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        userAgent = null;
                        break;
                    }
                    Map.Entry entry = iterator.next();
                    if (((String) entry.getKey()).equals("User-Agent")) {
                        userAgent = (String) entry.getValue();
                        break;
                    }
                }
            } else {
                userAgent = null;
            }
        }
        this.userAgent = userAgent;
        if (referer == null && headers != null) {
            Iterator<Map.Entry<String, String>> refererIterator = headers.entrySet().iterator();
            while (true) {
                if (!refererIterator.hasNext()) {
                    refererValue = null;
                    break;
                }
                Map.Entry refererEntry = refererIterator.next();
                if (((String) refererEntry.getKey()).equals("Referer")) {
                    refererValue = (String) refererEntry.getValue();
                    break;
                }
            }
        }
        this.backupUrls = backupUrls;
    }
}

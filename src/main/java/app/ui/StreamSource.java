/*
 * Mutable description of one stream source. It holds the Uri, name, duration and rank, the request
 * settings (user agent, origin, referer, headers), a set of state flags, and title and link
 * templates. All accessors are synchronized on the instance. Templates are stored in parsed form
 * by parseTemplate, and their pieces are read through getters that return null when no template is
 * set. The static parseHeaders and joinHeaders convert between a header map and a
 * "key:value,key:value" string.
 */
package app.ui;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class StreamSource {
    /**
     * Duration is -1 unless a constructor passes one in.
     */
    public volatile long duration = -1;
    public volatile Uri uri;
    public volatile String name;
    public volatile String referer = null;
    public volatile String title = null;
    public volatile TextTemplate titleTemplate = null;
    public volatile TextTemplate linkTemplate = null;
    public volatile String summary = null;
    public volatile String link = null;
    public volatile String stream = null;
    public volatile boolean enabled = false;
    public volatile boolean visible = false;
    public volatile boolean premium = false;
    public volatile boolean live = false;
    /**
     * userAgent, origin and category default to empty strings, but the full constructor stores
     * whatever it is given, including null.
     */
    public volatile String userAgent = "";
    public volatile String origin = "";
    public volatile String category = "";
    public volatile String type;
    public volatile int rank = 0;
    public volatile Map<String, String> headers;
    public volatile boolean encrypted = false;
    public volatile boolean checked = false;
    /**
     * Index is -1 until it is set by the full constructor or setIndex.
     */
    public volatile int index = -1;
    public volatile boolean selected = false;
    public volatile boolean pinned = false;

    /**
     * Starts with an empty name.
     */
    public StreamSource(long duration, Uri uri) {
        this.uri = uri;
        this.name = "";
        this.duration = duration;
    }

    /**
     * Duration keeps its default of -1 here.
     */
    public StreamSource(Uri uri, String name) {
        this.uri = uri;
        this.name = name;
    }

    /**
     * Both template strings are parsed right away. An empty or null template leaves its field
     * null.
     */
    public StreamSource(long duration, Uri uri, String name, int rank, String titleTemplate, String linkTemplate, String summary, String userAgent, HashMap<String, String> headers, String origin, String category, boolean encrypted, int index) {
        this.duration = duration;
        this.uri = uri;
        this.name = name;
        this.rank = rank;
        this.titleTemplate = parseTemplate(titleTemplate);
        this.linkTemplate = parseTemplate(linkTemplate);
        this.summary = summary;
        this.userAgent = userAgent;
        this.headers = headers;
        this.origin = origin;
        this.category = category;
        this.encrypted = encrypted;
        this.index = index;
    }

    public final synchronized boolean isSelected() {
        return selected;
    }

    public final synchronized void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final synchronized boolean isPinned() {
        return pinned;
    }

    public final synchronized void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public final synchronized int getIndex() {
        return index;
    }

    public final synchronized void setIndex(int index) {
        this.index = index;
    }

    public final synchronized void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final synchronized boolean isChecked() {
        return checked;
    }

    public final synchronized long getDuration() {
        return duration;
    }

    public final synchronized void setDuration(long duration) {
        this.duration = duration;
    }

    public final synchronized boolean isEncrypted() {
        return encrypted;
    }

    public final synchronized void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public final synchronized String getOrigin() {
        return origin;
    }

    public final synchronized void setOrigin(String origin) {
        this.origin = origin;
    }

    public final synchronized Map<String, String> getHeaders() {
        return headers;
    }

    public final synchronized void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public static HashMap<String, String> parseHeaders(String string) {
        if (string == null) {
            return null;
        }
        HashMap<String, String> headers = new HashMap<>();
        String[] parts = string.split(",");
        for (String part : parts) {
            String[] keyValue = part.split(":");
            if (keyValue.length == 2 && !TextUtils.isEmpty(keyValue[0]) && !TextUtils.isEmpty(keyValue[1])) {
                headers.put(keyValue[0], keyValue[1]);
            }
        }
        return headers.size() > 0 ? headers : null;
    }

    /**
     * Joins each entry with a non-empty key and value as "key:value", separated by commas, in the
     * map's iteration order. For example, {A=1, B=2} gives "A:1,B:2". Returns null when no entry
     * qualifies.
     */
    public static String joinHeaders(Map<String, String> headers) {
        if (headers == null) {
            return null;
        }
        String res = null;
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (!TextUtils.isEmpty(header.getKey()) && !TextUtils.isEmpty(header.getValue())) {
                // The comma is added only once res already holds text, so the first pair has no
                // leading separator.
                res = new StringBuilder(TextUtils.isEmpty(res) ? "" : res + ",").append(header.getKey()).append(":").append(header.getValue()).toString();
            }
        }
        return res;
    }

    public final synchronized String getUserAgent() {
        return userAgent;
    }

    public final synchronized void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public final synchronized String getCategory() {
        return category;
    }

    public final synchronized void setCategory(String category) {
        this.category = category;
    }

    public final synchronized String getType() {
        return type;
    }

    public final synchronized int getRank() {
        return rank;
    }

    public final synchronized void setRank(int rank) {
        this.rank = rank;
    }

    public final synchronized String getName() {
        return name;
    }

    public final synchronized void setName(String name) {
        this.name = name;
    }

    public final synchronized String getTitle() {
        return title;
    }

    public final synchronized void setTitleTemplate(String title) {
        this.titleTemplate = parseTemplate(title);
    }

    public final synchronized void setTitle(String title) {
        this.title = title;
    }

    public final synchronized String getTitleTemplatePrefix() {
        return titleTemplate == null ? null : titleTemplate.prefix;
    }

    public final synchronized String getTitleTemplateSource() {
        return titleTemplate == null ? null : titleTemplate.source;
    }

    public final synchronized String getTitleTemplateSuffix() {
        return titleTemplate == null ? null : titleTemplate.suffix;
    }

    public final synchronized String getLink() {
        return link;
    }

    public final synchronized void setLink(String link) {
        // Keeps the link only if it contains the "<LINK>" placeholder. Anything else, including
        // null, is stored as null.
        if (link == null || !link.contains("<LINK>")) {
            this.link = null;
        } else {
            this.link = link;
        }
    }

    public final synchronized String getLinkTemplateSource() {
        return linkTemplate == null ? null : linkTemplate.source;
    }

    public final synchronized String getLinkTemplatePrefix() {
        return linkTemplate == null ? null : linkTemplate.prefix;
    }

    public final synchronized String getLinkTemplateBody() {
        return linkTemplate == null ? null : linkTemplate.body;
    }

    public final synchronized String getLinkTemplateSuffix() {
        return linkTemplate == null ? null : linkTemplate.suffix;
    }

    // Splits a template into the text before the PREPEND marker, the body, and the text after the APPEND marker
    public static TextTemplate parseTemplate(String template) {
        // An empty or null template yields no TextTemplate at all, so all the piece getters return
        // null.
        if (TextUtils.isEmpty(template)) {
            return null;
        }
        int index = template.indexOf("(?<PREPEND>?)");
        int index2 = template.indexOf("(?<APPEND>?)");

        String suffix = null;
        String body = template;
        String prefix = null;

        // The suffix is cut off first. The PREPEND index was measured on the whole template, which
        // only matches the body because the body still starts at the template's start. This
        // requires PREPEND to come before APPEND: "A(?<PREPEND>?)B(?<APPEND>?)C" gives prefix "A",
        // body "B" and suffix "C".
        if (index2 >= 0) {
            // 12 and 13 below are the lengths of the APPEND and PREPEND markers, so each substring
            // starts just after its marker.
            suffix = template.substring(index2 + 12);
            body = template.substring(0, index2);
        }
        // Without markers, the prefix and suffix stay null and the body is the whole template.
        if (index >= 0) {
            prefix = body.substring(0, index);
            body = body.substring(index + 13);
        }
        return new TextTemplate(template, body, prefix, suffix);
    }

    public final synchronized void setLinkTemplate(String template) {
        this.linkTemplate = parseTemplate(template);
    }

    public final synchronized String getSummary() {
        return summary;
    }

    public final synchronized void setSummary(String summary) {
        this.summary = summary;
    }

    public final synchronized String getStream() {
        return stream;
    }

    public final synchronized void setStream(String stream) {
        // Keeps the stream only if it contains the "<STREAM>" placeholder, and stores null
        // otherwise.
        if (stream == null || !stream.contains("<STREAM>")) {
            this.stream = null;
        } else {
            this.stream = stream;
        }
    }

    public final synchronized String getReferer() {
        return referer;
    }

    public final synchronized void setReferer(String referer) {
        this.referer = referer;
    }

    public final synchronized Uri getUri() {
        return uri;
    }

    public final synchronized void setUri(Uri uri) {
        this.uri = uri;
    }

    public final synchronized boolean isEnabled() {
        return enabled;
    }

    public final synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final synchronized boolean isLive() {
        return live;
    }

    public final synchronized void setLive(boolean live) {
        this.live = live;
    }

    public final synchronized boolean isPremium() {
        return premium;
    }

    public final synchronized void setPremium(boolean premium) {
        this.premium = premium;
    }

    public final synchronized boolean isVisible() {
        return visible;
    }

    public final synchronized void setVisible(boolean visible) {
        this.visible = visible;
    }
}

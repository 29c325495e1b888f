/*
 * Mutable model of one stream, shared across threads. It holds the URL or the HTML page the stream
 * comes from, a linked channel, and an optional SourceState reference with its own channel and
 * metadata. It also keeps play, test and status statistics along with ready-made "ago" texts.
 * Every accessor is synchronized on the instance, and the scalar fields are also volatile.
 * toBundle and fromBundle map the item to Bundle keys, leaving out values still at their unset
 * defaults, and loadAndRelease rebuilds an item and loads its logos. setChannel, setReference and
 * setChannelId keep the linked channels consistent with channelId and reference.source_id.
 */
package app.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.TVStreamsApplication;

import java.util.Locale;

public final class StreamItem {
    /**
     * Like the other time fields this holds a millisecond timestamp. The constructors set it to -1
     * for unset, and toBundle writes it only when it is positive.
     */
    public volatile long addedTime;
    /**
     * Left at the Java default 0 by the one-argument constructor, and set to 0 explicitly by the
     * full constructor.
     */
    public volatile int favorite;

    public volatile long playedTime;
    /**
     * Not volatile, so reads and writes go through the synchronized accessors.
     */
    public SourceState reference;
    public volatile long referenceAttemptTime;
    public volatile long statusTime;
    public volatile String html;
    public volatile long channelId;
    public volatile String url;
    public volatile String iptvId;
    public volatile String name;
    public volatile String details;
    public volatile boolean checked;
    public volatile int quality;
    public volatile int playedCount;
    /**
     * Linked channel. setChannel attaches it only when its channelId equals this item's channelId,
     * and setChannelId clears it when the id changes.
     */
    public Channel channel;
    /**
     * Signed run length maintained by updateStatus. getStatus returns it.
     */
    public volatile int statusCount;
    public volatile int sortOrder;
    public volatile long assignedTime;
    public volatile long testedTime;
    public volatile boolean flagged;
    public volatile String player;
    /**
     * -1 until a database id is set. toBundle writes it only when it is positive.
     */
    public volatile long streamId = -1L;
    public volatile String category;
    /**
     * The category split on ';' or ','. It is recomputed whenever setCategory or the full
     * constructor sets category.
     */
    public volatile String[] categoryTokens;
    /**
     * Derived text, rewritten by setPlayedTime from the timestamp and the current clock.
     */
    public volatile String playedAgoText;
    public volatile String htmlExtra;

    public volatile MediaMetadata metadata;

    public volatile boolean enabled;
    public volatile boolean dbChannelChecked;
    /**
     * Flag passed in alongside channel. It is reset to false whenever setChannelId changes the id.
     */
    public volatile boolean channelVerified;
    /**
     * Derived text, rewritten by setTestedTime. It starts as "Never".
     */
    public volatile String testedAgo;

    /**
     * Returns null for a null item or an empty URL, because fromBundle requires stream_url.
     * Numeric fields are written only when they differ from their unset value (-1 or 0), so a
     * round trip restores them as constructor defaults.
     */
    public static Bundle toBundle(final StreamItem streamItem) {
        if (streamItem == null) {
            return null;
        }
        if (TextUtils.isEmpty(streamItem.getUrl())) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("stream_url", streamItem.getUrl());
        if (streamItem.getStreamId() > 0) {
            bundle.putLong("stream_id", streamItem.getStreamId());
        }
        if (!TextUtils.isEmpty(streamItem.getIptvId())) {
            bundle.putString("stream_iptv_id", streamItem.getIptvId());
        }
        if (!TextUtils.isEmpty(streamItem.getHtml())) {
            bundle.putString("stream_html", streamItem.getHtml());
        }
        if (!TextUtils.isEmpty(streamItem.getHtmlExtra())) {
            bundle.putString("stream_html_extra", streamItem.getHtmlExtra());
        }
        if (!TextUtils.isEmpty(streamItem.getName())) {
            bundle.putString("stream_name", streamItem.getName());
        }
        if (!TextUtils.isEmpty(streamItem.getDetails())) {
            bundle.putString("stream_details", streamItem.getDetails());
        }
        if (streamItem.getQuality() > -1) {
            bundle.putInt("stream_quality", streamItem.getQuality());
        }
        if (streamItem.getChannelId() > 0) {
            bundle.putLong("stream_chanel_id", streamItem.getChannelId());
        }
        if (streamItem.getChannel() != null) {
            bundle.putBundle("stream_chanel", Channel.toBundle(streamItem.getChannel()));
        }
        if (streamItem.getReference() != null) {
            Bundle bundleReference = null;
            final SourceState sourceState = streamItem.getReference();
            // A reference whose index is 0 is written as a null nested bundle. fromBundle then
            // finds no reference_hashcode and restores the reference as null.
            if (sourceState != null && sourceState.index != 0) {
                bundleReference = new Bundle();
                bundleReference.putInt("reference_hashcode", sourceState.index);
                if (sourceState.start_time > 0) {
                    bundleReference.putLong("reference_assigned_time", sourceState.start_time);
                }
                if (sourceState.source_id > 0) {
                    bundleReference.putLong("reference_channel_id", sourceState.source_id);
                }
                if (!TextUtils.isEmpty(sourceState.name)) {
                    bundleReference.putString("reference_category", sourceState.name);
                }
                if (sourceState.retry != 0) {
                    bundleReference.putInt("reference_status", sourceState.retry);
                }
                if (sourceState.response > -1) {
                    bundleReference.putInt("reference_quality", sourceState.response);
                }
                if (!TextUtils.isEmpty(sourceState.error)) {
                    bundleReference.putString("reference_details", sourceState.error);
                }
                if (sourceState.last_updated > 0) {
                    bundleReference.putLong("reference_update_time", sourceState.last_updated);
                }
                if (sourceState.playlist != null) {
                    bundleReference.putBundle("reference_channel", Channel.toBundle(sourceState.playlist));
                }
                final MediaMetadata metadata = sourceState.store;
                if (metadata != null) {
                    bundleReference.putBundle("reference_metadata", MediaMetadata.toBundle(metadata));
                }
                // Written on every pass, unlike the optional reference fields, so the loaded flag
                // survives even without a reference channel.
                bundleReference.putBoolean("reference_db_channel_check", sourceState.loaded);
            }
            bundle.putBundle("stream_reference", bundleReference);
        }
        if (streamItem.getMetadata() != null) {
            bundle.putBundle("stream_metadata_bundle", MediaMetadata.toBundle(streamItem.getMetadata()));
        }
        if (streamItem.getStatus() != 0) {
            // Only the sign is stored. Example: statusCount 3 gives true, and fromBundle's single
            // updateStatus(true) restores it as 1.
            bundle.putBoolean("stream_status", streamItem.getStatus() > 0);
        }
        if (!TextUtils.isEmpty(streamItem.getCategory())) {
            bundle.putString("stream_category", streamItem.getCategory());
        }
        if (!TextUtils.isEmpty(streamItem.getPlayer())) {
            bundle.putString("stream_player", streamItem.getPlayer());
        }
        int playedCount;
        synchronized (streamItem) {
            playedCount = streamItem.playedCount;
        }
        // playedCount starts at 0, so it is written unless something has set it negative.
        if (playedCount > -1) {
            bundle.putInt("stream_played_count", streamItem.getPlayedCount());
        }
        // Always written, so a disabled item stays disabled after a round trip.
        bundle.putBoolean("stream_enabled", streamItem.isEnabled());
        if (streamItem.getFavorite() > -1) {
            bundle.putInt("stream_favorite", streamItem.getFavorite());
        }
        if (streamItem.getPlayedTime() > 0) {
            bundle.putLong("stream_played_time", streamItem.getPlayedTime());
        }
        if (streamItem.getTestedTime() > 0) {
            bundle.putLong("stream_tested_time", streamItem.getTestedTime());
        }
        if (streamItem.getAddedTime() > 0) {
            bundle.putLong("stream_added_time", streamItem.getAddedTime());
        }
        if (streamItem.getAssignedTime() > 0) {
            bundle.putLong("stream_assigned_time", streamItem.getAssignedTime());
        }
        if (streamItem.getStatusTime() > 0) {
            bundle.putLong("stream_status_time", streamItem.getStatusTime());
        }
        if (streamItem.getReferenceAttemptTime() > 0) {
            bundle.putLong("stream_reference_attempt_time", streamItem.getReferenceAttemptTime());
        }
        return bundle;
    }

    /**
     * Rebuilds through the one-argument constructor, then applies only the keys that are present.
     * Absent keys keep the defaults, such as -1 times, quality -1 and enabled true.
     */
    public static StreamItem fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        if (!bundle.containsKey("stream_url")) {
            return null;
        }
        final StreamItem streamItem = new StreamItem(bundle.getString("stream_url"));
        if (bundle.containsKey("stream_id")) {
            streamItem.setStreamId(bundle.getLong("stream_id"));
        }
        if (bundle.containsKey("stream_iptv_id")) {
            streamItem.setIptvId(bundle.getString("stream_iptv_id"));
        }
        if (bundle.containsKey("stream_html")) {
            streamItem.setHtml(bundle.getString("stream_html"));
        }
        if (bundle.containsKey("stream_html_extra")) {
            streamItem.setHtmlExtra(bundle.getString("stream_html_extra"));
        }
        if (bundle.containsKey("stream_name")) {
            streamItem.setName(bundle.getString("stream_name"));
        }
        if (bundle.containsKey("stream_details")) {
            streamItem.setDetails(bundle.getString("stream_details"));
        }
        if (bundle.containsKey("stream_quality")) {
            streamItem.setQuality(bundle.getInt("stream_quality"));
        }
        if (bundle.containsKey("stream_chanel_id")) {
            streamItem.setChannelId(bundle.getLong("stream_chanel_id"));
        }
        if (bundle.containsKey("stream_chanel")) {
            final Channel channel1 = Channel.fromBundle(bundle.getBundle("stream_chanel"));
            synchronized (streamItem) {
                streamItem.channel = channel1;
            }
        }
        if (bundle.containsKey("stream_reference")) {
            final Bundle bundle1 = bundle.getBundle("stream_reference");
            SourceState sourceState = null;
            // reference_hashcode is required. Without it the reference is set to null even when
            // the nested bundle exists.
            if (bundle1 != null && bundle1.containsKey("reference_hashcode")) {
                sourceState = new SourceState(bundle1.getInt("reference_hashcode"));
                if (bundle1.containsKey("reference_assigned_time")) {
                    sourceState.start_time = bundle1.getLong("reference_assigned_time");
                }
                if (bundle1.containsKey("reference_channel_id")) {
                    sourceState.setSourceId(bundle1.getLong("reference_channel_id"));
                }
                if (bundle1.containsKey("reference_category")) {
                    sourceState.name = bundle1.getString("reference_category");
                }
                if (bundle1.containsKey("reference_status")) {
                    sourceState.retry = bundle1.getInt("reference_status");
                }
                if (bundle1.containsKey("reference_quality")) {
                    sourceState.response = bundle1.getInt("reference_quality");
                }
                if (bundle1.containsKey("reference_details")) {
                    sourceState.error = bundle1.getString("reference_details");
                }
                if (bundle1.containsKey("reference_update_time")) {
                    sourceState.last_updated = bundle1.getLong("reference_update_time");
                }
                if (bundle1.containsKey("reference_channel")) {
                    final Channel channel2 = Channel.fromBundle(bundle1.getBundle("reference_channel"));
                    boolean z = bundle1.getBoolean("reference_db_channel_check");
                    sourceState.playlist = channel2;
                    sourceState.loaded = z;
                }
                if (bundle1.containsKey("reference_metadata")) {
                    sourceState.store = MediaMetadata.fromBundle(bundle1.getBundle("reference_metadata"));
                }
                // Applied again on its own so the loaded flag is restored when there is no
                // reference_channel entry.
                if (bundle1.containsKey("reference_db_channel_check")) {
                    sourceState.loaded = bundle1.getBoolean("reference_db_channel_check");
                }
            }
            streamItem.setReferenceItem(sourceState);
        }
        if (bundle.containsKey("stream_metadata_bundle")) {
            streamItem.setMetadata(MediaMetadata.fromBundle(bundle.getBundle("stream_metadata_bundle")));
        }
        if (bundle.containsKey("stream_status")) {
            // One call rebuilds a status of +1 or -1 from the stored sign.
            streamItem.updateStatus(bundle.getBoolean("stream_status"));
        }
        if (bundle.containsKey("stream_category")) {
            streamItem.setCategory(bundle.getString("stream_category"));
        }
        if (bundle.containsKey("stream_player")) {
            streamItem.setPlayer(bundle.getString("stream_player"));
        }
        if (bundle.containsKey("stream_played_count")) {
            streamItem.setPlayedCount(bundle.getInt("stream_played_count"));
        }
        if (bundle.containsKey("stream_enabled")) {
            streamItem.setEnabled(bundle.getBoolean("stream_enabled"));
        }
        if (bundle.containsKey("stream_favorite")) {
            streamItem.setFavorite(bundle.getInt("stream_favorite"));
        }
        if (bundle.containsKey("stream_played_time")) {
            // The setter recomputes playedAgoText against the current clock, so the text reflects
            // the restore time rather than the save time.
            streamItem.setPlayedTime(bundle.getLong("stream_played_time"));
        }
        if (bundle.containsKey("stream_tested_time")) {
            streamItem.setTestedTime(bundle.getLong("stream_tested_time"));
        }
        if (bundle.containsKey("stream_added_time")) {
            streamItem.setAddedTime(bundle.getLong("stream_added_time"));
        }
        if (bundle.containsKey("stream_assigned_time")) {
            streamItem.setAssignedTime(bundle.getLong("stream_assigned_time"));
        }
        if (bundle.containsKey("stream_status_time")) {
            streamItem.setStatusTime(bundle.getLong("stream_status_time"));
        }
        if (bundle.containsKey("stream_reference_attempt_time")) {
            streamItem.setReferenceAttemptTime(bundle.getLong("stream_reference_attempt_time"));
        }
        return streamItem;
    }

    /**
     * Same result as fromBundle, then calls loadLogo on the item's metadata and channel and on the
     * reference's channel. The reference's metadata gets it only when its getVideoCodec() is
     * non-null.
     */
    public static StreamItem loadAndRelease(final Bundle bundle) {
        final StreamItem fromBundle = fromBundle(bundle);
        if (fromBundle == null) {
            return null;
        }

        final MediaMetadata metadata = fromBundle.getMetadata();
        if (metadata != null) {
            metadata.loadLogo();
        }

        final Channel channel = fromBundle.getChannel();
        if (channel != null) {
            channel.loadLogo();
        }

        final SourceState sourceState = fromBundle.getReference();
        if (sourceState != null) {
            final MediaMetadata sourceInfo = sourceState.store;
            if (sourceInfo != null && sourceInfo.getVideoCodec() != null) {
                sourceInfo.loadLogo();
            }
            final Channel playlist = sourceState.playlist;
            if (playlist != null) {
                playlist.loadLogo();
            }
        }
        return fromBundle;
    }

    // Streams backed by an HTML page report "html", all others their URL scheme.
    public final synchronized String resolveHost() {
        if (TextUtils.isEmpty(this.html) && TextUtils.isEmpty(this.htmlExtra)) {
            return url.split(":")[0].toLowerCase(Locale.US);
        }
        return "html";
    }

    /**
     * channel is replaced only when value is null or its channelId matches this item's channelId.
     * Independently, a non-null value is attached to the reference when the ids match. Example:
     * channelId 5 and value id 7 with reference.source_id 7 update only the reference.
     */
    public final synchronized void setChannel(Channel value, boolean checked) {
        if (value == null || value.channelId == channelId) {
            this.channel = value;
            this.channelVerified = checked;
        }
        if (value != null) {
            final SourceState reference = this.reference;
            if (reference != null && reference.source_id == value.channelId) {
                reference.playlist = value;
                reference.loaded = checked;
            }
        }
    }

    /**
     * Not synchronized. It reloads program data through getEpg(9, id) for the linked channel and
     * for the reference's channel.
     */
    public final void refreshChannelDetails() {
        final Channel channel = this.channel;
        if (channel != null) {
            channel.setPrograms(TVStreamsApplication.instance.getDatabase().getEpg(9, this.channel.channelId));
        }
        final SourceState reference = this.reference;
        if (reference != null) {
            final Channel playlist = reference.playlist;
            if (playlist != null) {
                playlist.setPrograms(TVStreamsApplication.instance.getDatabase().getEpg(9, playlist.channelId));
            }
        }
    }

    /**
     * Links both ways. If the current channel matches value.source_id, it is shared into the
     * reference. If there is no current channel and the reference is loaded for this channelId,
     * its channel is adopted along with its loaded flag.
     */
    public final synchronized void setReference(SourceState value, boolean checked) {
        setReferenceItem(value);
        setDbChannelChecked(checked);
        if (value != null && channel != null && channel.channelId == value.source_id) {
            value.playlist = channel;
            value.loaded = checked;
        } else {
            if (value != null && channel == null && value.loaded && channelId == value.source_id) {
                channel = value.playlist;
                channelVerified = value.loaded;
            }
        }
    }

    /**
     * A positive channelId returns the linked channel, even when that is null and the reference
     * holds one. Only items without an id fall back to the reference's channel.
     */
    public final synchronized Channel getActiveChannel() {
        if (channelId > 0) {
            return channel;
        }
        if (reference != null) {
            return reference.playlist;
        }
        return null;
    }

    public final synchronized String getDisplayName() {
        final Channel channel = this.channel;
        SourceState sourceState = null;
        Channel existing = null;
        if (this.reference != null) {
            sourceState = this.reference;
            existing = sourceState.playlist;
        }
        if (channel != null && !TextUtils.isEmpty(channel.name)) {
            return channel.name;
        }
        if (existing != null && !TextUtils.isEmpty(existing.name)) {
            return getLabel() + " [" + existing.name + "]";
        }
        return getLabel();
    }

    /**
     * Sets every numeric field to its unset value (-1, except playedCount 0) and both ago texts to
     * "Never". category and categoryTokens stay null.
     */
    public StreamItem(String url) {
        this.channelId = -1;
        this.quality = -1;
        this.sortOrder = -1;
        this.playedCount = 0;
        this.enabled = true;
        this.testedTime = -1;
        this.addedTime = -1;
        this.playedTime = -1;
        this.assignedTime = -1;
        this.referenceAttemptTime = -1;
        this.statusTime = -1;
        this.testedAgo = "Never";
        this.checked = false;
        this.flagged = false;
        this.dbChannelChecked = false;
        this.channelVerified = false;
        this.playedAgoText = "Never";
        this.url = url;
    }

    public final synchronized long getReferenceAttemptTime() {
        return this.referenceAttemptTime;
    }

    public final synchronized int getStatus() {
        return this.statusCount;
    }

    public final synchronized long getStatusTime() {
        return this.statusTime;
    }

    public final synchronized String getTestedAgo() {
        return this.testedAgo;
    }

    public final synchronized long getTestedTime() {
        return this.testedTime;
    }

    public final synchronized String getUrl() {
        return this.url;
    }

    public final synchronized boolean isChannelVerified() {
        return this.channelVerified;
    }

    public final synchronized boolean isDbChannelChecked() {
        return this.dbChannelChecked;
    }

    public final synchronized boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Starts from the same defaults, then overwrites them. Unlike setCategory, an empty category
     * stays "" and splits into one empty token.
     */
    public StreamItem(String url, String player, String html, String htmlExtra, long streamId, String name, String details, int quality, int statusCount, long channelId, String category, MediaMetadata metadata) {
        this.channelId = -1;
        this.quality = -1;
        this.sortOrder = -1;
        this.playedCount = 0;
        this.enabled = true;
        this.testedTime = -1;
        this.addedTime = -1;
        this.playedTime = -1;
        this.assignedTime = -1;
        this.referenceAttemptTime = -1;
        this.statusTime = -1;
        this.testedAgo = "Never";
        this.checked = false;
        this.flagged = false;
        this.dbChannelChecked = false;
        this.channelVerified = false;
        this.playedAgoText = "Never";
        this.favorite = 0;
        this.url = url;
        this.player = player;
        this.html = html;
        this.htmlExtra = htmlExtra;
        this.streamId = streamId;
        this.name = name;
        this.details = details;
        this.quality = quality;
        this.channelId = channelId;
        this.metadata = metadata;
        this.statusCount = statusCount;
        this.category = category;
        this.categoryTokens = category != null ? category.split("[;,]") : null;
    }

    public final synchronized boolean isChecked() {
        return this.checked;
    }

    public final synchronized boolean isFlagged() {
        return this.flagged;
    }

    public final synchronized void setAddedTime(long addedTime) {
        this.addedTime = addedTime;
    }

    public final synchronized void setAssignedTime(long assignedTime) {
        this.assignedTime = assignedTime;
    }

    /**
     * Empty input becomes null with null tokens. Example: "News;Sport,Kids" gives three tokens.
     */
    public final synchronized void setCategory(String category) {
        if (TextUtils.isEmpty(category)) {
            category = null;
        }
        this.category = category;
        this.categoryTokens = category != null ? category.split("[;,]") : null;
    }

    /**
     * Setting the same id keeps the linked channel. A different id drops the channel and clears
     * channelVerified.
     */
    public final synchronized void setChannelId(long channelId) {
        if (this.channelId != channelId) {
            this.channel = null;
            this.channelVerified = false;
        }
        this.channelId = channelId;
    }

    public final synchronized void setDbChannelChecked(boolean dbChannelChecked) {
        this.dbChannelChecked = dbChannelChecked;
    }

    public final synchronized void setDetails(String details) {
        this.details = details;
    }

    public final synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final synchronized void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public final synchronized void setHtml(String html) {
        this.html = html;
    }

    public final synchronized void setHtmlExtra(String htmlExtra) {
        this.htmlExtra = htmlExtra;
    }

    public final synchronized void setStreamId(long streamId) {
        this.streamId = streamId;
    }

    public final synchronized void setIptvId(String iptvId) {
        this.iptvId = iptvId;
    }

    public final synchronized void setMetadata(MediaMetadata metadata) {
        this.metadata = metadata;
    }

    public final synchronized void setName(String name) {
        this.name = name;
    }

    public final synchronized void setPlayedTime(long value) {
        this.playedTime = value;
        if (value > 0) {
            // Whole hours since value, truncated. Example: 30 hours gives diff 30 > 24, so "1
            // day(s) ago". 5 hours gives "5 hour(s) ago", and exactly 24 stays "24 hour(s) ago". A
            // value of zero or less resets the text to "Never".
            long diff = (System.currentTimeMillis() - value) / 3600000;
            if (diff > 24) {
                this.playedAgoText = String.format(Locale.US, "%d day(s) ago", (int) diff / 24);
            } else {
                this.playedAgoText = String.format(Locale.US, "%d hour(s) ago", diff);
            }
        } else {
            this.playedAgoText = "Never";
        }
    }

    public final synchronized void setQuality(int quality) {
        this.quality = quality;
    }

    public final synchronized long getAddedTime() {
        return this.addedTime;
    }

    public final synchronized void setReferenceItem(SourceState referenceItem) {
        this.reference = referenceItem;
    }

    public final synchronized long getAssignedTime() {
        return this.assignedTime;
    }

    public final synchronized String getCategory() {
        return this.category;
    }

    public final synchronized void setReferenceAttemptTime(long referenceAttemptTime) {
        this.referenceAttemptTime = referenceAttemptTime;
    }

    public final synchronized Channel getChannel() {
        return this.channel;
    }

    public final synchronized void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final synchronized long getChannelId() {
        return this.channelId;
    }

    /**
     * Returns the logoFile of the linked channel, or else of the reference's channel, or null when
     * neither exists.
     */
    public final synchronized String getChannelLabel() {
        if (this.channel != null) {
            return this.channel.logoFile;
        }
        if (this.reference != null && this.reference.playlist != null) {
            return this.reference.playlist.logoFile;
        }
        return null;
    }

    public final synchronized String getDetails() {
        return this.details;
    }

    public final synchronized void setStatusTime(long statusTime) {
        this.statusTime = statusTime;
    }

    public final synchronized void setTestedTime(long value) {
        this.testedTime = value;
        // Same rule as setPlayedTime. Example: 50 hours ago gives "2 day(s) ago".
        if (value > 0) {
            long diff = (System.currentTimeMillis() - value) / 3600000;
            if (diff > 24) {
                this.testedAgo = String.format(Locale.US, "%d day(s) ago", (int) diff / 24);
            } else {
                this.testedAgo = String.format(Locale.US, "%d hour(s) ago", diff);
            }
        } else {
            this.testedAgo = "Never";
        }
    }

    public final synchronized int getSortOrder() {
        return this.sortOrder;
    }

    public final synchronized void setUrl(String url) {
        this.url = url;
    }

    // Positive values count consecutive successes, negative values consecutive failures.
    public final synchronized void updateStatus(boolean increment) {
        // Example: 3 and a failure reset to 0 then give -1. -2 and a success give 1, and another
        // success gives 2.
        if (increment) {
            if (this.statusCount < 0) {
                this.statusCount = 0;
            }
            this.statusCount++;
        } else {
            if (this.statusCount > 0) {
                this.statusCount = 0;
            }
            this.statusCount--;
        }
    }

    public final synchronized String getLabel() {
        // Falls back to the URL when name is null or empty.
        return TextUtils.isEmpty(this.name) ? this.url : this.name;
    }

    public final synchronized void setPlayer(String player) {
        this.player = player;
    }

    public final synchronized void setPlayedCount(int value) {
        this.playedCount = value;
    }

    public final synchronized int getFavorite() {
        return this.favorite;
    }

    public final synchronized void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public final synchronized String getHtml() {
        return this.html;
    }

    public final synchronized String getHtmlExtra() {
        return this.htmlExtra;
    }

    public final synchronized long getStreamId() {
        return this.streamId;
    }

    public final synchronized String getIptvId() {
        return this.iptvId;
    }

    public final synchronized MediaMetadata getMetadata() {
        return this.metadata;
    }

    public final synchronized String getName() {
        return this.name;
    }

    public final synchronized int getPlayedCount() {
        return this.playedCount;
    }

    public final synchronized long getPlayedTime() {
        return this.playedTime;
    }

    public final synchronized String getPlayer() {
        return this.player;
    }

    public final synchronized int getQuality() {
        return this.quality;
    }

    public final synchronized SourceState getReference() {
        return this.reference;
    }
}

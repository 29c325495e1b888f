/*
 * Holds the technical details of a playing stream: dimensions with a derived height label and
 * aspect ratio, video codec and its icon, bitrate, an audio description split into codec and
 * details, and subtitle languages, stamped with a time. Instances are built from ExoPlayer track
 * groups by fromTracks, round-tripped through a Bundle by toBundle and fromBundle under
 * "metadata_*" keys, and merged by updateFrom and updateFromTrack, which report whether anything
 * changed. All accessors are synchronized on the instance, so compound updates keep their fields
 * consistent. The derived fields change only through updateDimensions and setAudio.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellalix.tvstreams.AppUtils;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Tracks;

public final class MediaMetadata {

    /**
     * Time in milliseconds. fromTracks sets it to the current wall-clock time, and toBundle writes
     * nothing unless it is positive.
     */
    public volatile long time;
    public volatile String metadata = null;
    /**
     * Bitrate in kbit/s, since updateFromTrack divides the Format bitrate (bits per second) by
     * 1000. A value of -1 means unknown.
     */
    public volatile int bitrate = -1;
    public volatile String videoCodec = null;
    public volatile Drawable logo = null;
    public volatile boolean logoLoaded = false;
    /**
     * Width and height start at -1 for unknown. toBundle and updateFrom only pass them on when
     * both are positive.
     */
    public volatile int width = -1;
    public volatile int height = -1;
    /**
     * Derived by updateDimensions from width and height.
     */
    public volatile String aspectRatio = null;
    public volatile String heightText = null;
    public volatile String audio = null;
    /**
     * audioCodec and audioDetails are derived from audio by setAudio.
     */
    public volatile String audioCodec = null;
    public volatile String audioDetails = null;
    public volatile String subtitles = null;

    public MediaMetadata(long time) {
        this.time = time;
    }

    /**
     * Derives the dimension labels and the audio split from the given values. loadLogo runs last
     * so it sees the videoCodec already assigned above.
     */
    public MediaMetadata(long time, String metadata, int width, int height, String videoCodec, String audio, String subtitles, int bitrate) {
        this.videoCodec = videoCodec;
        this.bitrate = bitrate;
        this.subtitles = subtitles;
        this.metadata = metadata;
        this.time = time;
        updateDimensions(width, height);
        setAudio(audio);
        loadLogo();
    }

    public final synchronized void updateDimensions(int width, int height) {
        setWidth(width);
        setHeight(height);
        // For example, height 1080 gives "1080". A height of zero or less gives null.
        this.heightText = height > 0 ? String.valueOf(height) : null;
        if (width > 0 && height > 0) {
            // Width/height ratio times 100, mapped to a common aspect ratio label
            int ratio = width * 100 / height;
            // Falls back to the ratio as a decimal. For example, 1920x1080 gives 192000 / 1080 =
            // 177 (truncated), which maps to "16:9". 1000x500 gives 200, matches no case and stays
            // "2.0".
            String aspectRatio = String.valueOf((ratio / 100f));
            // Each label covers a small band of truncated values. Values in the gaps, such as 140,
            // keep the decimal form "1.4".
            switch (ratio) {
                case 123:
                case 124:
                case 125:
                case 126:
                case 127:
                    aspectRatio = "5:4";
                    break;
                case 131:
                case 132:
                case 133:
                case 134:
                case 135:
                    aspectRatio = "4:3";
                    break;
                case 148:
                case 149:
                case 150:
                case 151:
                case 152:
                    aspectRatio = "3:2";
                    break;
                case 158:
                case 159:
                case 160:
                case 161:
                case 162:
                    aspectRatio = "8:5";
                    break;
                case 164:
                case 165:
                case 166:
                case 167:
                case 168:
                case 169:
                    aspectRatio = "5:3";
                    break;
                case 175:
                case 176:
                case 177:
                case 178:
                case 179:
                case 180:
                    aspectRatio = "16:9";
                    break;
                case 186:
                case 187:
                case 188:
                case 189:
                case 190:
                case 191:
                    aspectRatio = "17:9";
                    break;
                case 231:
                case 232:
                case 233:
                case 234:
                case 235:
                    aspectRatio = "21:9";
                    break;
            }
            this.aspectRatio = aspectRatio;
        } else this.aspectRatio = null;
    }

    /**
     * Returns null for a null bundle or one without "metadata_time". Every other key is optional
     * and is applied through the setters, so audio is split again on restore. Unlike the full
     * constructor, this path does not load the codec icon, so logoLoaded stays false.
     */
    public static MediaMetadata fromBundle(Bundle bundle) {
        MediaMetadata metadata = null;
        if (bundle != null && bundle.containsKey("metadata_time")) {
            metadata = new MediaMetadata(bundle.getLong("metadata_time"));
            if (bundle.containsKey("metadata_bitrate")) {
                metadata.setBitrate(bundle.getInt("metadata_bitrate"));
            }
            if (bundle.containsKey("metadata_subtitles")) {
                metadata.setSubtitles(bundle.getString("metadata_subtitles"));
            }
            if (bundle.containsKey("metadata_metadata")) {
                metadata.setMetadata(bundle.getString("metadata_metadata"));
            }
            if (bundle.containsKey("metadata_width") && bundle.containsKey("metadata_height")) {
                // Dimensions are applied only when both keys are present, which is what toBundle
                // writes.
                metadata.updateDimensions(bundle.getInt("metadata_width"), bundle.getInt("metadata_height"));
            }
            if (bundle.containsKey("metadata_audio")) {
                metadata.setAudio(bundle.getString("metadata_audio"));
            }
            if (bundle.containsKey("metadata_video_codec")) {
                metadata.setVideoCodec(bundle.getString("metadata_video_codec"));
            }
        }
        return metadata;
    }

    /**
     * Returns null only when all three groups are null. Otherwise the result is stamped with the
     * current time, and any group that is empty or absent leaves its fields unknown.
     */
    public static MediaMetadata fromTracks(Tracks.Group videoGroup, Tracks.Group audioGroup, Tracks.Group textGroup) {
        if (videoGroup == null && audioGroup == null && textGroup == null) {
            return null;
        }
        MediaMetadata metadata = new MediaMetadata(System.currentTimeMillis());
        if (videoGroup != null) {
            int count = videoGroup.length;
            if (count > 0) {
                // Use the video format with the greatest height
                Format best = videoGroup.getTrackFormat(0);
                // Only a strictly greater height replaces the current best, so ties keep the
                // earlier track.
                if (count > 1) {
                    for (int index = 1; index < count; index++) {
                        if (videoGroup.getTrackFormat(index).height > best.height) {
                            best = videoGroup.getTrackFormat(index);
                        }
                    }
                }
                // On this fresh object the width and height are -1 and there is no codec yet, so
                // any positive dimensions, the codec and a positive bitrate are all taken.
                metadata.updateFromTrack(best);
            }
        }
        String subtitles = "";
        if (audioGroup != null) {
            int count = audioGroup.length;
            if (count > 0) {
                String audio = "";
                // Builds a comma-separated entry per track: the channel layout when the channel
                // count is known, otherwise a short codec name, then the language in brackets. For
                // example, a 6-channel "en" track and a 2-channel "de" track give "5.1[en],
                // 2.0[de]".
                for (int index = 0; index < count; index++) {
                    Format format = audioGroup.getTrackFormat(index);
                    if (!TextUtils.isEmpty(audio)) {
                        audio = audio + ", ";
                    }
                    StringBuilder builder;
                    if (format.channelCount > 0) {
                        builder = new StringBuilder(audio);
                        int channels = format.channelCount;
                        String layout = String.valueOf(channels);
                        // Only 1, 2, 3, 6 and 8 channels get a layout label. A count such as 4 is
                        // shown as "4".
                        switch (channels) {
                            case 1:
                                layout = "1.0";
                                break;
                            case 2:
                                layout = "2.0";
                                break;
                            case 3:
                                layout = "2.1";
                                break;
                            case 6:
                                layout = "5.1";
                                break;
                            case 8:
                                layout = "7.1";
                                break;
                        }
                        builder.append(layout);
                        audio = builder.toString();
                    } else {
                        String codecs = format.codecs;
                        if (codecs != null) {
                            // Codec strings starting with "mp4" are reported as "aac". Others are
                            // cut at the first dot only when that dot lies beyond index 2, so
                            // "xyz.12" becomes "xyz" while "ab.1" is kept whole.
                            if (codecs.startsWith("mp4")) {
                                builder = new StringBuilder(audio).append("aac");
                            } else {
                                int dotIndex = codecs.indexOf(".");
                                builder = new StringBuilder(audio);
                                if (dotIndex > 2) {
                                    codecs = codecs.substring(0, dotIndex);
                                }
                                builder.append(codecs);
                            }
                            audio = builder.toString();
                        }
                    }
                    String language = format.language;
                    // Languages "zz" and "und" are skipped in any letter case, as are empty ones.
                    if (!TextUtils.isEmpty(language) && !"zz".equalsIgnoreCase(language) && !"und".equalsIgnoreCase(language)) {
                        audio = audio + "[" + language + "]";
                    }
                }
                // If no track produced any text, audio stays null rather than being set to an
                // empty string.
                if (!TextUtils.isEmpty(audio)) {
                    metadata.setAudio(audio);
                }
            }
        }
        if (textGroup != null) {
            int count = textGroup.length;
            if (count > 0) {
                // Collects subtitle languages, skipping the same codes as for audio. For example,
                // "en" and "fr" tracks give "en, fr".
                for (int index = 0; index < count; index++) {
                    Format format = textGroup.getTrackFormat(index);
                    if (!TextUtils.isEmpty(format.language)) {
                        String language = format.language;
                        if (!"zz".equalsIgnoreCase(language) && !"und".equalsIgnoreCase(language)) {
                            if (!TextUtils.isEmpty(subtitles)) {
                                subtitles = subtitles + ", ";
                            }
                            subtitles = subtitles + language;
                        }
                    }
                }
                if (!TextUtils.isEmpty(subtitles)) {
                    metadata.setSubtitles(subtitles);
                }
            }
        }
        return metadata;
    }

    /**
     * Returns null when there is no metadata or the time is not positive. Only positive numbers
     * and non-empty strings are written. The labels, the audio split and the logo are left out,
     * since fromBundle derives the first two again from width, height and audio.
     */
    public static Bundle toBundle(MediaMetadata metadata) {
        Bundle bundle = null;
        if (metadata != null && metadata.getTime() > 0) {
            bundle = new Bundle();
            bundle.putLong("metadata_time", metadata.getTime());
            if (metadata.getBitrate() > 0) {
                bundle.putInt("metadata_bitrate", metadata.getBitrate());
            }
            if (!TextUtils.isEmpty(metadata.getSubtitles())) {
                bundle.putString("metadata_subtitles", metadata.getSubtitles());
            }
            if (!TextUtils.isEmpty(metadata.getMetadata())) {
                bundle.putString("metadata_metadata", metadata.getMetadata());
            }
            if (metadata.getHeight() > 0 && metadata.getWidth() > 0) {
                bundle.putInt("metadata_width", metadata.getWidth());
                bundle.putInt("metadata_height", metadata.getHeight());
            }
            if (!TextUtils.isEmpty(metadata.getAudio())) {
                bundle.putString("metadata_audio", metadata.getAudio());
            }
            if (!TextUtils.isEmpty(metadata.getVideoCodec())) {
                bundle.putString("metadata_video_codec", metadata.getVideoCodec());
            }
        }
        return bundle;
    }

    /**
     * Copies only the values that are known in the argument, overwriting the current ones, and the
     * argument must not be null. The metadata text and time are taken only when at least one other
     * field changed. For example, an argument that carries just a time changes nothing and returns
     * false.
     */
    public final synchronized boolean updateFrom(MediaMetadata metadata) {
        boolean changed = false;
        if (metadata.getWidth() > 0 && metadata.getHeight() > 0) {
            updateDimensions(metadata.getWidth(), metadata.getHeight());
            changed = true;
        }
        if (!TextUtils.isEmpty(metadata.getVideoCodec())) {
            if (!TextUtils.isEmpty(metadata.getVideoCodec())) {
                setVideoCodec(metadata.getVideoCodec());
            }
            changed = true;
        }
        if (!TextUtils.isEmpty(metadata.getAudio())) {
            setAudio(metadata.getAudio());
            changed = true;
        }
        if (!TextUtils.isEmpty(metadata.getSubtitles())) {
            setSubtitles(metadata.getSubtitles());
            changed = true;
        }
        if (metadata.getBitrate() > 0) {
            setBitrate(metadata.getBitrate());
            changed = true;
        }
        if (changed) {
            String meta = metadata.getMetadata();
            if (!TextUtils.isEmpty(meta)) setMetadata(meta);
            setTime(metadata.getTime());
        }
        return changed;
    }

    /**
     * Replaces the dimensions only when both width and height are larger. For example, 1280x720 is
     * replaced by 1920x1080 but not by 1920x700. Returns true when the dimensions, codec or
     * bitrate changed.
     */
    public final synchronized boolean updateFromTrack(Format video) {
        boolean res = false;
        if (video.width > getWidth() && video.height > getHeight()) {
            updateDimensions(video.width, video.height);
            res = true;
        }

        // The codec is taken only when the dimensions were just raised or no codec is known yet,
        // so a smaller track does not overwrite the codec of the larger one.
        if (video.codecs != null && (res || TextUtils.isEmpty(getVideoCodec()))) {
            String codec;
            int codecIndex = video.codecs.indexOf(".");
            // Keeps the text before the first dot, so "avc1.64001F" becomes "avc1". A string with
            // no dot, or one that starts with a dot, is kept whole.
            if (codecIndex > 0) {
                codec = video.codecs.substring(0, codecIndex);
            } else {
                codec = video.codecs;
            }
            if (!codec.equals(getVideoCodec())) {
                setVideoCodec(codec);
                res = true;
            }
        }

        // Compares in kbit/s, so 2,500,000 bit/s against a stored 2500 counts as no change.
        if (video.bitrate > 0 && getBitrate() != video.bitrate / 1000) {
            setBitrate(video.bitrate / 1000);
            res = true;
        }
        return res;
    }

    /**
     * Does nothing when there is no video codec. Otherwise it stores the icon from
     * AppUtils.getCodecIcon and sets logoLoaded to true, whatever that call returns.
     */
    public final synchronized void loadLogo() {
        if (TextUtils.isEmpty(this.videoCodec)) {
            return;
        }
        this.logo = AppUtils.getCodecIcon(this.videoCodec);
        this.logoLoaded = true;
    }

    public final synchronized int getWidth() {
        return width;
    }

    /**
     * Setting width or height directly leaves heightText and aspectRatio stale. updateDimensions
     * refreshes them.
     */
    public final synchronized void setWidth(int width) {
        this.width = width;
    }

    public final synchronized int getHeight() {
        return height;
    }

    public final synchronized int getBitrate() {
        return bitrate;
    }

    public final synchronized void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public final synchronized long getTime() {
        return time;
    }

    public final synchronized void setTime(long time) {
        this.time = time;
    }

    public final synchronized void setHeight(int height) {
        this.height = height;
    }

    public final synchronized String getHeightText() {
        return heightText;
    }

    public final synchronized String getAspectRatio() {
        return aspectRatio;
    }

    public final synchronized String getVideoCodec() {
        return videoCodec;
    }

    public final synchronized void setVideoCodec(String codec) {
        this.videoCodec = codec;
    }

    public final synchronized String getAudioCodec() {
        return audioCodec;
    }

    public final synchronized String getAudio() {
        return audio;
    }

    /**
     * Empty or null audio clears both derived parts. Otherwise AppUtils.splitAudioInfo must return
     * at least two non-null strings: the first is taken as the codec and the second as the
     * details, with an empty string stored as null.
     */
    public final synchronized void setAudio(String audio) {
        this.audio = audio;
        if (TextUtils.isEmpty(audio)) {
            this.audioCodec = null;
            this.audioDetails = null;
            return;
        }
        String[] details = AppUtils.splitAudioInfo(audio);
        this.audioCodec = details[0].length() > 0 ? details[0] : null;
        this.audioDetails = details[1].length() > 0 ? details[1] : null;
    }

    public final synchronized String getAudioDetails() {
        return audioDetails;
    }

    public final synchronized String getMetadata() {
        return metadata;
    }

    public final synchronized void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public final synchronized String getSubtitles() {
        return subtitles;
    }

    public final synchronized void setSubtitles(String subtitles) {
        this.subtitles = subtitles;
    }

    public final synchronized Drawable getLogo() {
        return logo;
    }

    public final synchronized boolean isLogoLoaded() {
        return logoLoaded;
    }
}

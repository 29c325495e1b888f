package app.core.util;

/**
 * What FFProbe gathered about a stream: video codec and size, audio codecs and subtitles with their
 * languages, and the whole ffprobe dump as details.
 */
public final class ProbeResult {
    public boolean hasSections;
    public String videoCodec;
    public int width;
    public int height;
    public String audioCodecs;
    public String subtitles;
    public String details;

    public ProbeResult(boolean hasSections) {
        this.hasSections = hasSections;
    }
}

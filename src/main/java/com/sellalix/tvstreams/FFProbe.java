/*
 * Runs a native probe over a URL and turns its section-by-section report into a ProbeResult.
 * probe() creates the result, resets the text state and calls startProbe. The @Keep callbacks then
 * build an indented text report and gather stream facts: codec, size, audio codecs with languages,
 * and subtitle languages. Per-stream fields are cleared at each section start and folded into
 * result at section end, with three-letter language codes mapped through isoLanguageMap. Every
 * callback except the item handlers' early return dereferences result, so probe() must run first.
 */
package com.sellalix.tvstreams;

import androidx.annotation.Keep;
import android.text.TextUtils;

import app.core.util.ProbeResult;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FFProbe {
    /**
     * Maps three-letter language codes to Locale; filled once in the constructor.
     */
    public Map<String, Locale> isoLanguageMap;

    static {
        FFProbe.class.getSimpleName();
        // The FFmpeg libraries are loaded dependencies first, ahead of the ffprobe wrapper.
        System.loadLibrary("avutil");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("ffprobe");
    }

    @Keep
    public native int startProbe(String url, int flags);

    /**
     * volatile, so the reference written by probe() is visible across threads.
     */
    public volatile ProbeResult result = null;
    /**
     * Accumulated text report; null until the first section header starts it.
     */
    public String output = null;
    /**
     * Grows by one tab per opened section and shrinks by one at each section end.
     */
    public String indent = "";
    public String videoFrameInfo = null;
    /**
     * Name of the open section; null between sections, which makes the item callbacks no-ops.
     */
    public String currentSection = null;
    public int width = 0;
    public int height = 0;
    public String codecType = null;
    public String codecName = null;
    public String language = null;

    public FFProbe() {
        String[] isoLangs = Locale.getISOLanguages();
        isoLanguageMap = new HashMap<>(isoLangs.length);
        // ISO 639-2/B codes that differ from the ISO3 codes Locale reports
        isoLanguageMap.put("alb", new Locale("sq"));
        isoLanguageMap.put("arm", new Locale("hy"));
        isoLanguageMap.put("baq", new Locale("eu"));
        isoLanguageMap.put("bur", new Locale("my"));
        isoLanguageMap.put("chi", new Locale("zh"));
        isoLanguageMap.put("cze", new Locale("cs"));
        isoLanguageMap.put("dut", new Locale("nl"));
        isoLanguageMap.put("fre", new Locale("fr"));
        isoLanguageMap.put("geo", new Locale("ka"));
        isoLanguageMap.put("ger", new Locale("de"));
        isoLanguageMap.put("gre", new Locale("el"));
        isoLanguageMap.put("ice", new Locale("is"));
        isoLanguageMap.put("mac", new Locale("mk"));
        isoLanguageMap.put("may", new Locale("ms"));
        isoLanguageMap.put("mao", new Locale("mi"));
        isoLanguageMap.put("per", new Locale("fa"));
        isoLanguageMap.put("rum", new Locale("ro"));
        isoLanguageMap.put("rom", new Locale("ro"));
        isoLanguageMap.put("slo", new Locale("sk"));
        isoLanguageMap.put("tib", new Locale("bo"));
        isoLanguageMap.put("wel", new Locale("cy"));
        // Filled after the bibliographic codes, so a repeated key takes the getISO3Language entry.
        // Example: "de" adds "deu", while "ger" comes from the list above, and both map to de.
        for (String iso : isoLangs) {
            Locale locale = new Locale(iso);
            isoLanguageMap.put(locale.getISO3Language(), locale);
        }
    }
 
    @Keep
    public void OnSectionItem(String key, String val) {
        if (currentSection == null) {
            return;
        }
        switch (currentSection) {
            // An error section's value is kept in videoFrameInfo and not added to output.
            case "ERROR":
                videoFrameInfo = val;
                break;
            // No break: stream items also fall through to the default branch and are written to
            // output.
            case "STREAM":
                if (key.equals("codec_type")) {
                    codecType = val;
                }
                if (key.equals("codec_name")) {
                    codecName = val;
                }
                if (key.equals("language")) {
                    language = val;
                }
            default:
                // Values that are empty, "N/A" or "unknown" are left out of the text. Example: key
                // "codec_name" with value "h264" under indent "\t" appends the line "\tcodec_name
                // : h264".
                if (!TextUtils.isEmpty(val) && !val.equals("N/A") && !val.equals("unknown")) {
                    output += "\n" + indent + key + " : " + val;
                }
                break;
        }
    }

    @Keep
    public void OnSectionItem(String key, long val) {
        if (currentSection == null) {
            return;
        }
        switch (currentSection) {
            case "ERROR":

                break;
            case "STREAM":
                if (key.equals("width")) {
                    width = (int)val;
                }
                if (key.equals("height")) {
                    height = (int)val;
                }
            default:
                output += "\n" + indent + key + " : " + val;
                break;
        }
    }

    @Keep
    public void OnSectionStart(String name) {
        // Per-stream values are cleared so a section without codec fields cannot inherit the
        // previous stream's.
        width = 0;
        height = 0;
        codecType = null;
        codecName = null;
        language = null;
        currentSection = name;
        // An error section sets currentSection but opens no header and no indent level.
        if (name.equalsIgnoreCase("error")) {
            return;
        }
        result.hasSections = true;
        // The first header starts the text without a leading newline.
        output = (output == null ? "" : output + "\n") + indent + "[" + name + "]";
        indent += "\t";
    }

    @Keep
    public void OnSectionEnd(String name) {
        // Only sections with a captured codec_type update result.
        if ( ! TextUtils.isEmpty(codecType)) {
            switch (codecType) {
                // Each video stream overwrites the previous codec, and also width or height when
                // these are positive.
                case "video":
                    if (!TextUtils.isEmpty(codecName)) {
                        result.videoCodec = codecName;
                    }
                    if (width > 0) {
                        result.width = width;
                    }
                    if (height > 0) {
                        result.height = height;
                    }
                    break;
                // Audio codecs accumulate as a comma list with an optional language tag. Example:
                // with "aac" already stored, ac3 with language "ger" gives "aac, ac3[de]", and a
                // language of "eng,fre" gives "[en,fr]".
                case "audio":
                    if ( ! TextUtils.isEmpty(codecName) ) {
                        String val = result.audioCodecs;
                        if ( ! TextUtils.isEmpty(val) ) {
                            val += ", ";
                        } else {
                            val = "";
                        }
                        val += codecName;
                        // Placeholder language values are dropped; codes not found in
                        // isoLanguageMap are kept as given.
                        if (!TextUtils.isEmpty(language) && !language.equalsIgnoreCase("unknown") && !language.equalsIgnoreCase("unk") && !language.equalsIgnoreCase("und") && !language.equalsIgnoreCase("qaa") && !language.equalsIgnoreCase("aux") && !language.contains("?")) {
                            String lang = "";
                            String parts[] = language.split(",");
                            for (String text : parts) {
                                if (lang.length() > 0) {
                                    lang += ",";
                                }
                                lang += isoLanguageMap.get(text) != null ?
                                        isoLanguageMap.get(text).toString() : text;
                            }
                            val += "[" + lang.toLowerCase(Locale.US) + "]";
                        }
                        result.audioCodecs = val;
                    }
                    break;
                // Subtitles list only languages, with "?" for an unusable one, so "eng" followed
                // by "und" gives "en, ?".
                case "cc":
                case "subtitle":
                    if ( ! TextUtils.isEmpty(codecName) ) {
                        String val = result.subtitles;
                        if ( ! TextUtils.isEmpty(val) ) {
                            val += ", ";
                        } else {
                            val = "";
                        }
                        if (!TextUtils.isEmpty(language) && !language.equalsIgnoreCase("unknown") && !language.equalsIgnoreCase("unk") && !language.equalsIgnoreCase("und") && !language.equalsIgnoreCase("qaa") && !language.equalsIgnoreCase("aux") && !language.contains("??")) {
                            String lang = isoLanguageMap.get(language) != null ?
                                    isoLanguageMap.get(language).toString() : language;
                            val += lang.toLowerCase(Locale.US);
                        } else {
                            val += "?";
                        }
                        result.subtitles = val;
                    }
                    break;
                }
        }
        // The guard keeps substring from throwing when an end arrives with no indent left.
        if (indent.length() > 0) {
            indent = indent.substring(0, indent.length() - 1);
        }
        output += "\n" + indent + "[" + name + "]";
        // Clearing the section makes stray items ignored until the next start.
        currentSection = null;
    }

    @Keep
    public void OnFinish() {
        // Publishes the text report into the result.
        result.details = output;
    }

    /**
     * Creates a fresh result and resets the text before the native call, so each probe starts
     * clean; width, height and codec fields are reset by the first section start instead. Returns
     * the same object the callbacks filled.
     */
    public ProbeResult probe(String url) {
        result = new ProbeResult(false);

        output = null;
        indent = "";

        startProbe(url, 538);

        return result;
    }
}

/*
 * Serializable set of interstitial settings (ad id, type, theme, screen type and an analytics
 * string). It is built from an AdSettings2, or copied from another instance with a new analytics
 * string. The ad id is checked each time it is read rather than when it is stored.
 */
package ads.ui;

import android.util.Log;

import app.ads.AdId;
import app.ads.AdSettings2;
import app.cache.Log2;

import java.io.Serializable;

public final class InterstitialOptions implements Serializable {
    public final AdId adId;

    public final int type;

    public final int theme;

    public final AdSettings2.AdType screenType;

    /**
     * Custom analytics string that users may provide
     */
    public final String customAnalytics;

    /**
     * Returns null for a non-interstitial id after logging an error both through Log2 and to the
     * Android log under the "AppBrain" tag; a null id passes through unchanged.
     */
    public static AdId validateAdId(AdId adId) {
        if (adId == null || adId.isInterstitial) {
            return adId;
        }
        String format = String.format(
                "Ad id '%s' is not an interstitial id. Using no ad id instead.", adId);
        Log2.logVerbose(format);
        Log.println(Log.ERROR, "AppBrain", format);
        return null;
    }

    /**
     * The adId field keeps the raw value, so a bad id is logged again on every call.
     */
    public final AdId getAdId() {
        return validateAdId(adId);
    }

    public InterstitialOptions() {
        this(null);
    }

    /**
     * A null AdSettings2 is replaced by a fresh default instance; type and theme are always 1,
     * whatever the settings hold.
     */
    public InterstitialOptions(AdSettings2 adSettings2) {
        AdSettings2 settings = adSettings2;
        if (adSettings2 == null) {
            settings = new AdSettings2();
        }
        this.customAnalytics = settings.platform;
        this.type = 1;
        this.theme = 1;
        this.screenType = settings.adType;
        this.adId = settings.adId;
    }

    /**
     * Copies every field except the analytics string, which is replaced; the source must be
     * non-null.
     */
    public InterstitialOptions(InterstitialOptions interstitialOptions,
                               String customAnalytics) {
        this.customAnalytics = customAnalytics;
        this.type = interstitialOptions.type;
        this.theme = interstitialOptions.theme;
        this.screenType = interstitialOptions.screenType;
        this.adId = interstitialOptions.adId;
    }

    @Override
    public final String toString() {
        // A null analytics string prints as 'null', for example
        // InterstitialOptions{customAnalytics='null', type=1, theme=1, ...}.
        String analytics = customAnalytics;
        String type = String.valueOf(this.type);
        String themeName = String.valueOf(theme);
        StringBuilder sb = new StringBuilder();
        sb.append("InterstitialOptions{customAnalytics='");
        sb.append(analytics);
        sb.append("', type=");
        sb.append(type);
        sb.append(", theme=");
        sb.append(themeName);
        sb.append(", screenType=");
        sb.append(screenType);
        sb.append(", adId=");
        sb.append(adId);
        sb.append("}");
        return sb.toString();
    }
}

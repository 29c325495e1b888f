// Stand-in for the outside AppBrain SDK: an ad id; an id made from a string serves banners and interstitials.
package app.ads;

import java.io.Serializable;

public final class AdId implements Serializable {
    public final String id;
    public final boolean isBanner;
    public final boolean isInterstitial;

    private AdId(String id) {
        this.id = id;
        this.isBanner = true;
        this.isInterstitial = true;
    }

    public static AdId custom(String id) {
        return new AdId(id);
    }

    public static AdId of(String id) {
        return custom(id);
    }

    public static AdId fromString(String id) {
        return custom(id);
    }

    /** Null for an empty string. */
    public static AdId parse(String id) {
        return id == null || id.isEmpty() ? null : custom(id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AdId && ((AdId) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}

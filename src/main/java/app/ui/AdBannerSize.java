package app.ui;

/**
 * Banner height in dp that fits the screen (90 or 50).
 */
public final class AdBannerSize {
    public final int heightDp;

    public AdBannerSize(int heightDp) {
        this.heightDp = heightDp;
    }
}

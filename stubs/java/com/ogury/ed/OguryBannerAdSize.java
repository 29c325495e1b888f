// Stand-in for the Ogury SDK (outside ad service): banner sizes in dp.
package com.ogury.ed;

public enum OguryBannerAdSize {
    SMALL_BANNER_320x50(50);

    private final int height;

    OguryBannerAdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}

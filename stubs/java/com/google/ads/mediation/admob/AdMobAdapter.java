// Stand-in for the Google Mobile Ads SDK (outside ad service): the key of AdMob's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}

/*
 * Variant of the MoPub mediation adapter that reads unit IDs differently: the interstitial ID
 * always comes from AdManager, which is given the raw server parameter, and a banner parameter may
 * carry a short and a long ID separated by a comma, chosen with the base class's size rules.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.core.util.AdManager;

import com.google.android.gms.ads.AdSize;

public class AdMediationMoPub2 extends AdMediationMoPub  {

    @Override
    public String resolveInterstitialUnitId(Context context, String serverParameter) {
        return AdManager.getInterstitialUnitId((Activity) context, serverParameter);
    }

    @Override
    public String resolveBannerUnitId(Context context, String serverParameter, AdSize adSize) {
        // Defaults used when the parameter is empty or a slot in it is blank.
        String unitIdShort = "YOUR_MOPUB_BANNER_UNIT_ID";
        String unitIdLong  = "YOUR_MOPUB_LEADERBOARD_UNIT_ID";
        if ( ! TextUtils.isEmpty(serverParameter)) {
            // Example: "S,L" gives short S and long L, "S" replaces only the short ID, and ",L"
            // keeps the default short ID while replacing the long one; entries after the second
            // are ignored.
            String[] params = serverParameter.split(",");
            if (params.length > 0 && !TextUtils.isEmpty(params[0])) {
                unitIdShort = params[0];
            }
            if (params.length > 1 && !TextUtils.isEmpty(params[1])) {
                unitIdLong = params[1];
            }
        }
        String unitId;
        // Unlike the base class, the size comes from AdSize and the screen even when a parameter
        // is given.
        if (AdSize.a.equals(adSize) || AdSize.c_4.equals(adSize)) {
            this.adSize = 50;
            unitId = unitIdShort; // Short
        } else if (AdSize.d.equals(adSize) || AdManager.isScreenAtLeast((Activity) context, 728, 450)) {
            this.adSize = 90;
            unitId = unitIdLong; // Long
        } else {
            this.adSize = 50;
            unitId = unitIdShort; // Short
        }
        return unitId;
    }
}

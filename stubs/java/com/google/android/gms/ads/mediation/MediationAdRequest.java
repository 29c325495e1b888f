// Stand-in for the Google Mobile Ads SDK (outside ad service): targeting data of a mediation request.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}

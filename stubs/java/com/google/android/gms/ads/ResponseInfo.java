// Stand-in for the Google Mobile Ads SDK (outside ad service): which adapter served an ad.
package com.google.android.gms.ads;

public abstract class ResponseInfo {
    public abstract String getMediationAdapterClassName();
}

// Stand-in for Facebook Audience Network (outside ad service): an ad object.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}

// Stand-in for the Google consent library (outside service): the user's ad-personalisation choice.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}

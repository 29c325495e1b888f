/*
 * Tracks the user's ad consent as one key in the application's user preferences, which
 * isConsentGiven, setConsent and hasPersonalizedConsent read or write. initConsent asks the
 * consent library only when no choice is stored yet. The library answers later through a listener,
 * which either clears the key or stores whether ads may be personalised.
 */
package app.ui;

import android.app.Application;
import android.content.Context;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.sellalix.tvstreams.TVStreamsApplication;

/**
 * Keeps the user's ad consent in the user preference `prefAdsConsentAdmob`: true for personalised
 * ads, false for non-personalised ones, absent while no choice is known.
 */
public final class AdPrivacy {

    /**
     * Once any choice is stored, this returns without asking the library, so a stored choice is
     * not refreshed on later calls.
     */
    public static void initConsent(Application application) {
        if (!isConsentGiven(application)) {
            requestConsent(application);
        }
    }

    /** Asks the consent library for the current status and caches it. */
    public static void requestConsent(Context context) {
        ConsentInformation.getInstance(context).requestConsentInfoUpdate(new String[]{"pub-0000000000000000"},
                new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        if (consentStatus == ConsentStatus.UNKNOWN) {
                            // Removing the key makes isConsentGiven false again, so the next
                            // initConsent asks once more.
                            TVStreamsApplication.instance.userPrefs.edit().remove("prefAdsConsentAdmob").apply();
                        } else {
                            // Every known status other than PERSONALIZED is stored as false.
                            setConsent(context, consentStatus == ConsentStatus.PERSONALIZED);
                        }
                    }

                    // A failed update leaves the preference as it was, whether set or absent.
                    @Override
                    public void onFailedToUpdateConsentInfo(String reason) {
                    }
                });
    }

    public static boolean isConsentGiven(Context context) {
        return TVStreamsApplication.instance.userPrefs.contains("prefAdsConsentAdmob");
    }

    public static void setConsent(Context context, boolean personalized) {
        TVStreamsApplication.instance.userPrefs.edit().putBoolean("prefAdsConsentAdmob", personalized).apply();
    }

    public static boolean hasPersonalizedConsent(Context context) {
        // With no stored choice this returns false, so ads count as non-personalised until a
        // choice arrives.
        return TVStreamsApplication.instance.userPrefs.getBoolean("prefAdsConsentAdmob", false);
    }
}

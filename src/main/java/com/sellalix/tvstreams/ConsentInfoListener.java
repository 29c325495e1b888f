/*
 * Acts on refreshed consent status for MainActivity. UNKNOWN shows the consent form. PERSONALIZED
 * stores true under "prefAdsConsentAdmob". NON_PERSONALIZED stores false and shows the form again
 * once more than 30 days have passed since "prefConsentDialogTime". A failed update is ignored.
 */
package com.sellalix.tvstreams;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentStatus;

public final class ConsentInfoListener implements ConsentInfoUpdateListener
{
    public final MainActivity activity;

    public ConsentInfoListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onConsentInfoUpdated(ConsentStatus status)
    {
        MainActivity activity = this.activity;

        switch (status)
        {
            case UNKNOWN:
            {
                // An unknown status shows the form at once, unless the activity is finishing or
                // its state is saved or it is destroyed.
                if (!activity.isFinishing() && !activity.stateSaved && !activity.isDestroyed())
                {
                    MainActivity.showConsentForm(activity);
                }

                break;
            }
            case PERSONALIZED:
            {
                // Unlike the form paths, this write is not guarded by the activity's lifecycle
                // state.
                activity.userPrefs.edit().putBoolean("prefAdsConsentAdmob", true).apply();

                break;
            }
            case NON_PERSONALIZED:
            {
                activity.userPrefs.edit().putBoolean("prefAdsConsentAdmob", false).apply();

                if (!activity.isFinishing() && !activity.stateSaved && !activity.isDestroyed())
                {
                    // A missing timestamp reads as 0, so the elapsed time is huge and the form is
                    // shown.
                    long timeMs = activity.appPrefs.getLong("prefConsentDialogTime", 0);

                    // 30 × 24 × 60 × 60 × 1000 is 2,592,000,000 ms. The last factor is long, so
                    // the product is computed as a long and cannot overflow an int.
                    if (System.currentTimeMillis() - timeMs > 30 * 24 * 60 * 60 * 1000L)
                    {
                        MainActivity.showConsentForm(activity);
                    }
                }

                break;
            }
        }
    }

    @Override
    public final void onFailedToUpdateConsentInfo(String reason)
    {
    }
}

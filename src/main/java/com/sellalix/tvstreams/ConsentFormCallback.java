/*
 * Reacts to the consent form for MainActivity. Once the form has loaded it is shown. When it
 * closes, the user's choice is stored in userPrefs under "prefAdsConsentAdmob" and passed to
 * AdPrivacy. Both paths stop when the activity is finishing or ActivityTracker reports type 0.
 * Opening and error events are ignored.
 */
package com.sellalix.tvstreams;

import android.content.SharedPreferences;

import app.ui.ActivityTracker;
import app.ui.AdPrivacy;
import app.ui.AnalyticsLogger;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

public final class ConsentFormCallback extends ConsentFormListener
{
    public final MainActivity activity;

    public ConsentFormCallback(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onConsentFormOpened()
    {

    }

    @Override
    public final void onConsentFormError(String reason)
    {
    }


    @Override
    public final void onConsentFormClosed(ConsentStatus status, Boolean userPrefersAdFree)
    {
        MainActivity activity = this.activity;

        if (activity.isFinishing() || ActivityTracker.getActivityType(activity.self) == 0)
        {
            return;
        }

        // Without user preferences the choice is dropped, and AdPrivacy is not called either.
        if (activity.userPrefs == null)
        {
            return;
        }

        SharedPreferences.Editor editor;

        boolean prefValue;

        // PERSONALIZED maps to true and NON_PERSONALIZED to false. UNKNOWN deletes the stored key
        // and returns before AdPrivacy is called. Any other status changes nothing.
        switch (status)
        {
            case PERSONALIZED:
            {
                editor = activity.userPrefs.edit();

                prefValue = true;

                break;
            }
            case NON_PERSONALIZED:
            {
                editor = activity.userPrefs.edit();

                prefValue = false;

                break;
            }
            case UNKNOWN:
            {
                activity.userPrefs.edit().remove("prefAdsConsentAdmob").apply();

                return;
            }
            default:
            {
                return;
            }
        }

        // apply writes asynchronously. AdPrivacy receives the same value right away, without
        // waiting for the write.
        editor.putBoolean("prefAdsConsentAdmob", prefValue).apply();

        AdPrivacy.setConsent(activity.self, prefValue);
    }

    /**
     * Shows the consent form once it has loaded, under the same guards. Failures to show are
     * logged and reported, not thrown.
     */
    @Override
    public final void onConsentFormLoaded()
    {
        MainActivity activity = this.activity;

        if (activity.isFinishing() || ActivityTracker.getActivityType(activity.self) == 0)
        {
            return;
        }

        // No form object means nothing can be shown, so the load event is dropped.
        if (this.activity.consentForm == null)
        {
            return;
        }

        if (activity.isFinishing())
        {
            return;
        }

        try
        {
            activity.consentForm.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            AnalyticsLogger.logException(e);
        }
    }
}

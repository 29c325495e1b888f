/*
 * Reacts to the ad consent form for the ads preference screen. Each callback first returns if the
 * fragment has no activity or the tracker reports type 0. A load shows the form, and an error
 * re-enables the consent check box. Closing re-enables it and mirrors a personalized or
 * non-personalized answer into both the check box and AdPrivacy.
 */
package com.sellalix.tvstreams;

import android.app.Activity;

import app.ui.ActivityTracker;
import app.ui.AdPrivacy;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

public final class PrefAdsConsentListener extends ConsentFormListener
{
	public final PrefAdsFragment fragment;
	
	public PrefAdsConsentListener(final PrefAdsFragment fragment)
	{
		super();
		
		this.fragment = fragment;
	}
	
	@Override
	public final void onConsentFormError(final String reason)
	{
		final Activity activity = fragment.getActivity();
		
		if(activity == null || ActivityTracker.getActivityType(activity) == 0) return;
		
		// The check box may be absent, so it is only re-enabled when present.
		if(fragment.consentCheckbox == null)
		{
			return;
		}
		
		fragment.consentCheckbox.setEnabled(true);
	}
	
	@Override
	public final void onConsentFormLoaded()
	{
		final Activity activity = fragment.getActivity();
		
		if(activity == null || ActivityTracker.getActivityType(activity) == 0) return;
		
		// Shows the form only while the activity is alive. Any exception from show() is logged and
		// swallowed.
		if(fragment.consentForm != null && !activity.isFinishing())
		{
			try
			{
				fragment.consentForm.show();
			} catch(final Exception exception)
			{
				exception.printStackTrace();
			}
		}
	}
	
	@Override
	public final void onConsentFormClosed(final ConsentStatus consentStatus, final Boolean userPrefersAdFree)
	{
		final Activity activity = fragment.getActivity();
		
		if(activity == null || ActivityTracker.getActivityType(activity) == 0) return;
		
		fragment.consentCheckbox.setEnabled(true);
		
		// Only the two explicit statuses change state; any other status leaves the check box
		// enabled with its previous checked value and stores nothing.
		switch(consentStatus)
		{
			case NON_PERSONALIZED:
				fragment.consentCheckbox.setChecked(false);
				AdPrivacy.setConsent(fragment.getActivity(), false);
				break;
			case PERSONALIZED:
				fragment.consentCheckbox.setChecked(true);
				AdPrivacy.setConsent(fragment.getActivity(), true);
				break;
			default:
				break;
		}
	}
	
	@Override
	public final void onConsentFormOpened()
	{
	}
}

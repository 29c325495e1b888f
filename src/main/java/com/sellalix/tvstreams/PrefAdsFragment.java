/*
 * Ads preference screen kept in the "com.sellalix.tvstreams.user" preferences, which registers
 * itself as the host PreferencesActivity's current fragment. The AdMob consent checkbox stays
 * visible with a change listener only when ConsentInformation places the request in the EEA or an
 * unknown location. Otherwise it is checked and removed from the screen.
 */
package com.sellalix.tvstreams;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import app.ui.PrefChangeListener;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;

public class PrefAdsFragment extends PreferenceFragment
{
	public static final int DEFAULT_STATE = 0;
	public CheckBoxPreference consentCheckbox = null;
	public ConsentForm consentForm = null;


	@Override
	public final void onAttach(Context context)
	{
		if(context instanceof PreferencesActivity)
		{
			PreferencesActivity activity = (PreferencesActivity)context;
			activity.currentFragment = PrefAdsFragment.this;
		}
		super.onAttach(context);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		PreferencesActivity activity = (PreferencesActivity)getActivity();
		// Starts true, so if the location check throws, the checkbox stays visible with its
		// listener.
		boolean consentNeeded = true;

		// The file name must be set before addPreferencesFromResource, so the inflated preferences
		// read and write that file.
		getPreferenceManager().setSharedPreferencesName("com.sellalix.tvstreams.user");
		addPreferencesFromResource(2132082694);

		try
		{
			consentNeeded = ConsentInformation.getInstance(getActivity()).isRequestLocationInEeaOrUnknown();
		}
		catch(Exception e) {e.printStackTrace();}

		consentCheckbox = (CheckBoxPreference)findPreference("prefAdsConsentAdmob");

		if(consentNeeded)
		{
			consentCheckbox.setOnPreferenceChangeListener(new PrefChangeListener(this));
		}
		else
		{
			consentCheckbox.setChecked(true);
			getPreferenceScreen().removePreference(consentCheckbox);
		}
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
	}
}

/*
 * Preference screen that inflates its XML resource into the "com.sellalix.tvstreams.user"
 * preferences and registers itself as the host PreferencesActivity's current fragment.
 */
package com.sellalix.tvstreams;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;

public class PrefOverscanCompFragment extends PreferenceFragment
{
	@Override
	public final void onAttach(Context context)
	{
		if(context instanceof PreferencesActivity)
		{
			PreferencesActivity activity = (PreferencesActivity)context;
			activity.currentFragment = PrefOverscanCompFragment.this;
		}
		super.onAttach(context);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The name must be set before addPreferencesFromResource to take effect.
		getPreferenceManager().setSharedPreferencesName("com.sellalix.tvstreams.user");
		addPreferencesFromResource(2132082700);
	}
}

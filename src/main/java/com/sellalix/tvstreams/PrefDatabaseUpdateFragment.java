/*
 * Preference screen that inflates its XML resource into the "com.sellalix.tvstreams.user"
 * preferences. It registers itself as the host PreferencesActivity's current fragment.
 */
package com.sellalix.tvstreams;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;

public class PrefDatabaseUpdateFragment extends PreferenceFragment
{
	@Override
	public final void onAttach(Context context)
	{
		// Registration happens before super.onAttach and only for a PreferencesActivity host; any
		// other host leaves that field unchanged.
		if(context instanceof PreferencesActivity)
		{
			PreferencesActivity activity = (PreferencesActivity)context;
			activity.currentFragment = PrefDatabaseUpdateFragment.this;
		}
		super.onAttach(context);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The file name is set before inflating so these preferences are read from and saved to
		// that file.
		getPreferenceManager().setSharedPreferencesName("com.sellalix.tvstreams.user");
		addPreferencesFromResource(2132082696);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}
}

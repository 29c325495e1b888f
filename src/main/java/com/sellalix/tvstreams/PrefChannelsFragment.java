/*
 * Channel preference screen whose country and language multi-select lists are filled from the
 * app-wide countries and languages lists. Names become the shown entries and codes, as strings,
 * become the stored values. Saved selections from userPrefs are then restored. It also registers
 * itself as the host PreferencesActivity's current fragment.
 */
package com.sellalix.tvstreams;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import app.ui.StatusMessage;
import app.ui.StringTriple;

import java.util.ArrayList;
import java.util.Set;

public class PrefChannelsFragment extends PreferenceFragment
{
	@Override
	public final void onAttach(Context context)
	{
		if(context instanceof PreferencesActivity)
		{
			PreferencesActivity activity = (PreferencesActivity)context;
			activity.currentFragment = PrefChannelsFragment.this;
		}
		super.onAttach(context);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("com.sellalix.tvstreams.user");
		addPreferencesFromResource(2132082695);

		// Without an attached activity the two lists keep whatever the XML resource gave them.
		if(getActivity() != null)
		{
			SharedPreferences prefs = TVStreamsApplication.instance.userPrefs;
			MultiSelectListPreference customCountry = (MultiSelectListPreferenceCustom)findPreference("prefChannelCountry");
			ArrayList<StatusMessage> countries = TVStreamsApplication.instance.countries;
			// Entries and values are built by the same index, so entry i and value i describe the
			// same country. For example, a country at index 0 with code 7 gives entry 0 its
			// message and value 0 the string "7".
			CharSequence[] countryNamesArray = new CharSequence[countries.size()];

			for(int i = 0; i < countries.size(); i++) countryNamesArray[i] = countries.get(i).message;
			customCountry.setEntries(countryNamesArray);

			countries = TVStreamsApplication.instance.countries;
			CharSequence[] countryValuesArray = new CharSequence[countries.size()];

			// Codes are turned into strings because the selected values are kept as a string set
			// and must match an entry value to show as checked.
			for(int i = 0; i < countries.size(); i++) countryValuesArray[i] = String.valueOf(countries.get(i).code);
			customCountry.setEntryValues(countryValuesArray);

			// Null means nothing was saved yet, and the preference keeps the values it already
			// has.
			Set<String> selectedCountries = prefs.getStringSet("prefChannelCountry", null);

			if(selectedCountries != null)
			{
				customCountry.setValues(selectedCountries);
			}

			MultiSelectListPreference customLanguage = (MultiSelectListPreferenceCustom)findPreference("prefChannelLanguage");
			ArrayList<StringTriple> languages = TVStreamsApplication.instance.languages;
			CharSequence[] languageNamesArray = new CharSequence[languages.size()];

			// Languages use first as the shown name and second as the stored value, with the same
			// index pairing as the countries.
			for(int i = 0; i < languages.size(); i++) languageNamesArray[i] = languages.get(i).first;
			customLanguage.setEntries(languageNamesArray);

			languages = TVStreamsApplication.instance.languages;
			CharSequence[] languageValuesArray = new CharSequence[languages.size()];

			for(int i = 0; i < languages.size(); i++) languageValuesArray[i] = String.valueOf(languages.get(i).second);
			customLanguage.setEntryValues(languageValuesArray);

			// As with countries, a missing saved set leaves the current selection untouched.
			Set<String> selectedLanguages = prefs.getStringSet("prefChannelLanguage", null);

			if(selectedLanguages != null)
			{
				customLanguage.setValues(selectedLanguages);
			}
		}
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
	}
}

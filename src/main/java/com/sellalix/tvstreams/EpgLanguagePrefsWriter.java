/*
 * On a successful download, turns a list of language tags separated by commas or semicolons into
 * at most two extra EPG language preferences, "prefEPGLanguage3" and "prefEPGLanguage4". Tags not
 * in pref_epg_language_values are skipped, and so is the language already stored in
 * "prefEPGLanguage2". Cancel and error do nothing.
 */
package com.sellalix.tvstreams;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public final class EpgLanguagePrefsWriter implements DownloadTask.DownloadListener2
{
    public final SharedPreferences preferences;

    public EpgLanguagePrefsWriter(SharedPreferences preferences)
    {
        this.preferences = preferences;
    }

    @Override
    public final void onCancel()
    {
    }

    @Override
    public final void onError(String message)
    {
    }

    @Override
    public final void onSuccess(String result)
    {
        // A null or empty result leaves every preference unchanged.
        if (TextUtils.isEmpty(result)) return;

        // For example, "en-US;fr,de" splits into "en-US", "fr" and "de".
        String[] langTags = result.split("[,;]");

        List<String> available = Arrays.asList(TVStreamsApplication.instance.getResources().getStringArray(R.array.pref_epg_language_values));

        SharedPreferences preferences = this.preferences;

        // already selected language
        String selectedLanguage = preferences.getString("prefEPGLanguage2", null);

        // number of additional languages
        int maxLanguages = 2;
        // Numbering starts at 3 because slot 2 holds the selected language.
        int langCount = 3;

        SharedPreferences.Editor editor = preferences.edit();

        for (String tag : langTags)
        {
            String targetLanguage = null;

            if (available.contains(tag))
            {
                if (tag.equals(selectedLanguage)) continue;

                targetLanguage = tag;
            }
            else if (tag.contains("-"))
            {
                String[] groups = tag.split("-");

                tag = groups[0];

                if (tag.equals(selectedLanguage)) continue;

                if (available.contains(tag))
                {
                    targetLanguage = tag;
                }
            }

            if (targetLanguage != null)
            {
                String key = "prefEPGLanguage" + langCount;

                // Each write is applied at once, so the early return below loses nothing.
                editor.putString(key, targetLanguage).apply();

                // The first match writes slot 3 and raises the count to 4, which continues. The
                // second writes slot 4 and raises it to 5, which is more than 4, so the method
                // returns.
                if (++langCount > maxLanguages + 2)
                {
                    return;
                }
            }
        }

        editor.apply();
    }
}

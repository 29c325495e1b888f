package app.ui;

import android.os.Handler;
import android.preference.Preference;

import com.sellalix.tvstreams.PrefAdsFragment;

// Disables the consent preference and posts a ConsentTask; the change itself is not applied here.
public final class PrefChangeListener implements Preference.OnPreferenceChangeListener {
    public final PrefAdsFragment fragment;

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        PrefAdsFragment prefAdsFragment = this.fragment;
        prefAdsFragment.consentCheckbox.setEnabled(false);
        // new Handler() binds to this thread's Looper, so ConsentTask runs after this callback
        // returns.
        new Handler().post(new ConsentTask(prefAdsFragment, 0));
        // Returning false tells the framework not to store the new value.
        return false;
    }

    public PrefChangeListener(PrefAdsFragment prefAdsFragment) {
        this.fragment = prefAdsFragment;
    }
}

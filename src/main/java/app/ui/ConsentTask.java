/*
 * Runs deferred work for a preferences fragment. With kind 0, run() saves the current time under
 * prefConsentDialogTime, then builds and loads an ads consent form that offers personalized and
 * non-personalized options and reports to a listener bound to the same fragment. Any other kind
 * does nothing.
 */
package app.ui;

import com.sellalix.tvstreams.PrefAdsConsentListener;
import com.sellalix.tvstreams.PrefAdsFragment;
import com.sellalix.tvstreams.TVStreamsApplication;
import com.google.ads.consent.ConsentForm;

import java.net.URL;

public final class ConsentTask implements Runnable {
    public final int kind;
    public final Object target;

    public ConsentTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                showConsentForm((PrefAdsFragment)target);

                break;
        }
    }

    private static void showConsentForm(PrefAdsFragment fragment) {
        // The timestamp is written before the form is built, so it is saved even when building
        // fails.
        TVStreamsApplication.instance.appPrefs.edit().putLong("prefConsentDialogTime", System.currentTimeMillis()).apply();
        try
        {
            URL privacyUrl = new URL("https://www.appvendor.example/privacy/");
            ConsentForm.Builder builder = new ConsentForm.Builder(fragment.getActivity(), privacyUrl);
            builder.withListener(new PrefAdsConsentListener(fragment));
            builder.withPersonalizedAdsOption();
            builder.withNonPersonalizedAdsOption();
            fragment.consentForm = new ConsentForm(builder);
            fragment.consentForm.load();
            return;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            // Reached only on failure, since success returns early; a bad URL or builder error
            // lands here too.
            fragment.consentCheckbox.setEnabled(true);
        }
    }
}

/*
 * Handles the rate dialog's positive button: it records that the prompt is done and opens the
 * app's store page through a market: URI.
 */
package core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.MainActivity;

/**
 * "Rate" button of the rate dialog: opens the app's store page and asks no more.
 */
public final class RateClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public RateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The flag is saved before the launch, so the prompt stays off even when no store app
        // takes the intent.
        activity.appPrefs.edit().putBoolean("prefDontShowRateDialog", true).apply();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            AppUtils.showMessage(Toast.LENGTH_LONG, "Can't find Play Store app on the device!");
        }
    }
}

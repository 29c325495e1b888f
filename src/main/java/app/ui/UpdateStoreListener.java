/*
 * Opens a store page from MainActivity when the dialog button is pressed. The target comes from
 * the prefUpdateSopUri preference, falling back to a market details link whose package id depends
 * on the API level. If no activity can take the VIEW intent, a long toast is shown instead.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.MainActivity;

public final class UpdateStoreListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int uiScale = MainActivity.uiScale;
        MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        // Above API 19 the first id is used; for example, on API 19 itself the fallback link uses
        // the second id.
        String key = Build.VERSION.SDK_INT > 19 ? "com.sellalix.soptohttp" : "com.trimarts.soptohttp";
        String packageUri = "market://details?id=" + key;
        Uri uri = Uri.parse(mainActivity.appPrefs.getString("prefUpdateSopUri", packageUri));
        Intent i = new Intent("android.intent.action.VIEW", uri);
        try {
            mainActivity.startActivity(i);
        } catch (Exception e) {
            AppUtils.showMessage(Toast.LENGTH_LONG, "Can't find Play Store app on the device!");
        }
    }

    public UpdateStoreListener(MainActivity activity) {
        this.activity = activity;
    }
}

/*
 * Handles the Export button of ExportXmlDialog: it saves the six checkbox states on the dialog,
 * picks a suggested file name from the chosen groups and opens the system create-document picker.
 * The dialog closes only when a picker was started, and the result comes back to the activity
 * under request code 200.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.view.View;

import com.sellalix.tvstreams.MainActivity;

public final class ExportXmlClickListener implements View.OnClickListener {
    public final ExportXmlDialog dialog;
    public final Activity activity;

    public ExportXmlClickListener(ExportXmlDialog dialog, MainActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // debounce: ignore rapid double taps
        if (SystemClock.elapsedRealtime() - dialog.lastClickTime < 500) return;
        dialog.lastClickTime = SystemClock.elapsedRealtime();

        // checkStates keeps the fixed order streams, EPG, database, lists, channels, channel
        // logos, so readers must use the same indexes.
        dialog.checkStates[0] = dialog.streamsBox.isChecked();
        dialog.checkStates[1] = dialog.epgBox.isChecked();
        dialog.checkStates[2] = dialog.databaseBox.isChecked();
        dialog.checkStates[3] = dialog.listsBox.isChecked();
        dialog.checkStates[4] = dialog.channelsBox.isChecked();
        dialog.checkStates[5] = dialog.channelLogosBox.isChecked();

        // One group gives its own name: lists only gives lists.xml, streams, EPG or database only
        // gives streams.xml, channels or logos only gives channels.xml. Any two groups give
        // database.xml; for example lists plus channels goes lists.xml, then database.xml.
        String fileName = null;
        if (dialog.listsBox.isChecked()) {
            fileName = "lists.xml";
        }
        if (dialog.streamsBox.isChecked()
                || dialog.epgBox.isChecked()
                || dialog.databaseBox.isChecked()) {
            fileName = (fileName == null ? "streams.xml" : "database.xml");
        }
        if (dialog.channelsBox.isChecked()
                || dialog.channelLogosBox.isChecked()) {
            fileName = (fileName == null ? "channels.xml" : "database.xml");
        }

        // With nothing checked no name is set, so no picker opens and the dialog stays open.
        if (fileName != null) {
            final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/xml");
            intent.putExtra(Intent.EXTRA_TITLE, fileName);
            // EXTRA_INITIAL_URI is available only from API 26, so older devices open the picker at
            // its default location.
            if (Build.VERSION.SDK_INT >= 26) {
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                        dialog.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath());
            }
            activity.startActivityForResult(intent, 200);
            // cancel() rather than dismiss() also fires any cancel listener set on the dialog.
            dialog.cancel();
        }
    }
}

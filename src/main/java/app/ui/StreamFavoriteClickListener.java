/*
 * Saves the favorite state chosen in a favorite edit dialog's radio group. It maps the checked
 * button to -1, 0 or 1 and stores it on the stream and in the database only when the value
 * changed. It then dismisses the dialog. When the stream moves between positive and non-positive
 * values, it asks the main activity to refresh its references.
 */
package app.ui;

import android.content.ContentValues;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.FavoriteEditDialog;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.MainActivityListener;
import com.sellalix.tvstreams.R;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class StreamFavoriteClickListener implements View.OnClickListener {

    public final FavoriteEditDialog settings;
    public final RadioGroup radioGroup;
    public final StreamItem stream;

    public StreamFavoriteClickListener(FavoriteEditDialog settings, RadioGroup radioGroup, StreamItem stream) {
        this.settings = settings;
        this.radioGroup = radioGroup;
        this.stream = stream;
    }

    @Override
    public final void onClick(View v) {
        FavoriteEditDialog settings = this.settings;
        settings.getClass();
        // Clicks are ignored until mainStage reaches 4, and within 500 ms of the last accepted
        // one.
        if (TVStreamsApplication.instance.mainStage >= 4 && (SystemClock.elapsedRealtime() - settings.lastTime) >= 500L) {

            settings.lastTime = SystemClock.elapsedRealtime();
            // btn_radio2 maps to -1 and btn_radio3 to 1; any other button, or none checked, keeps
            // 0.
            int checkStatus = 0;
            int radioButtonId = radioGroup.getCheckedRadioButtonId();

            if (radioButtonId == R.id.btn_radio2) {
                checkStatus = -1;
            } else if (radioButtonId == R.id.btn_radio3) {
                checkStatus = 1;
            }
            int favorite = stream.getFavorite();
            // An unchanged value skips the database write, but the dialog still closes.
            if (checkStatus != favorite) {
                stream.setFavorite(checkStatus);
                DatabaseHelper db = TVStreamsApplication.instance.getDatabase();

                ContentValues cv = new ContentValues();
                cv.put("stream_id", stream.getStreamId());
                cv.put("stream_fav", stream.getFavorite());
                db.updateStreamValues(cv);
            }
            try {
                settings.dismiss();
            } catch (Exception e) {
                Log.e("AppError", "x", e);
            }
            FavoriteEditDialog.FavoriteListener listener = settings.listener;
            if (listener != null) {
                ChannelSaveListener optionsListener = (ChannelSaveListener) listener;
                // The listener is cast to ChannelSaveListener, and its activity field to
                // ChannelOptionsDialog; any other types throw ClassCastException.
                ChannelOptionsDialog optionsDialog = (ChannelOptionsDialog) optionsListener.activity;
                Handler handler = ChannelOptionsDialog.uiHandler;
                optionsDialog.getClass();
                // Only positive values count as favorite, so 0 to -1 saves without a refresh,
                // while 0 to 1 triggers one.
                boolean oldState = favorite > 0;
                boolean newState = checkStatus > 0;
                ChannelOptionsDialog.DismissListener listener2 = optionsDialog.listener;
                // the list only changes when the stream moves in or out of the favorites
                if (listener2 != null && oldState != newState) {
                    MainActivity activity = ((MainActivityListener) listener2).activity;
                    // refreshReferences gets true only when the current category's mode is 5.
                    activity.refreshReferences(activity.currentCategory.mode == 5);
                }
            }
        }
    }

}

/*
 * Reset button for a stream's rating. After a 100 ms click debounce on the dialog's lastTimeA, it
 * sets the bar to zero and sets ratingOutOfRange.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.RatingBar;

import com.sellalix.tvstreams.StreamsEditDialog;

public final class RatingResetClickListener implements View.OnClickListener {
    public final StreamsEditDialog dialog;
    public final RatingBar ratingBar;

    public RatingResetClickListener(StreamsEditDialog dialog, RatingBar ratingBar) {
        this.dialog = dialog;
        this.ratingBar = ratingBar;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        StreamsEditDialog editDialog = this.dialog;
        editDialog.getClass();
        if (SystemClock.elapsedRealtime() - editDialog.lastTimeA >= 100) {
            editDialog.lastTimeA = SystemClock.elapsedRealtime();
            this.ratingBar.setRating(0.0f);
            // Set after setRating, so a change callback fired by that call, which clears this
            // flag, cannot leave it false.
            editDialog.ratingOutOfRange = true;
        }
    }
}

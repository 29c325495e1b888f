/*
 * Clears StreamsEditDialog's ratingOutOfRange flag on every rating change. fromUser is not
 * checked, so changes made by code count too.
 */
package app.ui;

import android.widget.RatingBar;

import com.sellalix.tvstreams.StreamsEditDialog;

public final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    public final StreamsEditDialog dialog;

    public RatingChangeListener(StreamsEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override // android.widget.RatingBar.OnRatingBarChangeListener
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        this.dialog.ratingOutOfRange = false;
    }
}

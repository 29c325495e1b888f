/*
 * Maps vertical swipes to ExoPlayerActivity.onVerticalSwipe, passing true for an upward swipe and
 * false for a downward one; other gestures keep the SwipeTouchListener behavior.
 */
package app.ui;

import com.sellalix.tvstreams.ExoPlayerActivity;

public final class ExoPlayerControls extends SwipeTouchListener {
    public final ExoPlayerActivity activity;

    public ExoPlayerControls(ExoPlayerActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public final void onSwipeDown() {
        this.activity.onVerticalSwipe(false);
    }

    @Override
    public final void onSwipeUp() {
        this.activity.onVerticalSwipe(true);
    }
}

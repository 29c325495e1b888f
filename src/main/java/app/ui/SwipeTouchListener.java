package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns vertical flings on a view into onSwipeUp and onSwipeDown calls; horizontal flings are
 * swallowed.
 */
public class SwipeTouchListener implements View.OnTouchListener
{
	public final GestureDetector gestureDetector;

	/**
	 * Constructor of Swipe.
	 *
	 * @param ctx The context.
	 */
	public SwipeTouchListener(Context ctx)
	{
		gestureDetector = new GestureDetector(ctx, new FlingListener());
	}

	/**
	 * Called when a swipe down is detected. Subclasses must override it.
	 */
	public void onSwipeDown()
	{
		// The base versions throw, so a subclass must override both before vertical swipes reach
		// it.
		throw null;
	}

	/**
	 * Called when a swipe up is detected. Subclasses must override it.
	 */
	public void onSwipeUp()
	{
		throw null;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		return gestureDetector.onTouchEvent(event);
	}

	public final class FlingListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public final boolean onDown(MotionEvent e)
		{
			// GestureDetector only reports a later fling if the down event is claimed.
			return true;
		}

		@Override
		public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			SwipeTouchListener owner = SwipeTouchListener.this;
			try
			{
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				// The larger axis decides. Distance and velocity must both exceed 100, so a diffY
				// of 150 at velocity 80 does nothing.
				if (Math.abs(diffX) > Math.abs(diffY))
				{
					if ((Math.abs(diffX) > 100) && (Math.abs(velocityX) > 100))
					{
						// Horizontal swipes are consumed without an action
						return true;
					}
				}
				else if ((Math.abs(diffY) > 100) && (Math.abs(velocityY) > 100))
				{
					// Screen Y grows downward, so a positive diffY is a swipe down.
					if (diffY > 0)
						owner.onSwipeDown();
					else
						owner.onSwipeUp();
					return true;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}
	}
}

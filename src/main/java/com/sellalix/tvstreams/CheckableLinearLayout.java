/*
 * A LinearLayout that holds a checked flag and reports it as the android state_checked drawable
 * state, so state-list drawables on it can show the selection. setChecked and toggle refresh the
 * drawable state only when the flag actually changes, which makes the framework call
 * onCreateDrawableState again.
 */
package com.sellalix.tvstreams;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

   public boolean checked = false;
   public static final int[] CHECKED_STATE_SET = {
         android.R.attr.state_checked
   };

   public CheckableLinearLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   public final boolean isChecked() {
      return this.checked;
   }

   @Override
   public final int[] onCreateDrawableState(final int extraSpace) {
      // Asks for one extra slot so mergeDrawableStates has room to add state_checked.
      final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
      if (this.isChecked()) {
         mergeDrawableStates(drawableState, CHECKED_STATE_SET);
      }
      return drawableState;
   }

   @Override
   public void setChecked(final boolean checked) {
      if (checked != this.checked) {
         this.checked = checked;
         this.refreshDrawableState();
      }
   }

   @Override
   public final void toggle() {
      this.setChecked(!this.checked);
   }

}

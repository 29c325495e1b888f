/*
 * Pads a text view's text with " ." pairs until its last line is full. When an elapsed percent is
 * set, a "|" marks the progress point among the dots, and the text plus the dots up to that mark
 * are drawn grey. The padding is rebuilt in onLayout from the measured last-line width and
 * dotWidth. setEpgElapsedPercent only stores the fraction, which takes effect at the next layout.
 */
package com.sellalix.tvstreams;

import android.content.Context;
import android.graphics.Rect;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;

import widget.CompatTextView;

public class DotAutoFillTextView extends CompatTextView {

   public float elapsedPercent = 0.0f;

   /**
    * Measured once, after the superclass constructor has set up the paint; a zero width turns the
    * padding off.
    */
   public final int dotWidth = this.getWidthOfDotWithSpace();

   public DotAutoFillTextView(final Context context, final AttributeSet attrs) {
      super(context, attrs);
   }

   private int getWidthOfDotWithSpace() {
      final Rect boundsDot = new Rect();
      this.getPaint().getTextBounds(".", 0, 1, boundsDot);
      final int dot = boundsDot.width();
      final Rect boundsDot2 = new Rect();
      this.getPaint().getTextBounds(". .", 0, 3, boundsDot2);
      int width = boundsDot2.width();
      // Subtracting two dot widths from the width of ". ." leaves the space, and adding one dot
      // back gives one " ." step; for example, dot 4 and ". ." 14 give space 6 and a step of 10.
      width -= dot * 2; //now we have space width
      width += dot;
      return width;
   }

   @Override
   public final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
      final String text = this.getText().toString();
      final int width = this.dotWidth;
      if (width > 0 && !TextUtils.isEmpty(text)) {
         final Layout textLayout = this.getLayout();
         // Before the first measure there is no Layout yet, so the view lays out without padding.
         if (textLayout == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
         }
         // Free room after the last line; for example, a width of 300 with paddings of 10 and a
         // last line of 200 leaves 80, which at a step of 10 gives 8 dots.
         final int remainingSpace = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight() - (int) textLayout.getLineWidth(this.getLineCount() - 1);
         final int dots = remainingSpace / width;
         if (dots != 0) {
            final StringBuilder textToSet = new StringBuilder();
            // With progress set, the text is built as HTML; htmlEncode keeps characters such as <
            // or & in the title from being read as markup.
            if (this.elapsedPercent > 0.0F) {
               textToSet.append("<font color=\"#606060\">");
               textToSet.append(TextUtils.htmlEncode(text));
               boolean appended = false;
               // The fraction is truncated to a dot index; 0.5 of 8 dots gives index 4, which is
               // drawn as "|" while dots 0 to 4 stay inside the grey span.
               final int dotPass = (int) (this.elapsedPercent * dots);
               for (int i = 0; i < dots; ++i) {
                  if (i > dotPass) {
                     textToSet.append("</font>");
                     appended = true;
                  }
                  if (i == dotPass) {
                     textToSet.append(" |");
                  } else {
                     textToSet.append(" .");
                  }
               }
               if (!appended) {
                  textToSet.append("</font>");
               }
               this.setText(Html.fromHtml(textToSet.toString()));
            } else {
               textToSet.append(text);
               for (int j = 0; j < dots; ++j) {
                  textToSet.append(" .");
               }
               this.setText(textToSet.toString());
               textToSet.append(text);
            }
         }
      }
      super.onLayout(changed, left, top, right, bottom);
   }

   public void setEpgElapsedPercent(final float elapsedPercent) {
      this.elapsedPercent = elapsedPercent;
   }
}

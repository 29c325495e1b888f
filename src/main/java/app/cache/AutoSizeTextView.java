/*
 * Shrinks the text size of a TextView so its text fits the measured width, height and line limit.
 * The view is one line with an end ellipsis by default. onMeasure measures normally, then
 * binary-searches a size between 8dp and originalTextSize by testing fitsText on a copied paint,
 * and measures again if the size changed. The result is cached by width and text. setMaxLines and
 * both setTextSize overrides reset lastWidth to -1, which never equals a positive width, so the
 * next measure recomputes.
 */
package app.cache;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

public final class AutoSizeTextView extends TextView {
   public int lastWidth = -1;
   public float lastSize = -1;
   public float originalTextSize;
   public int maxLines;
   public String lastText = "";

   public AutoSizeTextView(Context c) {
      super(c);
      setMaxLines(1);
      setEllipsize(TextUtils.TruncateAt.END);
      originalTextSize = getTextSize();
   }

   /**
    * Returns true when the text overflows at fontSize, meaning it wraps to more than maxLines
    * lines or its layout is taller than availableHeight; it also leaves fontSize set on the given
    * paint.
    */
   public static boolean fitsText(
      float fontSize, TextPaint paint, String text,
      int availableWidth, int availableHeight, int maxLines
   ) {
      paint.setTextSize(fontSize);
      StaticLayout layout = new StaticLayout(text, paint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
      return layout.getLineCount() > maxLines || layout.getHeight() > availableHeight;
   }

   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      float newSize = originalTextSize;
      int width = MeasureSpec.getSize(widthMeasureSpec);
      if (width > 0) {
         String sequence = getText().toString();
         if (width == lastWidth && sequence.equals(lastText)) {
            newSize = lastSize;
         } else {
            lastWidth = width;
            lastText = sequence;
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int height;
            // An UNSPECIFIED height mode puts no limit on height.
            if (heightMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.AT_MOST) {
               height = Integer.MAX_VALUE;
            } else {
               height = MeasureSpec.getSize(heightMeasureSpec);
            }

            int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight() - 1;
            int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom() - 1;
            if (availableWidth > 0) {
               String text = getText().toString();
               int maxLines = this.maxLines;
               float targetSize = this.originalTextSize;
               TextPaint paint = getPaint();
               Typeface typeface = getTypeface();
               float lowSize = 8.0F * getResources().getDisplayMetrics().density;

               // Works on a copy so that fitsText's setTextSize calls leave the view's own paint
               // untouched.
               Paint p = new Paint();
               p.set(paint);
               TextPaint textPaint = new TextPaint(p);
               textPaint.setTypeface(typeface);

               // The search runs only when the text overflows at the original size. targetSize
               // stays an overflowing size and lowSize the lower bound; with 40px and 16px (8dp at
               // density 2) the first probe is 28px, and the gap halves until it is 0.5px or less.
               if (fitsText(targetSize, textPaint, text, availableWidth, availableHeight, maxLines)) {
                  while(targetSize - lowSize > 0.5F) {
                     float size = (targetSize + lowSize) / 2.0F;
                     if (fitsText(size, textPaint, text, availableWidth, availableHeight, maxLines)) {
                        targetSize = size;
                     } else {
                        lowSize = size;
                     }
                  }

                  // The lower bound is used, and it is the 8dp floor itself if every probe
                  // overflowed.
                  targetSize = lowSize;
               }

               newSize = targetSize;
               // Sizes of 10px or more are rounded down to whole pixels, so 23.7 becomes 23.
               if (targetSize >= 10) {
                  newSize = (float)Math.floor((double)targetSize);
               }
            }

            lastSize = newSize;
         }
      }

      // The size is applied only when it changes by more than 0.1px, and the second measure makes
      // the measured dimensions match it.
      if (Math.abs(getTextSize() - newSize) > 0.1F) {
         // The call goes to super so originalTextSize is not overwritten.
         super.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }
   }

   @Override
   public void setMaxLines(int maxLines) {
      super.setMaxLines(maxLines);
      this.maxLines = maxLines;
      lastWidth = -1;
   }

   @Override
   public void setTextSize(float size) {
      super.setTextSize(size);
      originalTextSize = getTextSize();
      lastWidth = -1;
   }

   @Override
   public void setTextSize(int unit, float size) {
      super.setTextSize(unit, size);
      originalTextSize = getTextSize();
      lastWidth = -1;
   }
}

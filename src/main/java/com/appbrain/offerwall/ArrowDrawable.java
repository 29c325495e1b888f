/*
 * Draws two stroked chevrons pointing right. The constructor builds the first, with its tip at
 * (right, centerY) and arms reaching halfHeight back, up and down. On each bounds change a copy
 * shifted right by the bounds width goes into secondPath. Both are stroked with one paint whose
 * miter join keeps the tips sharp.
 */
package com.appbrain.offerwall;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Displays an arrow */
public final class ArrowDrawable extends Drawable {
  public final Path outline = new Path();
  public final Path secondPath = new Path();
  public final Paint paint;

  public ArrowDrawable(Theme.Palette palette, int strokeWidth, int right, int halfHeight, int centerY) {
    this.paint = new Paint();
    this.paint.setColor(palette.colors.strokeColor);
    this.paint.setStrokeWidth(strokeWidth);
    this.paint.setStrokeJoin(Paint.Join.MITER);
    this.paint.setStyle(Paint.Style.STROKE);
    float x = right - halfHeight;
    this.outline.moveTo(x, centerY - halfHeight);
    this.outline.lineTo(right, centerY);
    this.outline.lineTo(x, centerY + halfHeight);
  }

  public void draw(Canvas canvas) {
    canvas.drawPath(this.outline, this.paint);
    canvas.drawPath(this.secondPath, this.paint);
  }

  public int getOpacity() {
    // 0 is PixelFormat.UNKNOWN.
    return 0;
  }

  public void setAlpha(int alpha) {
  }

  public void setColorFilter(ColorFilter cf) {
  }

  public void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    // The offset writes into secondPath and leaves outline untouched, so repeated bounds changes
    // recompute the copy instead of adding shifts together.
    this.outline.offset((float) bounds.width(), 0.0f, this.secondPath);
  }
}

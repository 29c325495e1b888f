/*
 * Paints the whole canvas with the background paint from BaseDrawable, then fills, in the
 * palette's fill color, the region below a downward-bulging arc. setBounds rebuilds that path for
 * each new size, so it has to run before draw, which otherwise has no path.
 */
package com.appbrain.offerwall;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import graphics.BaseDrawable;

public final class ArcDrawable extends BaseDrawable {
  public final Theme.DpConverter dpConverter;
  public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public Path arcPath;

  public ArcDrawable(int borderColor, int fillColor, Theme.Palette palette, Theme.DpConverter dpConverter) {
    super(borderColor, fillColor);
    this.dpConverter = dpConverter;
    this.fillPaint.setColor(palette.colors.fillColor);
  }

  public void draw(Canvas canvas) {
    canvas.drawPaint(this.backgroundPaint);
    canvas.drawPath(this.arcPath, this.fillPaint);
  }

  public void setBounds(int left, int top, int right, int bottom) {
    super.setBounds(left, top, right, bottom);
    this.arcPath = new Path();
    this.arcPath.moveTo(left, bottom);
    // The oval extends dpConverter.toPixels(30) past each side and toPixels(50) above the top, and
    // its bottom lies two thirds down the bounds. Starting at 180° and sweeping -180° traces its
    // lower half, so with a height of 300 the arc's lowest point is 200 below the top.
    this.arcPath.arcTo(
        new RectF(left - this.dpConverter.toPixels(30.0f), top - this.dpConverter.toPixels(50.0f),
            right + this.dpConverter.toPixels(30.0f), top + ((bottom - top) * 2) / 3),
        180.0f, -180.0f);
    this.arcPath.lineTo(right, bottom);
    this.arcPath.lineTo(left, bottom);
  }
}

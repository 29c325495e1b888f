/*
 * Oval drawable that paints an X over the oval with its own paint, leaving a 30% inset on each
 * side.
 */
package ads.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;

public final class CrossDrawable extends ShapeDrawable {
	public final Paint paint;

	public CrossDrawable(OvalShape s, Paint crossPaint) {
		super(s);
		this.paint = crossPaint;
	}

	@Override
	public final void onDraw(Shape shape, Canvas canvas, Paint paint) {
		// The oval is drawn first so that the cross lies on top of it.
		super.onDraw(shape, canvas, paint);
		// For example, a 100 by 80 shape gives insets of 30 and 24, so the lines run from (30,24)
		// to (70,56) and from (30,56) to (70,24).
		int delta = (int) (shape.getWidth() * 0.3f);
		int deltaY = (int) (shape.getHeight() * 0.3f);
		int sx = delta;
		int sy = deltaY;
		int ex = (int) shape.getWidth() - delta;
		int ey = (int) shape.getHeight() - deltaY;

		canvas.drawLine(sx, sy, ex, ey, this.paint);
		canvas.drawLine(sx, ey, ex, sy, this.paint);
	}
}

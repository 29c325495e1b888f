/*
 * Screen size in device-independent pixels, read from the app context's display metrics.
 */
package ads.ui;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import app.cache.AppContext;

/**
 * Describes the available screen space.
 */
public final class ScreenSize {

	/**
	 * The width in device-independent pixels.
	 */
	public final int widthDp;

	/**
	 * The height in device-independent pixels.
	 */
	public final int heightDp;

	/**
	 * Raw dots-per-inch value from the display metrics; it is not converted.
	 */
	public final int densityDpi;

	public ScreenSize(int width, int height, int densityDpi) {
		widthDp = width;
		heightDp = height;
		this.densityDpi = densityDpi;
	}

	public static ScreenSize current() {
		Resources resources = AppContext.getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float density = metrics.density;
		// Dividing by density and truncating gives the dp size: for example, 1080 px at density
		// 2.625 gives 411.
		return new ScreenSize((int) (metrics.widthPixels / density),
				(int) (metrics.heightPixels / density), metrics.densityDpi);

	}

}

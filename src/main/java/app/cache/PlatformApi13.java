/*
 * Overrides getDisplaySize using Display.getSize, which needs API 13.
 */
package app.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

/**
 * Implementations of Compat that only work on 13 and higher
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class PlatformApi13 extends PlatformApi11 {
   @Override
   public final Point getDisplaySize(Context context) {
      // If the window manager or its default display is null, the method returns a Point of 0 by
      // 0, so callers must handle a zero size.
      WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      Display display = windowManager == null ? null : windowManager.getDefaultDisplay();

      Point result = new Point();
      if (display != null) {
         display.getSize(result);
      }

      return result;
   }
}

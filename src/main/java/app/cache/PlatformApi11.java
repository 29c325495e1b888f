/*
 * Overrides the base hardware-acceleration and WebView pause and resume methods with real calls
 * that need API 11.
 */
package app.cache;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;
import android.webkit.WebView;

/**
 * Implementations of Compat that only work on 11 and higher
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PlatformApi11 extends PlatformCompat {
   /**
    * The flag is passed as both value and mask, so only that window flag bit is set.
    */
   @Override
   public final void setHardwareAccelerated(Activity instance) {
      instance.getWindow().setFlags(
         WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 
         WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
      );
   }
   
   @Override
   public final void pauseWebView(WebView webView) {
      webView.onPause();
   }

   @Override
   public final void resumeWebView(WebView webview) {
      webview.onResume();
   }
}

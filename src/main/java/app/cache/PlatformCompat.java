/*
 * Base of a platform helper that differs by Android version. getInstance picks one subclass by SDK
 * level and caches it in impl under the class lock. The base class itself supplies instant-app
 * detection, a reflective user-agent lookup with a property fallback, screen-on state and fixed
 * CPU and disk defaults.
 */
package app.cache;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class PlatformCompat {
   public static volatile Boolean flag;
   
   public static CompatApi18 impl;

   public PlatformCompat(){
      new AtomicInteger(1);
   }

   public Point getDisplaySize(Context context){
      throw null;
   }

   public Handler createAsyncHandler(Looper looper){
      throw null;
   }

   public void setHardwareAccelerated(Activity activity){
      throw null;
   }

   /**
    * Reports an instant app only when the context's class loader can load the instant-apps runtime
    * class.
    */
   public boolean isInstantApp2(Context context) {
      try {
         context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
         return true;
      } catch(ClassNotFoundException e) {}
      return false;
   }

   public void createNotificationChannel2(Activity activity, String sname, String clname){
      
   }

   public int getScreenOrientation(){
      throw null;
   }
   
   public Notification createNotification(Activity activity, String sname, String clname, PendingIntent intent) {
      throw null;
   }
   
   public Notification.Builder createNotificationBuilder(Activity activity){
      return new Notification.Builder(activity);
   }

   public int getDisplayRotation(){
      throw null;
   }

   /**
    * Gets the user agent from a WebSettings instance created by reflection,
    * or from the http.agent property if that fails.
    */
   public String getUserAgent(Context ctx) {
      String ua;
      try {
         // Builds WebSettings through its hidden constructor with a null WebView. Any Throwable,
         // such as a missing constructor or denied access, falls back to the http.agent property,
         // which may be null.
         Constructor<WebSettings> ctor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
         ctor.setAccessible(true);
         try {
            WebSettings settings = ctor.newInstance(ctx, null);
            ua = settings.getUserAgentString();
         } finally {
            // Access is reset whether newInstance returns or throws.
            ctor.setAccessible(false);
         }
      } catch(Throwable t) {
         ua = System.getProperty("http.agent");
      }
      
      return ua;
   }

   public int getCpuCount() {
      return 1;
   }

   public int getFreeDiskMb() {
      return -1;
   }

   public void pauseWebView(WebView webView) {
      throw null;
   }

   public int getScreenFlags(Context context){
      int result;
      try {
         PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
         // Returns 2 when the screen is on, 1 when it is off, and 0 when the lookup fails, for
         // example when the PowerManager is null.
         result = powerManager.isScreenOn() ? 2 : 1;
      } catch(Throwable t){
         Log2.logVerbose("Problem getting screenflags from pm", t);
         return 0;
      }
      
      return result;
   }

   public void resumeWebView(WebView webview){
      throw null;
   }

   public static synchronized PlatformCompat getInstance(){
      // Sorts by SDK level: 28 and up gives CompatApi28, 26 and 27 give CompatApi26, 20 to 25 give
      // CompatApi20, and anything lower gives CompatApi18. For example, SDK 27 yields CompatApi26.
      if (impl == null) {
         impl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? 
            new CompatApi28() : Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 
            new CompatApi26() : Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ?
            new CompatApi20() : new CompatApi18();
      }
      
      return impl;
   }
}

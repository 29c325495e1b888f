/*
 * Compatibility level for API 26 notification features and the instant-app check. Notification
 * builders and the channel created here share one fixed channel id.
 */
package app.cache;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

@TargetApi(26)
public class CompatApi26 extends CompatApi20 {
    @Override
    public final Notification.Builder createNotificationBuilder(Activity activity) {
        return new Notification.Builder(activity, "appbrain_channel");
    }

    @Override
    public final boolean isInstantApp2(Context context) {
        // The context is ignored. The check goes through PlayStoreInfo's package manager.
        return PlayStoreInfo.getPackageManager2().isInstantApp();
    }

    @Override
    public final void createNotificationChannel2(Activity activity, String str, String str2) {
        // Importance 2 is NotificationManager.IMPORTANCE_LOW. The id matches the one in
        // createNotificationBuilder, so notifications built there post to this channel.
        NotificationChannel notificationChannel = new NotificationChannel("appbrain_channel", str, 2);
        notificationChannel.setDescription(str2);
        activity.getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
    }
}

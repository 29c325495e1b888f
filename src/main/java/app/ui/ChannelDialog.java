/*
 * Base dialog for channel screens whose applyChannelLogo puts a channel's logo in the title bar,
 * loading the drawable from the channel's logo file the first time and caching it on the Channel.
 * Subclasses must call applyChannelLogo before setContentView because it requests a window
 * feature.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Window;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.ChannelsEditActivity;
import com.sellalix.tvstreams.R;

public class ChannelDialog extends Dialog {

    public ChannelDialog(ChannelsEditActivity activity) {
        super(activity);
    }

    public void applyChannelLogo(Activity activity, Channel channel) {
        this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        // Touching outside the dialog dismisses it, which holds even for channels without a logo.
        this.setCanceledOnTouchOutside(true);

        if (!TextUtils.isEmpty(channel.logoFile)) {
            // A cached logo is reused as is; the file is read only when the channel holds no
            // drawable yet.
            if (channel.logo == null) {
                String logoFile = channel.logoFile;
                if (logoFile == null) return;
                Drawable icon = AppUtils.loadLogoDrawable(logoFile);
                if (icon == null) {
                    Resources res = activity.getResources();
                    // On a failed load the archive icon is cached in place of the logo and
                    // logoLoaded is set false, so the failure is marked while later dialogs still
                    // reuse the cached placeholder.
                    icon = androidx.core.content.res.ResourcesCompat.getDrawable(res, R.drawable.ic_menu_archive, null);
                    channel.setLogo(icon);
                    channel.setLogoLoaded(false);
                } else {
                    channel.setLogo(icon);
                    channel.setLogoLoaded(true);
                }
            }
            // A channel with an empty logo file gets no icon.
            this.setFeatureDrawable(Window.FEATURE_LEFT_ICON, channel.logo);
        }
    }
}

/*
 * Shows a channel's EPG in a dialog. The constructor sets up the window, title, close button and
 * logo, then starts EpgLoadTask, which reads the channel's programs from the database off the main
 * thread and renders them as HTML. onPostExecute puts that HTML into a text view and hides a
 * second view. DialogClickListener kind 0 reads and writes lastClickTime to guard the close button
 * against repeated clicks.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.TVStreamsApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class EpgDialog extends Dialog {
    public static final int DEFAULT_FLAG = 0;
    public long lastClickTime = 0;

    public final class EpgLoadTask extends AsyncTask {
        // Loads the EPG programs of a channel as HTML.
        public EpgLoadTask() {
        }

        /**
         * Past programs sit inside a gray font. A past program that is still running, or whose
         * successor has not started yet, switches the color to blue. The first future program
         * closes the open font, so it and every later one use the default color. Example at 12:00
         * with 10-11, 11-13 and 13-14: the first stays gray, the second is blue and the third is
         * plain.
         */
        @Override
        public final Object doInBackground(Object[] objArr) {
            Channel[] channelArr = (Channel[]) objArr;
            ArrayList programs = TVStreamsApplication.instance.getDatabase().getEpg(-1, channelArr[0].channelId);
            StringBuilder sb = new StringBuilder("<font color=\"#606060\">");
            long currentTimeMillis = System.currentTimeMillis();
            // Stays 1 until the first program that starts in the future.
            int inPast = 1;
            int index = 0;
            while (index < programs.size()) {
                ProgramTimeInfo programTimeInfo = (ProgramTimeInfo) programs.get(index);
                if (inPast == 0 || programTimeInfo.startTime >= currentTimeMillis) {
                    if (inPast != 0 && programTimeInfo.startTime >= currentTimeMillis) {
                        sb.append("</font>");
                        inPast = 0;
                    }
                } else if (programTimeInfo.endTime >= currentTimeMillis || (programs.size() > index + 1 && ((ProgramTimeInfo) programs.get(index + 1)).startTime >= currentTimeMillis)) {
                    sb.append("</font><font color=\"#33b5e5\">");
                }
                // Times use the default time zone with English day and month names, and a new
                // formatter is built for each program.
                sb.append(new SimpleDateFormat("HH:mm EEEE (d MMM)", Locale.US).format(new Date(programTimeInfo.startTime)));
                if (programTimeInfo.endText != null) {
                    sb.append("...");
                    sb.append(programTimeInfo.endText);
                }
                sb.append("<br />\t<b>");
                sb.append(programTimeInfo.name);
                sb.append("</b><br />");
                if (!TextUtils.isEmpty(programTimeInfo.url)) {
                    sb.append("\t");
                    sb.append(programTimeInfo.url);
                    sb.append("<br />");
                }
                if (!TextUtils.isEmpty(programTimeInfo.group)) {
                    sb.append("\t<i>");
                    sb.append(programTimeInfo.group);
                    sb.append("</i><br />");
                }
                index++;
            }
            return sb.toString();
        }

        @Override
        public final void onPostExecute(Object obj) {
            EpgDialog epgDialog;
            String str = (String) obj;
            if (str != null && (epgDialog = EpgDialog.this) != null) {
                try {
                    ((TextView) epgDialog.findViewById(2131362017)).setText(Html.fromHtml(str));
                    epgDialog.findViewById(2131362018).setVisibility(8);
                } catch (Exception e) {
                    e.printStackTrace();
                    AnalyticsLogger.logEventChecked("AppError", "b1", AppUtils.getStackTraceString(e));
                }
            }
        }
    }

    public EpgDialog(Activity activity, Channel channel) {
        super(activity);
        // Window features must be requested before setContentView. Feature 3 is
        // Window.FEATURE_LEFT_ICON, which setFeatureDrawable below fills with the logo.
        requestWindowFeature(3);
        setContentView(2131558461);
        setCanceledOnTouchOutside(true);
        setTitle(channel.name + " EPG");
        findViewById(2131362016).setOnClickListener(new DialogClickListener((Dialog) this, 0));
        // A logo already on the channel is reused. Otherwise the logo file is loaded, and a
        // fallback drawable is stored if that fails. setLogoLoaded records whether the file load
        // succeeded.
        if (!TextUtils.isEmpty(channel.logoFile)) {
            if (channel.logo != null) {
                setFeatureDrawable(3, channel.logo);
            } else if (channel.logoFile != null) {
                Boolean loaded = Boolean.TRUE;
                Drawable drawable = AppUtils.loadLogoDrawable(channel.logoFile);
                if (drawable == null) {
                    loaded = Boolean.FALSE;
                    channel.setLogo(ResourcesCompat.getDrawable(activity.getResources(), 2131231380, null));
                } else {
                    channel.setLogo(drawable);
                }
                channel.setLogoLoaded(loaded);
                setFeatureDrawable(3, channel.logo);
            }
        }
        // Started last, so the dialog can be shown while the program list is still loading.
        new EpgLoadTask().execute(new Channel[]{channel});
    }
}

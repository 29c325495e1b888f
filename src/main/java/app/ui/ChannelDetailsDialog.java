/*
 * Builds a read-only dialog that lists one channel's details as tab-indented text lines, with the
 * channel's logo as the title icon. Most lines are added only when their field is non-empty, and
 * the EPG sub-lines only when an EPG module is set. The Close button gets a ButtonClickListener
 * with action 0.
 */
package app.ui;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.ChannelsEditActivity;
import com.sellalix.tvstreams.R;

import java.util.Calendar;
import java.util.Locale;

public final class ChannelDetailsDialog extends ChannelDialog {
    public long timestamp = 0L;

    public ChannelDetailsDialog(ChannelsEditActivity activity, Channel channel) {
        super(activity);
        // Must run before setContentView: applyChannelLogo requests a window feature, and Android
        // throws if a feature is requested after content has been added.
        this.applyChannelLogo(activity, channel);
        setContentView(R.layout.dialog_message);
        setTitle("Channel Details");

        String message = "\n\tChannel Id: " + channel.channelId;
        message += "\n\tChannel name: " + channel.name;
        if (!TextUtils.isEmpty(channel.logoFile))
            message += "\n\tChannel logo: " + channel.logoFile;
        // This line is always present and prints true or false depending on whether an EPG module
        // is set.
        message += "\n\tChannel EPG: " + !TextUtils.isEmpty(channel.epgModule);
        if (!TextUtils.isEmpty(channel.epgModule)) {
            message += "\n\t\tEPG module: " + channel.epgModule;
            if (!TextUtils.isEmpty(channel.epgKey))
                message += "\n\t\tEPG key: " + channel.epgKey;
            message += "\n\t\tEPG downloaded: " + channel.epgOk;
            // Checking for null first keeps an unset epgOk Boolean from being unboxed, which would
            // throw NullPointerException.
            if (channel.epgOk != null && channel.epgOk && channel.lastEpgFetchTime > 0) {
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                calendar.setTimeInMillis(channel.lastEpgFetchTime);
                // Uses an English calendar and a pattern with weekday, day, month name, year and
                // 12-hour time with AM/PM.
                CharSequence strDate = DateFormat.format("EEE, d MMM yyyy h:mm a", calendar);
                message += "\n\t\tEPG downloaded time: " + strDate;
            }
            message += "\n\t\tEPG auto: " + channel.epgAuto;
            if (!TextUtils.isEmpty(channel.epgLanguage))
                message += "\n\t\tEPG language: " + channel.epgLanguage;
        }
        if (channel.categories.length > 0)
            message += "\n\tChannel category: " + CategoryOption.join(CategoryOption.translateAll(3, channel.categories));
        if (!TextUtils.isEmpty(channel.language))
            message += "\n\tChannel language: " + channel.language;
        // A negative regionId means no region and hides both region lines; the region name comes
        // from channel.epg.first and is skipped when epg is null.
        if (channel.regionId >= 0) {
            message += "\n\tChannel region id: " + channel.regionId;
            if (channel.epg != null)
                message += "\n\tChannel region: " + channel.epg.first;
        }
        if (!TextUtils.isEmpty(channel.epgId))
            message += "\n\tChannel country: " + channel.epgId;
        if (!TextUtils.isEmpty(channel.epgCode))
            message += "\n\tChannel address: " + channel.epgCode;
        if (!TextUtils.isEmpty(channel.epgExtra))
            message += "\n\tChannel phone: " + channel.epgExtra;
        if (!TextUtils.isEmpty(channel.epgGroup))
            message += "\n\tChannel fax: " + channel.epgGroup;
        if (!TextUtils.isEmpty(channel.epgTag))
            message += "\n\tChannel web: " + channel.epgTag;
        if (!TextUtils.isEmpty(channel.epgSource))
            message += "\n\tChannel e-mail: " + channel.epgSource;
        // Like the EPG flag, the enabled state is always printed.
        message += "\n\tChannel enabled: " + channel.enabled;
        ((TextView) findViewById(R.id.message)).setText(message);
        findViewById(R.id.close).setOnClickListener(new ButtonClickListener(this, 0));
    }
}

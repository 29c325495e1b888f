/*
 * Dialog that builds a multi-line text report on one StreamItem and shows it in a TextView. The
 * whole report is assembled in the constructor, which reads the database on the calling thread:
 * stream URL, name and type, an optional reference section looked up by the URL's hash when the
 * references preference is on, then, for saved streams, assignment, active channel with its EPG,
 * status, test and media details. Only "html" streams get a second dialog, and that dialog's
 * presence is what makes the "[View]" markers clickable and reveals the matching buttons.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.TVStreamsApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class StreamInfoDialog extends Dialog {

    public static final int defaultFlag = 0;

    public long lastShown = 0;

    // Extra dialog, created only for "html" streams
    public Dialog htmlDialog = null;

    /**
     * Final reference to the described item; the report is computed once in the constructor and
     * does not update if the item changes later.
     */
    public final StreamItem stream;

    /**
     * Text is appended strictly in the sequence below, so moving a block moves its lines in the
     * report.
     */
    public StreamInfoDialog(Activity activity, StreamItem streamItem) {
        super(activity);
        DatabaseHelper databaseHelper = TVStreamsApplication.instance.getDatabase();
        this.stream = streamItem;
        // Window features must be requested before setContentView or Android throws;
        // setFeatureDrawable below uses the same feature id to show the channel logo next to the
        // title.
        requestWindowFeature(3);
        setContentView(2131558565);
        // The icon is set only when an active channel exists and has a logo; otherwise the title
        // has none.
        if (streamItem.getActiveChannel() != null && streamItem.getActiveChannel().logo != null) {
            setFeatureDrawable(3, streamItem.getActiveChannel().logo);
        }
        // Starts true and turns false only when the reference lookup below finds nothing; it is
        // read only inside the references branch.
        boolean hasReference = true;
        setCanceledOnTouchOutside(true);
        setTitle(streamItem.getDisplayName());
        // These first three lines are always present, so the text never starts with a marker and
        // any marker found later has an index above 0.
        String streamText = "Stream: " + streamItem.getUrl();
        String nameText = TextPair.builder(streamText, "\nName: ") + streamItem.getName();
        String info = TextPair.builder(nameText, "\nType: ") + streamItem.resolveHost();
        // Only "html" streams get htmlDialog. Further down, a non-null htmlDialog is what
        // turns the "[View]" markers into links.
        if ("html".equals(streamItem.resolveHost())) {
            // The secondary dialog has no title, closes on outside touch, and its button dismisses
            // it through DismissClickListener2.
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(1);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(2131558465);
            ((Button) dialog.findViewById(2131362061)).setOnClickListener(new DismissClickListener2(dialog));
            this.htmlDialog = dialog;
            // Markers are added only for non-empty content, so a null or empty HTML body leaves no
            // marker and hence no link.
            if (!TextUtils.isEmpty(streamItem.getHtml())) {
                info = TextJoin.join(info, "\n\tHTML: [View]");
            }
            if (!TextUtils.isEmpty(streamItem.getHtmlExtra())) {
                info = TextJoin.join(info, "\n\tJavaScript: [View]");
            }
        }
        // The prefUseReferences preference decides whether the reference section is built; when
        // the key is unset, the default comes from a boolean resource.
        if (TVStreamsApplication.instance.userPrefs.getBoolean("prefUseReferences", activity.getResources().getBoolean(2131034147))) {
            StringBuilder referenceBuilder = TextStart.builder(info);
            // The lookup key is the URL's String.hashCode, e.g. a URL of "a" gives 97, and the
            // result, possibly null, is stored on the item before being read back.
            streamItem.setReference(databaseHelper.getReference(streamItem.getUrl().hashCode()), true);
            SourceState reference = streamItem.getReference();
            if (reference == null) {
                hasReference = false;
            }
            // The hash and reference flag lines are printed whether or not a reference was found,
            // e.g. "Reference: false" on a miss.
            String hashText = "\nUrl hash code: " + streamItem.getUrl().hashCode();
            String referenceText = hashText + "\nReference: " + hasReference;
            // The checked time is appended only when positive, so an item never checked shows no
            // bracket.
            if (streamItem.getReferenceAttemptTime() > 0) {
                StringBuilder sb = TextPair.builder(referenceText, " (Checked time: ");
                sb.append(formatDate(streamItem.getReferenceAttemptTime()));
                sb.append(")");
                referenceText = sb.toString();
            }
            if (hasReference) {
                // The referenced channel comes from reference.source_id; its lines are added only
                // if the channel exists and has a name, while the status and metadata lines below
                // appear for any found reference.
                Channel refChannel = databaseHelper.getChannel(reference.source_id);
                if (refChannel != null && !TextUtils.isEmpty(refChannel.name)) {
                    StringBuilder channelBuilder = TextPair.builder(referenceText, "\n\tRef. Channel: ");
                    channelBuilder.append(refChannel.name);
                    channelBuilder.append(" #");
                    channelBuilder.append(refChannel.channelId);
                    String refChannelText = channelBuilder.toString();
                    if (reference.start_time > 0) {
                        StringBuilder sb = TextPair.builder(refChannelText, " (");
                        sb.append(formatDate(reference.start_time));
                        sb.append(")");
                        refChannelText = sb.toString();
                    }
                    if (refChannel.categories.length > 0) {
                        StringBuilder sb = TextPair.builder(refChannelText, "\n\t\tChannel Category: ");
                        // Categories go through CategoryOption.translateAll with mode 3 and are
                        // then joined; a channel with an empty category array gets no category
                        // line.
                        sb.append(CategoryOption.join(CategoryOption.translateAll(3, refChannel.categories)));
                        refChannelText = sb.toString();
                    }
                    referenceText = refChannelText;
                }
                StringBuilder statusBuilder = TextPair.builder(referenceText, "\n\tRef. Status: ");
                int status = reference.retry;
                // The sign of retry picks the label: above 0 Online, below 0 Offline, exactly 0
                // Unknown; e.g. -3 prints "Offline".
                statusBuilder.append(status > 0 ? "Online" : status < 0 ? "Offline" : "Unknown");
                String refStatusText = statusBuilder.toString();
                // The expiry date follows the status only when expire is positive.
                if (reference.expire > 0) {
                    StringBuilder sb = TextPair.builder(refStatusText, " (");
                    sb.append(formatDate(reference.expire));
                    sb.append(")");
                    refStatusText = sb.toString();
                }
                MediaMetadata refMetadata = reference.store;
                // Stored reference metadata is optional; each of its fields gets a line only when
                // set, times and sizes when positive, texts when non-empty.
                if (refMetadata != null) {
                    if (refMetadata.getTime() > 0) {
                        StringBuilder sb = TextPair.builder(refStatusText, "\n\tRef. Time: ");
                        sb.append(formatDate(refMetadata.getTime()));
                        refStatusText = sb.toString();
                    }
                    // Resolution needs both sides positive: width 1920 and height 1080 print
                    // "1920x1080", while a width with zero height prints nothing.
                    if (refMetadata.getWidth() > 0 && refMetadata.getHeight() > 0) {
                        StringBuilder sb = TextPair.builder(refStatusText, "\n\t\tRef. Resolution: ");
                        sb.append(refMetadata.getWidth());
                        sb.append("x");
                        sb.append(refMetadata.getHeight());
                        refStatusText = sb.toString();
                    }
                    if (!TextUtils.isEmpty(refMetadata.getVideoCodec())) {
                        StringBuilder sb = TextPair.builder(refStatusText, "\n\t\tRef. Video Codec: ");
                        sb.append(refMetadata.getVideoCodec());
                        refStatusText = sb.toString();
                    }
                    if (!TextUtils.isEmpty(refMetadata.getAudio())) {
                        StringBuilder sb = TextPair.builder(refStatusText, "\n\t\tRef. Audio: ");
                        sb.append(refMetadata.getAudio());
                        refStatusText = sb.toString();
                    }
                    if (!TextUtils.isEmpty(refMetadata.getSubtitles())) {
                        StringBuilder sb = TextPair.builder(refStatusText, "\n\t\tRef. Subtitles: ");
                        sb.append(refMetadata.getSubtitles());
                        refStatusText = sb.toString();
                    }
                }
                referenceText = refStatusText;
            }
            // The whole reference section is appended after the base lines collected before the
            // branch.
            referenceBuilder.append(referenceText);
            info = referenceBuilder.toString();
        } else {
            // With references off, no lookup runs and a single line states it.
            info = TextJoin.join(info, "\nHash reference: Disabled");
        }
        // Read once here and reused further down, both for the detail lines and for the MetaData
        // link.
        MediaMetadata metadata = streamItem.getMetadata();
        long streamId = streamItem.getStreamId();
        StringBuilder infoBuilder = TextStart.builder(info);
        // A positive stream id marks a saved stream and gates every remaining section; otherwise,
        // e.g. with id 0, only "Saved: false" is appended.
        if (streamId > 0) {
            String assignedText;
            // A positive channel id means assigned; the channel's name is added only when the item
            // returns a channel, and the assigned date only when positive.
            if (streamItem.getChannelId() > 0) {
                Channel channel = streamItem.getChannel();
                if (channel != null) {
                    assignedText = "\nAssigned: true\n\tAssign. Channel: " + channel.name;
                } else {
                    assignedText = "\nAssigned: true";
                }
                if (streamItem.getAssignedTime() > 0) {
                    StringBuilder sb = TextPair.builder(assignedText, " (");
                    sb.append(formatDate(streamItem.getAssignedTime()));
                    sb.append(")");
                    assignedText = sb.toString();
                }
                // Needs both a channel and a non-empty category array; an assigned item whose
                // channel lookup returns null gets no category line.
                if (channel != null && channel.categories.length > 0) {
                    StringBuilder sb = TextPair.builder(assignedText, "\n\t\tChannel Category: ");
                    sb.append(CategoryOption.join(CategoryOption.translateAll(3, channel.categories)));
                    assignedText = sb.toString();
                }
            } else {
                assignedText = "\nAssigned: false";
            }
            StringBuilder channelInfoBuilder = TextStart.builder(infoBuilder.append(assignedText).toString());
            // The active channel may differ from the assigned one; the source label reads "Assign"
            // when the channel id is positive and "Reference" otherwise, and no channel lines
            // appear when it is null.
            Channel activeChannel = streamItem.getActiveChannel();
            String channelText = "";
            if (activeChannel != null) {
                String sourceText = "\nChannel source: ".concat(streamItem.getChannelId() > 0 ? "Assign" : "Reference");
                StringBuilder channelBuilder = TextPair.builder(sourceText, "\n\tChannel: ");
                channelBuilder.append(activeChannel.name);
                channelBuilder.append(" #");
                channelBuilder.append(activeChannel.channelId);
                String channelInfo = channelBuilder.toString();
                if (!TextUtils.isEmpty(activeChannel.logoFile)) {
                    StringBuilder sb = TextPair.builder(channelInfo, "\n\tChannel logo: ");
                    sb.append(activeChannel.logoFile);
                    channelInfo = sb.toString();
                }
                StringBuilder epgBuilder = TextPair.builder(channelInfo, "\n\tChannel EPG: ");
                // Prints true or false by whether an EPG module name is set, not by whether events
                // exist.
                epgBuilder.append(!TextUtils.isEmpty(activeChannel.epgModule));
                channelInfo = epgBuilder.toString();
                // Events for the channel are fetched even when no module is set; their count is
                // shown only inside the module block.
                ArrayList epgEvents = databaseHelper.getEpg(-1, activeChannel.channelId);
                boolean hasEpgEvents = epgEvents.size() > 0;
                if (!TextUtils.isEmpty(activeChannel.epgModule)) {
                    StringBuilder moduleBuilder = TextPair.builder(channelInfo, "\n\t\tEPG module: ");
                    moduleBuilder.append(activeChannel.epgModule);
                    String epgText = moduleBuilder.toString();
                    if (!TextUtils.isEmpty(activeChannel.epgKey)) {
                        StringBuilder sb = TextPair.builder(epgText, "\n\t\tEPG key: ");
                        sb.append(activeChannel.epgKey);
                        epgText = sb.toString();
                    }
                    StringBuilder downloadedBuilder = TextPair.builder(epgText, "\n\t\tEPG downloaded: ");
                    downloadedBuilder.append(hasEpgEvents);
                    String downloadedText = downloadedBuilder.toString();
                    // The count is added only when events exist, e.g. 12 rows give "EPG
                    // downloaded: true (12 Events)".
                    if (hasEpgEvents) {
                        StringBuilder sb = TextPair.builder(downloadedText, " (");
                        sb.append(epgEvents.size());
                        sb.append(" Events)");
                        downloadedText = sb.toString();
                    }
                    StringBuilder autoBuilder = TextPair.builder(downloadedText, "\n\t\tEPG auto: ");
                    autoBuilder.append(activeChannel.epgAuto);
                    channelInfo = autoBuilder.toString();
                    // The language line sits inside the module block, so it is hidden when
                    // epgModule is empty even if a language is set.
                    if (!TextUtils.isEmpty(activeChannel.epgLanguage)) {
                        StringBuilder sb = TextPair.builder(channelInfo, "\n\t\tEPG language: ");
                        sb.append(activeChannel.epgLanguage);
                        channelInfo = sb.toString();
                    }
                }
                if (activeChannel.categories.length > 0) {
                    StringBuilder sb = TextPair.builder(channelInfo, "\n\tChannel category: ");
                    sb.append(CategoryOption.join(CategoryOption.translateAll(3, activeChannel.categories)));
                    channelInfo = sb.toString();
                }
                if (!TextUtils.isEmpty(activeChannel.language)) {
                    StringBuilder sb = TextPair.builder(channelInfo, "\n\tChannel language: ");
                    sb.append(activeChannel.language);
                    channelInfo = sb.toString();
                }
                // Each of these optional channel fields is printed under the label shown, and only
                // when non-empty.
                if (!TextUtils.isEmpty(activeChannel.epgId)) {
                    StringBuilder sb = TextPair.builder(channelInfo, "\n\tChannel country: ");
                    sb.append(activeChannel.epgId);
                    channelInfo = sb.toString();
                }
                if (!TextUtils.isEmpty(activeChannel.epgCode)) {
                    StringBuilder sb = TextPair.builder(channelInfo, "\n\tChannel address: ");
                    sb.append(activeChannel.epgCode);
                    channelInfo = sb.toString();
                }
                if (!TextUtils.isEmpty(activeChannel.epgExtra)) {
                    StringBuilder sb = TextPair.builder(channelInfo, "\n\tChannel phone: ");
                    sb.append(activeChannel.epgExtra);
                    channelInfo = sb.toString();
                }
                if (!TextUtils.isEmpty(activeChannel.epgGroup)) {
                    StringBuilder sb = TextPair.builder(channelInfo, "\n\tChannel fax: ");
                    sb.append(activeChannel.epgGroup);
                    channelInfo = sb.toString();
                }
                if (!TextUtils.isEmpty(activeChannel.epgTag)) {
                    StringBuilder sb = TextPair.builder(channelInfo, "\n\tChannel web: ");
                    sb.append(activeChannel.epgTag);
                    channelInfo = sb.toString();
                }
                if (!TextUtils.isEmpty(activeChannel.epgSource)) {
                    StringBuilder sb = TextPair.builder(channelInfo, "\n\tChannel e-mail: ");
                    sb.append(activeChannel.epgSource);
                    channelInfo = sb.toString();
                }
                // The enabled line always closes the channel block, so channelText is non-empty
                // exactly when an active channel exists.
                StringBuilder enabledBuilder = TextPair.builder(channelInfo, "\n\tChannel enabled: ");
                enabledBuilder.append(activeChannel.enabled);
                channelText = enabledBuilder.toString();
            }
            String summary = channelInfoBuilder.append(channelText).toString();
            if (!TextUtils.isEmpty(streamItem.getCategory())) {
                StringBuilder sb = TextPair.builder(summary, "\nCategory: ");
                sb.append(streamItem.getCategory());
                summary = sb.toString();
            }
            StringBuilder statusBuilder = TextPair.builder(summary, "\nStatus: ");
            int status = streamItem.getStatus();
            // Same sign rule as for the reference status: positive Online, negative Offline, zero
            // Unknown.
            statusBuilder.append(status > 0 ? "Online" : status < 0 ? "Offline" : "Unknown");
            String statusText = statusBuilder.toString();
            if (streamItem.getStatusTime() > 0) {
                StringBuilder sb = TextPair.builder(statusText, " (");
                sb.append(formatDate(streamItem.getStatusTime()));
                sb.append(")");
                statusText = sb.toString();
            }
            StringBuilder testedBuilder = TextPair.builder(statusText, "\nTested : ");
            // Tested is true exactly when the tested time is positive, and that time is then shown
            // in brackets.
            testedBuilder.append(streamItem.getTestedTime() > 0);
            String details = testedBuilder.toString();
            if (streamItem.getTestedTime() > 0) {
                StringBuilder sb = TextPair.builder(details, " (");
                sb.append(formatDate(streamItem.getTestedTime()));
                sb.append(")");
                details = sb.toString();
            }
            // Live metadata from getMetadata, separate from the reference metadata above; each
            // field is printed only when set.
            if (metadata != null) {
                if (!TextUtils.isEmpty(metadata.getVideoCodec())) {
                    StringBuilder sb = TextPair.builder(details, "\n\tVideo codec: ");
                    sb.append(metadata.getVideoCodec());
                    details = sb.toString();
                }
                if (metadata.getBitrate() > 0) {
                    StringBuilder sb = TextPair.builder(details, "\nBitrate: ");
                    sb.append(metadata.getBitrate());
                    sb.append("kbps");
                    details = sb.toString();
                }
                if (metadata.getWidth() > 0 && metadata.getHeight() > 0) {
                    StringBuilder sb = TextPair.builder(details, "\n\tVideo resolution: ");
                    sb.append(metadata.getWidth());
                    sb.append("x");
                    sb.append(metadata.getHeight());
                    details = sb.toString();
                }
                if (!TextUtils.isEmpty(metadata.getAspectRatio())) {
                    StringBuilder sb = TextPair.builder(details, "\n\tAspect ratio: ");
                    sb.append(metadata.getAspectRatio());
                    details = sb.toString();
                }
                if (!TextUtils.isEmpty(metadata.getAudio())) {
                    StringBuilder sb = TextPair.builder(details, "\n\tAudio: ");
                    sb.append(metadata.getAudio());
                    details = sb.toString();
                }
                if (!TextUtils.isEmpty(metadata.getSubtitles())) {
                    StringBuilder sb = TextPair.builder(details, "\n\tSubtitles: ");
                    sb.append(metadata.getSubtitles());
                    details = sb.toString();
                }
                if (metadata.getTime() > 0) {
                    StringBuilder sb = TextPair.builder(details, "\n\tMetaData time: ");
                    sb.append(formatDate(metadata.getTime()));
                    details = sb.toString();
                }
                if (!TextUtils.isEmpty(metadata.getMetadata())) {
                    // This marker is added for any saved stream with metadata text, but it becomes
                    // a link only when htmlDialog exists; for other streams it stays plain text.
                    details = TextJoin.join(details, "\n\t MetaData: [View]");
                }
            }
            // Quality 0 is printed; only negative values hide the line.
            if (streamItem.getQuality() >= 0) {
                StringBuilder sb = TextPair.builder(details, "\nQuality: ");
                sb.append(streamItem.getQuality());
                details = sb.toString();
            }
            if (!TextUtils.isEmpty(streamItem.getDetails())) {
                StringBuilder sb = TextPair.builder(details, "\nDetails: ");
                sb.append(streamItem.getDetails());
                details = sb.toString();
            }
            if (streamItem.getPlayedTime() > 0) {
                StringBuilder sb = TextPair.builder(details, "\nPlayed date: ");
                sb.append(formatDate(streamItem.getPlayedTime()));
                details = sb.toString();
            }
            if (streamItem.getAddedTime() > 0) {
                StringBuilder sb = TextPair.builder(details, "\nAdded date: ");
                sb.append(formatDate(streamItem.getAddedTime()));
                details = sb.toString();
            }
            StringBuilder enabledBuilder = TextPair.builder(details, "\nEnabled: ");
            enabledBuilder.append(streamItem.isEnabled());
            // The builder holding the full saved-stream report replaces infoBuilder, so the text
            // read below includes all sections.
            infoBuilder = enabledBuilder;
        } else {
            infoBuilder.append("\nSaved: false");
        }
        String infoText = infoBuilder.toString();
        // Links and their buttons are wired only when htmlDialog exists, that is, for "html"
        // streams. Otherwise the plain text is set.
        if (this.htmlDialog != null) {
            SpannableString spannableString = new SpannableString(infoText);
            // Offsets skip the label to reach the six characters of "[View]": "HTML: " is 6 long,
            // so the span runs from index+6 to index+12; "JavaScript: " is 12 long, giving +12 to
            // +18; "MetaData: " is 10 long, giving +10 to +16.
            int htmlIndex = TextUtils.indexOf(infoText, "HTML: [View]");
            // A marker alone is not enough, since the matching content must also be non-null; each
            // marker found this way also reveals one button with its own listener.
            if (htmlIndex > 0 && streamItem.getHtml() != null) {
                Button button = (Button) findViewById(2131362535);
                button.setVisibility(0);
                button.setOnClickListener(new MultiClickListener2(this, 3));
                // span covers the "[View]" part
                spannableString.setSpan(new ShowContentSpan(this), htmlIndex + 6, htmlIndex + 12, 33);
            }
            int scriptIndex = TextUtils.indexOf(infoText, "JavaScript: [View]");
            if (scriptIndex > 0 && streamItem.getHtmlExtra() != null) {
                Button button2 = (Button) findViewById(2131362537);
                button2.setVisibility(0);
                button2.setOnClickListener(new ClickActionListener2(this, 1));
                spannableString.setSpan(new ShowFormattedSpan(this), scriptIndex + 12, scriptIndex + 18, 33);
            }
            // The search finds "MetaData: [View]" inside the "\n\t MetaData: [View]" marker added
            // above; both metadata and its text must be non-null.
            int metadataIndex = TextUtils.indexOf(infoText, "MetaData: [View]");
            if (metadataIndex > 0 && metadata != null && metadata.getMetadata() != null) {
                spannableString.setSpan(new InfoClickableSpan(this, metadata), metadataIndex + 10, metadataIndex + 16, 33);
                Button button3 = (Button) findViewById(2131362538);
                button3.setVisibility(0);
                button3.setOnClickListener(new RowClickListener(this, 1, metadata));
            }
            ((TextView) findViewById(2131362536)).setText(spannableString);
        } else {
            ((TextView) findViewById(2131362536)).setText(infoText);
        }
        // This click listener is attached for every stream, html or not.
        findViewById(2131362534).setOnClickListener(new ClickDispatcher(this, 4));
    }

    /**
     * Formats epoch milliseconds as month/day/year in the device's default time zone; Locale.US
     * keeps digits and separators fixed across device locales, and a new formatter is made per
     * call, so no SimpleDateFormat instance is shared between calls. Any exception yields " - ".
     */
    public static String formatDate(long j) {
        try {
            return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(j));
        } catch (Exception e) {
            return " - ";
        }
    }
}

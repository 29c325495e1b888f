/*
 * Builds a single XML document of the app's streams, lists and channels and writes it to a content
 * URI on a background thread. The Boolean parameters choose what is exported: index 0 for streams,
 * 3 for lists and 4 for channels. Indexes 1 and 2 are passed negated to the stream query, and 5
 * adds a flag to the channel filter. Every selected collection is loaded first so the total count
 * is known. They are then appended to one StringBuilder as streams, lists, channels, publishing a
 * percentage after each item to an optional progress dialog. The result is true only when the
 * whole document was written.
 */
package com.sellalix.tvstreams;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.ui.CategoryOption;
import app.ui.DatabaseHelper;
import app.ui.MediaMetadata;
import app.ui.StreamItem;
import app.ui.StreamSource;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

public final class XmlExportTask extends AsyncTask<Boolean, Integer, Boolean> {

    /**
     * The destination is opened through the application's content resolver when writing.
     */
    public final Uri uri;
    public ProgressDialog progressDialog = null;
    public ExportCallback callback = null;

    public XmlExportTask(Uri uri) {
        this.uri = uri;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public Boolean doInBackground(Boolean... params) {
        final DatabaseHelper db = TVStreamsApplication.instance.getDatabase();
        int totalProgress = 0;

        ArrayList<StreamItem> streamList = null;
        // params[0], [3] and [4] are always read, [1] and [2] only when streams are chosen, and
        // [5] only when channels are chosen; a missing index throws and a null entry fails on
        // unboxing.
        if (params[0]) {
            streamList = db.getStreams("ALL", "stream_name", !params[1], !params[2]);
            totalProgress += streamList.size();
        }

        ArrayList<Channel> channelList = null;
        if (params[4]) {
            // The filter is 16, or 24 when params[5] is true; results are ordered by channel_id.
            channelList = db.getFilteredChannels((params[5] ? 8 : 0) | 0x10, "channel_id", false);
            totalProgress += channelList.size();
        }

        ArrayList<StreamSource> listsList = null;
        if (params[3]) {
            listsList = db.getLists(false);
            totalProgress += listsList.size();
        }

        // A single counter runs across all three sections, so the percentage covers the whole
        // export and not each section.
        int progress = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<TVStreams>\n");

        // A section element is written only when its collection has items, so an export with
        // nothing found is just the header and an empty TVStreams root.
        if (params[0] && streamList != null && streamList.size() > 0) {
            sb.append("\t<Streams>\n");

            for (StreamItem item : streamList) {
                // The URL, name, html and category go into CDATA without escaping, while details
                // and metadata text pass through htmlEncode. Optional elements are left out when
                // empty or non-positive.
                sb.append("\t\t<stream>\n")
                        .append("\t\t\t<url><![CDATA[").append(item.getUrl()).append("]]></url>\n");
                if (!TextUtils.isEmpty(item.getName())) {
                    sb.append("\t\t\t<name><![CDATA[").append(item.getName()).append("]]></name>\n");
                }
                // enabled is written only when false, so a missing element means enabled.
                if (!item.isEnabled()) {
                    sb.append("\t\t\t<enabled>").append(item.isEnabled()).append("</enabled>\n");
                }
                if (!TextUtils.isEmpty(item.getHtml())) {
                    sb.append("\t\t\t<html><![CDATA[").append(item.getHtml()).append("]]></html>\n");
                    if (!TextUtils.isEmpty(item.getHtmlExtra())) {
                        sb.append("\t\t\t<html_extra><![CDATA[").append(item.getHtmlExtra()).append("]]></html_extra>\n");
                    }
                }
                if (!TextUtils.isEmpty(item.getCategory())) {
                    sb.append("\t\t\t<category><![CDATA[").append(item.getCategory()).append("]]></category>\n");
                }
                final int displayMode;
                // sortOrder is read under the item's lock to decide whether to write the element,
                // but the written value comes from getSortOrder.
                synchronized (item) {
                    displayMode = item.sortOrder;
                }
                if (displayMode > 0) {
                    sb.append("\t\t\t<display_mode>").append(item.getSortOrder()).append("</display_mode>\n");
                }
                if (item.getQuality() > 0) {
                    sb.append("\t\t\t<quality>").append(item.getQuality()).append("</quality>\n");
                }
                if (!TextUtils.isEmpty(item.getDetails())) {
                    sb.append("\t\t\t<details>").append(TextUtils.htmlEncode(item.getDetails())).append("</details>\n");
                }
                if (item.getChannelId() > 0) {
                    sb.append("\t\t\t<channel_id>").append(item.getChannelId()).append("</channel_id>\n");
                }
                if (item.getAssignedTime() > 0) {
                    sb.append("\t\t\t<assigned_time>").append(item.getAssignedTime()).append("</assigned_time>\n");
                }

                MediaMetadata metadata = item.getMetadata();
                if (metadata != null) {
                    if (!TextUtils.isEmpty(metadata.getVideoCodec())) {
                        sb.append("\t\t\t<video_codec>").append(TextUtils.htmlEncode(metadata.getVideoCodec())).append("</video_codec>\n");
                    }
                    if (metadata.getWidth() > 0) {
                        sb.append("\t\t\t<video_width>").append(metadata.getWidth()).append("</video_width>\n");
                    }
                    if (metadata.getHeight() > 0) {
                        sb.append("\t\t\t<video_height>").append(metadata.getHeight()).append("</video_height>\n");
                    }
                    if (!TextUtils.isEmpty(metadata.getAudio())) {
                        sb.append("\t\t\t<audio_data>").append(TextUtils.htmlEncode(metadata.getAudio())).append("</audio_data>\n");
                    }
                    if (!TextUtils.isEmpty(metadata.getSubtitles())) {
                        sb.append("\t\t\t<cc_data>").append(TextUtils.htmlEncode(metadata.getSubtitles())).append("</cc_data>\n");
                    }
                    if (metadata.getBitrate() > 0) {
                        sb.append("\t\t\t<bitrate_kbps>").append(metadata.getBitrate()).append("</bitrate_kbps>\n");
                    }
                    if (metadata.getTime() > 0) {
                        sb.append("\t\t\t<tested_time>").append(metadata.getTime()).append("</tested_time>\n");
                    }
                }
                sb.append("\t\t</stream>\n");

                // The percentage is taken before the increment, so the first item reports 0 and
                // the last just under 100. With 4 items in total the values are 0, 25, 50 and 75.
                // totalProgress is positive here because this loop only runs over a non-empty
                // list.
                publishProgress((int) (((float) progress / totalProgress) * 100f));
                progress++;
            }
            sb.append("\t</Streams>\n");
        }

        if (params[3] && listsList != null && listsList.size() > 0) {
            sb.append("\t<Lists>\n");
            for (StreamSource item : listsList) {
                sb.append("\t\t<list>\n");
                // A positive duration is written as the list id, the same field ImportTask fills
                // with a list row id.
                if (item.getDuration() > 0)
                    sb.append("\t\t\t<id>").append(item.getDuration()).append("</id>\n");
                sb.append("\t\t\t<uri><![CDATA[").append(item.getUri()).append("]]></uri>\n");
                sb.append("\t\t\t<name><![CDATA[").append(item.getName()).append("]]></name>\n");
                // is_category, expire and module are always written; the elements after them are
                // optional.
                sb.append("\t\t\t<is_category>").append(item.isEncrypted()).append("</is_category>\n");
                sb.append("\t\t\t<expire>").append(item.getIndex()).append("</expire>\n");
                sb.append("\t\t\t<module>").append(item.getRank()).append("</module>\n");
                String template = item.getTitleTemplateSource();
                // The literal string "null" is treated as empty and skipped, as for the other text
                // fields below.
                if (!TextUtils.isEmpty(template) && !template.equals("null"))
                    sb.append("\t\t\t<regex><![CDATA[").append(template).append("]]></regex>\n");
                // Boolean flags in this section are written only when true.
                if (item.isEnabled())
                    sb.append("\t\t\t<regex_sub_enabled>").append(item.isEnabled()).append("</regex_sub_enabled>\n");
                String link = item.getLinkTemplateSource();
                if (!TextUtils.isEmpty(link) && !link.equals("null"))
                    sb.append("\t\t\t<regex_links><![CDATA[").append(link).append("]]></regex_links>\n");
                String linkItem = item.getLink();
                // The link and stream structures are exported only when they contain the <LINK> or
                // <STREAM> placeholder respectively.
                if (!TextUtils.isEmpty(linkItem) && linkItem.contains("<LINK>"))
                    sb.append("\t\t\t<regex_link_struct><![CDATA[").append(linkItem).append("]]></regex_link_struct>\n");
                String linkItemStream = item.getStream();
                if (!TextUtils.isEmpty(linkItemStream) && linkItemStream.contains("<STREAM>"))
                    sb.append("\t\t\t<stream_struct><![CDATA[").append(linkItemStream).append("]]></stream_struct>\n");
                if (item.isVisible())
                    sb.append("\t\t\t<regex_dom_enabled>").append(item.isVisible()).append("</regex_dom_enabled>\n");
                if (item.isPremium())
                    sb.append("\t\t\t<regex_dom_sub_enabled>").append(item.isPremium()).append("</regex_dom_sub_enabled>\n");
                if (item.isLive())
                    sb.append("\t\t\t<regex_html>").append(item.isLive()).append("</regex_html>\n");
                final String streamHtmlExtra = item.getSummary();
                if (!TextUtils.isEmpty(streamHtmlExtra) && !streamHtmlExtra.equals("null"))
                    sb.append("\t\t\t<stream_html_extra><![CDATA[").append(streamHtmlExtra).append("]]></stream_html_extra>\n");
                final String headers = item.getUserAgent();
                if (!TextUtils.isEmpty(headers) && !headers.equals("null"))
                    sb.append("\t\t\t<xml_block><![CDATA[").append(headers).append("]]></xml_block>\n");
                // Headers are joined into one string by StreamSource.joinHeaders and left out when
                // that string is empty.
                Map<String, String> map = item.getHeaders();
                if (map != null) {
                    final String groups = StreamSource.joinHeaders(map);
                    if (!TextUtils.isEmpty(groups))
                        sb.append("\t\t\t<xml_groups><![CDATA[").append(groups).append("]]></xml_groups>\n");
                }
                final String extras = item.getOrigin();
                if (!TextUtils.isEmpty(extras) && !extras.equals("null"))
                    sb.append("\t\t\t<json_block><![CDATA[").append(extras).append("]]></json_block>\n");
                final String categories = item.getCategory();
                if (!TextUtils.isEmpty(categories) && !categories.equals("null"))
                    sb.append("\t\t\t<json_groups><![CDATA[").append(categories).append("]]></json_groups>\n");
                if (item.isChecked())
                    sb.append("\t\t\t<auto_save_channels>").append(item.isChecked()).append("</auto_save_channels>\n");
                if (item.isSelected())
                    sb.append("\t\t\t<auto_save_channels_unassigned>").append(item.isSelected()).append("</auto_save_channels_unassigned>\n");
                if (item.isPinned())
                    sb.append("\t\t\t<auto_save_channels_offline>").append(item.isPinned()).append("</auto_save_channels_offline>\n");
                sb.append("\t\t</list>\n");

                publishProgress((int) (((float) progress / totalProgress) * 100f));
                progress++;
            }
            sb.append("\t</Lists>\n");
        }

        if (params[4] && channelList != null && channelList.size() > 0) {
            sb.append("\t<Channels>\n");
            for (Channel item : channelList) {
                // The channel id is an attribute, and name and enabled are always written. Because
                // the enabled line has no trailing newline, every later element starts with its
                // own.
                sb.append("\t\t<channel id=\"").append(item.channelId).append("\">\n")
                        .append("\t\t\t<name><![CDATA[").append(item.name).append("]]></name>\n")
                        .append("\t\t\t<enabled>").append(item.enabled).append("</enabled>");

                // Categories are written unless the logo URL is exactly "unknown"; they are
                // translated by CategoryOption.translateAll with 1 and then joined.
                if (!"unknown".equals(item.logoUrl))
                    sb.append("\n\t\t\t<category>").append(CategoryOption.join(CategoryOption.translateAll(1, item.categories))).append("</category>");

                // file_name is always written, so a null logoFile appears as the text null, since
                // StringBuilder appends null that way.
                sb.append("\n\t\t\t<file_name>").append(item.logoFile).append("</file_name>");

                if (!TextUtils.isEmpty(item.logoUrl))
                    sb.append("\n\t\t\t<logo_url><![CDATA[").append(item.logoUrl).append("]]></logo_url>");
                if (!TextUtils.isEmpty(item.logoUrlLarge))
                    sb.append("\n\t\t\t<logo_url_large><![CDATA[").append(item.logoUrlLarge).append("]]></logo_url_large>");
                if (!TextUtils.isEmpty(item.epgModule))
                    sb.append("\n\t\t\t<epg_module_name>").append(TextUtils.htmlEncode(item.epgModule)).append("</epg_module_name>");
                if (!TextUtils.isEmpty(item.epgKey))
                    sb.append("\n\t\t\t<epg_module_key>").append(TextUtils.htmlEncode(item.epgKey)).append("</epg_module_key>");
                // epg_module_auto appears only when false.
                if (!item.epgAuto)
                    sb.append("\n\t\t\t<epg_module_auto>").append(item.epgAuto).append("</epg_module_auto>");
                if (!TextUtils.isEmpty(item.epgLanguage))
                    sb.append("\n\t\t\t<epg_language>").append(TextUtils.htmlEncode(item.epgLanguage)).append("</epg_language>");
                if (!TextUtils.isEmpty(item.language))
                    sb.append("\n\t\t\t<language>").append(TextUtils.htmlEncode(item.language)).append("</language>");

                // The epg fields below are written under the country, address, phone, fax, e_mail
                // and web elements, each in CDATA.
                if (!TextUtils.isEmpty(item.epgId))
                    sb.append("\n\t\t\t<country><![CDATA[").append(item.epgId).append("]]></country>");
                if (!TextUtils.isEmpty(item.epgCode))
                    sb.append("\n\t\t\t<address><![CDATA[").append(item.epgCode).append("]]></address>");
                if (!TextUtils.isEmpty(item.epgExtra))
                    sb.append("\n\t\t\t<phone><![CDATA[").append(item.epgExtra).append("]]></phone>");
                if (!TextUtils.isEmpty(item.epgGroup))
                    sb.append("\n\t\t\t<fax><![CDATA[").append(item.epgGroup).append("]]></fax>");
                if (!TextUtils.isEmpty(item.epgSource))
                    sb.append("\n\t\t\t<e_mail><![CDATA[").append(item.epgSource).append("]]></e_mail>");
                if (!TextUtils.isEmpty(item.epgTag))
                    sb.append("\n\t\t\t<web><![CDATA[").append(item.epgTag).append("]]></web>");

                sb.append("\n\t\t</channel>\n");

                publishProgress((int) (((float) progress / totalProgress) * 100f));
                progress++;
            }
            sb.append("\t</Channels>\n");
        }

        sb.append("</TVStreams>\n");

        // Write the document to the chosen destination
        final String content = sb.toString();
        if (content == null)
            return false;
        try {
            // A null stream or an IOException from opening or writing makes the result false.
            OutputStream stream = TVStreamsApplication.instance.getContentResolver().openOutputStream(uri);
            // The result is false when no stream is returned or writing fails.
            if (stream == null)
                return false;
            // getBytes uses the platform default charset, which on Android is UTF-8, matching the
            // declared encoding.
            stream.write(content.getBytes());
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }

    @Override
    public void onPostExecute(Boolean result) {
        // Dismisses the dialog only while it is still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        // Receives the percentages published by doInBackground; without a dialog they are dropped.
        if (progressDialog != null)
            progressDialog.setProgress(values[0]);
    }

    @SuppressWarnings("unused")
    public interface ExportCallback {
    }
}

/*
 * Applies the result of a channel edit dialog to the channel list of a ChannelsEditActivity. For
 * an existing channel, it copies the edited fields onto the list entry with the same channelId,
 * then sets an extra and result code 304 on the activity's result intent. For a new channel, it
 * appends the channel to the list. In both cases it expands the activity's search view, if there
 * is one, and submits the channel name as the query. It then notifies the channels adapter so the
 * list redraws.
 */
package app.ui;

import android.widget.BaseAdapter;
import android.widget.SearchView;

import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.ChannelEditDialog;
import com.sellalix.tvstreams.ChannelsEditActivity;
import com.sellalix.tvstreams.FavoriteEditDialog;

public final class ChannelSaveListener implements ChannelEditDialog.ChannelEditListener, FavoriteEditDialog.FavoriteListener {
    /**
     * Held as Object and cast to ChannelsEditActivity on each save, so any other type passed in
     * fails with a ClassCastException there.
     */
    public final Object activity;

    public ChannelSaveListener(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onChannelSaved(Channel channel, boolean newChannel) {
        ChannelsEditActivity activity = (ChannelsEditActivity) this.activity;
        if (!newChannel) {
            for (Channel c : activity.channels) {
                // Entries are matched by channelId alone. The break means only the first matching
                // entry is updated.
                if (c.channelId == channel.channelId) {
                    c.setName(channel.name);
                    String[] categories = channel.categories;
                    // Categories are assigned while holding the entry's own monitor, whereas every
                    // other field goes through a setter.
                    synchronized (c) {
                        c.categories = categories;
                    }
                    c.setLanguage(channel.language);
                    c.setEpgId(channel.epgId);
                    String logoFile = channel.logoFile;
                    // A null or blank logo file becomes null, and a name without a dot gets ".png"
                    // appended. For example, "news" becomes "news.png", while "news.jpg" is kept
                    // as is.
                    c.setLogoFile(logoFile == null || logoFile.trim().isEmpty() ? null : !logoFile.contains(".") ? logoFile.concat(".png") : logoFile);
                    c.setLogo(channel.logo);
                    c.setLogoLoaded(channel.logoLoaded);
                    c.setEpgModule(channel.epgModule);
                    c.setEpgKey(channel.epgKey);
                    c.setEpgCode(channel.epgCode);
                    c.setEpgExtra(channel.epgExtra);
                    c.setEpgGroup(channel.epgGroup);
                    c.setEpgSource(channel.epgSource);
                    c.setEpgTag(channel.epgTag);
                    // Filters the list down to the edited channel by submitting its name as the
                    // search query.
                    if (activity.searchView != null) {
                        activity.searchView.setIconified(false);
                        SearchView searchView = activity.searchView;
                        searchView.setQuery(channel.name, true);
                    }
                    break;
                }
            }
            // The extra and the result code are set even when no entry matched the channelId.
            activity.resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_CATEGORIES", true);
            activity.setResult(304, activity.resultIntent);
        } else {
            // The new channel is appended without checking for an existing entry with the same
            // channelId.
            activity.channels.add(channel);
            if (activity.searchView != null) {
                activity.searchView.setIconified(false);
                SearchView searchView = activity.searchView;
                searchView.setQuery(channel.name, true);
            }
        }
        BaseAdapter baseAdapter = activity.channelsAdapter;
        baseAdapter.notifyDataSetChanged();
    }
}

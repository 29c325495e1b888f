/*
 * List adapter for editing streams. It holds the full stream list (channels) and the subset on
 * screen (visibleChannels), and binds each row through a ChannelViewHolder kept in the row's tags.
 * Rows carry their StreamItem under R.id.streamRef, which findChannelForView and
 * refreshChannelView use to map between views and items. updateChannelState and updateChannelGroup
 * attach a Channel to a stream, first reusing one already held by another stream with the same
 * channel id and only then asking the database, and pass it on to other items waiting on that id.
 * Positions and counts come from visibleChannels, while lookups by id scan channels.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.DatabaseHelper;
import app.ui.SourceState;
import app.ui.StreamCheckChangeListener;
import app.ui.StreamItem;
import app.ui.StreamToggleListener;

import java.util.ArrayList;
import java.util.List;

public final class ChannelListAdapter2 extends BaseAdapter {
    public ChannelListCallback listener;
    public final DatabaseHelper database;
    /**
     * Every stream known to the adapter; id lookups and channel sharing scan this list.
     */
    public final List<StreamItem> channels;
    /**
     * The rows actually shown; getCount, getItem and getView index into this list.
     */
    public final List<StreamItem> visibleChannels;
    public final Context context;
    /**
     * The last parent passed to getView, used by refreshChannelView to rebind a single row; it
     * stays null until the first getView.
     */
    public ViewGroup parentView = null;
    /**
     * Both lists are stored as given, so later changes the caller makes to them show up here once
     * notifyDataSetChanged runs.
     */
    public ChannelListAdapter2(Activity activity, ArrayList streams, ArrayList channelList) {
        this.channels = streams;
        this.visibleChannels = channelList;
        this.context = activity;
        this.database = TVStreamsApplication.instance.getDatabase();
    }

    /**
     * Needs both tags set by getView: the StreamItem under streamRef and the holder under
     * viewHolder. A status of 0 is shown as Unknown, a positive status as Online and a negative
     * one as Offline.
     */
    public static void bindView(View view) {
        Channel channel;
        StreamItem item = (StreamItem) view.getTag(R.id.streamRef);
        ChannelViewHolder holder = (ChannelViewHolder) view.getTag(R.id.viewHolder);
        holder.enabledCheck.setChecked(item.isChecked());
        holder.nameText.setText(item.getName());
        holder.subtitleText.setText(item.getUrl());
        if (item.getStatus() == 0) {
            holder.statusText.setText("Unknown");
            holder.statusText.setTextColor(Color.LTGRAY);
        } else if (item.getStatus() > 0) {
            holder.statusText.setText("Online");
            holder.statusText.setTextColor(Color.GREEN);
        } else {
            holder.statusText.setText("Offline");
            holder.statusText.setTextColor(Color.RED);
        }

        // A stream id above 0 shows the assignment controls and hides delete; an id of 0 or less
        // shows only the delete button.
        if (item.getStreamId() > 0) {
            // Assigned stream
            holder.assignedLayout.setVisibility(View.VISIBLE);
            holder.favoriteCheck.setChecked(item.isEnabled());
            channel = item.getChannel();
            // The group section is hidden when the stream has no positive channel id or its
            // Channel is not attached yet.
            if (item.getChannelId() <= 0 || channel == null) {
                holder.groupNameText.setText("Unassigned");
                holder.groupLayout.setVisibility(View.GONE);
            } else {
                holder.groupLayout.setVisibility(View.VISIBLE);
                holder.groupCheck.setVisibility(View.VISIBLE);
                holder.groupCheck.setChecked(channel.epgAuto);

                holder.groupNameText.setText(channel.name);
                // While channel.updated is false, loadingBar is invisible and moveUpButton
                // visible; once it is true they swap.
                boolean notUpdated = !channel.updated;
                holder.loadingBar.setVisibility(notUpdated ? View.INVISIBLE : View.VISIBLE);
                holder.moveUpButton.setVisibility(notUpdated ? View.VISIBLE : View.INVISIBLE);
                // epgOk is a Boolean, and null counts the same as false here.
                if (channel.epgOk!=null && channel.epgOk) {
                    holder.removeButton.setVisibility(View.VISIBLE);
                    holder.moveDownButton.setVisibility(View.VISIBLE);
                } else {
                    holder.removeButton.setVisibility(View.GONE);
                    holder.moveDownButton.setVisibility(View.GONE);
                }
            }
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.groupNameText.setText("Unassigned");
            holder.assignedLayout.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        // Streams whose host resolves to html or acestream show the played-ago text instead of the
        // URL test row, and hide the ping button.
        if ("html".equals(item.resolveHost()) || "acestream".equals(item.resolveHost())) {
            holder.pingButton.setVisibility(View.INVISIBLE);
            holder.urlLayout.setVisibility(View.GONE);
            holder.htmlLayout.setVisibility(View.VISIBLE);
            holder.htmlText.setText(item.playedAgoText);
        } else {
            holder.htmlLayout.setVisibility(View.GONE);
            holder.urlLayout.setVisibility(View.VISIBLE);
            holder.urlText.setText(item.getTestedAgo());
            // A flagged item shows the progress bar in place of the ping button; an unflagged one
            // shows the ping button.
            boolean notFlagged = !item.isFlagged();
            holder.pingButton.setVisibility(notFlagged ? View.VISIBLE : View.INVISIBLE);
            holder.progressBar.setVisibility(!notFlagged ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Returns the first checked item in on-screen order, or null if none is checked; the loop is
     * bounded by getCount, which is visibleChannels' size.
     */
    public final StreamItem findCheckedChannel() {
        int i = 0;
        while (i < this.getCount()) {
            StreamItem item = this.visibleChannels.get(i);
            if (item.isChecked()) {
                return item;
            }
            ++i;
        }
        return null;
    }

    /**
     * The channel is looked up in memory first. The database is read only when loadGroup is true
     * and the stream is not yet verified, and the result is then shared with every matching item.
     */
    public final void updateChannelGroup(StreamItem ch, boolean loadGroup) {
        boolean channelVerified = ch.isChannelVerified();
        Channel foundChannel = null;

        // Reuse a channel already attached to another stream of the same channel id
        for (StreamItem item : channels) {
            Channel itemChannel = item.getChannel();
            if (itemChannel != null && itemChannel.channelId == ch.getChannelId()) {
                foundChannel = itemChannel;
                // The verification state is taken from the stream that supplied the channel, not
                // from ch.
                channelVerified = item.isChannelVerified();
                break;
            }
        }

        // After a database lookup the channel counts as verified, even when getChannel returns
        // null.
        if (loadGroup && this.database != null && !channelVerified) {
            foundChannel = this.database.getChannel(ch.getChannelId());
            channelVerified = true;
        }

        ch.setChannel(foundChannel, channelVerified);
        // Items with no channel get the found one when their own channel id or, failing that,
        // their source id matches. For example, an item with channel id 0 and source_id 7 receives
        // a channel whose id is 7. A source state with no playlist and the same source_id also
        // receives it.
        if (foundChannel != null && foundChannel.channelId > 0) {
            for (StreamItem item : channels) {
                SourceState sourceState = item.getReference();
                if (sourceState != null && sourceState.playlist == null && sourceState.source_id == foundChannel.channelId) {
                    sourceState.playlist = foundChannel;
                    sourceState.loaded = channelVerified;
                }

                if (item.getChannel() == null) {
                    long id = item.getChannelId() > 0 ? item.getChannelId() : (sourceState != null ? sourceState.source_id : 0);
                    if (id == foundChannel.channelId) {
                        item.setChannel(foundChannel, channelVerified);
                    }
                }
            }
        }
    }

    /**
     * Ignores ids of 0 or less and stream ids not found in channels. It passes loadGroup false, so
     * only channels already in memory are reused, then rebinds only that stream's row.
     */
    public final void updateChannelState(long streamId, long channelId) {
        if (streamId <= 0) {
            return;
        }

        StreamItem selectedItem = null;

        for (StreamItem candidate : channels) {
            if (candidate.getStreamId() == streamId) {
                selectedItem = candidate;
                break;
            }
        }

        if (selectedItem == null) {
            return;
        }

        selectedItem.setChannelId(channelId);
        this.updateChannelGroup(selectedItem, false);
        this.refreshChannelView(selectedItem);
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // Kept so that refreshChannelView can walk the visible rows later.
        this.parentView = parent;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With no inflater service, no row can be built and null is returned.
            if (inflater == null) {
                view = null;
            } else {
                view = inflater.inflate(R.layout.channel_edit_item, parent, false);
                ChannelViewHolder viewHolder = new ChannelViewHolder(view);
                view.setTag(R.id.viewHolder, viewHolder);
                // The listeners are attached only when a row is inflated; recycled rows keep them
                // and only get a new streamRef tag below.
                CompoundButton.OnCheckedChangeListener streamToggleListener = new StreamToggleListener(this);
                viewHolder.favoriteCheck.setOnCheckedChangeListener(streamToggleListener);
                CompoundButton.OnCheckedChangeListener checkListener = new StreamCheckChangeListener(this);
                viewHolder.enabledCheck.setOnCheckedChangeListener(checkListener);
            }
            if (view == null) {
                return null;
            }
        }
        view.setTag(R.id.streamRef, visibleChannels.get(position));
        bindView(view);
        return view;
    }

    @Override
    public final int getCount() {
        return visibleChannels.size();
    }

    @Override
    public final Object getItem(int i) {
        return visibleChannels.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The id is the position, so it is not stable when visibleChannels changes.
        return (long) i;
    }

    /**
     * Caches each row's child views once per inflated row, so bindView avoids repeated
     * findViewById calls.
     */
    public static final class ChannelViewHolder {
        public final CheckBox enabledCheck;
        public final TextView nameText;
        public final TextView subtitleText;
        public final TextView statusText;
        public final Button pingButton;
        public final ProgressBar progressBar;
        public final TextView urlText;
        public final LinearLayout urlLayout;
        public final TextView htmlText;
        public final LinearLayout htmlLayout;
        public final CheckBox favoriteCheck;
        public final LinearLayout groupLayout;
        public final TextView groupNameText;
        public final Button removeButton;
        public final Button moveUpButton;
        public final Button moveDownButton;
        public final ProgressBar loadingBar;
        public final Button deleteButton;
        public final CheckBox groupCheck;
        public final LinearLayout assignedLayout;

        public ChannelViewHolder(View view) {
            enabledCheck = view.findViewById(R.id.enabled_check);
            nameText = view.findViewById(R.id.text_name);
            subtitleText = view.findViewById(R.id.url_text);
            urlText = view.findViewById(R.id.text_url);
            urlLayout = view.findViewById(R.id.layout_url);
            htmlText = view.findViewById(R.id.text_html);
            htmlLayout = view.findViewById(R.id.layout_html);
            statusText = view.findViewById(R.id.text_status);
            pingButton = view.findViewById(R.id.ping_button);
            progressBar = view.findViewById(R.id.ping_progress);
            favoriteCheck = view.findViewById(R.id.fav_check);
            assignedLayout = view.findViewById(R.id.layout_assigned);
            groupLayout = view.findViewById(R.id.layout_group);
            groupCheck = view.findViewById(R.id.group_check);
            groupNameText = view.findViewById(R.id.group_name_text);
            moveUpButton = view.findViewById(R.id.move_up);
            loadingBar = view.findViewById(R.id.loadingBar);
            removeButton = view.findViewById(R.id.remove_button);
            moveDownButton = view.findViewById(R.id.move_down);
            deleteButton = view.findViewById(R.id.delete_button);
        }
    }
    public interface ChannelListCallback {
        void onChanged();
    }

    // Walks up from a child view to the row that carries the stream tag
    public static StreamItem findChannelForView(View view) {
        // Climbs parents until it reaches a view tagged with a stream or a direct child of a
        // ListView. The starting view must sit inside such a row for the parent casts to stay
        // valid.
        while (view.getTag(R.id.streamRef) == null && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        Object streamTag = view.getTag(R.id.streamRef);
        if (streamTag instanceof StreamItem) {
            return (StreamItem) streamTag;
        }
        return null;
    }

    /**
     * Falls back to a full notifyDataSetChanged when the item is null, is not in channels, or no
     * parent has been seen yet. Otherwise it rebinds only the on-screen child holding this same
     * item instance; if that row is off screen, nothing is redrawn.
     */
    public final void refreshChannelView(StreamItem item) {
        if (item == null || !channels.contains(item) || parentView == null) {
            notifyDataSetChanged();
            return;
        }
        for(int index = 0; index < parentView.getChildCount(); ++index) {
            View child = parentView.getChildAt(index);
            if (child != null && item == child.getTag(R.id.streamRef)) {
                bindView(child);
                break;
            }
        }
    }
}

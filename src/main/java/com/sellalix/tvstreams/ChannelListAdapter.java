/*
 * Feeds a ListView with one row per StreamItem, showing the stream's host, video and audio
 * details, rating, status icon, and its channel's logo and upcoming programs. getView inflates or
 * reuses a row, tags it with its holder and item, and calls bindStream, which calls bindChannel,
 * which calls bindEpgRows. The icon drawables and the noPlayButton flag are static and loaded once
 * when the class is first used. The ListView is remembered on the first inflate, so
 * refreshChannelViews, refreshStreamViews and scrollToStream do nothing until getView has run at
 * least once.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.ui.DatabaseHelper;
import app.ui.DispatchClickListener2;
import app.ui.ItemLongClickListener2;
import app.ui.MediaMetadata;
import app.ui.ProgramTimeInfo;
import app.ui.SourceState;
import app.ui.StreamItem;
import app.ui.ViewClickHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class ChannelListAdapter extends BaseAdapter {
   /**
    * Read once in the static block. When true, rows hide the play button and status icon and color
    * the display name by status instead. getView only checks it when a row is inflated.
    */
   public static boolean noPlayButton;
   public static final Drawable defaultLogo;
   public static final Drawable iconNegativeRecent;
   public static final Drawable iconNegativeMid;
   public static final Drawable iconNegativeOld;
   public static final Drawable noTimerIcon;
   public static final Drawable iconPositiveOld;
   public static final Drawable iconPositiveMid;
   public static final Drawable iconPositiveRecent;
   /**
    * Passed to every bind call; bindChannel only loads EPG data when it is non-null, and
    * bindStream casts it to MainActivityLongClickCallback.
    */
   public ChannelListAdapter.ItemListener itemListener;
   // Row at this position is re-inflated on the next getView call
   public int invalidatedPosition = -1;
   /**
    * Held by reference, not copied, so getCount and getView always see the caller's current list
    * contents.
    */
   public final List<StreamItem> streams;
   public final LayoutInflater inflater;
   /**
    * Set from the parent group on the first inflate; null until then.
    */
   public ListView listView;
   public long lastClickTime = 0L;

   /**
    * Walks up from the given view through its parents and returns the first StreamItem found as a
    * plain tag, which getView sets on every bound row. Returns null when none is found. Any
    * exception is caught and printed and also gives null, including a failed cast when a parent is
    * not a View.
    */
   public static StreamItem findStreamForView(View view) {
      try {
         for(; view != null; view = (View)view.getParent()) {
            Object tag = view.getTag();
            if(tag instanceof StreamItem) {
               return (StreamItem)tag;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return null;
   }

   /**
    * Binds the channel half of a row: its logo and EPG rows. The logo is loaded lazily. EPG data
    * is fetched synchronously from the database only when none is held yet, a listener is present,
    * and epgOk is not FALSE. A known-empty EPG is therefore not queried again on every bind.
    */
   public static void bindChannel(ChannelListAdapter.ChannelViewHolder holder, ChannelListAdapter.ItemListener listener, Channel channel) {
      if(channel.logo == null) {
         channel.loadLogo();
      }

      List programs = channel.programs;
      if(programs == null && listener != null && (channel.epgOk == null || Boolean.TRUE.equals(channel.epgOk))) {
         DatabaseHelper database = TVStreamsApplication.instance.getDatabase();
         database.loadChannelEpg(channel, MainActivity.uiScale);
      }

      ImageView icon = holder.channelLogoView;
      Drawable logo;
      // The default logo wins whenever logoFile is empty, even if a logo drawable has been loaded.
      if(TextUtils.isEmpty(channel.logoFile)) {
         logo = defaultLogo;
      } else {
         logo = channel.logo;
      }

      icon.setImageDrawable(logo);
      bindEpgRows(holder, channel);
   }

   /**
    * Fills up to nine program rows from channel.programs and hides the whole scroll view when the
    * list is null or empty. Visibility codes follow View: 0 is VISIBLE, 4 INVISIBLE and 8 GONE.
    * The tag on the first title view remembers which program was bound last, so a rebind only
    * refreshes the progress of the first title until the first program changes.
    */
   public static void bindEpgRows(ChannelListAdapter.ChannelViewHolder holder, Channel channel) {
      // Stays true only if the first program has not started yet; it then decides whether the
      // extra leading row is shown.
      boolean hasMode = true;
      List programs = channel.programs;
      if(programs != null && programs.size() != 0) {
         if(holder.scrollView.getVisibility() != 0) {
            holder.scrollView.setVisibility(0);
         }

         ChannelListAdapter.EpgRowHolder row = holder.getEpgRow(0);
         DotAutoFillTextView title = row.titleView;
         // Progress is updated before the early return, so the elapsed bar keeps moving even when
         // the row text is unchanged.
         title.setEpgElapsedPercent(channel.progress);
         float progress = channel.progress;
         // Rows are already bound to the current first program
         if((ProgramTimeInfo)title.getTag() == programs.get(0)) {
            return;
         }

         title.setTag(programs.get(0));
         // Both shades fade from light to dark as the program advances. With progress 0.5, color
         // is round(175.5) = 176 and gray is 204 - 54 = 150, which is "96" in hex and gives
         // colorHex "969696". At progress 0, colorHex is "cccccc".
         int color = Math.round(255.0F - 159.0F * progress);
         int gray = Math.round(204.0F - progress * 108.0F);

         int stream;
         // getEpgRow returns null past index 8, so the loop never binds more than nine rows. Rows
         // beyond the program count are set to GONE rather than left showing stale text.
         for(stream = 0; stream < 9; ++stream) {
            ChannelListAdapter.EpgRowHolder streamItem = holder.getEpgRow(stream);
            if(streamItem == null) {
               break;
            }

            if(stream < programs.size()) {
               ProgramTimeInfo info = (ProgramTimeInfo)programs.get(stream);
               streamItem.titleView.setText(info.startText);
               if(stream == 0) {
                  if(info.startTime <= System.currentTimeMillis()) {
                     hasMode = false;
                  }

                  streamItem.timeView.setTextColor(Color.rgb(color, color, color));
                  // Only the first program's colorHex is written here; later programs keep
                  // whatever colorHex they already carry when their HTML is built below.
                  info.colorHex = Integer.toHexString(gray) + Integer.toHexString(gray) + Integer.toHexString(gray);
               }

               // Bold name, a line break, then url in the stored gray color, rendered as HTML.
               streamItem.timeView.setText(Html.fromHtml("<b>" + info.name + "</b><br><font color=\"#" + info.colorHex + "\">" + info.url + "</font>"));
               if(streamItem.titleView.getVisibility() != 0) {
                  streamItem.titleView.setVisibility(0);
               }

               if(streamItem.timeView.getVisibility() != 0) {
                  streamItem.timeView.setVisibility(0);
               }
            } else {
               if(streamItem.titleView.getVisibility() != 8) {
                  streamItem.titleView.setVisibility(8);
               }

               if(streamItem.timeView.getVisibility() != 8) {
                  streamItem.timeView.setVisibility(8);
               }
            }
         }

         DotAutoFillTextView moreView = holder.moreEpgView;
         // The extra leading row is shown with a fixed 0.1 progress when the first listed program
         // is still in the future.
         if(hasMode) {
            moreView.setVisibility(0);
            moreView.setEpgElapsedPercent(0.1F);
            holder.moreEpgTimeView.setVisibility(0);
         } else {
            moreView.setVisibility(8);
            holder.moreEpgTimeView.setVisibility(8);
         }

         return;
      }

      if(holder.scrollView.getVisibility() != 8) {
         holder.scrollView.setVisibility(8);
      }
   }

   /**
    * Binds one stream row. hasMode is the caller's noPlayButton: when true, the status icon is
    * hidden. Missing data is fetched lazily as the row is bound: the SourceState reference, the
    * channel logo and the metadata logos. Display values come from the stream's own MediaMetadata,
    * merged with the reference's stored metadata by timestamp.
    */
   public static void bindStream(ChannelListAdapter.ChannelViewHolder holder, ChannelListAdapter.ItemListener listener, StreamItem stream, boolean hasMode, List<StreamItem> streams) {
      // The reference is looked up by the hash code of the stream URL. This needs the listener to
      // be a MainActivityLongClickCallback, or the cast throws.
      if(!stream.isDbChannelChecked() && stream.getReference() == null && listener != null) {
         MainActivityLongClickCallback callback = (MainActivityLongClickCallback)listener;
         MainActivity activity = callback.activity;
         SourceState reference = activity.database.getReference(stream.getUrl().hashCode());
         stream.setReference(reference, true);
      }

      // With no active channel yet, the channel id comes from the stream, or else from the
      // reference's source_id. The matching channel among the streams only gets its logo loaded
      // here; it is not attached to the stream.
      if(stream.getActiveChannel() == null && listener != null && (!stream.isChannelVerified() && stream.getChannelId() > 0L || stream.getReference() != null && stream.getReference().source_id > 0L && !stream.getReference().loaded) && stream.getActiveChannel() == null) {
         long channelId = stream.getChannelId();
         SourceState reference = stream.getReference();
         if(channelId <= 0L && reference != null) {
            channelId = reference.source_id;
         }

         if(channelId > 0L && streams != null) {
            Channel channel = AppUtils.findChannel(channelId, streams);
            if(channel != null && channel.logo == null) {
               channel.loadLogo();
            }
         }
      }

      // The host "acestream" in any case is shortened to "ace"; other hosts are shown as returned.
      holder.typeView.setText("acestream".equalsIgnoreCase(stream.resolveHost()) ? "ace" : stream.resolveHost());
      String videoText;
      String aspectRatio;
      Drawable diagonal;
      String subtitles;
      String viewVisibility;
      String epgProgramText;
      String channelLogoView;
      MediaMetadata metadata = stream.getMetadata();
      if(metadata != null) {
         videoText = metadata.getHeightText();
         aspectRatio = metadata.getAspectRatio();
         diagonal = metadata.getLogo();
         String epgRow = metadata.getVideoCodec();
         // A logo is requested only when there is none, a video codec is present, and no load has
         // been done yet, so repeated binds do not reload it.
         if(diagonal == null && !TextUtils.isEmpty(epgRow) && !metadata.isLogoLoaded()) {
            metadata.loadLogo();
         }

         subtitles = metadata.getSubtitles();
         viewVisibility = metadata.getAudio();
         epgProgramText = metadata.getAudioCodec();
         channelLogoView = metadata.getAudioDetails();
      } else {
         videoText = null;
         aspectRatio = null;
         diagonal = null;
         subtitles = null;
         viewVisibility = null;
         epgProgramText = null;
         channelLogoView = null;
      }

      SourceState source = stream.getReference();
      int status = stream.getStatus();
      if(source != null) {
         MediaMetadata sourceInfo = source.store;
         if(sourceInfo != null) {
            // When the source's metadata is older or the same age, it only fills empty fields.
            // When it is newer, it overrides every field it has a non-empty value for. Height and
            // aspect text are copied as a pair, and so are the three audio strings.
            if(metadata != null && sourceInfo.getTime() <= metadata.getTime()) {
               // Own metadata is newer: the source only fills in what is missing
               if(TextUtils.isEmpty(videoText) && TextUtils.isEmpty(aspectRatio)) {
                  videoText = sourceInfo.getHeightText();
                  aspectRatio = sourceInfo.getAspectRatio();
               }

               if(diagonal == null) {
                  if(sourceInfo.getLogo() == null && !sourceInfo.isLogoLoaded() && !TextUtils.isEmpty(sourceInfo.getVideoCodec())) {
                     sourceInfo.loadLogo();
                  }

                  if(sourceInfo.getLogo() != null) {
                     diagonal = sourceInfo.getLogo();
                  }
               }

               if(TextUtils.isEmpty(subtitles)) {
                  subtitles = sourceInfo.getSubtitles();
               }

               if(TextUtils.isEmpty(viewVisibility)) {
                  viewVisibility = sourceInfo.getAudio();
                  epgProgramText = sourceInfo.getAudioCodec();
                  channelLogoView = sourceInfo.getAudioDetails();
               }
            } else {
               if(!TextUtils.isEmpty(sourceInfo.getAspectRatio()) && !TextUtils.isEmpty(sourceInfo.getHeightText())) {
                  videoText = sourceInfo.getHeightText();
                  aspectRatio = sourceInfo.getAspectRatio();
               }

               if(sourceInfo.getLogo() == null && !sourceInfo.isLogoLoaded() && !TextUtils.isEmpty(sourceInfo.getVideoCodec())) {
                  sourceInfo.loadLogo();
               }

               if(sourceInfo.getLogo() != null) {
                  diagonal = sourceInfo.getLogo();
               }

               if(!TextUtils.isEmpty(sourceInfo.getSubtitles())) {
                  subtitles = sourceInfo.getSubtitles();
               }

               if(!TextUtils.isEmpty(sourceInfo.getAudio())) {
                  viewVisibility = sourceInfo.getAudio();
                  epgProgramText = sourceInfo.getAudioCodec();
                  channelLogoView = sourceInfo.getAudioDetails();
               }
            }
         }

         // A source status newer than the stream's own status replaces it; this status picks the
         // display name color below.
         if(source.expire > stream.getStatusTime()) {
            status = source.retry;
         }
      }

      if(TextUtils.isEmpty(aspectRatio)) {
         holder.subtitleView.setVisibility(4);
      } else {
         holder.subtitleView.setVisibility(0);
         holder.subtitleView.setText(aspectRatio);
      }

      if(!TextUtils.isEmpty(videoText)) {
         holder.titleView.setVisibility(0);
         holder.titleView.setText(videoText);
      } else {
         holder.titleView.setVisibility(4);
      }

      // Decides whether the time range view shows the audio codec or the plain audio text. It ends
      // up false only when subtitles are empty and the audio details are non-empty but shorter
      // than six characters. Example: no subtitles and details "5.1" hide the duration view and
      // show getAudio(); details "stereo 2.0" are shown and the codec is used.
      boolean useCodecText;
      if(TextUtils.isEmpty(subtitles)) {
         holder.episodeView.setVisibility(8);
         useCodecText = false;
      } else {
         holder.episodeView.setVisibility(0);
         holder.episodeView.setText("\u33c4: " + subtitles.toUpperCase(Locale.US));
         useCodecText = true;
      }

      // Empty audio details also select the codec text, even with no subtitles.
      if(TextUtils.isEmpty(channelLogoView)) {
         holder.durationView.setVisibility(8);
         useCodecText = true;
      } else if(!useCodecText && channelLogoView.length() < 6) {
         holder.durationView.setVisibility(8);
      } else {
         holder.durationView.setVisibility(0);
         holder.durationView.setText("(» : " + channelLogoView.toUpperCase(Locale.US));
         useCodecText = true;
      }

      holder.timeRangeView.setText(useCodecText ? epgProgramText : viewVisibility);
      if(diagonal != null) {
         holder.logoView.setVisibility(0);
         holder.logoView.setImageDrawable(diagonal);
      } else {
         holder.logoView.setVisibility(4);
      }

      if(TextUtils.isEmpty(stream.getDetails())) {
         holder.tagView.setVisibility(8);
      } else {
         holder.tagView.setVisibility(0);
         holder.tagView.setText(stream.getDetails());
      }

      if(!TextUtils.isEmpty(stream.getDisplayName())) {
         holder.genreView.setText(stream.getDisplayName());
         holder.genreView.setVisibility(0);
         if(noPlayButton) {
            // With the play button off, the name is colored by the sign of the status (negative,
            // positive, or zero), each with its own color. Otherwise it always gets one fixed
            // color.
            holder.genreView.setTextColor(status < 0 ? -65536 : status > 0 ? -16711936 : -16711681);
         } else {
            holder.genreView.setTextColor(-13388315);
         }
      } else {
         holder.genreView.setVisibility(4);
      }

      // Quality from 0 to 10 maps to half-star steps on the bar; quality 7 becomes 3.5. The bar is
      // hidden for values outside that range or when the stream's own status is negative.
      if(stream.getQuality() >= 0 && stream.getQuality() <= 10 && stream.getStatus() >= 0) {
         holder.ratingBar.setVisibility(0);
         holder.ratingBar.setRating(stream.getQuality() / 2.0F);
      } else {
         holder.ratingBar.setVisibility(8);
      }

      // This view has the same id as the play button found in getView, so the status icon is drawn
      // on that button.
      ImageView liveIcon = holder.liveIconView;
      if(hasMode) {
         liveIcon.setVisibility(8);
      } else {
         liveIcon.setVisibility(0);
         int iconStatus;
         long statusTime;
         // The source's status and time are used while the stream's status time is not later than
         // the source expiry. An equal time therefore also picks the source here, whereas the
         // color check above needs expiry strictly later.
         if(source != null && stream.getStatusTime() <= source.expire) {
            iconStatus = source.retry;
            statusTime = source.expire;
         } else {
            iconStatus = stream.getStatus();
            statusTime = stream.getStatusTime();
         }

         Drawable timerIcon;
         // Status zero gets its own icon regardless of age. Otherwise the sign picks the positive
         // or negative set and the age picks the drawable.
         if(iconStatus == 0) {
            timerIcon = noTimerIcon;
         } else {
            long elapsedMillis = System.currentTimeMillis() - statusTime;
            // Younger than three days, younger than five days, older
            if(iconStatus > 0) {
               if(elapsedMillis < 259200000L) {
                  timerIcon = iconPositiveRecent;
               } else if(System.currentTimeMillis() - statusTime < 432000000L) {
                  timerIcon = iconPositiveMid;
               } else {
                  timerIcon = iconPositiveOld;
               }
            } else if(elapsedMillis < 259200000L) {
               timerIcon = iconNegativeRecent;
            } else if(System.currentTimeMillis() - statusTime < 432000000L) {
               timerIcon = iconNegativeMid;
            } else {
               timerIcon = iconNegativeOld;
            }
         }

         holder.liveIconView.setImageDrawable(timerIcon);
      }

      Channel activeChannel = stream.getActiveChannel();
      // Without an active channel, the logo comes from the stream's channel, or else from the
      // reference's playlist, read under the stream's lock. An empty channel label forces the
      // default logo, and the EPG strip is hidden because there is no channel to bind.
      if(activeChannel != null) {
         bindChannel(holder, listener, activeChannel);
      } else {
         ImageView channelLogo = holder.channelLogoView;
         Drawable logoView;
         if(TextUtils.isEmpty(stream.getChannelLabel())) {
            logoView = defaultLogo;
         } else {
            synchronized(stream) {
               Channel linkedChannel = stream.channel;
               if(linkedChannel == null) {
                  SourceState reference = stream.reference;
                  if(reference != null && reference.playlist != null) {
                     linkedChannel = stream.reference.playlist;
                  }
               }

               // May be null when neither link exists, which clears the image.
               logoView = linkedChannel != null ? linkedChannel.logo : null;
            }
         }

         channelLogo.setImageDrawable(logoView);
         holder.scrollView.setVisibility(8);
      }
   }

   /**
    * Scans the streams for a channel with the given id. An active channel match returns at once,
    * even after a playlist match was found earlier. Otherwise the first reference playlist with
    * that id is returned, or null.
    */
   public final Channel findChannelById(long channelId) {
      Channel result = null;
      Iterator iterator = this.streams.iterator();

      while(iterator.hasNext()) {
         StreamItem item = (StreamItem)iterator.next();
         if(item.getActiveChannel() != null && item.getActiveChannel().channelId == channelId) {
            return item.getActiveChannel();
         }

         SourceState sourceState = item.getReference();
         if(sourceState != null && result == null && sourceState.playlist != null && sourceState.playlist.channelId == channelId) {
            result = sourceState.playlist;
         }
      }

      return result;
   }

   /**
    * Rebinds only the channel part of visible rows whose active channel is this same instance.
    * Off-screen rows pick up the change when getView binds them. The holder is read from the keyed
    * tag that getView sets on inflate.
    */
   public final void refreshChannelViews(Channel channel) {
      if(this.listView != null) {
         for(int i = 0; i < this.listView.getChildCount(); ++i) {
            View childView = this.listView.getChildAt(i);
            if(childView != null && childView.getTag() instanceof StreamItem && ((StreamItem)childView.getTag()).getActiveChannel() == channel) {
               ChannelListAdapter.ChannelViewHolder channelHolder = (ChannelListAdapter.ChannelViewHolder)childView.getTag(2131362681);
               if(channelHolder != null) {
                  bindChannel(channelHolder, this.itemListener, channel);
               }
            }
         }

      }
   }

   /**
    * Fully rebinds the visible rows tagged with this exact stream object; nothing happens before a
    * ListView has been captured.
    */
   public final void refreshStreamViews(StreamItem stream) {
      if(this.listView != null) {
         for(int i = 0; i < this.listView.getChildCount(); ++i) {
            View childView = this.listView.getChildAt(i);
            if(childView != null && childView.getTag() == stream) {
               ChannelListAdapter.ChannelViewHolder holder = (ChannelListAdapter.ChannelViewHolder)childView.getTag(2131362681);
               if(holder != null) {
                  bindStream(holder, this.itemListener, stream, noPlayButton, this.streams);
               }
            }
         }

      }
   }

   @Override
   public final View getView(int position, View view, ViewGroup group) {
      ChannelListAdapter.ChannelViewHolder holder;
      // A one-shot request: the stored position is cleared and the recycled view is dropped, so
      // that row is inflated fresh.
      if(position == this.invalidatedPosition) {
         this.invalidatedPosition = -1;
         view = null;
      }

      if(view == null) {
         // A new row captures its parent ListView, gets click handlers, and stores its holder
         // under a keyed tag so that recycling can skip the view lookups. The position tag is
         // written only here, not on later rebinds.
         view = this.inflater.inflate(2131558506, group, false);
         if(group instanceof ListView) {
            this.listView = (ListView)group;
         }

         view.setOnClickListener(new ViewClickHandler(this, 3));
         View playButton = view.findViewById(2131362610);
         if(noPlayButton) {
            playButton.setVisibility(8);
         } else {
            playButton.setOnClickListener(new DispatchClickListener2(this, 3));
            playButton.setOnLongClickListener(new ItemLongClickListener2(this));
         }

         holder = new ChannelListAdapter.ChannelViewHolder(view);
         view.setTag(2131362681, holder);
         view.setTag(2131362436, Integer.valueOf(position));
      } else {
         holder = (ChannelListAdapter.ChannelViewHolder)view.getTag(2131362681);
      }

      StreamItem item;
      // Positions past the end leave the view unbound and untagged.
      if(this.getCount() > position) {
         item = this.streams.get(position);
      } else {
         item = null;
      }

      if(item != null) {
         // The plain tag is the bound item; findStreamForView, refreshStreamViews and
         // scrollToStream rely on it.
         view.setTag(item);
         bindStream(holder, this.itemListener, item, noPlayButton, this.streams);
      }

      return view;
   }

   @Override
   public final void notifyDataSetChanged() {
      super.notifyDataSetChanged();
   }

   static {
      // Drawables and the preference are read from the application instance when the class loads,
      // so that instance must exist before the adapter class is first touched. The preference's
      // default comes from a boolean resource.
      TVStreamsApplication app = TVStreamsApplication.instance;
      defaultLogo = ResourcesCompat.getDrawable(app.getResources(), 2131231380, null);
      app = TVStreamsApplication.instance;
      iconNegativeRecent = ResourcesCompat.getDrawable(app.getResources(), 2131230962, null);
      app = TVStreamsApplication.instance;
      iconNegativeMid = ResourcesCompat.getDrawable(app.getResources(), 2131230963, null);
      app = TVStreamsApplication.instance;
      iconNegativeOld = ResourcesCompat.getDrawable(app.getResources(), 2131230964, null);
      app = TVStreamsApplication.instance;
      noTimerIcon = ResourcesCompat.getDrawable(app.getResources(), 2131230958, null);
      app = TVStreamsApplication.instance;
      iconPositiveOld = ResourcesCompat.getDrawable(app.getResources(), 2131230961, null);
      app = TVStreamsApplication.instance;
      iconPositiveMid = ResourcesCompat.getDrawable(app.getResources(), 2131230960, null);
      app = TVStreamsApplication.instance;
      iconPositiveRecent = ResourcesCompat.getDrawable(app.getResources(), 2131230959, null);
      app = TVStreamsApplication.instance;
      noPlayButton = app.userPrefs.getBoolean("prefNoPlayButton", app.getResources().getBoolean(2131034142));
   }

   /**
    * Holds every view of a row, looked up once per inflate. The program rows are kept as nine
    * title and time pairs and are reached by index through getEpgRow.
    */
   public static final class ChannelViewHolder {
      public final TextView tagView;
      public final TextView durationView;
      public final HorizontalScrollView scrollView;
      public final TextView epgTime0;
      public final TextView moreEpgTimeView;
      public final TextView genreView;
      public final ImageView liveIconView;
      public final TextView titleView;
      public final TextView epgTime4;
      public final DotAutoFillTextView epgTitle6;
      public final TextView epgTime5;
      public final TextView typeView;
      public final TextView epgTime8;
      public final DotAutoFillTextView epgTitle7;
      public final DotAutoFillTextView epgTitle8;
      public final TextView episodeView;
      public final TextView subtitleView;
      public final DotAutoFillTextView epgTitle0;
      public final DotAutoFillTextView epgTitle1;
      public final DotAutoFillTextView epgTitle2;
      public final DotAutoFillTextView epgTitle3;
      public final ImageView channelLogoView;
      public final DotAutoFillTextView epgTitle4;
      public final DotAutoFillTextView epgTitle5;
      public final TextView epgTime1;
      public final TextView epgTime2;
      public final TextView epgTime3;
      public final TextView epgTime6;
      public final TextView epgTime7;
      public final RatingBar ratingBar;
      public final DotAutoFillTextView moreEpgView;
      public final ImageView logoView;
      public final TextView timeRangeView;

      public ChannelViewHolder(View view) {
         scrollView = (HorizontalScrollView)view.findViewById(2131362607);
         typeView = (TextView)view.findViewById(2131362612);
         subtitleView = (TextView)view.findViewById(2131362615);
         titleView = (TextView)view.findViewById(2131362613);
         timeRangeView = (TextView)view.findViewById(2131362601);
         episodeView = (TextView)view.findViewById(2131362603);
         durationView = (TextView)view.findViewById(2131362602);
         tagView = (TextView)view.findViewById(2131362605);
         genreView = (TextView)view.findViewById(2131362609);
         ratingBar = (RatingBar)view.findViewById(2131362611);
         logoView = (ImageView)view.findViewById(2131362614);
         liveIconView = (ImageView)view.findViewById(2131362610);
         channelLogoView = (ImageView)view.findViewById(2131362604);
         moreEpgView = (DotAutoFillTextView)view.findViewById(2131362125);
         epgTitle0 = (DotAutoFillTextView)view.findViewById(2131362126);
         epgTitle1 = (DotAutoFillTextView)view.findViewById(2131362127);
         epgTitle2 = (DotAutoFillTextView)view.findViewById(2131362128);
         epgTitle3 = (DotAutoFillTextView)view.findViewById(2131362129);
         epgTitle4 = (DotAutoFillTextView)view.findViewById(2131362130);
         epgTitle5 = (DotAutoFillTextView)view.findViewById(2131362131);
         epgTitle6 = (DotAutoFillTextView)view.findViewById(2131362132);
         epgTitle7 = (DotAutoFillTextView)view.findViewById(2131362133);
         epgTitle8 = (DotAutoFillTextView)view.findViewById(2131362134);
         moreEpgTimeView = (TextView)view.findViewById(2131362135);
         epgTime0 = (TextView)view.findViewById(2131362136);
         epgTime1 = (TextView)view.findViewById(2131362137);
         epgTime2 = (TextView)view.findViewById(2131362138);
         epgTime3 = (TextView)view.findViewById(2131362139);
         epgTime4 = (TextView)view.findViewById(2131362140);
         epgTime5 = (TextView)view.findViewById(2131362141);
         epgTime6 = (TextView)view.findViewById(2131362142);
         epgTime7 = (TextView)view.findViewById(2131362143);
         epgTime8 = (TextView)view.findViewById(2131362144);
      }

      /**
       * Builds a new pair object on each call for indexes 0 to 8 and returns null for any other
       * index; bindEpgRows stops its loop at that null.
       */
      public final EpgRowHolder getEpgRow(int index) {
         EpgRowHolder row;
         switch(index) {
         case 0:
            row = new EpgRowHolder(this.epgTitle0, this.epgTime0);
            break;
         case 1:
            row = new EpgRowHolder(this.epgTitle1, this.epgTime1);
            break;
         case 2:
            row = new EpgRowHolder(this.epgTitle2, this.epgTime2);
            break;
         case 3:
            row = new EpgRowHolder(this.epgTitle3, this.epgTime3);
            break;
         case 4:
            row = new EpgRowHolder(this.epgTitle4, this.epgTime4);
            break;
         case 5:
            row = new EpgRowHolder(this.epgTitle5, this.epgTime5);
            break;
         case 6:
            row = new EpgRowHolder(this.epgTitle6, this.epgTime6);
            break;
         case 7:
            row = new EpgRowHolder(this.epgTitle7, this.epgTime7);
            break;
         case 8:
            row = new EpgRowHolder(this.epgTitle8, this.epgTime8);
            break;
         default:
            row = null;
         }

         return row;
      }
   }

   /**
    * Pairs one program row's title view (which takes the start text and progress) with its time
    * view (which takes the HTML name and url).
    */
   public static final class EpgRowHolder {
      public final TextView timeView;
      public final DotAutoFillTextView titleView;

      public EpgRowHolder(DotAutoFillTextView titleView, TextView timeView) {
         this.titleView = titleView;
         this.timeView = timeView;
      }
   }

   /**
    * The inflater comes from the activity's layout inflater service; the list is stored as given.
    */
   public ChannelListAdapter(Activity activity, ArrayList streams) {
      this.inflater = (LayoutInflater)activity.getSystemService("layout_inflater");
      this.streams = streams;
   }

   /**
    * Ids are positions, so an id follows the slot, not the stream, when the list is reordered.
    */
   @Override
   public final boolean hasStableIds() {
      return true;
   }

   @Override
   public final long getItemId(int position) {
      return position;
   }

   /**
    * Returns null past the end of the list instead of throwing.
    */
   @Override
   public final Object getItem(int position) {
      Object item;
      if(this.getCount() <= position) {
         item = null;
      } else {
         item = this.streams.get(position);
      }

      return item;
   }

   @Override
   public final int getCount() {
      return this.streams.size();
   }

   /**
    * Keeps an on-screen row at the same place while selecting it. Does nothing if the row for the
    * stream is not currently a child view. The offset is the row's top minus the list's top
    * padding; a row at top 120 with padding 20 is selected at offset 100, so it does not jump.
    */
   public final void scrollToStream(StreamItem stream) {
      if(this.listView != null) {
         ListView listView = this.listView;
         View view = listView.findViewWithTag(stream);
         if(view == null) {
            return;
         }

         ListView listViewRef = this.listView;
         if(listViewRef != null) {
            // Focus is requested first so the selection set next applies to a focused list.
            if(!listViewRef.hasFocus()) {
               this.listView.requestFocus();
            }

            ListView list = this.listView;
            int position = list.getPositionForView(view);
            int itemTop = view.getTop();
            int paddingTop = this.listView.getPaddingTop();
            int offset = itemTop - paddingTop;
            list.setSelectionFromTop(position, offset);
         }
      }
   }

   /**
    * Marker type with no methods; bindStream casts it to the concrete callback to reach the
    * activity's database.
    */
   public interface ItemListener {
   }
}

package com.sellalix.tvstreams;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import app.ui.CategoryOption;
import app.ui.ProgramTimeInfo;
import app.ui.StringPair;

import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

/**
 * Class used to create streaming channels object.
 */
public final class Channel {

	public volatile long    channelId;
    public volatile float   progress;
    public List<? extends ProgramTimeInfo> programs;

	public volatile boolean    enabled = true;
	public volatile boolean    selected;
	public volatile boolean    marked;
	/**
	 * Starts as an empty array and setCategories never stores null, so callers read
	 * categories.length without a null check.
	 */
	public volatile String[]   categories = new String[0];
	public volatile String     language;
	/**
	 * -1 means no region; toBundle writes the region only when it is above -1.
	 */
	public volatile long       regionId = -1;

	public volatile String     epgCode;
	public volatile String     epgExtra;
	/**
	 * lastEpgFetchTime and lastEpgCheck start at -1. ChannelUpdateTask subtracts them from the
	 * current time, so -1 always counts as long ago.
	 */
	public volatile long       lastEpgFetchTime = -1;
	public volatile long       lastEpgCheck = -1;
	/**
	 * A value above zero makes ChannelUpdateTask skip queueing a logo download for this channel.
	 */
	public volatile long       nextUpdate = -1;
	public volatile String     logoUrlLarge;

	public String name;
	public String logoFile;

	public volatile String	logoUrl;

    public volatile Drawable logo;
    public volatile Boolean epgOk;
	public volatile StringPair epg;
	public volatile String     epgKey;
	public volatile String     epgModule;
	/**
	 * Null means no load was attempted yet, FALSE that a load found no drawable, and TRUE that one
	 * was found.
	 */
	public volatile Boolean    logoLoaded;
	public volatile String     epgLanguage;
	public volatile String     epgGroup;
	public volatile boolean    epgAuto = true;
	public volatile boolean    logoLoading;
	public volatile boolean    pendingReload;
	public volatile boolean    updated;
	public volatile String     epgSource;
	public volatile String     epgId;
	public volatile String     epgTag;
	
	public synchronized void touch() { }

	/**
	 * Channel constructor.
	 *
	 * @param name Channel name.
	 */
	public Channel(String name) {
		this.channelId = -1;
		this.name = name;
	}

	/**
	 * Channel constructor.
	 *
	 * @param name Channel name.
	 * @param categories Channel category list.
	 * @param channelId Channel id.
	 */
	public Channel(String name, String categories, long channelId) {
		this.channelId = channelId;
		this.name = name;
		setCategories(categories);
	}

	/**
	 * Channel constructor.
	 *
	 * @param   channelId       channelId
	 * @param   name            name
	 * @param   categories      categories
	 * @param   logoFile        logoFile
	 * @param   logoUrl         logoUrl
	 * @param   logoUrlLarge    logoUrlLarge
	 * @param   epgModule       epgModule
	 * @param   epgKey          epgKey
	 * @param   epgAuto         epgAuto
	 * @param   epgLanguage     epgLanguage
	 * @param   language        language
	 * @param   regionId        regionId
	 * @param   epgId           epgId
	 * @param   epgCode         epgCode
	 * @param   epgExtra        epgExtra
	 * @param   epgGroup        epgGroup
	 * @param   epgSource       epgSource
	 * @param   epgTag          epgTag
	 * @param   enabled         enabled
	 */
	public Channel(final long channelId, String name, String categories, String logoFile,
				   String logoUrl, String logoUrlLarge, String epgModule, String epgKey,
				   boolean epgAuto, String epgLanguage, String language, long regionId,
				   String epgId, String epgCode, String epgExtra, String epgGroup,
				   String epgSource, String epgTag, boolean enabled) {
		this.channelId = channelId;
		this.name = name;
		setCategories(categories);
		// Only this constructor normalises the logo name through LogoNames; setLogoFile stores its
		// argument unchanged.
		this.logoFile = LogoNames.logoFileName(logoFile);
		this.logoUrl = logoUrl;
		this.logoUrlLarge = logoUrlLarge;
		this.epgModule = epgModule;
		// An explicit key wins. Otherwise the "default" module falls back to the channel id as
		// text, so id 42 gives key "42"; any other module without a key leaves epgKey null.
		if(!TextUtils.isEmpty(epgKey))
			this.epgKey = epgKey;
		else if(epgModule != null && epgModule.equals("default"))
			this.epgKey = String.valueOf(channelId);
		this.epgLanguage = epgLanguage;
		this.language = language;
		this.regionId = regionId;
		this.epgId = epgId;
		this.epgCode = epgCode;
		this.epgExtra = epgExtra;
		this.epgGroup = epgGroup;
		this.epgSource = epgSource;
		this.epgTag = epgTag;
		this.enabled = enabled;
		this.epgAuto = epgAuto;
	}

	/**
	 * Add channel info to extras bundle.
	 *
	 * @param   channel channel
	 * @return  Bundle
	 */
	public static Bundle toBundle(final Channel channel) {
		// Returns null for a null channel or one with an empty name, since fromBundle rebuilds a
		// channel only when "channel_name" is present.
		Bundle extras = null;
		if(channel != null) {
			if (!TextUtils.isEmpty(channel.name)) {
				extras = new Bundle();
				extras.putString("channel_name", channel.name);
				// Ids of 0 or less are left out, so a round trip through fromBundle leaves
				// channelId at -1.
				if (channel.channelId > 0)
					extras.putLong("channel_id", channel.channelId);
				if (channel.categories.length > 0)
					extras.putString("channel_category",
							CategoryOption.join(channel.categories));
				if (!TextUtils.isEmpty(channel.logoFile))
					extras.putString("channel_logo", channel.logoFile);
				if (!TextUtils.isEmpty(channel.logoUrl))
					extras.putString("channel_logo_url", channel.logoUrl);
				if (!TextUtils.isEmpty(channel.logoUrlLarge))
					extras.putString("channel_logo_url_large", channel.logoUrlLarge);
				if (!TextUtils.isEmpty(channel.epgModule))
					extras.putString("channel_epg_module", channel.epgModule);
				if (!TextUtils.isEmpty(channel.epgKey))
					extras.putString("channel_epg_key", channel.epgKey);
				if (!TextUtils.isEmpty(channel.epgLanguage))
					extras.putString("channel_epg_language", channel.epgLanguage);
				// These two flags are always written, so fromBundle restores them even when they
				// hold their defaults.
				extras.putBoolean("channel_epg_auto", channel.epgAuto);
				if (!TextUtils.isEmpty(channel.language))
					extras.putString("channel_language", channel.language);
				extras.putBoolean("channel_enabled", channel.enabled);
				if (channel.regionId > -1) {
					extras.putLong("channel_region_id", channel.regionId);
				}
			}
		}
		return extras;
	}

	/**
	 * Extract channel info from extras bundle.
	 *
	 * @param   extras extras
	 * @return  Channel.class
	 */
	public static Channel fromBundle(final Bundle extras) {
		Channel channel = null;
		if(extras != null) {
			if (extras.containsKey("channel_name")) {
				String name = extras.getString("channel_name");
				// A "channel_name" key holding null throws NullPointerException here rather than
				// building a nameless channel; the same applies to "channel_category".
				Objects.requireNonNull(name);
				channel = new Channel(name);
				if (extras.containsKey("channel_id"))
					channel.setChannelId(extras.getLong("channel_id"));
				if (extras.containsKey("channel_category")) {
					String category = extras.getString("channel_category");
					Objects.requireNonNull(category);
					// Goes through setCategories so the joined text is split again and trailing
					// empty entries are dropped.
					channel.setCategories(category);
				}
				// The name is stored as given, since toBundle wrote it already normalised.
				if (extras.containsKey("channel_logo"))
					channel.setLogoFile(extras.getString("channel_logo"));
				if (extras.containsKey("channel_logo_url"))
					channel.setLogoUrl(extras.getString("channel_logo_url"));
				if (extras.containsKey("channel_logo_url_large"))
					channel.setLogoUrlLarge(
							extras.getString("channel_logo_url_large"));
				if (extras.containsKey("channel_epg_module"))
					channel.setEpgModule(extras.getString("channel_epg_module"));
				if (extras.containsKey("channel_epg_key"))
					channel.setEpgKey(extras.getString("channel_epg_key"));
				if (extras.containsKey("channel_epg_language"))
					channel.setEpgLanguage(
							extras.getString("channel_epg_language"));

				if (extras.containsKey("channel_epg_auto"))
					channel.setEpgAuto(
                            extras.getBoolean("channel_epg_auto"));

				if (extras.containsKey("channel_language"))
					channel.setLanguage(extras.getString("channel_language"));
				if (extras.containsKey("channel_enabled"))
					channel.setEnabled(extras.getBoolean("channel_enabled"));
				if (extras.containsKey("channel_region_id"))
					channel.setRegionId(extras.getLong("channel_region_id"));
			}
		}
		return channel;
	}

	/**
	 * Set channel id.
	 *
	 * @param   channelId channelId
	 */
	public final synchronized void setChannelId(long channelId) {
		this.channelId = channelId;
	}

	/**
	 * Set channel name.
	 *
	 * @param   name name
	 */
	public final synchronized void setName(String name) {
		this.name = name;
	}

	/**
	 * Set channel logo file name.
	 *
	 * @param   logoFile logoFile
	 */
	public final synchronized void setLogoFile(String logoFile) {
		this.logoFile = logoFile;
	}

	/**
	 * Set channel logo url.
	 *
	 * @param   logoUrl logoUrl
	 */
	public final synchronized void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }

	/**
	 * Set channel next update time in milliseconds.
	 *
	 * @param   nextUpdate nextUpdate
	 */
	public final synchronized void setNextUpdate(long nextUpdate) {
		this.nextUpdate = nextUpdate;
	}

	/**
	 * Set the last time in milliseconds this channel object was
	 * checked.
	 *
	 * @param   lastEpgCheck lastEpgCheck
	 */
	public final synchronized void setLastEpgCheck(long lastEpgCheck) {
		this.lastEpgCheck = lastEpgCheck;
	}

	/**
	 * Set the last time in milliseconds the epg program was fetched.
	 *
	 * @param   lastEpgFetchTime lastEpgFetchTime
	 */
	public final synchronized void setLastEpgFetchTime(long lastEpgFetchTime) {
		this.lastEpgFetchTime = lastEpgFetchTime;
	}

	/**
	 * Set the pendingReload state of the current channel object.
	 *
	 * @param   pendingReload Boolean
	 */
	public final synchronized void setReloading(boolean pendingReload) {
		this.pendingReload = pendingReload;
	}

	/**
	 * Set the channel logo object.
	 *
	 * @param   logo logo
	 */
	public final synchronized void setLogo(Drawable logo) {
		this.logo = logo;
	}

	/**
	 * Set logo loaded state.
	 *
	 * @param   logoLoaded logoLoaded
	 */
	public final synchronized void setLogoLoaded(Boolean logoLoaded) {
		this.logoLoaded = logoLoaded;
	}

	/**
	 * Set the channel language code.
	 *
	 * @param   language language
	 */
	public final synchronized void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Set the channel region id.
	 *
	 * @param   regionId regionId
	 */
	public final synchronized void setRegionId(long regionId) {
		this.regionId = regionId;
	}

	/**
	 * Set channel enabled state.
	 *
	 * @param   enabled enable
	 */
	public final synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Set epg auto-update flag.
	 *
	 * @param   epgAuto epgAuto
	 */
	public final synchronized void setEpgAuto(boolean epgAuto) {
		this.epgAuto = epgAuto;
	}

	/**
	 * Set channel selection state.
	 *
	 * @param   selected selected
	 */
	public final synchronized void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Set channel epg group name.
	 *
	 * @param   epgGroup epgGroup
	 */
	public final synchronized void setEpgGroup(String epgGroup) {
		this.epgGroup = epgGroup;
	}

	/**
	 * Set channel epg tag.
	 *
	 * @param   epgTag epgTag
	 */
	public final synchronized void setEpgTag(String epgTag) {
		this.epgTag = epgTag;
	}

	/**
	 * Set channel epg item source.
	 *
	 * @param   epgSource epgSource
	 */
	public final synchronized void setEpgSource(String epgSource) {
		this.epgSource = epgSource;
	}

	/**
	 * Set channel epg id.
	 *
	 * @param   epgId epgId
	 */
	public final synchronized void setEpgId(String epgId) {
		this.epgId = epgId;
	}

	/**
	 * Set channel epg code.
	 *
	 * @param   epgCode epgCode
	 */
	public final synchronized void setEpgCode(String epgCode) {
		this.epgCode = epgCode;
	}

	/**
	 * Set channel epg extra info.
	 *
	 * @param   epgExtra epgExtra
	 */
	public final synchronized void setEpgExtra(String epgExtra) {
		this.epgExtra = epgExtra;
	}

	/**
	 * Set channel epg language.
	 *
	 * @param   epgLanguage epgLanguage
	 */
	public final synchronized void setEpgLanguage(String epgLanguage) {
		this.epgLanguage = epgLanguage;
	}

	/**
	 * Set channel epg key.
	 *
	 * @param   epgKey epgKey
	 */
	public final synchronized void setEpgKey(String epgKey) {
		this.epgKey = epgKey;
	}

	/**
	 * Set channel epg module name.
	 *
	 * @param   epgModule epgModule
	 */
	public final synchronized void setEpgModule(String epgModule) {
		this.epgModule = epgModule;
	}

	/**
	 * Get channel primary category name.
	 *
	 * @return String.
	 */
	public final String getPrimaryCategory() {
		// Returns "" when there are no categories.
		return (categories.length > 0)?
				AppUtils.getStringTypeCase(0, Objects.requireNonNull(categories[0])):"";
	}

	/**
	 * Set channel category names; trailing empty entries are dropped.
	 *
	 * @param   categories categories
	 */
	public final synchronized void setCategories(String categories) {
		if(TextUtils.isEmpty(categories)) {
			this.categories = new String[0];
			return;
		}

		// Example: a split result of ["News", "", "Sports", "", ""] keeps ["News", "", "Sports"].
		// Empty entries in the middle stay, and input that splits into only empty entries yields
		// an empty array.
		List<String> options =
				Arrays.asList(categories.split(",", -1));
		if(!options.isEmpty()) {
			int end = 0;
			for (final ListIterator<String> it =
				 options.listIterator(options.size());
				 it.hasPrevious();) {
				String category = it.previous();
				if(category.length() != 0) {
					// After previous() returns index i, nextIndex() is i, so end = i + 1 makes
					// subList keep that last non-empty entry; for index 2, end is 3.
					end = it.nextIndex() + 1;
					break;
				}
			}
			this.categories = options.subList(0, end)
					.toArray(new String[0]);
		}
		else
			this.categories = new String[0];
	}

	/**
	 * Set channel epg program state.
	 *
	 * @param   epgOk Boolean
	 */
	public final synchronized void setEpgOk(Boolean epgOk) {
		this.epgOk = epgOk;
	}

	/**
	 * Set channel program.
	 *
	 * channel programs should be sorted by start time.
	 *
	 * @param   programs programs
	 */
	public final synchronized void setPrograms(List<? extends ProgramTimeInfo
			>programs) {
		// Progress is recomputed right away so it matches the new list.
		this.programs = programs;
		updateProgress();
	}

	/**
	 * Set channel large logo url.
	 *
	 * @param   logoUrlLarge logoUrlLarge
	 */
	public final synchronized void setLogoUrlLarge(final String logoUrlLarge) {
		this.logoUrlLarge = logoUrlLarge;
	}

	/**
	 * Update the channel progress of the current program.
	 */
	public final void updateProgress() {
		// Reads the field once so a concurrent setPrograms cannot swap the list midway; this
		// method itself is not synchronized.
		List<? extends ProgramTimeInfo> programs = this.programs;
		float progress = 0;
		if(programs != null) {
			if(programs.size() > 0) {
				long currentTime = System.currentTimeMillis();
				long startTime = programs.get(0).startTime;
				// A first program that has not started yet leaves progress at 0.
				if(startTime <= currentTime) {
					long endTime = programs.get(0).endTime;
					// Once the first program has ended, the time up to the second program's start
					// counts as its span. With no second program, or one that has also started,
					// progress is 1.
					if (endTime < currentTime) {
						if (programs.size() > 1) {
							endTime = programs.get(1).startTime;
							if (endTime < currentTime) {
								this.progress = 1;
								return;
							}
						} else {
							this.progress = 1;
							return;
						}
					}

					// Example: start 10:00, end 10:30 and now 10:15 give 15 / 30 = 0.5. The result
					// is then clamped to the range 0..1.
					progress = ((float) (currentTime - startTime) / (endTime
							- startTime));
					if(progress < 0)
						progress = 0;
					else if(progress > 1F)
						progress = 1F;
				}
			}
		}
		this.progress = progress;
	}

	/**
	 * Load the channel logo drawable & cache it
	 */
	public synchronized void loadLogo() {
		// A FALSE logoLoaded means an earlier attempt found no drawable, so it is not retried
		// here; null or TRUE lets the load run.
		if(logoLoaded != null && !logoLoaded)
			return;
		if(TextUtils.isEmpty(logoFile))
			return;

        logo = AppUtils.loadLogoDrawable(logoFile);
        logoLoaded = (logo != null);
	}

	/**
	 * Logo file name helpers.
	 */
	public static final class LogoNames {
		/**
		 * Append the ".png" extension to names without one.
		 */
		public static String logoFileName(final String logoFile) {
			// Null or empty names give null. Any dot counts as an extension: "news" becomes
			// "news.png", while "news.jpg" and "a.b" stay unchanged.
			if(TextUtils.isEmpty(logoFile))
				return null;
			return (!logoFile.contains(".")?logoFile+".png":logoFile);
		}
	}
}

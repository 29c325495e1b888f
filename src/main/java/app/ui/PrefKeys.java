/*
 * Holds fixed, named lists of preference keys, one list for each settings area. Arrays.asList
 * makes each list fixed-size: set works, but add and remove throw UnsupportedOperationException.
 */
package app.ui;

import java.util.Arrays;
import java.util.List;

public final class PrefKeys {
    public static final List<String> referencePrefKeys = Arrays.asList("prefUseReferences", "prefAutoUpdateReferences", "prefAutoUpdateReferencesNotify", "prefAutoUpdateReferencesInterval", "prefAutoUpdateStatus", "prefAutoUpdateStatusInterval", "prefUpdateReferenceChannel");
    public static final List<String> epgPrefKeys = Arrays.asList("prefEpgUserReset", "prefNumberEventsEpg", "prefAutoEpg", "prefAutoEpgMobile", "prefAutoUpdateEpgNotify", "prefEPGLanguage1", "prefEPGLanguage2", "prefEPGLanguage3", "prefEPGLanguage4", "prefEPGAllowDefault", "prefEPGAllowOther");
    /**
     * prefChannelCountry appears here and in channelPrefKeys, so code that walks several lists
     * meets it twice.
     */
    public static final List<String> updatePrefKeys = Arrays.asList("prefAutoUpdateChannels", "prefAutoUpdateChannelsInterval", "prefAutoUpdateStreams", "prefAutoUpdateStreamsInterval", "prefAutoUpdateLists", "prefAutoUpdateListsInterval", "prefChannelCountry");
    public static final List<String> sopcastPrefKeys = Arrays.asList("prefForceSopcastDomain");
    public static final List<String> adsPrefKeys = Arrays.asList("prefAdsRewardsMainIcon");
    public static final List<String> generalPrefKeys = Arrays.asList("prefNoTouchScreen", "prefNoPlayButton", "prefFullScreen", "prefGroupChannels", "prefSortStreamsBy", "prefHideOfflineStreams", "prefDefaultCategory", "prefDefaultCategoryText");
    /**
     * Shares prefChannelCountry with updatePrefKeys.
     */
    public static final List<String> channelPrefKeys = Arrays.asList("prefChannelLanguage", "prefChannelCountry");
    /**
     * The base overscan switch comes first, followed by the four edge keys.
     */
    public static final List<String> overscanPrefKeys = Arrays.asList("prefOverscan", "prefOverscanLeft", "prefOverscanRight", "prefOverscanTop", "prefOverscanBottom");
}

package mediation.interstitial;

import java.util.HashSet;

import app.ads.AdId;

import ads.ui.SettingsStore;

/**
 * The ad ids listed, separated by spaces, in the "medadids" setting.
 */
public final class BlockedAdIds {

  public static final BlockedAdIds INSTANCE = new BlockedAdIds();

  public long lastVersion;
  public final HashSet<AdId> blockedAds = new HashSet<>();

  /** Returns whether the ad id is listed; the list is read again when the settings change. */
  public synchronized boolean isBlocked(AdId ad) {
    // A null id is never blocked.
    if (ad == null) return false;
    long t = SettingsStore.SharedHolder.instance.remoteSettingsTime;
    // remoteSettingsTime works as a version. The list is parsed again only when it changes;
    // otherwise the cached set is used.
    if (lastVersion != t) {
      lastVersion = t;
      blockedAds.clear();
      String adIds = SettingsStore.getString("medadids", null);
      if (adIds != null) {
        // The list is split on single spaces, and ids that AdId.parse returns null for are
        // skipped.
        for (String id : adIds.split(" ")) {
          AdId ad_ = AdId.parse(id);
          if (ad_ != null) {
            blockedAds.add(ad_);
          }
        }
      }
    }
    return blockedAds.contains(ad);
  }
}

package ads.ui;

import android.os.SystemClock;

import java.util.Collections;
import java.util.List;

import model.ActionMessage;
import model.ActionMessage.SendEventBuilder;
import model.TrackingEntry;
import model.TrackingEntry.TrackingEntryBuilder;

public final class EventTracker {
  /**
   * Holder class, so INSTANCE is created on the first access, with class initialization making
   * that thread-safe.
   */
  public static final class SharedInstance {
    public static final EventTracker INSTANCE = new EventTracker();
  }

  // way of storing state regarding tracking
  public final TrackingStore store = new TrackingStore();
  
  /**
   * Each single call is synchronized, and each add or remove rewrites the persisted list.
   * Iteration needs the list's own lock.
   */
  public final List<ActionMessage> pendingEvents = Collections
      .synchronizedList(new ProtoStore.SendAppEventList<ActionMessage>(
          ActionMessage.DEFAULT_INSTANCE.getParserForType()));

  /**
   * pack, source and extra must be non-null, because getClass() throws NullPointerException on
   * null. Type 0 also throws. Both time fields are taken when the event is built.
   */
  public static SendEventBuilder buildEvent(String pack, int type, String source,
      String extra) {
    SendEventBuilder event = (SendEventBuilder) ActionMessage.DEFAULT_INSTANCE.toBuilder();
    event.copyOnWrite();
    ActionMessage message = (ActionMessage) event.instance;
    pack.getClass();
    message.bitField0 |= 2;
    message.packageName = pack;
    event.copyOnWrite();
    message = (ActionMessage) event.instance;
    if (type == 0) {
      throw new NullPointerException();
    }
    message.bitField0 |= 4;
    message.status = com.applovin.exoplayer2.u1_2.c(type);
    long elapsedRealtime = SystemClock.elapsedRealtime();
    event.copyOnWrite();
    message = (ActionMessage) event.instance;
    message.bitField0 |= 0x10;
    message.elapsedTime = elapsedRealtime;
    long currentTimeMillis = System.currentTimeMillis();
    event.copyOnWrite();
    message = (ActionMessage) event.instance;
    message.bitField0 |= 8;
    message.timestamp = currentTimeMillis;
    event.copyOnWrite();
    message = (ActionMessage) event.instance;
    source.getClass();
    message.bitField0 |= 0x20;
    message.eventName = source;
    event.copyOnWrite();
    message = (ActionMessage) event.instance;
    extra.getClass();
    message.bitField0 |= 0x40;
    message.extra = extra;
    return event;
  }

  /**
   * Record a source of where and app was installed from with $pack being the package name.
   * @param pack Package name of the package with this source.
   * @param source Source of where the app was installed form
   */
  public void recordInstall(String pack, String source, String campaign) {
    ProtoStore.InstallTrackingMap<TrackingEntry> im = store.installs;
    // If this package has already been reported, then don't report it
    TrackingEntry reportedEntry = im.get(pack);
    if (reportedEntry != null
        && (reportedEntry.state == 1 || reportedEntry.state == 2)) {
      AlarmJobScheduler.scheduleTask(0);
      return;
    }
    // Report a duplicate install while the package is still in its initial state
    if (reportedEntry != null && reportedEntry.state == 0) {
      long now = System.currentTimeMillis();
      long timeOfFirstInstall = reportedEntry.time;
      long age = now - timeOfFirstInstall;
      if (age < 0) {
        // Clock has been messed with
        age = 0;
        timeOfFirstInstall = now;
      }
      String extra = TrackingStore.formatEntry(timeOfFirstInstall, age);
      SharedInstance.INSTANCE.addEvent(pack, 7, reportedEntry.source, extra, false);
    }

    SharedInstance.INSTANCE.addEvent(pack, 1, source, campaign, false);
    
    // add entry for the origin of this pack
    TrackingEntryBuilder newInstallData = (TrackingEntryBuilder) TrackingEntry.DEFAULT_INSTANCE.toBuilder();
    long now = System.currentTimeMillis();
    newInstallData.copyOnWrite();
    TrackingEntry entry = (TrackingEntry) newInstallData.instance;
    entry.bitField0 |= 2;
    entry.time = now;
    newInstallData.copyOnWrite();
    entry = (TrackingEntry) newInstallData.instance;
    entry.bitField0 |= 1;
    entry.state = 0;
    newInstallData.copyOnWrite();
    entry = (TrackingEntry) newInstallData.instance;
    source.getClass();
    entry.bitField0 |= 4;
    entry.source = source;
    newInstallData.copyOnWrite();
    entry = (TrackingEntry) newInstallData.instance;
    campaign.getClass();
    entry.bitField0 |= 8;
    entry.campaign = campaign;
    im.put(pack, (TrackingEntry) newInstallData.build());

    // possibly new packages to track!
    AlarmJobScheduler.scheduleTask(0);
  }

  /**
   * isInstalled matters only for type 4 events.
   */
  public void addEvent(String pack, int type, String eventName, String extra,
      boolean isInstalled) {
    SendEventBuilder event = buildEvent(pack, type, eventName, extra);
    // Timeout events remember whether the app is still installed
    if (type == 4 && isInstalled) {
      event.copyOnWrite();
      ActionMessage message = (ActionMessage) event.instance;
      message.bitField0 |= 0x80;
      message.fromCache = true;
    }
    ActionMessage e = (ActionMessage) event.build();
    pendingEvents.add(e);
  }
}

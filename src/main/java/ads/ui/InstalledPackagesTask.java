/*
 * Builds an updated install-statistics state and passes it to the callback. It first refreshes a
 * shared package list, cached for a minute under the PlayStoreInfo class lock, and then feeds each
 * package with its installer name into InstallStats, seeded from the given state's olaTime. After
 * the loop, a flag value built from a preferences file and two class probes goes into slot 1 of
 * the counts array, and a new state is made from the stats. If three packages fail, the loop stops
 * early and the callback gets the state passed in, unchanged.
 */
package ads.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import app.cache.AppContext;
import app.cache.Callback;
import app.cache.ConsumerCallback;
import app.cache.Log2;
import app.cache.PlayStoreInfo;
import com.appbrain.offerwall.OfferwallLayouts;
import proto.ErrorEvent;
import strings.StringTable;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class InstalledPackagesTask implements Runnable {
    public final PrefVectorStore.VectorState config;
    public final Callback consumer;

    public InstalledPackagesTask(ConsumerCallback callback, PrefVectorStore.VectorState vectorState) {
        this.consumer = callback;
        this.config = vectorState;
    }

    @Override
    public final void run() {
        List cachedPackages = PlayStoreInfo.installedPackages;
        // The elapsed-realtime clock is monotonic, so changes to the wall clock cannot make the
        // cache look fresh or stale.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        boolean secondClassFound = false;
        // Locking on the class lets only one task at a time test and refresh the shared list and
        // its timestamp.
        synchronized (PlayStoreInfo.class) {
            List packages = PlayStoreInfo.installedPackages;
            // The package list is cached for one minute
            if (packages == null || PlayStoreInfo.cacheTime < elapsedRealtime - 60000L) {
                try {
                    // Flags 0 asks for the basic PackageInfo only, with no extra sections.
                    List<PackageInfo> installedPackages = AppContext.getContext().getPackageManager().getInstalledPackages(0);
                    PlayStoreInfo.installedPackages = installedPackages;
                    if (PlayStoreInfo.reporter != null && installedPackages != null) {
                        installedPackages.size();
                    }
                    // The timestamp is set only on success, so after a failure the next run tries
                    // again at once instead of waiting a minute.
                    PlayStoreInfo.cacheTime = elapsedRealtime;
                } catch (Throwable th) {
                    th.printStackTrace();
                    if (PlayStoreInfo.reporter != null) {
                        EventReporter eventReporter = EventReporter.getInstance();
                        // Event type 4 carries the exception message. Bit 0x10 is set with the
                        // message so the builder marks that field as present.
                        ErrorEvent.Builder builder = EventReporter.newEvent(4);
                        String message = th.getMessage();
                        builder.copyOnWrite();
                        ErrorEvent event = (ErrorEvent) builder.instance;
                        ErrorEvent defaultInstance = ErrorEvent.DEFAULT_INSTANCE;
                        event.bitField |= 0x10;
                        event.message = message;
                        eventReporter.report(builder);
                    }
                }
            }
        }
        List packages = PlayStoreInfo.installedPackages;
        // The list is read again outside the lock. If no fetch has ever succeeded it is null and
        // is replaced by an empty list, so the loop skips straight to the flag step.
        List list = packages == null ? Collections.emptyList() : packages;
        Callback callback = this.consumer;
        PrefVectorStore.VectorState loadAndUpdate = this.config;
        PrefVectorStore.InstallStats installStats = new PrefVectorStore.InstallStats(loadAndUpdate.olaTime);
        PackageManager packageManager = PlayStoreInfo.getPackageManager2();
        Iterator it = list.iterator();
        int failures = 0;
        while (true) {
            if (!it.hasNext()) {
                int flags;
                // Bit 1 means the named preferences file holds at least one entry.
                if (AppContext.getContext().getSharedPreferences(StringTable.lookup(StringTable.PREFS), 0).getAll().size() > 0) {
                    flags = 1;
                } else {
                    flags = 0;
                }
                String lookup = StringTable.lookup(StringTable.PROBED_CLASS);
                List activeLayouts = OfferwallLayouts.activeLayouts;
                boolean firstClassFound = false;
                try {
                    Class.forName(lookup);
                    firstClassFound = true;
                } catch (Throwable th2) {
                    // ignore
                }
                if (firstClassFound) {
                    flags |= 2;
                }
                String otherLookup = StringTable.lookup(StringTable.OTHER_PROBED_CLASS);
                try {
                    Class.forName(otherLookup);
                    secondClassFound = true;
                } catch (Throwable th3) {
                    // ignore
                }
                // Each probe adds its own bit. For example, a non-empty preferences file with only
                // the second class present gives 1 | 4 = 5.
                int vector = secondClassFound ? flags | 4 : flags;
                int[] iArr = installStats.appCounts;
                iArr[1] = vector;
                // The counts array from the stats is passed on with slot 1 overwritten, next to
                // the latest-install time and the total, week and month counts.
                loadAndUpdate = new PrefVectorStore.VectorState(installStats.latestInstall, installStats.totalCount, installStats.weekCount, installStats.monthCount, iArr);
                break;
            }
            PackageInfo packageInfo = (PackageInfo) it.next();
            try {
                installStats.countInstall(packageInfo, packageManager.getInstallerPackageName(packageInfo.packageName));
                continue;
            } catch (Throwable th) {
                // The failure count covers the whole list, not one package. The third failure is
                // reported and ends the loop, and loadAndUpdate still holds the original config.
                if (++failures != 3) {
                    continue;
                }
                Log2.reportException("vectorfeed", th);
            }
            break;
        }
        // The callback runs on whatever thread ran this task.
        callback.accept(loadAndUpdate);
    }
}

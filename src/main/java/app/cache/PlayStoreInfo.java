/*
 * Finds the Play Store activity that handles a market details URI and caches the answer with an
 * elapsedRealtime timestamp in an AtomicReference. getMarketPackage reuses the cached entry while
 * it is younger than maxCacheTime. Otherwise it queries the PackageManager and stores a fresh
 * entry, even when the result is null.
 */
package app.cache;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class PlayStoreInfo {
    public static List resolvedActivities = null;
    public static long cacheTime;
    public static Object callback;

    public static final AtomicReference<CacheEntry> cachedInfo = new AtomicReference<>();

    /**
     * 获取处理市场链接的 Play 商店 Activity 名称, 结果带缓存
     */
    public static String getMarketPackage(long maxCacheTime) {
        CacheEntry prev = cachedInfo.get();
        // A maxCacheTime of 0 or less always refreshes. With 60000, an entry stamped at 10000 is
        // reused until elapsedRealtime reaches 70000.
        if (prev != null && maxCacheTime > 0 && prev.timestamp > SystemClock.elapsedRealtime() - maxCacheTime) {
            return prev.packageName;
        }
        // 获取信息
        CacheEntry cacheEntry = new CacheEntry();
        // 更新时间记录
        cacheEntry.timestamp = SystemClock.elapsedRealtime();
        String packageName = null;
        Uri uri = Uri.parse("market://details?id=com.google.android.gm");
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(uri);
        List<ResolveInfo> infos = AppContext.getContext().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // 找到 Play 商店对应的 Activity
        for (ResolveInfo info : infos) {
            String activityPackage = null;
            if (info.activityInfo != null) {
                activityPackage = info.activityInfo.packageName;
            }
            // Matching is by owning package, but the value kept is the activity's class name. It
            // stays null if no activity belongs to that package.
            if ("com.android.vending".equals(activityPackage)) {
                packageName = info.activityInfo.name;
                break;
            }

        }
        cacheEntry.packageName = packageName;
        // Concurrent callers may each run the query; the last set wins.
        cachedInfo.set(cacheEntry);
        return cacheEntry.packageName;
    }

    public static PackageManager getPackageManager2() {
        return AppContext.getContext().getPackageManager();
    }

    public static final class CacheEntry {
        public String packageName;
        public long timestamp;
    }

}

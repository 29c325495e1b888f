/*
 * Static helpers plus a shared INSTANCE that also serves as an AppLovin video playback listener
 * with empty callbacks. The helpers map a Kotlin class to its boxed Java class and read big-endian
 * fixed-point and unsigned integers from a ByteBuffer. They also convert seconds counted from 1904
 * to a Date, check arguments, and pick a package that offers the Custom Tabs service.
 * cachedPackage is the only shared state: findCustomTabsPackage fills it and returns it on later
 * calls without querying the package manager again.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

public class MiscHelper implements AppLovinAdVideoPlaybackListener {
    public static String cachedPackage;
    public static final MiscHelper INSTANCE = new MiscHelper();

    /**
     * A TreeSet uses natural ordering, so the elements added must be Comparable with each other.
     */
    public Object createSet() {
        return new TreeSet();
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd ad) {
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
    }

    public void onProgress(int progress) {
    }

    public void onIdle() {
    }

    /** Returns the boxed wrapper class for primitive types, otherwise the class itself. */
    public static final Class toWrapperClass(KClass kClass) {
        Intrinsics.checkNotNullParameter(kClass, "<this>");
        // The cast assumes a ClassReference. For example, int maps to Integer.class, and a
        // non-primitive such as String.class is returned unchanged.
        Class type = ((ClassReference) kClass).getJClass();
        if (!type.isPrimitive()) {
            return type;
        }
        switch (type.getName()) {
            case "double":
                type = Double.class;
                break;
            case "int":
                type = Integer.class;
                break;
            case "byte":
                type = Byte.class;
                break;
            case "char":
                type = Character.class;
                break;
            case "long":
                type = Long.class;
                break;
            case "void":
                type = Void.class;
                break;
            case "boolean":
                type = Boolean.class;
                break;
            case "float":
                type = Float.class;
                break;
            case "short":
                type = Short.class;
                break;
            default:
                break;
        }
        return type;
    }

    /** Reads a signed 2.30 fixed-point number. */
    public static double readFixed230(ByteBuffer byteBuffer) {
        byte[] bytes = new byte[4];
        byteBuffer.get(bytes);
        // The bytes are put together big-endian by hand, whatever the buffer's byte order.
        // bytes[0] keeps its sign, so the result is a signed int. The buffer advances by four
        // bytes.
        int i = ((bytes[0] << 24) & (-1 << 24)) | ((bytes[1] << 16) & 16711680) | ((bytes[2] << 8) & 65280);
        int i2 = bytes[3] & 255;
        // Dividing by 2^30 leaves two integer bits: bytes 40 00 00 00 give 1.0, and C0 00 00 00
        // give -1.0.
        return (i | i2) / 1.073741824E9;
    }

    /** Reads a signed 16.16 fixed-point number. */
    public static double readFixed1616(ByteBuffer byteBuffer) {
        byte[] bytes = new byte[4];
        byteBuffer.get(bytes);
        int i = ((bytes[0] << 24) & (-1 << 24)) | ((bytes[1] << 16) & 16711680) | ((bytes[2] << 8) & 65280);
        int i2 = bytes[3] & 255;
        // Dividing by 2^16 splits the value into integer and fraction halves: bytes 00 01 80 00
        // give 1.5.
        return (i | i2) / 65536.0;
    }

    public static String findCustomTabsPackage(Context context) {
        String str;
        String str2 = cachedPackage;
        if (str2 != null) {
            // Only a non-null result returns early, so when no package was found the package
            // manager is queried again on every call.
            return str2;
        }
        PackageManager packageManager = context.getPackageManager();
        Intent data = new Intent("android.intent.action.VIEW", Uri.parse("http://www.example.com"));
        ResolveInfo resolveActivity = packageManager.resolveActivity(data, 0);
        if (resolveActivity != null) {
            str = resolveActivity.activityInfo.packageName;
        } else {
            str = null;
        }
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(data, 0);
        ArrayList arrayList = new ArrayList();
        for (ResolveInfo info : queryIntentActivities) {
            Intent intent = new Intent();
            intent.setAction("android.support.customtabs.action.CustomTabsService");
            intent.setPackage(info.activityInfo.packageName);
            // A handler is kept only if its package also answers the Custom Tabs service intent.
            if (packageManager.resolveService(intent, 0) != null) {
                arrayList.add(info.activityInfo.packageName);
            }
        }
        if (arrayList.isEmpty()) {
            cachedPackage = null;
        } else {
            if (arrayList.size() == 1) {
                cachedPackage = (String) arrayList.get(0);
            } else {
                // With several candidates, the default handler is used if it is among them and the
                // specialized-handler check passes. Otherwise a fixed list of browser package
                // names is tried in order. If none of them is present, cachedPackage stays null.
                if (!TextUtils.isEmpty(str)) {
                    // true when the default browser has no specialized (non-generic) URL handlers
                    boolean noSpecializedHandler = false;
                    try {
                        // Flag 64 is PackageManager.GET_RESOLVED_FILTER, which fills each
                        // ResolveInfo.filter so its data authorities and paths can be counted.
                        List<ResolveInfo> queryIntentActivities2 = context.getPackageManager().queryIntentActivities(data, 64);
                        if (queryIntentActivities2 == null || queryIntentActivities2.size() == 0) {
                            noSpecializedHandler = true;
                        } else {
                            Iterator<ResolveInfo> it = queryIntentActivities2.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    noSpecializedHandler = true;
                                    break;
                                }
                                ResolveInfo resolveInfo = it.next();
                                IntentFilter intentFilter = resolveInfo.filter;
                                // Any returned handler whose filter names both a data authority
                                // and a path ends the loop with the flag still false.
                                if (intentFilter != null && intentFilter.countDataAuthorities() != 0 && resolveInfo.filter.countDataPaths() != 0 && resolveInfo.activityInfo != null) {
                                    break;
                                }
                            }
                        }
                    } catch (RuntimeException unused) {
                        // A failure while querying is treated as having no specialized handler.
                        Log.e("CustomTabsHelper", "Runtime exception while getting specialized handlers");
                        noSpecializedHandler = true;
                    }
                    if (noSpecializedHandler && arrayList.contains(str)) {
                        cachedPackage = str;
                        return cachedPackage;
                    }
                }
                if (arrayList.contains("com.android.chrome")) {
                    cachedPackage = "com.android.chrome";
                } else if (arrayList.contains("com.chrome.beta")) {
                    cachedPackage = "com.chrome.beta";
                } else if (arrayList.contains("com.chrome.dev")) {
                    cachedPackage = "com.chrome.dev";
                } else if (arrayList.contains("com.google.android.apps.chrome")) {
                    cachedPackage = "com.google.android.apps.chrome";
                }
            }
        }
        return cachedPackage;
    }

    /** Converts seconds since 1904-01-01 to a date. */
    public static Date toDate(long j) {
        // For example, j = 2082844800 gives epoch millisecond 0. j is in seconds, so multiplying
        // by 1000 gives milliseconds.
        return new Date((j + -2082844800) * 1000);
    }

    public static void requireNonNegative(int index, String message) {
        if (index < 0) {
            // For example, index -2 with message "count" throws "count cannot be negative but was:
            // -2".
            throw new IllegalArgumentException(message + " cannot be negative but was: " + index);
        }
    }

    public static long readUInt32(ByteBuffer bb) {
        // getInt follows the buffer's byte order and returns a signed value. Adding 2^32 to a
        // negative value restores the unsigned one, so -1 becomes 4294967295.
        long a = bb.getInt();
        if (a < 0) {
            return a + 4294967296L;
        }
        return a;
    }

    public static long readUInt64(ByteBuffer bb) {
        // The high word is read and shifted first. A high word of 2^31 or more makes the shifted
        // value negative, and the call throws after reading only four bytes.
        long a = readUInt32(bb) << 32;
        if (a >= 0) {
            return a + readUInt32(bb);
        }
        throw new RuntimeException("I don't know how to deal with UInt64! long is not sufficient and I don't want to use BigInt");
    }

    public static byte[] toUnsignedBytes(BigInteger n) {
        if (n.signum() == -1) {
            throw new IllegalArgumentException("n must not be negative");
        }
        // toByteArray uses two's complement and may add a leading zero byte, so 255 yields the two
        // bytes 00 FF.
        return n.toByteArray();
    }
}

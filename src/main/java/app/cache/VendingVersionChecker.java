/*
 * Looks up an installed package's versionCode through PlayStoreInfo's PackageManager. For the Play
 * Store package it also requests signing data, hashes each certificate with MD5, Base64-encodes
 * the digest and compares it with a fixed value. If no certificate matches, the version is
 * negated. A missing package, or any other Throwable, yields -1.
 */
package app.cache;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 查询应用版本并校验 Play 商店签名
 */
public final class VendingVersionChecker {
    public static final List allowedPrefixes = Collections.unmodifiableList(Arrays.asList(
            "com.appspot.swisscodemonkeys.",
            "com.apptornado.",
            "com.appbrain.",
            "com.swiss_codemonkeys."
    ));
    private static final String VALID_VENDING_HASH = "zen2II1nK1Sx2swLcCn16w";

    /**
     * 获取已安装应用的版本号, 不存在时返回 -1;
     * Play 商店签名不符时返回负的版本号
     */
    public static int getAppVersion(String packageName) {
        PackageInfo info;
        try {
            boolean isMarket = packageName.equals("com.android.vending");
            boolean isValidVending = false;
            int flags = 0;
            if (isMarket) {
                // From API 28 signing data comes from signingInfo instead of the signatures field,
                // so the flag must match the branch that reads it below.
                if (Build.VERSION.SDK_INT >= 28) {
                    flags = 134217728; // GET_SIGNING_CERTIFICATES
                } else {
                    flags = 64; // GET_SIGNATURES
                }
            }
            info = PlayStoreInfo.getPackageManager2().getPackageInfo(packageName, flags);
            if (isMarket) {
                int size;
                Signature[] signatures;
                // 获取证书信息
                if (Build.VERSION.SDK_INT >= 28) {
                    // With several signers, the current signers are checked; with one, its
                    // certificate history is checked, so any key in that history can match.
                    if (info.signingInfo.hasMultipleSigners()) {
                        signatures = info.signingInfo.getApkContentsSigners();
                    } else {
                        signatures = info.signingInfo.getSigningCertificateHistory();
                    }
                } else {
                    signatures = info.signatures;
                }
                size = signatures.length;
                // 检查证书是否正确
                for (int i = 0; i < size; i++) {
                    Signature signature = signatures[i];
                    // The first certificate whose encoded digest equals VALID_VENDING_HASH exactly
                    // ends the loop.
                    String sign1 = Base64.encodeToString(MessageDigest.getInstance("MD5").digest(signature.toByteArray()), 11);
                    if (VALID_VENDING_HASH.equals(sign1)) {
                        isValidVending = true;
                        break;
                    }
                }
                // For example, versionCode 83 with no matching certificate returns -83. A
                // mismatched version of 1 also returns -1, the same value as a missing package.
                int versionCode = info.versionCode;
                if (!isValidVending) {
                    // 签名不符时返回负版本号
                    versionCode = -versionCode;
                }
                return versionCode;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // 不存在
            info = null;
        }
        // Packages other than the Play Store skip the signature check and return versionCode
        // unchanged.
        return info == null ? -1 : info.versionCode;
    }
}

/*
 * Sets a link URI on a platform ContentInfo.Builder through one static call.
 */
package com.applovin.exoplayer2.d;

import android.net.Uri;
import android.view.ContentInfo;

public final class ContentInfoBuilderHelper {
    public static void setLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }
}

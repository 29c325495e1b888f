package app.ui;

import android.media.MediaCodec;
import android.webkit.WebSettings;

public final class CodecWebHelper {
    public static String diagnosticInfo(MediaCodec.CodecException ex) {
        return ex.getDiagnosticInfo();
    }

    public static void allowMixedContent(WebSettings webSettings) {
        // Mode 0 is MIXED_CONTENT_ALWAYS_ALLOW, so https pages may load http resources.
        webSettings.setMixedContentMode(0);
    }
}

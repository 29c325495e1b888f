/*
 * Static wrappers for two platform calls: a codec exception's diagnostic text and a WebView's
 * mixed content setting.
 */
package app.ui;

import android.media.MediaCodec;
import android.webkit.WebSettings;

public final class CodecWebHelper {
    public static String diagnosticInfo(MediaCodec.CodecException ex) {
        return ex.getDiagnosticInfo();
    }

    public static void allowMixedContent(WebSettings webSettings) {
        // https pages may load http resources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
}

/*
 * A Runnable whose action depends on kind. Kind 0 sizes the banner area to the AppLovin banner
 * WebView's content height, and kind 2 re-enables a view. Any other kind does nothing.
 */
package app.ui

import android.webkit.WebView

class DeferredTask2(
    val target: Any,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                // For kind 0, target must be the banner listener, and the banner's first child
                // must be a WebView.
                val bannerManager = (target as BannerManager.AppLovinBannerListener).outer
                val bottomView = bannerManager.appLovinBanner!!
                val height = (bottomView.getChildAt(0) as WebView).getContentHeight()
                // Content heights above 100 are ignored
                val maxHeight = if (height <= 100) height else 0

                // For example, a content height of 80 adjusts the banner to 80, while 150 or 0
                // leaves it unchanged.
                if (maxHeight > 0) {
                    val activity = bannerManager.activity as com.sellalix.tvstreams.MainActivity
                    activity.adjustBannerHeight(maxHeight)
                }
            }
            2 -> {
                val view = target as android.view.View
                view.setEnabled(true)
            }
        }
    }
}

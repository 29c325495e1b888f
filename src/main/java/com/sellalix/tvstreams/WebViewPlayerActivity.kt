/*
 * Plays a stream inside a WebView. onCreate reads the stream URL, optional HTML and an options
 * string made of <KEY=value> tags into mutable fields. startPlayback then builds the WebView and
 * loads either the URL or a generated page that wraps the HTML. Scripts on the page call back
 * through the @JavascriptInterface methods, which edit those same fields and mark the stream item
 * as changed. updateHtmlExtra writes the fields back in the tag format that onCreate parses, and
 * finish copies the edited HTML to the stream item.
 */
package com.sellalix.tvstreams

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import androidx.annotation.Keep

import app.ui.ActivityUpdateTask
import app.ui.CodecWebHelper
import app.ui.CompatUtils
import app.ui.DownloadStartListener
import app.ui.HttpRequestInfo
import app.ui.MediaMetadata
import app.ui.PlayerStateRunnable
import app.ui.RunnableDispatcher
import app.ui.RunnableTask
import app.ui.SwipeTouchListener
import app.ui.ToastOrPriorityRunnable
import app.ui.WebViewRefreshTask

import com.google.code.regexp.Pattern

import java.nio.charset.StandardCharsets

/**
 * Player state lives in plain mutable fields that both the page's JavaScript callbacks and the
 * main thread read and write. The handler moves work from the JavaScript bridge thread onto the
 * main looper, because WebView calls belong on the UI thread.
 */
class WebViewPlayerActivity : BaseActivity() {
    /**
     * Set by updateUrl when the database already has a stream with the new URL. While it is true,
     * finish and updateUrl leave the stream item unchanged.
     */
    var urlKnown = false

    @JvmField
    var url: String? = null
    @JvmField
    var html: String? = null
    /**
     * Options text in the same <KEY=value> tag format that onCreate parses. updateHtmlExtra
     * rebuilds it and finish stores it on the stream item.
     */
    var htmlExtra: String? = null
    @JvmField
    var head: String? = null

    var headers: MutableMap<String?, String?>? = null
    /**
     * URL suffixes. shouldInterceptRequest answers any request whose URL ends with one of them
     * with an empty response.
     */
    var blockedFiles: List<String>? = null
    @JvmField
    var js: String? = null
    var jsInterfaceName: String? = null
    var jsMuteToggle: String? = null
    var userAgent: String? = null
    @JvmField
    var referer: String? = null

    var jwPlayerActive = false
    @JvmField
    var webView: WebView? = null
    var webViewCreated = false
    var requestFailed = false
    /**
     * Values 0 to 9 run the script when a page finishes: 0 and 1 run before the default handling,
     * 2 and up run after it. Values of 10 or more schedule a delayed dispatch. Negative values
     * inline the script into the generated page instead.
     */
    @JvmField
    var jsRunStage = 0
    var retryCount = 0
    /**
     * -1 means no error has been recorded yet, so the first elapsed-time check in onJwError is far
     * past the window and resets the count.
     */
    var lastErrorTime: Long = -1
    val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a data URI or extras, no stream field is filled in.
        intent ?: return
        val data = intent.data ?: return
        val extras = intent.extras ?: return
        context = this
        // The stream_url extra takes priority over the intent's data URI.
        url = extras.getString("stream_url") ?: data.toString()
        html = extras.getString("stream_html")
        val extra = extras.getString("stream_html_extra")
        htmlExtra = extra
        var streamUrlData: HttpRequestInfo? = null
        if (extra != null) {
            // The extra text carries the player options as <KEY=value> tags
            val interfaceMatcher = Pattern.compile("<JSINTERFACE=(?<JSINTERFACE>.*?)>").matcher(extra)
            // Each tag pattern is lazy up to the first '>', so a value that contains '>' is cut
            // off there. For single-value tags only the first occurrence counts.
            val jsInterface = if (interfaceMatcher.find()) interfaceMatcher.group("JSINTERFACE") else null
            val muteToggleMatcher = Pattern.compile("<JSMUTETOGGLE=(?<JSMUTETOGGLE>.*?)>").matcher(extra)
            val muteToggle = if (muteToggleMatcher.find()) muteToggleMatcher.group("JSMUTETOGGLE") else null
            val runStageMatcher = Pattern.compile("<JSRUNSTAGE=(?<JSRUNSTAGE>.*?)>").matcher(extra)
            // When there is no run-stage tag, the stage defaults to "0".
            val runStage = if (runStageMatcher.find()) runStageMatcher.group("JSRUNSTAGE") else "0"
            extra.contains("<ONJWERRORRECREATE=false>")
            extra.contains("<ONJWERRORCLEARCACHE=false>")
            // Headers use the form <HTTPHEADER=[Key, Value]>, for example <HTTPHEADER=[X-Test, 1]>
            // gives key X-Test and value 1. The map is created only on the first match, so headers
            // stays null without header tags, and setupWebView later picks the loadUrl overload
            // based on that.
            val headerMatcher = Pattern.compile("<HTTPHEADER=\\[(?<KEY>.*?), (?<VALUE>.*?)\\]>").matcher(extra)
            var headerMap: HashMap<String?, String?>? = null
            while (headerMatcher.find()) {
                if (headerMap == null) {
                    headerMap = HashMap()
                }
                headerMap[headerMatcher.group("KEY")] = headerMatcher.group("VALUE")
            }
            val userAgentMatcher = Pattern.compile("<USERAGENT=(?<USERAGENT>.*?)>").matcher(extra)
            val agent = if (userAgentMatcher.find()) userAgentMatcher.group("USERAGENT") else null
            val refererMatcher = Pattern.compile("<REFERER=(?<REFERER>.*?)>").matcher(extra)
            val refererValue = if (refererMatcher.find()) refererMatcher.group("REFERER") else null
            referer = refererValue
            val blockFileMatcher = Pattern.compile("<BLOCKFILE=(?<FILE>.*?)>").matcher(extra)
            var blockList: ArrayList<String>? = null
            while (blockFileMatcher.find()) {
                if (blockList == null) {
                    blockList = ArrayList()
                }
                blockList.add(blockFileMatcher.group("FILE"))
            }
            // Every recognised tag is stripped out, and whatever remains becomes the script text.
            // For example "play()\n<REFERER=r>" leaves "play()\n".
            val cleaned = extra.replace(Regex("<HTTPHEADER=.*?>"), "").replace(Regex("<BLOCKFILE=.*?>"), "")
                .replace(Regex("<ONJWERRORRECREATE=.*?>"), "").replace(Regex("<ONJWERRORCLEARCACHE=.*?>"), "")
                .replace(Regex("<JSRUNSTAGE=.*?>"), "").replace(Regex("<USERAGENT=.*?>"), "")
                .replace(Regex("<REFERER=.*?>"), "").replace(Regex("<JSMUTETOGGLE=.*?>"), "")
                .replace(Regex("<JSINTERFACE=.*?>"), "")
            // A non-numeric stage such as <JSRUNSTAGE=x> falls back to 0.
            val stage = try {
                Integer.parseInt(runStage)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                0
            }
            streamUrlData = HttpRequestInfo(cleaned, muteToggle, jsInterface, headerMap, agent, refererValue, blockList, stage)
        }
        if (streamUrlData != null) {
            js = streamUrlData.url
            jsRunStage = streamUrlData.priority
            userAgent = streamUrlData.userAgent
            jsInterfaceName = streamUrlData.label
            jsMuteToggle = streamUrlData.streamUrl
            headers = streamUrlData.headers
            // A Referer entry among the HTTP headers overrides the REFERER tag.
            headers?.get("Referer")?.let { referer = it }
            blockedFiles = streamUrlData.backupUrls
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
            }
        }
        return handleBackKey(event) || super.dispatchKeyEvent(event)
    }

    private fun handleBackKey(event: KeyEvent): Boolean {
        // While backPending is set, the next key release is swallowed. Any other event clears the
        // flag, so only that single release is absorbed.
        return if (backPending && event.action == KeyEvent.ACTION_UP) {
            backPending = false
            true
        } else {
            backPending = false
            false
        }
    }

    override fun finish() {
        // The player is removed only if the page reported a JW player and a WebView was built.
        if (jwPlayerActive && webViewCreated) {
            webView?.loadUrl("javascript:jwplayer().remove();")
        }
        // Edits go back to the stream item only when something changed and the current URL does
        // not belong to another stored stream.
        if (streamItem != null && streamChanged && !urlKnown) {
            streamItem!!.htmlExtra = htmlExtra
            streamItem!!.html = html
        }
        super.finish()
    }

    @JavascriptInterface
    @Keep
    fun reloadPage() {
        reloadPage(recreateWebView = false, clearCache = false)
    }

    @JavascriptInterface
    @Keep
    fun reloadPage(recreateWebView: Boolean) {
        reloadPage(recreateWebView, clearCache = false)
    }

    @JavascriptInterface
    @Keep
    fun reloadPage(recreateWebView: Boolean, clearCache: Boolean) {
        // All three reloadPage overloads end up here. Posting moves the refresh from the
        // JavaScript bridge thread onto the main looper.
        handler.post(WebViewRefreshTask(this, recreateWebView, clearCache))
    }

    fun destroyWebView(clearCache: Boolean) {
        // Returns without doing anything when no WebView exists.
        val wv = webView ?: return
        (wv.parent as ViewGroup).removeAllViews()
        wv.clearHistory()
        wv.clearCache(clearCache)
        // The page is replaced with a blank one and paused before destroy, so its scripts and
        // media are not left running.
        wv.loadUrl("about:blank")
        wv.onPause()
        wv.removeAllViews()
        wv.destroy()
        // Clearing the reference lets setupWebView create a new instance.
        webView = null
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    fun setupWebView(recreateWebView: Boolean, clearCache: Boolean) {
        if (recreateWebView) {
            if (webViewCreated) {
                destroyWebView(clearCache)
            }
            val wv = WebView(context)
            webView = wv
            // Swiping up hides the bars and swiping down shows them.
            wv.setOnTouchListener(object : SwipeTouchListener(context) {
                @SuppressLint("ClickableViewAccessibility")
                override fun onSwipeUp() {
                    setBarsVisible(false)
                }

                @SuppressLint("ClickableViewAccessibility")
                override fun onSwipeDown() {
                    setBarsVisible(true)
                }
            })
            wv.clearCache(true)
            wv.id = -1
            wv.isScrollContainer = false
            val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            wv.setBackgroundColor(Color.parseColor("#FF000000"))
            wv.layoutParams = layoutParams
            container.addView(wv)
            // The WebView is added last, so the bottom bar is raised again to stay above it.
            bottomBar?.bringToFront()
            webViewCreated = true
            val settings = wv.settings
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.loadWithOverviewMode = true
            // Lets stream media start without a tap.
            settings.mediaPlaybackRequiresUserGesture = false
            settings.useWideViewPort = true
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            settings.setSupportZoom(true)
            settings.defaultTextEncodingName = ENCODING
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CodecWebHelper.allowMixedContent(settings)
            }
            if (Build.VERSION.SDK_INT >= 26) {
                CompatUtils.disableSafeBrowsing(settings)
            }
            if (!userAgent.isNullOrEmpty()) {
                settings.userAgentString = userAgent
            }
            // Exposes this activity under the name the page chose, which makes every
            // @JavascriptInterface method below callable from its scripts.
            if (!jsInterfaceName.isNullOrEmpty()) {
                wv.addJavascriptInterface(this, jsInterfaceName!!)
            }

            val chromeClient = WebChromeClient()
            wv.webChromeClient = chromeClient
            wv.setDownloadListener(DownloadStartListener())
            wv.webViewClient = object : WebViewClient() {

                // Stages 0 and 1 run the script before the default page-finished handling, and 2
                // and up run it after. Negative stages reach runJsStage as well, but it does
                // nothing for them because their script is already inlined into the page.
                override fun onPageFinished(view: WebView, url: String) {
                    if (jsRunStage <= 1) {
                        runJsStage(this@WebViewPlayerActivity)
                    }
                    super.onPageFinished(view, url)
                    if (jsRunStage >= 2) {
                        runJsStage(this@WebViewPlayerActivity)
                    }
                }

                // Called off the main thread for every resource the page loads. Blocked suffixes
                // are checked before anything else.
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldInterceptRequest(
                    view: WebView,
                    request: WebResourceRequest,
                ): WebResourceResponse? {
                    var result: WebResourceResponse? = null
                    val requestedUrl = request.url.toString()
                    if (blockedFiles != null) {
                        for (userInput in blockedFiles!!) {
                            if (requestedUrl.endsWith(userInput)) {
                                // An empty response with no MIME type, encoding or data stands in
                                // for the blocked file.
                                return WebResourceResponse(null, null, null)
                            }
                        }
                    }
                    // The stream page itself is fetched once by hand so that the configured headers and referer are sent
                    if (requestedUrl == url && !referer.isNullOrEmpty() && !requestFailed && request.isForMainFrame && !request.requestHeaders.containsKey(
                            "Referer"
                        )
                    ) {
                        // Headers are merged in order: the WebView's own headers first, then
                        // configured headers overwrite them, then the User-Agent. Referer is
                        // filled in only if it is still blank after that.
                        val requestHeaders: MutableMap<String?, String?> =
                            HashMap(request.requestHeaders)
                        if (headers != null) {
                            requestHeaders.putAll(headers!!)
                        }
                        userAgent?.let { requestHeaders["User-Agent"] = it }
                        if (requestHeaders["Referer"].isNullOrBlank()) {
                            requestHeaders["Referer"] = referer
                        }
                        try {
                            val connection = HttpDownloader(request.url.toString())
                            connection.requestHeaders = requestHeaders
                            if (!TextUtils.isEmpty(userAgent)) {
                                connection.userAgent = userAgent
                            }
                            connection.encoding = ENCODING
                            connection.mimeType = "text/html"
                            connection.connect()
                            // The response is built from the connection's MIME type, encoding and
                            // stream, and the HTTP status is copied when a connection object
                            // exists. On any exception result stays null, and the WebView then
                            // loads the request itself.
                            result = WebResourceResponse(
                                connection.mimeType, connection.encoding,
                                connection.inputStream
                            )
                            try {
                                val urlConnection = connection.connection
                                if (urlConnection != null) {
                                    result.setStatusCodeAndReasonPhrase(
                                        urlConnection.responseCode,
                                        urlConnection.responseMessage
                                    )
                                }
                            } catch (ignored: Exception) {
                            }
                        } catch (ignored: Exception) {
                        }
                    }
                    // Set on every request that is not blocked, so the manual fetch above can only
                    // happen while no earlier request has passed this point.
                    requestFailed = true
                    return result
                }
            }
        }
        val wv = webView!!
        if (html.isNullOrEmpty()) {
            // Without HTML the URL is loaded directly, using the header overload only when a
            // header map exists.
            if (headers == null) wv.loadUrl(url!!) else wv.loadUrl(url!!, headers!!)
        } else {
            val js = js
            // The script is wrapped in a script tag only when there is one.
            val js1 = if (!js.isNullOrEmpty()) "<script type='text/javascript'>$js</script>" else ""
            val head = head
            // Negative run stages choose where the script is placed in the generated page
            val data: String = when (jsRunStage) {
                -1 -> {
                    "<html>${if (head != null) "<head>$head</head>" else ""}<body style='background-color: #000000;margin: 0;padding: 0;text-align: center;vertical-align: middle;'>$html$js1</body></html>"
                }

                -2 -> {
                    "<html>${if (head != null) "<head>$head</head>" else ""}<body style='background-color: #000000;margin: 0;padding: 0;text-align: center;vertical-align: middle;'>$js1$html</body></html>"
                }

                -3 -> {
                    "<html><head>${head ?: ""}$js1</head><body style='background-color: #000000;margin: 0;padding: 0;text-align: center;vertical-align: middle;'>$html</body></html>"
                }

                -4 -> {
                    "<html><head>$js1" + (head ?: "") + "</head><body style='background-color: #000000;margin: 0;padding: 0;text-align: center;vertical-align: middle;'>$html</body></html>"
                }

                else -> {
                    "<html><head>${head ?: ""}</head><body style='background-color: #000000;margin: 0;padding: 0;text-align: center;vertical-align: middle;'>$html</body></html>"
                }
            }
            // The stream URL is used as the base, so relative links in the HTML resolve against
            // it.
            wv.loadDataWithBaseURL(url, data, "text/html", ENCODING, "")
        }
    }

    @JavascriptInterface
    @Keep
    fun removeHtml() {
        // Clears the HTML so the next setup loads the URL directly.
        setHtml(null)
        updateHtml()
    }

    @JavascriptInterface
    @Keep
    fun updateName(name: String?) {
        // Empty names are ignored, and without a stream item nothing changes.
        if (TextUtils.isEmpty(name)) return
        streamItem ?: return
        streamItem!!.name = name
        handler.post(RunnableTask(this, 1))
        streamChanged = true
    }

    @JavascriptInterface
    @Keep
    fun addHeader(key: String?, value: String?) {
        // Stores the header and then re-serialises all options into htmlExtra.
        putHeader(key, value)
        updateHtmlExtra()
    }

    @JavascriptInterface
    @Keep
    fun setJwPlayer() {
        jwPlayerActive = true
    }


    @JavascriptInterface
    @Keep
    fun setReferer(referer: String?) {
        // Empty values become null so the isNullOrEmpty checks treat the referer as unset.
        this@WebViewPlayerActivity.referer = if (referer.isNullOrEmpty()) null else referer
    }

    @JavascriptInterface
    @Keep
    fun setJS(js: String?) {
        this@WebViewPlayerActivity.js = if (js.isNullOrEmpty()) null else js
    }

    @JavascriptInterface
    @Keep
    fun setHtml(html: String?) {
        this@WebViewPlayerActivity.html = if (html.isNullOrEmpty()) null else html
    }

    @JavascriptInterface
    @Keep
    fun setJSRunStage(stage: Int) {
        // No range check is made here. The new stage applies at the next page finish or setup.
        jsRunStage = stage
    }

    @JavascriptInterface
    @Keep
    fun setJSMuteToggle(script: String?) {
        // Stored as given. updateHtmlExtra skips it if it is empty.
        jsMuteToggle = script
    }

    @JavascriptInterface
    @Keep
    fun setHead(head: String?) {
        this@WebViewPlayerActivity.head = head
    }

    @JavascriptInterface
    @Keep
    fun putHeader(key: String?, value: String?) {
        // The map is created on first use. HashMap accepts a null key or value here.
        if (headers == null) headers = HashMap()
        headers!![key] = value
    }

    @JavascriptInterface
    @Keep
    fun setStatus(status: Boolean) {
        updateStatus(status)
    }

    @JavascriptInterface
    @Keep
    fun updateStatus(updatedStatus: Boolean) {
        // Only a true status sets playbackStarted. onJwError schedules retries only after that has
        // happened.
        if (updatedStatus) playbackStarted = true
        streamItem ?: return
        streamItem!!.updateStatus(updatedStatus)
        streamItem!!.statusTime = System.currentTimeMillis()
        streamChanged = true
    }

    @JavascriptInterface
    @Keep
    fun setMediaSize(width: Int, height: Int) {
        updateMediaSize(width, height)
    }

    @JavascriptInterface
    @Keep
    fun updateMediaSize(width: Int, height: Int) {
        streamItem ?: return
        var mediaMetadata = streamItem!!.metadata
        if (mediaMetadata == null) {
            // Metadata is created on first use and stamped with the current time.
            mediaMetadata = MediaMetadata(System.currentTimeMillis())
            streamItem!!.metadata = mediaMetadata
        }
        // Only positive sizes that differ from the stored ones are applied. For example, 1280x720
        // reported twice posts an update only the first time.
        if (width > 0 && height > 0 && (mediaMetadata.width != width || mediaMetadata.height != height)) {
            mediaMetadata.updateDimensions(width, height)
            mediaMetadata.time = System.currentTimeMillis()
            handler.post(ActivityUpdateTask(this))
            streamChanged = true
        }
    }

    @JavascriptInterface
    @Keep
    fun disableJSInterface() {
        // A WebView built after this skips adding the interface, and updateHtmlExtra omits the
        // tag. The current WebView keeps its binding.
        jsInterfaceName = null
    }

    @JavascriptInterface
    @Keep
    fun onJwError(errorCode: Int, playerState: String) {
        jwPlayerActive = true
        // Retries happen only for the "error" state after playback has started. Three errors
        // within three minutes schedule retries with counts 0, 1 and 2, and a fourth schedules
        // none. A gap of more than 180000 ms resets the count to 0. The runnable receives the
        // count before it is incremented.
        if ("error" == playerState && playbackStarted) {
            if (System.currentTimeMillis() - lastErrorTime > 3 * 60 * 1000) retryCount = 0
            if (retryCount < 3) handler.postDelayed(
                PlayerStateRunnable(
                    retryCount,
                    this
                ), 1000
            )
            ++retryCount
            lastErrorTime = System.currentTimeMillis()
        }
        // Every JW error, retried or not, marks the stream as not working.
        setStatus(false)
    }

    @JavascriptInterface
    @Keep
    fun onJwPlay() {
        jwPlayerActive = true
        // A play event marks the player as active and the stream as working.
        setStatus(true)
    }

    @JavascriptInterface
    @Keep
    fun onJwBufferChange(progress: Int, currentPosition: Int, bufferEndTime: Int) {
    }

    @JavascriptInterface
    @Keep
    fun onJwBufferChangeMeta(
        currentPosition: Int,
        bufferEndTime: Int
    ) {
    }

    @JavascriptInterface
    @Keep
    fun updateHtmlExtra() {
        // Each field is read once into a local, so every null check and append uses the same
        // value.
        val js = js
        val jsInterfaceName = jsInterfaceName
        val jsOnClickScript = jsMuteToggle
        val headers = headers
        val userAgent = userAgent
        val referer = referer
        val blockedUrl = blockedFiles
        val jsRunStage = jsRunStage
        // Inverse of the parsing in onCreate: the script text comes first, then one tag per line.
        // For example, script "a()", referer "r" and stage 2 give
        // "a()\n<REFERER=r>\n<JSRUNSTAGE=2>".
        val sb = StringBuilder()
        if (!js.isNullOrEmpty()) sb.append(js)
        if (!jsInterfaceName.isNullOrEmpty()) sb.append("\n<JSINTERFACE=").append(jsInterfaceName)
            .append(">")
        if (!jsOnClickScript.isNullOrEmpty()) sb.append("\n<JSMUTETOGGLE=").append(jsOnClickScript)
            .append(">")
        if (headers != null) {
            for ((key, value) in headers) {
                sb.append("\n<HTTPHEADER=[").append(key).append(", ").append(value).append("]>")
            }
        }
        if (!userAgent.isNullOrEmpty()) sb.append("\n<USERAGENT=").append(userAgent).append(">")
        if (!referer.isNullOrEmpty()) sb.append("\n<REFERER=").append(referer).append(">")
        if (blockedUrl != null) {
            for (url in blockedUrl) {
                sb.append("\n<BLOCKFILE=").append(url).append(">")
            }
        }
        // A zero or negative stage writes no tag, and onCreate reads a missing tag as 0.
        if (jsRunStage > 0) sb.append("\n<JSRUNSTAGE=").append(jsRunStage).append(">")
        htmlExtra = sb.toString()
        // The string is always rebuilt, but the change flag is set only when a stream item exists.
        streamItem ?: return
        streamChanged = true
    }

    @JavascriptInterface
    @Keep
    fun updateJS(js: String?) {
        setJS(js)
        updateHtmlExtra()
    }

    @JavascriptInterface
    @Keep
    fun updateHtml(html: String?) {
        setHtml(html)
        updateHtml()
    }

    @JavascriptInterface
    @Keep
    fun updateHtml() {
        // Only marks the item as changed. The html field itself is saved by finish.
        if (streamItem == null) return
        streamChanged = true
    }

    @JavascriptInterface
    @Keep
    fun setUrl(url: String?) {
        // Empty values are ignored. The new URL is used at the next setup or intercepted request
        // and does not trigger a reload.
        if (TextUtils.isEmpty(url)) return
        this@WebViewPlayerActivity.url = url
    }

    @JavascriptInterface
    @Keep
    fun updateUrl(url: String?) {
        // Empty or unchanged URLs are ignored. Otherwise the database lookup decides whether the
        // stream item takes the new URL.
        if (TextUtils.isEmpty(url) || url == this@WebViewPlayerActivity.url) return
        urlKnown =
            TVStreamsApplication.instance.database.getStreamByUrl(url) != null
        this@WebViewPlayerActivity.url = url
        if (!urlKnown) {
            streamItem?.setUrl(url)
            streamChanged = true
        }
    }

    @JavascriptInterface
    @Keep
    fun showToast(text: String?) {
        showToast(text, true)
    }

    @JavascriptInterface
    @Keep
    fun showToast(text: String?, force: Boolean) {
        // The one-argument overload always forces the toast. Unforced toasts appear only in test
        // builds.
        if (force || AppUtils.isTestBuild())
            handler.post(ToastOrPriorityRunnable(this, 0, text))
    }

    override fun onStop() {
        // Leaving the screen finishes the activity, so the saving steps in finish run even when
        // the user never pressed back.
        if (!isFinishing) finish()
        super.onStop()
    }

    override fun startPlayback() {
        super.startPlayback()
        // Each playback start builds a fresh WebView with a cleared cache.
        setupWebView(recreateWebView = true, clearCache = true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending refresh, retry and update tasks so none of them runs against a destroyed
        // WebView.
        handler.removeCallbacksAndMessages(null)
        if (webViewCreated) destroyWebView(clearCache = true)
    }

    companion object {
        val ENCODING: String = StandardCharsets.UTF_8.toString()

        /**
         * Stages 0 to 9 inject the script at once as a javascript: URL. A stage of 10 or more is
         * used as a delay in milliseconds, so 1500 posts the dispatcher after 1.5 s. Negative
         * stages do nothing here.
         */
        fun runJsStage(activity: WebViewPlayerActivity) {
            val jsRunStage = activity.jsRunStage
            val js = activity.js
            if (jsRunStage in 0..9) {
                if (jsRunStage % 2 == 0) {
                    activity.webView!!.loadUrl("javascript:$js")
                } else {
                    activity.webView!!.loadUrl("javascript:${activity.js}")
                }
            } else if (jsRunStage >= 10) {
                activity.handler.postDelayed(
                    RunnableDispatcher(activity, 1),
                    jsRunStage.toLong()
                )
            }
        }
    }
}

package com.galmezo.petpartner.view.activities

import android.app.Activity
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebView.HitTestResult
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import app.binding.WebViewScreenBinding
import analytics.CrashLogger
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.UrlUtils
import com.galmezo.petpartner.utils.WindowInsetsHelper
import linking.LinkHandlers
import java.io.ByteArrayInputStream
import java.nio.charset.Charset
import java.util.Locale

/**
 * Displays a URL, form post, image or HTML message in a WebView
 */
class WebViewActivity : PrinoTecActivity(), LinkHandlers.LinkListener {
    /**
     * ChromeClient
     */
    class ChromeClient internal constructor(
            private val url: String?,
           private val activity: WebViewActivity) : WebChromeClient()
    {
        /**
         * JavaScript Warnings/Errors Console
         * @param consoleMessage ConsoleMessage
         */
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            CrashLogger.logStringMessage("Acme - WebViewActivity", "Console Message from Site - '${this@ChromeClient.url}': ${consoleMessage.message()} -- From line ${consoleMessage.lineNumber()} of ${consoleMessage.sourceId()}")

            // Returning true marks the console message as handled, so the WebView does not log it
            // a second time.
            return true
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // Update the progress bar with page loading progress.
            if (newProgress < 100 && activity.binding.progressBar.visibility == View.GONE) {
                activity.binding.progressBar.visibility = View.VISIBLE
            }
            if (newProgress >= 100) {
                activity.binding.progressBar.visibility = View.GONE
            }
        }
    }

    /** Binding */
    private lateinit var binding: WebViewScreenBinding

    /**
     * On Create
     * @param savedInstanceState Bundle
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Process Intent (Bundle Extras)
        intent.extras?.let { bundle ->
            var remoteUrl = bundle.getString("URL")

            // Check for imageURL scene
            val imageUrl = bundle.getString("imageURL")

            // Check for formData scene
            val formData = bundle.getByteArray("formData")

            // Get HTML Data
            val urlContentData = bundle.getString("htmlData")

            // Get HTML Message Data
            val htmlMessage = bundle.getString("htmlMessage")

            // Get Message Thread values
            val subject = bundle.getString("subject")
            val messenger = bundle.getString("messenger")
            val replyCount = bundle.getString("replyCount")

            // Get Title text
            val title = bundle.getString("title")

            // Validate URL if required (not needed if displaying specific HTML message data)
            if (htmlMessage.isNullOrEmpty()) {
                if (!remoteUrl.isNullOrEmpty()) {
                    // Only http(s) URLs may be loaded in this activity
                    val scheme = remoteUrl.toUri().scheme?.lowercase()
                    // The scheme is lowercased first, so "HTTPS" passes. A URL with no scheme
                    // gives null and fails the check. A rejected URL closes the activity before
                    // any view is inflated.
                    if (scheme != "http" && scheme != "https") {
                        finish()
                        return
                    }
                    if (remoteUrl.startsWith("http", ignoreCase = true).not()) {
                        remoteUrl = "https://$remoteUrl"
                    }
                    // Append source parameter to HTTP(S) URLs
                    remoteUrl = UrlUtils.appendSourceParam(remoteUrl)
                }
                else {
                    // Without htmlMessage, an empty or missing URL leaves nothing to display.
                    finish()
                    return
                }
            }
            
            val desktopBrowserMode = bundle.getBoolean("desktopBrowserMode")

            // Inflation happens only after the checks above. Every early finish() leaves binding
            // uninitialized, and onDestroy checks for that.
            binding = WebViewScreenBinding.inflate(layoutInflater)

            setContentView(binding.root)

            // A null or empty title keeps the toolbar title from the layout.
            if (title.isNullOrEmpty().not()) binding.toolbar.title = title

            // Apply standardized inset handling
            WindowInsetsHelper.applyActivityStyle(this, binding.toolbar, binding.appBar)

            // Enable Message Text Content Context Menu for copy-paste convenience
            if (htmlMessage.isNullOrEmpty().not()) registerForContextMenu(binding.fullscreenWebView)

            val webSettings = binding.fullscreenWebView.settings
            webSettings.builtInZoomControls = true
            webSettings.displayZoomControls = false
            webSettings.allowFileAccess = false
            webSettings.javaScriptEnabled = true
            webSettings.loadWithOverviewMode = true

            webSettings.cacheMode = WebSettings.LOAD_DEFAULT

            // Disable remote debugging of WebViews
            WebView.setWebContentsDebuggingEnabled(false)

            // Enable DOM storage
            webSettings.domStorageEnabled = true

            // Set WebChromeClient - used for logging JavaScript console messages and showing progress
            binding.fullscreenWebView.webChromeClient = ChromeClient(remoteUrl, this)

            // Use a desktop user agent if requested
            if(desktopBrowserMode) webSettings.userAgentString = "User-Agent: Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)"

            /** Using a Custom WebViewClient */
            binding.fullscreenWebView.webViewClient = object : WebViewClient() {
                /**
                 * Intercept /favicon.ico requests and return an empty response
                 */
                override fun shouldInterceptRequest(
                    view: WebView?,
                    request: WebResourceRequest?
                ): WebResourceResponse? {
                    val urlText = request?.url?.toString().orEmpty()
                    if (urlText.isNotEmpty()) {
                        val lowerUrl = urlText.lowercase(Locale.getDefault())
                        if (lowerUrl.contains("/favicon.ico")) {
                            val empty = ByteArrayInputStream("".toByteArray(Charset.defaultCharset()))
                            // A non-null response stops the WebView from fetching the icon, and
                            // the page sees a zero-byte body. The match is a substring test on the
                            // whole lowercased URL, so the path can appear anywhere, query
                            // included.
                            return WebResourceResponse("text", "UTF-8", empty)
                        }
                    }
                    // All other requests fall through to the default handling and load normally.
                    return super.shouldInterceptRequest(view, request)
                }

                /**
                 * Handle URL loading
                 * @param view WebView
                 * @param url String
                 * @return Override the load (always true)
                 */
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    CrashLogger.logStringMessage("Acme - WebViewActivity", "shouldOverrideUrlLoading: $url")

                    // Exclude Cell Phone or Email from Interception
                    if (url.startsWith("mailto:").not() && url.startsWith("tel:").not()) {
                        // In message mode, http(s) links open in an external app and other schemes
                        // are dropped. Navigation never stays inside this WebView in this mode.
                        if (htmlMessage.isNullOrEmpty().not()) {
                            // Handle htmlMessage path
                            val scheme2 = url.toUri().scheme?.lowercase()
                            if (scheme2 == "http" || scheme2 == "https") {
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.data = url.toUri()
                                startActivity(intent)
                            } else {
                                CrashLogger.logStringMessage(
                                    "WebViewActivity",
                                    "Blocked non-http(s) scheme in htmlMessage path: $scheme2"
                                )
                            }
                        } else {
                            // Handle blog link path
                            val scheme = url.toUri().scheme
                            if (scheme == "https" || scheme == "http") {
                                // In the blog path, only trusted-domain links load here. Untrusted
                                // http(s) links and other schemes are consumed with no effect,
                                // because the method returns true.
                                if (UrlUtils.isDomainTrusted(url, PrinoTecActivity.getTrustedDomainsConfig())) {
                                    // Append source parameter for HTTP(S) URLs
                                    val modifiedUrl = UrlUtils.appendSourceParam(url)
                                    // Falls back to the unmodified URL when appendSourceParam
                                    // returns null.
                                    view.loadUrl(modifiedUrl ?: url)
                                }
                            }
                        }
                    }
                    else {
                        // Send mailto or tel URL Request
                        val newIntent = Intent(Intent.ACTION_VIEW, url.toUri())
                        // mailto and tel links are handed to whichever system app handles them, if any.
                        try {
                            startActivity(newIntent)
                        } catch (e: ActivityNotFoundException) {
                            CrashLogger.logStringMessage("WebViewActivity", "No app for link: $url")
                        }
                    }

                    // Always true, so the WebView never follows a link by itself. Every in-view
                    // page change goes through the loadUrl call above.
                    return true
                }
            }

            if (!remoteUrl.isNullOrEmpty()) {
                // Handle HTML data, requested image, or post, or load
                if (urlContentData != null) {
                    CrashLogger.logStringMessage("Acme - WebViewActivity", "loadData: $urlContentData")
                    // Using remoteUrl as the base URL makes relative links and resources in the
                    // HTML resolve against it.
                    binding.fullscreenWebView.loadDataWithBaseURL(remoteUrl, urlContentData, "text/html", "UTF-8", "")
                } else if (!imageUrl.isNullOrEmpty()) {
                    // The image URL is checked separately from remoteUrl. Image mode still needs a
                    // valid remoteUrl to reach this branch, even though only imageUrl is loaded.
                    val imageScheme2 = imageUrl.toUri().scheme?.lowercase()
                    if (imageScheme2 == "http" || imageScheme2 == "https") {
                        CrashLogger.logStringMessage("Acme - WebViewActivity", "get imageURL: $imageUrl")
                        binding.fullscreenWebView.loadUrl(imageUrl)
                    } else {
                        CrashLogger.logStringMessage("WebViewActivity", "Blocked invalid imageURL scheme: $imageScheme2")
                        finish()
                        return
                    }
                } else if (formData == null) {
                    // On first creation the URL is loaded. On recreation the saved back/forward
                    // history is restored instead. The htmlData, image and post paths reload every
                    // time.
                    if (savedInstanceState == null) {
                        CrashLogger.logStringMessage("Acme - WebViewActivity", "loadUrl: $remoteUrl")
                        binding.fullscreenWebView.loadUrl(remoteUrl)
                    } else {
                        CrashLogger.logStringMessage("Acme - WebViewActivity", "restoreState: $remoteUrl")
                        binding.fullscreenWebView.restoreState(savedInstanceState)
                    }
                } else {
                    CrashLogger.logStringMessage("Acme - WebViewActivity", "postUrl remoteUrl: $remoteUrl")
                    // formData is sent as the POST body to remoteUrl.
                    binding.fullscreenWebView.postUrl(remoteUrl, formData)
                }
            }
            else if (htmlMessage.isNullOrEmpty().not()) {
                // Show topic header with Subject, sender, and reply count
                showTopicHeader(subject, messenger, replyCount)

                // Load Message
                binding.fullscreenWebView.loadDataWithBaseURL(null, htmlMessage, "text/html", "UTF-8", "")
            }
        }

        WindowInsetsHelper.setStatusBarStyle(window, ContextCompat.getColor(this, R.color.prinotec_blue), isLightColor = true)
    }

    /**
     * Create Context Menu
     */
    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)

        // Setup Menu for Image download for HTML message contents
        val result = binding.fullscreenWebView.hitTestResult
        // The context menu is registered only in message mode. Of the hit types, only images get
        // the save item, and result.extra holds the image URL.
        if (result.type == HitTestResult.IMAGE_TYPE || result.type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            if (menu != null) {
                menu.setHeaderTitle(R.string.download_image)
                menu.setHeaderIcon(R.drawable.ic_cloud_download_24px)

                menu
                    // Add that item to context menu
                    .add(Menu.NONE, 1, Menu.NONE, R.string.save_image)
                    // Register click
                    ?.setOnMenuItemClickListener {
                        // get image url
                        val imageUrl: String? = result.extra
                        // check valid
                        if (imageUrl != null && URLUtil.isValidUrl(imageUrl) &&
                            (URLUtil.isHttpUrl(imageUrl) || URLUtil.isHttpsUrl(imageUrl))) {
                            // download image
                            val request = DownloadManager.Request(Uri.parse(imageUrl))
                            request.allowScanningByMediaScanner()
                            // The download notification stays visible after the download
                            // completes.
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            val downloadManager =
                                getSystemService(DOWNLOAD_SERVICE) as DownloadManager
                            downloadManager.enqueue(request)
                            // inform user for starting downloading
                            Toast.makeText(this@WebViewActivity, R.string.starting_image_download, Toast.LENGTH_LONG).show()
                        } else {
                            // show error
                            Toast.makeText(this@WebViewActivity, R.string.something_went_wrong_please_try_again_in_a_moment, Toast.LENGTH_LONG).show()
                        }
                        // Returning false leaves the item unconsumed, so the default context-item
                        // handling still runs.
                        false
                    }
            }
        }
    }

    /**
     * Show Topic Info in the WebView Activity Information Header
     */
    private fun showTopicHeader(subject: String?, messenger: String?, replyCount: String?) {
        // Setup Topic Info header
        binding.messageHeader.root.visibility = View.VISIBLE
        if (subject.isNullOrEmpty().not()) binding.messageHeader.subjectMessage.text = subject
        if (messenger.isNullOrEmpty().not()) binding.messageHeader.messenger.text = messenger
        if (replyCount.isNullOrEmpty().not()) binding.messageHeader.replyCount.text = replyCount
    }

    /**
     * Destroy
     */
    public override fun onDestroy() {
        // binding is unset when the activity finished early or was started without extras.
        if (::binding.isInitialized) {
            /** Destroy Web View */
            binding.fullscreenWebView.visibility = View.GONE
            binding.fullscreenWebView.settings.builtInZoomControls = true

            // Hide and destroy the WebView before super.onDestroy, while the activity is still
            // alive.
            binding.fullscreenWebView.destroy()
        }

        super.onDestroy()
    }

    /**
     * Handle Key Down event
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Check if the key event was the Back button and if there's history
        if (handleBackKey(keyCode)) {
            return true
        }

        // If it was not, let the superclass handle the event
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Handle Back Key
     * @param keyCode Int
     * @return Should Override Handling
     */
    private fun handleBackKey(keyCode: Int): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks the WebView history first. Only when there is no history left does the
            // superclass handle the key and close the activity.
            if (::binding.isInitialized && binding.fullscreenWebView.canGoBack()) {
                binding.fullscreenWebView.goBack()
                return true
            }
        }

        return false
    }

     /**
     * Click Options item (mostly used for Menu bar operation)
     * @param item MenuItem
     * @return Should Override Handling
     */
     override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar Up button closes the activity and runs any exit transition.
                finishAfterTransition()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // WebView state is restored in onCreate (URL mode only); the other modes reload there.
    }

    /**
     * Save Instance State
     * @param outState Bundle
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Save WebView state
        if (::binding.isInitialized) {
            binding.fullscreenWebView.saveState(outState)
        }
    }

    /**
     * Handle Link Click
     * @param activity Activity that handled the link click
     * @param uri       the Uri associated with the selected URL
     */
    override fun onLinkClick(activity: Activity, uri: Uri) {
        // Intentionally empty
    }
}

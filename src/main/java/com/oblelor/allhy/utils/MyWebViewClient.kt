package com.oblelor.allhy.utils

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Opens tapped links inside the same WebView instead of an outside browser.
 */
class MyWebViewClient(private val webView: WebView?) : WebViewClient() {

    /**
     * Returning true means the app has handled the URL; it loads into the given webView, or into
     * the calling one when that is null.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        (webView ?: view).loadUrl(request.url.toString())
        return true
    }
}

package com.oblelor.allhy.utils

import android.app.Activity

/**
 * Wraps an HTML fragment from the server into a page fit for a phone WebView: a viewport,
 * images no wider than the screen, and a tap on an image calling
 * window.imagelistner.openImage(src) (see JavascriptInterface).
 */
object HtmlUtil {

    /**
     * The script comes after the content so the img tags already exist when it runs; only those
     * get the tap handler. The WebView needs JavaScript on and the interface added as
     * "imagelistner".
     */
    fun getNewData(activity: Activity?, html: String?): String {
        return "<html><head>" +
                "<meta charset=\"utf-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
                "<style>img{max-width:100%;height:auto;} body{word-wrap:break-word;}</style>" +
                "</head><body>" +
                (html ?: "") +
                "<script type=\"text/javascript\">" +
                "var imgs = document.getElementsByTagName('img');" +
                "for (var i = 0; i < imgs.length; i++) {" +
                "imgs[i].onclick = function() { window.imagelistner.openImage(this.src); };" +
                "}" +
                "</script>" +
                "</body></html>"
    }
}

/*
 * Shows a web page inside a toolbar screen, with the URL and the toolbar title taken from the
 * arguments set by newInstance. The page loads once the view is created.
 */
package com.selrodor.live.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import com.selrodor.live.R

class WebViewFragment : CueDataFragment() {
    companion object Factory {
        @JvmStatic
        fun newInstance(url: String, title: String): WebViewFragment {
            val fragment = WebViewFragment()
            val args = Bundle(2)

            // Set arguments
            args.putString("arg:url", url)
            args.putString("arg:title", title)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * The getter reads the arguments each time and throws if no URL was stored, so a missing URL
     * fails at loadUrl.
     */
    private val url: String
        get() = arguments?.getString("arg:url") ?: throw IllegalStateException("URL is not set")

    /**
     * May be null, which leaves the toolbar title empty.
     */
    private val title: String?
        get() = arguments?.getString("arg:title")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cue_fragment_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.cue_toolbar_title).text = title
        val webView = view.findViewById<WebView>(R.id.cue_webview)
        val settings = webView.settings
        // JavaScript and DOM storage let script-driven pages run, and overview mode with a wide
        // viewport scales the page to fit the screen width.
        settings.javaScriptEnabled = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.domStorageEnabled = true
        // With a plain WebViewClient set, link navigation stays inside this WebView and is not
        // passed to an external browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = WebChromeClient()
        webView.loadUrl(url)
    }

    override fun prepareActionBar(actionbar: ActionBar) {
        super.prepareActionBar(actionbar)
        // Replaces the default up arrow with a menu icon.
        actionbar.setHomeAsUpIndicator(R.drawable.cue_menu_dark)
    }
}

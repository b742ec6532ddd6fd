/*
 * Shows a card as a web page and keeps one WebView per adapter position in the shared cache, so a
 * recycled holder reuses the loaded page instead of reloading it. bind gets or creates the
 * WebView, loads the URL only the first time, moves the view into this item and sizes the item
 * from the card layout, while attach and detach resume and pause it.
 */
package com.belravel.nba.mobile.home.recycler

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.belravel.common.android.network.ConnectionFactory
import com.belravel.common.android.ui.UiUtils
import com.belravel.nba.mobile.home.cards.ShadowCard

class WebCardViewHolder(view: View, viewHolderCache : ViewHolderCacheProvider, private val provider : MiscDataProvider?) : BaseViewHolder(view) {

    /**
     * Shared map owned by the cache provider; the same WebView may be moved between holders bound
     * to the same position.
     */
    private val webViewCache = viewHolderCache.webViewMap

    lateinit var webView: WebView

    override fun bind(card: ShadowCard) {
        //Bind webview for cell
        if (webViewCache[adapterPosition] == null)
            webViewCache[adapterPosition] = WebView(itemView.context)
        webView = webViewCache[adapterPosition]!!
        //Bind data if not bound before
        if (webView.originalUrl.isNullOrEmpty()) {
            webView.webViewClient = WebViewClient()
            webView.settings?.run {
                loadWithOverviewMode = true
                useWideViewPort = true
                javaScriptEnabled = true
                setSupportZoom(false)
                displayZoomControls = false
            }
            var url = card.parameters.path
            if (provider?.injectedParameters != null)
                // Injected parameters are added to the card path as query parameters.
                url = ConnectionFactory.addQueryParameters(url, provider.injectedParameters)
            webView.loadUrl(url)
        }
        webView.onResume()
        //Bind webview to cell
        (webView.parent as? ViewGroup)?.removeAllViews()
        (itemView as? ViewGroup)?.run {
            removeAllViews()
            addView(webView)
        }
        itemView.layoutParams?.run {
            // A missing height gives 0, and so an item with no visible height; for example, 200 is
            // converted from dips to pixels by UiUtils before being set.
            val height = card.layout?.size?.height ?: 0
            this.height = UiUtils.pixelsFromDips(height, webView.context)
            itemView.layoutParams = this
        }
    }

    override fun onDetachedFromWindow() {
        webView.onPause()
    }

    override fun onAttachedToWindow() {
        webView.onResume()
    }
}

/*
 * Subclasses WebViewClient without overriding anything, adding only a nullable URL property.
 */
package com.belravel.nba.mobile.onboarding.modern

import android.webkit.WebViewClient

import java.net.URL

class OnboardingWebViewClient: WebViewClient() {

    var u: URL? = null
}

/*
 * Lets a page fragment hand navigation back to its host, passing a target page id and the links to
 * open.
 */
package com.belravel.nba.mobile.onboarding.modern.listener

/** The host of the onboarding pages: what a page runs when it opens, its buttons and its skip button. */
interface OnboardingPageInteractionListener {
    fun onLaunchActions(nextPageId: String?, actions: List<String>?)

    fun onButtonClick(targetPageId: String?, actions: List<String>?)

    fun onSkipClick(nextPageId: String?)
}

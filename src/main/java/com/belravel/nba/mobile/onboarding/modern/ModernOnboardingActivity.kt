/*
 * Every route to a page (the first launch, a bus event, a button or a skip) goes through showPage.
 * showPage either swaps in a fragment chosen by the page's type or ends the flow. Ending the flow
 * drains a queue of deferred links kept in the companion, which belongs to the process and not to
 * one screen, so links queued while one instance was alive are run by whichever instance finishes.
 * The bus subscription opened in onCreate is the one closed in onDestroy, so the two must stay
 * paired.
 */
package com.belravel.nba.mobile.onboarding.modern

import android.content.pm.PackageManager
import android.os.Bundle
import com.belravel.common.android.bus.events.OpenNextOnboardingPageEvent
import com.belravel.common.android.bus.events.PermissionGrantedEvent
import com.belravel.common.android.onboarding.modern.ModernOnboardingManager
import com.belravel.common.android.onboarding.modern.Page
import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.common.android.util.RxBus
import com.belravel.common.android.util.YCUrl
import com.belravel.nba.mobile.onboarding.modern.listener.OnboardingPageInteractionListener
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nfl.titans.R
import rx.Subscription
import java.util.Collections

/**
 * The screen that hosts the onboarding pages (the Application's onboarding intent opens it as
 * OnboardingActivity). It shows the onboarding config's first page (loading the config when it is
 * not loaded yet), then the page that a button, the skip button or
 * yc://feature/EXIT_ONBOARDING?pageId= names, and finishes when that page is not in the config.
 * Page and button actions are yc:// links opened through the app's URL resolver; the actions the
 * web bridge adds run when onboarding is done. Permission answers go on the bus for the bridge.
 */
open class ModernOnboardingActivity : YinzMenuActivity(), OnboardingPageInteractionListener {

    /**
     * Kept so onDestroy can unsubscribe; otherwise the bus would go on calling showPage for a
     * destroyed screen.
     */
    private var nextPageSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        // Wrapped in runOnUiThread so the fragment transaction in showPage runs on the main
        // thread, whatever thread posted the event.
        nextPageSubscription = RxBus.getInstance().register(OpenNextOnboardingPageEvent::class.java) { event ->
            runOnUiThread { showPage(event.pageId) }
        }
        // After recreation the fragment manager restores the current page by itself, so showing
        // the first page again would throw away the user's progress; the subscription above is
        // still registered first.
        if (savedInstanceState != null)
            return
        val pages = ModernOnboardingManager.getInstance().pages
        if (pages.isNotEmpty()) {
            showPage(pages[0].id)
        } else {
            // An empty page list means there is no config yet. If the reload still yields no
            // pages, firstOrNull gives null and showPage ends onboarding at once.
            ModernOnboardingManager.reloadConfig(this) {
                // The reload can finish after the user has left, and fragments must not be changed
                // on a destroyed activity.
                if (!isDestroyed)
                    showPage(ModernOnboardingManager.getInstance().pages.firstOrNull()?.id)
            }
        }
    }

    private fun showPage(pageId: String?) {
        // A null id never matches, even a page whose id is null, so a null id and an unknown id
        // both end onboarding; for example, "intro2" missing from the config finishes the screen.
        val page = ModernOnboardingManager.getInstance().pages.firstOrNull { pageId != null && it.id == pageId }
        if (page == null) {
            finishOnboarding()
            return
        }
        // Any type other than DETAIL or HTML gets the plain page fragment.
        val fragment = when (page.type) {
            Page.Type.DETAIL -> OnboardingDetailPageFragment.newInstance(page)
            Page.Type.HTML -> OnboardingHTMLPageFragment.newInstance(page)
            else -> OnboardingPageFragment.newInstance(page)
        }
        // It uses replace, so the container holds one page at a time, and with no back-stack
        // entry, Back leaves the screen instead of stepping to the previous page.
        supportFragmentManager.beginTransaction().replace(R.id.onboarding_page_container, fragment).commit()
    }

    private fun finishOnboarding() {
        // The result is set before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK)
        finish()
        // The copy and the clear happen under the list's own lock, so an action added at the same
        // moment is either run now or kept, never lost or run twice, and a later finish does not
        // rerun these.
        val actions = synchronized(postOnboardingActions) { postOnboardingActions.toList().also { postOnboardingActions.clear() } }
        runActions(actions)
    }

    private fun runActions(actions: List<String>?) {
        // Each string is wrapped in a YCUrl and resolved against this screen; a null list, or no
        // resolver, opens nothing.
        actions?.forEach { YCUrlResolver.get()?.resolveUrl(YCUrl(it), this) }
    }

    override fun onLaunchActions(nextPageId: String?, actions: List<String>?) {
        // Only runs the actions; the current page stays as it is.
        runActions(actions)
    }

    override fun onButtonClick(targetPageId: String?, actions: List<String>?) {
        // Actions run before the page changes; if the target is null or unknown, the queued
        // post-onboarding actions then run after these.
        runActions(actions)
        showPage(targetPageId)
    }

    override fun onSkipClick(nextPageId: String?) {
        showPage(nextPageId)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each permission is paired by index with its result; a missing result, as with an array
        // shorter than the permissions, is posted as not granted.
        permissions.forEachIndexed { i, permission ->
            RxBus.getInstance().post(PermissionGrantedEvent(permission, grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED))
        }
    }

    override fun onDestroy() {
        // Unsubscribed before super, so no event reaches showPage during teardown.
        nextPageSubscription?.unsubscribe()
        super.onDestroy()
    }

    companion object {
        /**
         * Static, so it outlives any one screen and is shared by all of them; synchronized because
         * additions and the drain in finishOnboarding may happen on different threads.
         */
        private val postOnboardingActions = Collections.synchronizedList(ArrayList<String>())

        /** Keeps a yc:// link to open once onboarding is done. */
        @JvmStatic
        fun addPostOnboardingAction(action: String) {
            postOnboardingActions.add(action)
        }
    }
}

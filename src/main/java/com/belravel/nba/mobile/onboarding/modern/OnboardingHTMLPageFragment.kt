/*
 * Shows one onboarding page that arrives as a Parcelable argument. onCreate reads the page, looks
 * up its style from ModernOnboardingManager and forwards any page actions to the host.
 * onCreateView binds page and style to the layout, fills the WebView with either a remote URL or
 * inline HTML, and wires up to three buttons. The host Activity must implement
 * OnboardingPageInteractionListener; it receives button targets and actions, and analytics logs
 * page views and clicks. Every method shares the page and style fields set in onCreate, so view
 * setup depends on onCreate having run first.
 */
package com.belravel.nba.mobile.onboarding.modern

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment

import com.belravel.common.android.analytics.AnalyticsManager
import com.belravel.common.android.onboarding.modern.ModernOnboardingManager
import com.belravel.common.android.onboarding.modern.Orientation
import com.belravel.common.android.onboarding.modern.Page
import com.belravel.common.android.onboarding.modern.Style
import com.belravel.common.android.ui.UiUtils
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.YCUrl
import com.belravel.nba.mobile.onboarding.modern.listener.OnboardingPageInteractionListener
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nba.mobileapp.databinding.FragmentOnboardingHtmlPageBinding
import com.belravel.nfl.titans.R

class OnboardingHTMLPageFragment : Fragment() {

    /**
     * Set in onAttach and cleared in onDetach, so callbacks that fire while the fragment is
     * detached are dropped by the safe calls.
     */
    private var listener: OnboardingPageInteractionListener? = null

    private var page: Page? = null
    private var pageNumber: Int = 0
    private var style: Style? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Only the attaching context is checked. A parent fragment that implements the interface
        // does not count, and any other host fails at once.
        if (context is OnboardingPageInteractionListener) {
            this.listener = context
        } else {
            throw IllegalStateException("Parent Activity must implement OnboardingPageInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The page is present only when the fragment was built through newInstance; otherwise it
        // is null and the page!! below throws.
        page = arguments?.getParcelable(ARG_PAGE)
        style = ModernOnboardingManager.getInstance().getStyleForPage(page)
        page!!.let { selectedPage ->
            if (selectedPage.actions != null) {
                listener?.onLaunchActions(selectedPage.nextPageId, selectedPage.actions)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val binding: FragmentOnboardingHtmlPageBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_onboarding_html_page, container, false)

        // Content and buttons are set up only when both page and style exist; otherwise the
        // inflated layout keeps its defaults.
        page?.let { p ->
            style?.let { s ->
                binding.page = p
                binding.style = s

                styleContent(binding)
                setupButtons(binding)
            }
        }

        return binding.root
    }

    /**
     * Fills up to three button slots from page.buttons in index order. Each stage hides the later
     * slots, so only as many slots as there are buttons stay visible. Example with two buttons:
     * stage one shows button1 and hides button2 and buttonThree, stage two shows button2 again,
     * and stage three is skipped, so buttonThree stays gone.
     */
    private fun setupButtons(binding: FragmentOnboardingHtmlPageBinding) {

        // The first two buttons come from the vertical or horizontal row, depending on the page's orientation
        lateinit var button1: TextView
        lateinit var button2: TextView

        page!!.buttons?.let {
            // Any orientation other than HORIZONTAL, including null, uses the vertical pair. The
            // third slot is always buttonThree.
            if (page?.buttonOrientation != Orientation.HORIZONTAL) {
                button1 = binding.buttonOne
                button2 = binding.buttonTwo
            } else if (page?.buttonOrientation == Orientation.HORIZONTAL) {
                button1 = binding.buttonOneHorizontal
                button2 = binding.buttonTwoHorizontal
            }

        } ?: run {
            // A null list hides only the vertical and third views; the horizontal views keep the
            // visibility set in the layout.
            binding.buttonOne.visibility = View.GONE
            binding.buttonTwo.visibility = View.GONE
            binding.buttonThree.visibility = View.GONE
            return
        }

        page!!.buttons?.let {
            if (page!!.buttons!!.size > 0) {

                val button = page!!.buttons!!.get(0)
                button1.text = button?.text

                // The handler reads button 0 from the page field at click time. It passes that
                // button's target page id and actions to the listener, then logs the click with
                // the button id and page id.
                button1.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        listener?.onButtonClick(
                            page?.buttons?.get(0)?.targetPageId,
                            page?.buttons?.get(0)?.actions
                        )
                        AnalyticsManager.registerAction(
                            "ONBOARDING_CLICK",
                            page?.buttons?.get(0)?.id,
                            "ONBOARDING",
                            page?.id
                        )
                    }
                })

                val buttonStyle = ModernOnboardingManager.getInstance().getUnselectedStyleForButton(page!!.buttons?.get(0))
                // BAR buttons get the rectangle drawable and all others get the default one.
                // mutate() gives this button its own drawable state, so the color changes in
                // styleButton do not spread to other users of the resource.
                val drawable = ContextCompat.getDrawable(button1.context, if (buttonStyle?.buttonType == "BAR") {
                    R.drawable.onboarding_button_background_rectangle
                } else {
                    R.drawable.onboarding_button_background
                })?.mutate() as GradientDrawable
                // Without a style the button keeps its text and click handler but uses the
                // layout's default look.
                buttonStyle?.let { s ->
                    styleButton(button1, drawable, s)
                }
                button1.visibility = View.VISIBLE
                button2.visibility = View.GONE
                binding.buttonThree.visibility = View.GONE
            }
        }

        page!!.buttons?.let {
            // Same steps as the first slot, applied to the second button.
            if (page!!.buttons!!.size > 1) {
                button2.visibility = View.VISIBLE
                val button = page!!.buttons!!.get(1)

                button2.text = button?.text

                val buttonStyle = ModernOnboardingManager.getInstance().getUnselectedStyleForButton(page!!.buttons?.get(1))
                val drawable = ContextCompat.getDrawable(button2.context, if (buttonStyle?.buttonType == "BAR") {
                    R.drawable.onboarding_button_background_rectangle
                } else {
                    R.drawable.onboarding_button_background
                })?.mutate() as GradientDrawable
                buttonStyle?.let { s ->
                    styleButton(button2, drawable, s)
                }

                button2.setOnClickListener {
                    listener?.onButtonClick(
                        page?.buttons?.get(1)?.targetPageId,
                        page?.buttons?.get(1)?.actions
                    )
                    AnalyticsManager.registerAction(
                        "ONBOARDING_CLICK",
                        page?.buttons?.get(1)?.id,
                        "ONBOARDING",
                        page?.id
                    )
                }
                binding.buttonThree.visibility = View.GONE
            }
        }

        page!!.buttons?.let {
            // Same steps again for the third button, which always uses buttonThree whatever the
            // orientation.
            if (page!!.buttons!!.size > 2) {
                binding.buttonThree.visibility = View.VISIBLE
                val button = page!!.buttons!!.get(2)
                binding.buttonThree.text = button?.text

                val buttonStyle = ModernOnboardingManager.getInstance().getUnselectedStyleForButton(page!!.buttons?.get(2))
                val drawable = ContextCompat.getDrawable(binding.buttonThree.context,
                    if (buttonStyle?.buttonType == "BAR") {
                        R.drawable.onboarding_button_background_rectangle
                    } else {
                        R.drawable.onboarding_button_background
                    }
                )?.mutate() as GradientDrawable
                buttonStyle?.let { s ->
                    styleButton(binding.buttonThree, drawable, s)
                }
                binding.buttonThree.setOnClickListener {
                    listener?.onButtonClick(
                        page?.buttons?.get(2)?.targetPageId,
                        page?.buttons?.get(2)?.actions
                    )
                    AnalyticsManager.registerAction(
                        "ONBOARDING_CLICK",
                        page?.buttons?.get(2)?.id,
                        "ONBOARDING",
                        page?.id
                    )
                }
            }
        }
    }

    /**
     * Non-BAR buttons get margins of 8 on every side; setMargins takes pixels. The view's parent
     * must supply LinearLayout params, or the cast throws.
     */
    private fun styleButton(view: TextView, background: GradientDrawable, style: Style) {

        if (style.buttonType != "BAR") {
            val params = view.layoutParams as LinearLayout.LayoutParams
            params.setMargins(8, 8, 8, 8)
            view.layoutParams = params
        }

        // Each color is parsed on its own. A null or unparseable value makes Color.parseColor
        // throw, and only that one property is skipped.
        try {
            background.setColor(Color.parseColor(style.backgroundColor))
        } catch (e: Exception) {
            // Suppress view style exception
        }

        try {
            val borderColor = style.borderColor
            val parsedBorderColor = Color.parseColor(borderColor)
            // The stroke width comes from passing 3 to UiUtils.dpToPixels.
            background.setStroke(UiUtils.dpToPixels(3), parsedBorderColor)
        } catch (e: Exception) {
            // Suppress view style exception
        }

        try {
            val text = style.textColor
            val parsedTextColor = Color.parseColor(text)
            view.setTextColor(parsedTextColor)
        } catch (e: Exception) {
            // Suppress view style exception
        }

        // The background is assigned only after its fill and stroke are set, so the view shows the
        // finished drawable.
        view.background = background

        view.invalidate()
    }

    /**
     * A non-empty descriptionUrl wins over descriptionHtml. If both are empty the WebView is left
     * blank and only made transparent.
     */
    private fun styleContent(binding: FragmentOnboardingHtmlPageBinding) {
        if (!page!!.descriptionUrl.isNullOrEmpty()) {
            val webSettings = binding.contentViewHtml.settings

            // Remote WebView debugging is turned on only for debuggable builds. The call is static
            // and so affects every WebView in the process.
            val debuggable = (binding.contentViewHtml.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            WebView.setWebContentsDebuggingEnabled(debuggable)
            webSettings.javaScriptEnabled = true
            webSettings.domStorageEnabled = true
            webSettings.setSupportMultipleWindows(true)

            binding.contentViewHtml.webChromeClient = WebChromeClient()
            binding.contentViewHtml.webViewClient = object : WebViewClient() {
                // Returning true stops the WebView from loading the URL; returning false lets it
                // load in place. Example: a YC link is handed to YCUrlResolver, a link to a host
                // other than descriptionUrl's opens through ACTION_VIEW, and a same-host link
                // loads inside. An empty URL, or no attached activity, also loads inside.
                override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                    DLog.v("Onboarding Webview callback shouldOverride for url: $url")
                    if (!url.isNullOrEmpty()) {
                        val ycUrl = YCUrl(url)
                        activity?.let {
                            if (ycUrl.isYCLink) {
                                YCUrlResolver.get().resolveUrl(ycUrl, it)
                                return true
                            }
                            // A page of another site opens outside, away from the app's bridge
                            if (Uri.parse(url).host != Uri.parse(page!!.descriptionUrl).host) {
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                return true
                            }
                        }
                    }
                    return false
                }
            }

            // Page scripts reach this bridge under the name YinzNativeApplication. The cast throws
            // if the fragment has no activity.
            val owi = OnboardingWebInterface(activity as Activity, binding.contentViewHtml)
            binding.contentViewHtml.addJavascriptInterface(owi, "YinzNativeApplication")
            binding.contentViewHtml.loadUrl(page!!.descriptionUrl)
        } else if (!page!!.descriptionHtml.isNullOrEmpty()) {
            val textColor = style!!.textColor
            // Wraps the HTML fragment in a stylesheet that sets the body text to the style's text
            // color. Loading it with a null base URL keeps it off any site's origin.
            var htmlString = "<html><head><style type=\"text/css\">body{color: $textColor; font-family: 'San Francisco', 'Open Sans', 'Helvetica Neue', arial, sans-serif;}</style></head>"
            htmlString += page!!.descriptionHtml
            htmlString += "</html>"
            binding.contentViewHtml.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null)
        }

        // Transparent, so the layout's own background shows behind both kinds of content.
        binding.contentViewHtml.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so coming back to the page records another view.
        AnalyticsManager.registerAction("ONBOARDING_VIEW", page?.id, null, null)
    }

    companion object {

        /**
         * Bundle key that newInstance writes and onCreate reads.
         */
        private const val ARG_PAGE = "onboarding page fragment onboarding page argument"

        /**
         * Builds the fragment with the page in its arguments, which is the form onCreate reads.
         */
        fun newInstance(page: Page): OnboardingHTMLPageFragment {
            val args = Bundle()
            args.putParcelable(ARG_PAGE, page)
            val fragment = OnboardingHTMLPageFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

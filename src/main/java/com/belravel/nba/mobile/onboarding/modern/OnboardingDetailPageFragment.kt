/*
 * Shows one onboarding page. The fragment is built through newInstance with a Page in its
 * arguments, reads it back in onCreate, looks up a Style for it from ModernOnboardingManager, and
 * binds both into a data-binding layout. The host activity must implement
 * OnboardingPageInteractionListener. It is told to launch the page's actions when the fragment is
 * created, and it receives button clicks with the target page id and actions. Up to three buttons
 * are filled and styled one by one. The page's button orientation picks a vertical or horizontal
 * first pair. Views and clicks are reported to AnalyticsManager.
 */
package com.belravel.nba.mobile.onboarding.modern

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.belravel.nba.mobile.onboarding.modern.listener.OnboardingPageInteractionListener
import com.belravel.nba.mobileapp.databinding.FragmentOnboardingDetailPageBinding
import com.belravel.nfl.titans.R

class OnboardingDetailPageFragment : Fragment() {
    /**
     * Read from the arguments in onCreate. The later page!! calls depend on it being set, so the
     * fragment must be created through newInstance.
     */
    private var page : Page? = null
    private var style: Style? = null
    private var pageNumber: Int = 0
    /**
     * Set in onAttach, which runs before onCreate, and cleared in onDetach. Every call goes
     * through ?., so nothing reaches the activity once the fragment is detached.
     */
    private var listener: OnboardingPageInteractionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener makes attaching fail at once rather than
        // leaving the listener null.
        if (context is OnboardingPageInteractionListener) {
            listener = context
        } else {
            throw IllegalStateException("Parent Activity must implement OnboardingPageInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        page = arguments?.getParcelable(ARG_PAGE)
        // The style may be null; onCreateView then returns the layout without binding anything.
        style = ModernOnboardingManager.getInstance().getStyleForPage(page)

        // Actions are launched as soon as the fragment is created, before its view exists. Every
        // re-created instance reads its arguments again in onCreate, so they are launched again.
        if (page!!.actions != null) {
            listener?.onLaunchActions(page!!.nextPageId, page!!.actions)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<FragmentOnboardingDetailPageBinding>(
                inflater,
                R.layout.fragment_onboarding_detail_page,
                container,
                false
        )
        // nothing to bind without a page and its style
        if (page == null || style == null) {
            return binding.root
        }

        binding.page = page
        binding.style = style

        // Both helpers dereference page!! and style!!, which the guard above has already checked.
        styleContent(binding)
        setupButtons(binding)

        return binding.root
    }

    private fun setupButtons(binding: FragmentOnboardingDetailPageBinding) {
        // A page with no button list hides all three buttons.
        if (page!!.buttons == null) {
            binding.buttonOne.visibility = View.GONE
            binding.buttonTwo.visibility = View.GONE
            binding.buttonThree.visibility = View.GONE
            return
        }

        lateinit var button1: TextView
        lateinit var button2: TextView
        // Any orientation other than HORIZONTAL, including none, uses the vertical pair.
        // buttonThree is the same view in both cases.
        if (page?.buttonOrientation != Orientation.HORIZONTAL) {
            // initialize the views
            button1 = binding.buttonOne
            button2 = binding.buttonTwo
        } else if (page?.buttonOrientation == Orientation.HORIZONTAL) {
            // initialize the views
            button1 = binding.buttonOneHorizontal
            button2 = binding.buttonTwoHorizontal
        }

        if (page!!.buttons == null) {
            binding.buttonOne.visibility = View.GONE
            button2.visibility = View.GONE
            binding.buttonThree.visibility = View.GONE
            return
        }
        // set the text of the views
        if (page!!.buttons!!.size > 0) {
            button1.text = page!!.buttons?.get(0)?.text
            button1.setOnClickListener({
                // The lambda reads page and this button when clicked. It passes the button's
                // target page id and actions to the host, then logs the click with the button and
                // page ids.
                listener?.onButtonClick(page?.buttons?.get(0)?.getTargetPageId(), page?.buttons?.get(0)?.actions)
                AnalyticsManager.registerAction("ONBOARDING_CLICK", page?.buttons?.get(0)?.id, "ONBOARDING", page?.id)
            })

            // style the view
            val specificStyle = ModernOnboardingManager.getInstance().getUnselectedStyleForButton(page!!.buttons?.get(0))

            // setup the background drawable
            var background: GradientDrawable

            // get the background
            background = if (specificStyle != null && specificStyle.buttonType == "BAR") {
                // BAR buttons get the rectangle background. mutate() gives this button its own
                // drawable state, so setColor and setStroke in styleButton do not change other
                // views that use the same resource.
                ContextCompat.getDrawable(button1.context, R.drawable.onboarding_button_background_rectangle)?.mutate() as GradientDrawable
            } else {
                ContextCompat.getDrawable(button1.context, R.drawable.onboarding_button_background)?.mutate() as GradientDrawable
            }

            // Without a style the drawable is never assigned, so the button keeps its layout
            // background.
            if (specificStyle != null) {
                styleButton(button1, background, specificStyle)
            }

            // set the buttons
            button1.visibility = View.VISIBLE
            button2.visibility = View.GONE
            binding.buttonThree.visibility = View.GONE
        }

        if (page!!.buttons!!.size > 1) {
            button2.visibility = View.VISIBLE
            button2.text = page!!.buttons?.get(1)?.text

            val specificStyle = ModernOnboardingManager.getInstance().getUnselectedStyleForButton(page!!.buttons?.get(1))

            // setup the background drawable
            var background: GradientDrawable

            // get the background
            background = if (specificStyle != null && specificStyle.buttonType == "BAR") {
                ContextCompat.getDrawable(button2.context, R.drawable.onboarding_button_background_rectangle)?.mutate() as GradientDrawable
            } else {
                ContextCompat.getDrawable(button2.context, R.drawable.onboarding_button_background)?.mutate() as GradientDrawable
            }

            if (specificStyle != null) {
                styleButton(button2, background, specificStyle)
            }

            button2.setOnClickListener({
                listener?.onButtonClick(page?.buttons?.get(1)?.getTargetPageId(), page?.buttons?.get(1)?.actions)
                AnalyticsManager.registerAction("ONBOARDING_CLICK", page?.buttons?.get(1)?.id, "ONBOARDING", page?.id)
            })

            binding.buttonThree.visibility = View.GONE
        }

        // The third button has no horizontal variant; otherwise it is handled the same way as the
        // first two.
        if (page!!.buttons!!.size > 2) {
            binding.buttonThree.visibility = View.VISIBLE
            binding.buttonThree.text = page!!.buttons?.get(2)?.text

            val specificStyle = ModernOnboardingManager.getInstance().getUnselectedStyleForButton(page!!.buttons?.get(2))

            // setup the background drawable
            var background: GradientDrawable

            // get the background
            background = if (specificStyle != null && specificStyle.buttonType == "BAR") {
                ContextCompat.getDrawable(binding.buttonThree.context, R.drawable.onboarding_button_background_rectangle)?.mutate() as GradientDrawable
            } else {
                ContextCompat.getDrawable(binding.buttonThree.context, R.drawable.onboarding_button_background)?.mutate() as GradientDrawable
            }

            if (specificStyle != null) {
                styleButton(binding.buttonThree, background, specificStyle)
            }

            binding.buttonThree.setOnClickListener({
                listener?.onButtonClick(page?.buttons?.get(2)?.getTargetPageId(), page?.buttons?.get(2)?.actions)
                AnalyticsManager.registerAction("ONBOARDING_CLICK", page?.buttons?.get(2)?.id, "ONBOARDING", page?.id)
            })
        }
    }

    private fun styleButton(view: TextView, background: GradientDrawable, style: Style) {
        // Non-BAR buttons get an 8 px margin on every side. The cast requires the button's layout
        // params to be LinearLayout.LayoutParams, or it throws.
        if (style.buttonType != "BAR") {
            // types other than bars get a margin
            val params = view.layoutParams as LinearLayout.LayoutParams
            params.setMargins(8, 8, 8, 8)
            view.layoutParams = params
        }

        // set the background color
        try {
            // Each color is parsed on its own. If parsing throws, that property keeps its existing
            // value and the remaining colors are still applied.
            val colorInt = Color.parseColor(style.backgroundColor)
            background.setColor(colorInt)
        } catch (e: Exception) {

        }

        // set the stroke color
        try {
            val colorInt = Color.parseColor(style.borderColor)
            // 3 dp stroke
            background.setStroke(UiUtils.dpToPixels(3), colorInt)
        } catch (e: Exception) {

        }

        // set the text color
        try {
            val colorInt = Color.parseColor(style.textColor)
            view.setTextColor(colorInt)
        } catch (e: Exception) {

        }

        // set the drawable
        view.background = background
        // invalidate
        view.invalidate()
    }


    private fun styleContent(binding: FragmentOnboardingDetailPageBinding) {
        // load the description into the webview
        if (page!!.descriptionHtml != null && page!!.descriptionHtml!!.length != 0) {
            // Wraps the page's HTML after a head whose CSS sets the body text color to the style's
            // textColor. For example, "#FFFFFF" yields body{color: #FFFFFF; ...}, so the web text
            // matches the page style.
            val html = ("<html><head><style type=\"text/css\">body{color: " + style!!.textColor
                    + "; font-family: 'San Francisco', 'Open Sans', 'Helvetica Neue', arial, sans-serif;}</style></head>"
                    + page!!.descriptionHtml
                    + "</html>")
            // Loads the string as UTF-8 HTML with no base URL and no history URL.
            binding.contentViewHtml.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        }
        // Runs even when there is no description, so the web view does not paint over the layout
        // behind it.
        binding.contentViewHtml.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so returning to this page counts as another view.
        AnalyticsManager.registerAction("ONBOARDING_VIEW", page?.id, null, null)
    }

    companion object {
        private const val ARG_PAGE = "onboarding page fragment onboarding page argument"

        /**
         * The Page travels as a parcelable argument. The framework keeps arguments when it
         * re-creates the fragment, so onCreate can read the Page back.
         */
        fun newInstance(page: Page): OnboardingDetailPageFragment {
            val args = Bundle()
            args.putParcelable(ARG_PAGE, page)
            val fragment = OnboardingDetailPageFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

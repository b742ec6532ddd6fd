/*
 * Shows one onboarding page described by a parcelable Page. newInstance stores the page in the
 * arguments bundle. onCreate reads it back and asks the onboarding manager for the page's Style.
 * onCreateView binds both into the data-bound layout, paints a gradient, loads the HTML
 * description and wires up to three buttons. Navigation is handed to the host activity through the
 * listener captured in onAttach and cleared in onDetach, while skips, clicks and each resume are
 * logged to AnalyticsManager. Each colour string is parsed on its own, so a malformed one just
 * leaves that attribute unstyled.
 */
package com.belravel.nba.mobile.onboarding.modern

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.belravel.nba.mobileapp.databinding.FragmentOnboardingPageBinding
import com.belravel.nfl.titans.R

class OnboardingPageFragment : Fragment() {

    /**
     * Set only between onAttach and onDetach and null otherwise, which is why every callback goes
     * through a safe call.
     */
    private var listener: OnboardingPageInteractionListener? = null
    private var page: Page? = null
    private var pageNumber = 0
    private var style: Style? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the page callbacks; attaching to any other context throws, so
        // this fragment can only live inside such an activity.
        if (context is OnboardingPageInteractionListener)
        {
            listener = context
        }
        else
        {
            throw IllegalStateException("Parent Activity must implement OnboardingPageInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The page is read only when arguments exist; without them page stays null and the page!!
        // check below throws a NullPointerException.
        if(arguments != null) {
            page = arguments!!.getParcelable(ARG_1)
        }
        style = ModernOnboardingManager.getInstance().getStyleForPage(page)
        // A page that carries actions fires them through the listener as soon as the fragment is
        // created, together with its next page id, before any view exists.
        if (page!!.actions != null) {
            listener?.onLaunchActions (page!!.nextPageId, page!!.actions)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding: FragmentOnboardingPageBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_onboarding_page, container, false)
        // If either page or style is missing, the layout is still inflated and returned but left
        // unbound, with no buttons wired.
        if ((page != null) && (style != null)) {
            binding.page = page
            binding.style = style
            styleGradient(binding.view, style!!.gradientColor)
            styleContent(binding)
            setupButtons(binding)
            // Skipping sends the page's own nextPageId to the host, not any button's target.
            binding.skipButton.setOnClickListener {
                listener?.onSkipClick(page?.nextPageId)
                AnalyticsManager.registerAction("ONBOARDING_SKIP", page?.id, null, null)
            }


        }
        return binding.root
    }

    private fun setupButtons(binding: FragmentOnboardingPageBinding) {
        // A page with no button list hides the button views and returns before any orientation
        // handling.
        if (page!!.buttons == null) {
            binding.apply {
                buttonOne.visibility = View.GONE
                buttonTwo.visibility = View.GONE
                buttonTwo.visibility = View.GONE
            }
            return
        }


        lateinit var button1: TextView
        lateinit var button2: TextView
        // The orientation only decides which view acts as the second button. A vertical or missing
        // orientation stacks buttonTwo under buttonOne, while horizontal places
        // buttonTwoHorizontal beside it.
        when (page?.buttonOrientation) {
            Orientation.VERTICAL, null -> {
                button1 = binding.buttonOne
                button2 = binding.buttonTwo
            }
            Orientation.HORIZONTAL -> {
                button1 = binding.buttonOne
                button2 = binding.buttonTwoHorizontal
            }
            else -> {}
        }


        if (page!!.buttons == null) {
            binding.apply {
                buttonOne.visibility = View.GONE
                button2.visibility = View.GONE
                buttonThree.visibility = View.GONE
            }
            return
        }

        // Buttons fill in order and each later block re-shows what an earlier one hid. With one
        // button, the first block hides button2 and buttonThree. With three, the second block
        // shows button2 and the third shows buttonThree.
        val count = page!!.buttons!!.size
        if (count > 0) {
            button1.text = page!!.buttons?.get(0)?.text
            button1.setOnClickListener {
                listener?.onButtonClick(page?.buttons?.get(0)?.targetPageId, page?.buttons?.get(0)?.actions)
                AnalyticsManager.registerAction("ONBOARDING_CLICK", page?.buttons?.get(0)?.id, "ONBOARDING", page?.id)
            }
            // The manager returns the unselected look for this button. When that is null,
            // styleButton is skipped and the button keeps the layout's default background.
            val unselectedButtonStyle = ModernOnboardingManager.getInstance().getUnselectedStyleForButton(page!!.buttons?.get(0))


            // mutate() gives this button its own drawable state, so the colour and stroke set
            // later don't leak into other views loaded from the same resource; the cast requires
            // that resource to be a GradientDrawable.
            val background = ContextCompat.getDrawable(button1.context, R.drawable.onboarding_button_background)?.mutate() as GradientDrawable

            if (unselectedButtonStyle != null) {
                styleButton(button1, background, unselectedButtonStyle)
            }
            button1.visibility = View.VISIBLE
            button2.visibility = View.GONE
            binding.buttonThree.visibility = View.GONE
        }
        // size!! relies on the button list being non-null, which the earlier early return
        // guarantees.
        if (page!!.buttons?.size!! > 1) {
            button2.visibility = View.VISIBLE
            button2.text = page!!.buttons?.get(1)?.text
            val unselectedButtonStyle = ModernOnboardingManager.getInstance().getUnselectedStyleForButton(page!!.buttons?.get(1))


            val drawable2: Drawable? = ContextCompat.getDrawable(button2.context, R.drawable.onboarding_button_background)
            val background: GradientDrawable = drawable2?.mutate() as GradientDrawable

            if (unselectedButtonStyle != null) {
                styleButton(button2, background, unselectedButtonStyle)
            }
            button2.setOnClickListener {
                listener?.onButtonClick(page?.buttons?.get(1)?.targetPageId, page?.buttons?.get(1)?.actions)
                AnalyticsManager.registerAction("ONBOARDING_CLICK", page?.buttons?.get(1)?.id, "ONBOARDING", page?.id)
            }
            binding.buttonThree.visibility = View.GONE
        }
        if (page!!.buttons?.size!! > 2) {
            binding.buttonThree.visibility = View.VISIBLE
            binding.buttonThree.text = page!!.buttons?.get(2)?.text
            val unselectedButtonStyle = ModernOnboardingManager.getInstance().getUnselectedStyleForButton(page!!.buttons?.get(2))

            val background: GradientDrawable = ContextCompat.getDrawable(binding.buttonThree.context, R.drawable.onboarding_button_background)?.mutate() as GradientDrawable
            if (unselectedButtonStyle != null) {
                styleButton(binding.buttonThree, background, unselectedButtonStyle)
            }
            binding.buttonThree.setOnClickListener {
                listener?.onButtonClick(page?.buttons?.get(2)?.targetPageId, page?.buttons?.get(2)?.actions)
                AnalyticsManager.registerAction("ONBOARDING_CLICK", page?.buttons?.get(2)?.id, "ONBOARDING", page?.id)
            }

        }


    }

    /**
     * Fill, border and text colour are parsed in separate try blocks. For example, a bad
     * borderColor leaves no stroke while the fill and text colour still apply. The stroke width is
     * 3 dp converted to pixels.
     */
    private fun styleButton(view: TextView, background: GradientDrawable, style: Style) {

        try {
            background.setColor(Color.parseColor(style.backgroundColor))
        } catch (e: Exception) {

        }

        try {
            val color = Color.parseColor(style.borderColor)
            background.setStroke(UiUtils.dpToPixels(3), color)
        } catch (e: Exception) {

        }

        try {
            val color = Color.parseColor(style.textColor)
            view.setTextColor(color)
        } catch (e: Exception) {
        }

        // The background is assigned only after it has been configured, and invalidate then
        // requests a redraw with the new colours.
        view.background = background
        view.invalidate()
    }
    private fun styleContent(binding: FragmentOnboardingPageBinding) {
        // The description is wrapped in an HTML document whose CSS body colour is the style's
        // textColor. It is then Base64-encoded from UTF-8 bytes and loaded with the "base64"
        // encoding, so the markup need not be percent-escaped.
        if (!(page!!.descriptionHtml.isNullOrEmpty())) {
            val encodedHtml = Base64.encodeToString(("<html><head><style type=\"text/css\">body{color: " + style!!.textColor + "; font-family: \'San Francisco\', \'Open Sans\', \'Helvetica Neue\', arial, sans-serif;}</style></head>" + page!!.descriptionHtml + "</html>").toByteArray(Charsets.UTF_8), Base64.DEFAULT);
            binding.contentViewHtml.loadData(encodedHtml, "text/html; charset=UTF-8", "base64")
        }
        // The WebView is made transparent so the page gradient shows through; this runs even when
        // no description was loaded.
        binding.contentViewHtml.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * The gradient runs from the parsed colour at the bottom to transparent at the top. A colour
     * string that Color.parseColor rejects leaves the view's existing background untouched.
     */
    private fun styleGradient(view: View, gradientColor: String) {
        try {
            val gradientTint = Color.parseColor(gradientColor)

            val gradientDrawable = GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(gradientTint, Color.TRANSPARENT))
            view.background = gradientDrawable
        } catch (e: Exception) {
        }
    }


    override fun onDetach() {
        super.onDetach()
        // After detach, clicks and the create-time actions reach no host and do nothing.
        listener = null
    }

    companion object {
        /**
         * The same key is used by newInstance to store the Page and by onCreate to read it.
         */
        private const val ARG_1 = "onboarding page fragment onboarding page argument"

        fun newInstance(page: Page): OnboardingPageFragment {
            val bundle = Bundle().apply {
                putParcelable(ARG_1, page)
            }
            return OnboardingPageFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A view event is logged on every resume, so returning to this page counts again.
        AnalyticsManager.registerAction("ONBOARDING_VIEW", page?.id, null, null)

    }
}

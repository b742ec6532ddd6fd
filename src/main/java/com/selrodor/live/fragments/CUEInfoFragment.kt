/*
 * Shows an info screen whose labels come from a CUEData object, with string resources as the
 * fallback for each field. onCreateView inflates the layout, binds every lateinit view and wires
 * the email, link and version click handlers. onCUEDataUpdate then writes into those views, so it
 * needs onCreateView to have run first, or Kotlin throws UninitializedPropertyAccessException.
 * onViewCreated obtains the view model and hands each push token it emits to TokenStore.
 */
package com.selrodor.live.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.selrodor.live.R
import com.selrodor.live.model.CUEData
import com.selrodor.live.utils.IntentUtils
import com.selrodor.live.utils.LiveDataUtils
import com.selrodor.live.utils.ValueUtils
import com.selrodor.live.utils.fcm.TokenStore
import com.selrodor.live.viewmodel.CUEInfoViewModel

class CUEInfoFragment : CueDataFragment() {

    private lateinit var mTitleLabel: TextView
    private lateinit var mSubtitleLabel: TextView
    private lateinit var mBodyText: TextView
    private lateinit var mEmailLabel: TextView
    private lateinit var mFomoLabel: TextView
    private lateinit var mFomoButton: TextView
    private lateinit var mFooterTitleLeft: TextView
    private lateinit var mFooterTitleCenter: TextView
    private lateinit var mFooterTitleRight: TextView
    private lateinit var mFooterBodyLeft: TextView
    private lateinit var mFooterBodyCenter: TextView
    private lateinit var mFooterBodyRight: TextView
    private lateinit var mDisclaimerLabel: TextView
    /**
     * Starts null and is read only when the link button is clicked, so the button opens whichever
     * URL the latest update or the fallback in onCreateView left here.
     */
    private var mLinkUrl: String? = null
    /**
     * Assigned in onViewCreated, after onCreateView has already installed the version click
     * listener that uses it.
     */
    private lateinit var viewModel: CUEInfoViewModel

    override fun getTitle(): Int = R.string.fragment_title_info

    /**
     * Each shown label gets ValueUtils.orDefault of the matching CUEData field and its
     * string-resource fallback; the link URL is only stored, not shown.
     */
    override fun onCUEDataUpdate(cueData: CUEData) {
        val defaultTitle = getString(R.string.kTITLE_INITIAL_VALUE)
        val defaultSubtitle = getString(R.string.kSUBTITLE_INITIAL_VALUE)
        val defaultBody = getString(R.string.kBODY_INITIAL_VALUE)
        val defaultEmail = getString(R.string.cue_support_email)
        val defaultFomo = getString(R.string.kFOMO_INITIAL_VALUE)
        val defaultFomoButton = getString(R.string.kFOMOBUTTON_INITIAL_VALUE)
        val defaultDisclaimer = getString(R.string.kDISCLAIMER_INITIAL_VALUE)
        val defaultFooterTitleLeft = getString(R.string.kFOOTERTITLELEFT_INITIAL_VALUE)
        val defaultFooterTitleCenter = getString(R.string.kFOOTERTITLECENTER_INITIAL_VALUE)
        val defaultFooterTitleRight = getString(R.string.kFOOTERTITLERIGHT_INITIAL_VALUE)
        val defaultFooterBodyLeft = getString(R.string.kFOOTERBODYLEFT_INITIAL_VALUE)
        val defaultFooterBodyCenter = getString(R.string.kFOOTERBODYCENTER_INITIAL_VALUE)
        val defaultFooterBodyRight = getString(R.string.kFOOTERBODYRIGHT_INITIAL_VALUE)
        val defaultLinkUrl = getString(R.string.kLINKURL_INITIAL_VALUE)

        mTitleLabel.text = ValueUtils.orDefault(cueData.title, defaultTitle)
        mSubtitleLabel.text = ValueUtils.orDefault(cueData.subtitle, defaultSubtitle)
        mBodyText.text = ValueUtils.orDefault(cueData.body, defaultBody)
        mEmailLabel.text = ValueUtils.orDefault(cueData.email, defaultEmail)
        mFomoLabel.text = ValueUtils.orDefault(cueData.fomo, defaultFomo)
        mFomoButton.text = ValueUtils.orDefault(cueData.fomoButton, defaultFomoButton)
        mFooterTitleLeft.text = ValueUtils.orDefault(cueData.footerLeftTitle, defaultFooterTitleLeft)
        mFooterTitleCenter.text =
            ValueUtils.orDefault(cueData.footerCenterTitle, defaultFooterTitleCenter)
        mFooterTitleRight.text =
            ValueUtils.orDefault(cueData.footerRightTitle, defaultFooterTitleRight)

        mFooterBodyLeft.text = ValueUtils.orDefault(cueData.footerLeftBody, defaultFooterBodyLeft)
        mFooterBodyCenter.text =
            ValueUtils.orDefault(cueData.footerCenterBody, defaultFooterBodyCenter)
        mFooterBodyRight.text =
            ValueUtils.orDefault(cueData.footerRightBody, defaultFooterBodyRight)
        mLinkUrl = ValueUtils.orDefault(cueData.linkUrl, defaultLinkUrl)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.cue_fragment_info, container, false)
        // Labels and button
        mTitleLabel = view.findViewById(R.id.cueinfo_titleTV)
        mSubtitleLabel = view.findViewById(R.id.cueinfo_subtitleTV)
        mBodyText = view.findViewById(R.id.cueinfo_bodyTV)
        mEmailLabel = view.findViewById(R.id.cueinfo_emailButton)
        mFomoLabel = view.findViewById(R.id.cueinfo_fomoTV)
        mFomoButton = view.findViewById(R.id.cueinfo_fomoButton)
        mDisclaimerLabel = view.findViewById(R.id.cueinfo_disclaimerTV)
        mFooterTitleLeft = view.findViewById(R.id.cueinfo_footerTitleLeftTV)
        mFooterTitleCenter = view.findViewById(R.id.cueinfo_footerTitleCenterTV)
        mFooterTitleRight = view.findViewById(R.id.cueinfo_footerTitleRightTV)
        mFooterBodyLeft = view.findViewById(R.id.cueinfo_footerBodyLeftTV)
        mFooterBodyCenter = view.findViewById(R.id.cueinfo_footerBodyCenterTV)
        mFooterBodyRight = view.findViewById(R.id.cueinfo_footerBodyRightTV)
        // The version label is a local, not a field, because only onCreateView sets its text and
        // listener.
        val version = view.findViewById<TextView>(R.id.cueinfo_version)
        // Formats the literal into the cue_version_template resource.
        version.text = getString(R.string.cue_version_template, "3.5.2")
        version.setOnClickListener { viewModel.onClick() }
        // Without a movement method, links inside the disclaimer text would show but not respond
        // to taps.
        mDisclaimerLabel.movementMethod = LinkMovementMethod.getInstance()
        // Reads the label text at click time, so the email is addressed to whatever address the
        // last update displayed.
        mEmailLabel.setOnClickListener { startActivity(IntentUtils.emailIntent(mEmailLabel.text.toString(), getString(R.string.email_subject), getString(R.string.cue_send_email_title))) }
        // The URL is read when the button is clicked, not when the listener is set, so later
        // updates to mLinkUrl take effect without rebinding.
        mFomoButton.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(mLinkUrl))) }

        // Fall back to the default link when none has been set
        if (TextUtils.isEmpty(mLinkUrl)) {
            // TextUtils.isEmpty is true for both null and "", so a fresh fragment gets the
            // fallback URL, while a non-empty value already set by an update is kept.
            mLinkUrl = getString(R.string.kLINKURL_INITIAL_VALUE)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProvider(this) ties the view model to the fragment rather than its view, so the
        // same instance is returned when the view is rebuilt.
        viewModel = ViewModelProvider(this).get(CUEInfoViewModel::class.java)
        // Observing with viewLifecycleOwner delivers tokens only while the view is at least
        // started.
        LiveDataUtils.reObserve(viewModel.token, viewLifecycleOwner, fcmTokenObserver)
    }

    /**
     * Each token is passed to TokenStore with requireContext(), which throws IllegalStateException
     * if the fragment is not attached; delivery through the view lifecycle owner happens only
     * while it is.
     */
    private val fcmTokenObserver = Observer<String> { token ->
        TokenStore.store(token, requireContext())
    }

    companion object {
        @JvmStatic
        fun newInstance(): CUEInfoFragment {
            // Builds the fragment with no arguments bundle, so it depends only on later updates
            // and its string resources.
            return CUEInfoFragment()
        }
    }
}

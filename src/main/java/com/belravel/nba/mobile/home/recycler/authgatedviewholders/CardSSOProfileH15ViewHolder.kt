/*
 * Renders a home-feed profile card. When the card has no profile data, bind hands it to the
 * loader; otherwise it fills the avatar, the name or a templated welcome message, the background,
 * the logo and two buttons, all driven by keys in the card's additionalCardData. Which set of keys
 * the buttons use depends on whether the user is authenticated. When image upload is allowed,
 * tapping the avatar opens a photo picker; RxBus events then show a circle-cropped preview, cache
 * it by adapter position and turn the left button into a SAVE action. SAVE asks for confirmation,
 * uploads the bitmap, stores the returned URL for the profile segment and posts a list refresh;
 * detaching cancels the job and drops the bus subscriptions.
 */
package com.belravel.nba.mobile.home.recycler.authgatedviewholders

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.belravel.common.android.bus.events.UserCaptureImageEvent
import com.belravel.common.android.bus.events.UserSelectedImageEvent
import com.belravel.common.android.ui.getStyledRectangleDrawable
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.ui.ProgressSpinner
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.KeyValuePair
import com.belravel.common.android.util.RxBus
import com.belravel.nba.mobile.accounts.BelravelAccountManager
import com.belravel.nba.mobile.accounts.data.ProfileData
import com.belravel.nba.mobile.accounts.events.ForceRefreshCardsListEvent
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.RedesignCardsListPopup
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.home.recycler.MiscDataProvider
import com.belravel.nba.mobile.home.recycler.ViewHolderCacheProvider
import com.belravel.nba.mobile.home.recycler.utils.UserProfileImageUpdateHelper
import com.belravel.nba.mobile.ui.ImageViewCircleTransformer
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nfl.titans.R

import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

/**
 * The init block throws if viewHolderCache is null. loader, provider and popup may be null; when
 * they are, data loading, photo actions and result popups are skipped without error.
 */
class CardSSOProfileH15ViewHolder constructor(
    itemView: View,
    private val loader: RecyclerViewDataLoader?,
    internal val provider: MiscDataProvider?,
    viewHolderCache: ViewHolderCacheProvider?,
    private val popup: RedesignCardsListPopup?
) : BaseViewHolder(itemView), CoroutineScope {
    /**
     * Can become true only in the authenticated branch of bindSSOProfileData. It sets whether the
     * edit badge is visible and whether an avatar tap opens the photo picker, read at tap time.
     */
    private var isEditable: Boolean = false
    private val userProfileImageUpdateHelper = UserProfileImageUpdateHelper()
    /**
     * Holds the RxBus registrations made on each bind until onDetachedFromWindow clears them.
     */
    private val subscription = CompositeSubscription()
    private var parentJob = Job()
    /**
     * Coroutines launched from this scope run on the main thread and stop when parentJob is
     * cancelled on detach. saveProfile uses GlobalScope instead, so it is not bound to this job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + parentJob
    private val userProfileImage: ImageView =
        itemView.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_profile_user_profile_image)
    private val userName: TextView = itemView.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_profile_user_name)
    private val button1: TextView = itemView.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_profile_button1)
    private val button2: TextView = itemView.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_profile_button2)
    private val bgImage: ImageView = itemView.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_profile_bg_image)
    private val logo: ImageView = itemView.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_profile_logo)
    private val welcomeMessage: TextView = itemView.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_profile_welcome_message)
    private val userProfileImageEditButton: ImageView =
        itemView.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_profile_user_profile_image_edit)
    private val spinner: ProgressSpinner = itemView.findViewById(com.belravel.nba.mobileapp.R.id.spinner)
    private val spinnerContainer: ViewGroup = itemView.findViewById(com.belravel.nba.mobileapp.R.id.spinner_frame)
    /**
     * Segment passed to uploadImage and saveProfileImage. The card's "profileSegment" key replaces
     * it, and the value persists into later binds that lack the key.
     */
    private var profileSegment = "USER"
    /**
     * Replaced only by a non-empty additionalCardData. A card with none keeps the map left by the
     * previous bind of this holder.
     */
    private var additionalData: HashMap<String, String> = hashMapOf()
    // Selected profile bitmaps keyed by adapter position, kept outside the holder
    private val profileImageCache: MutableMap<Int, Bitmap?>

    init {
        // The check sits in init because the cache field must be assigned here; a null cache fails
        // at construction rather than at the first image selection.
        if(viewHolderCache==null)
            throw IllegalArgumentException("Must provide profile image cache")
        profileImageCache = viewHolderCache.h15ProfileImageCache
    }

    /**
     * With no profile data, only the styling is applied here; the card and adapterPosition go to
     * the loader.
     */
    override fun bind(card: ShadowCard) {
        val style = card.style
        updateStyling(style)
        if (Card.getProfileDataItem(card) == null) {
            loader?.loadDataFor(card, adapterPosition)
        } else {
            Card.getProfileDataItem(card)?.let { bindSSOProfileData(it, card) }
        }
    }

    /**
     * The order matters: additionalData must be set before the logo, message, button and segment
     * steps read it, and the bus handlers are registered last, once the buttons are configured.
     */
    fun bindSSOProfileData(profileData: ProfileData, card: ShadowCard) {
        cardView.redesignAnalyticsReporter.apply {
            overrideAnalyticsTypeMinor(
                buildAnalyticsTypeMinor(
                    card.contentType, card.analyticsId, card.carouselPosition, ""
                )
            )
        }
        if (!card.additionalCardData.isNullOrEmpty()) {
            additionalData = card.additionalCardData
        }

        // A cached bitmap takes priority over the server image, so an unsaved selection stays
        // visible when the holder rebinds at the same position. A null entry falls through to
        // Picasso.
        if (profileImageCache.containsKey(adapterPosition) && profileImageCache[adapterPosition] != null) {
            DLog.v("H15: Fetch image from cache")
            userProfileImage.setImageBitmap(profileImageCache[adapterPosition])
        } else {
            // A blank or missing URL loads the bundled placeholder instead; both paths apply the
            // same circle crop.
            if (!profileData.profileImage.isNullOrBlank()) {
                Picasso.get().load(profileData.profileImage)
                    .transform(ImageViewCircleTransformer())
                    .into(userProfileImage)
            } else {
                Picasso.get().load(R.drawable.hi_res_player_profile_placeholder)
                    .transform(ImageViewCircleTransformer())
                    .into(userProfileImage)
            }
        }
        userName.text = profileData.first + " " + profileData.last
        // The background is loaded only when cardImage is non-empty; otherwise bgImage keeps its
        // previous image.
        if (card.style.cardImage.length > 0) {
            Picasso.get().load(card.style.cardImage.trim()).into(bgImage)
        }
        // The logo is shown only for a non-blank "topLogoUrl", and the URL is trimmed before
        // loading.
        if (additionalData.containsKey("topLogoUrl") && !additionalData["topLogoUrl"].isNullOrBlank()) {
            Picasso.get().load(additionalData["topLogoUrl"]!!.trim()).into(logo)
            logo.show()
        } else {
            logo.hide()
        }
        // A non-empty "welcomeMessage" replaces the name line. Example: "Hi {{firstName}}
        // {{lastName}}" with an empty first and last "Doe" becomes "Hi " +
        // h15_default_welcome_name + " Doe"; a null or empty last name becomes "". replace
        // substitutes every occurrence.
        if (additionalData.containsKey("welcomeMessage") && !additionalData["welcomeMessage"].isNullOrEmpty()) {
            userName.hide()
            welcomeMessage.show()
            var welcomeMessageText = additionalData["welcomeMessage"]!!
            if(welcomeMessageText.contains("{{firstName}}"))
                welcomeMessageText = welcomeMessageText.replace("{{firstName}}", if(profileData.first.isNullOrEmpty()) this.context.getString(R.string.h15_default_welcome_name) else profileData.first)
            if(welcomeMessageText.contains("{{lastName}}"))
                welcomeMessageText = welcomeMessageText.replace("{{lastName}}", if(profileData.last.isNullOrEmpty()) "" else profileData.last)
            welcomeMessage.text = welcomeMessageText
        } else {
            userName.show()
            welcomeMessage.hide()
        }
        // Logged-out cards use leftLabel/leftUrl/rightLabel/rightUrl, logged-in cards the
        // loggedIn* keys. A missing label hides its button. A URL key sets a new listener only
        // when present; when it is absent, whatever listener the button already had stays in
        // place.
        if (!BelravelAccountManager.isUserAuthenticated()) {
            if (additionalData.containsKey("leftLabel")) {
                button1.text = additionalData["leftLabel"]
                button1.show()
            } else {
                button1.hide()
            }
            if (additionalData.containsKey("leftUrl")) {
                // The URL is looked up in additionalData at click time, so a later bind that
                // replaces the map changes where the button leads.
                button1.setOnClickListener {
                    YCUrlResolver.get().resolveUrl(
                        additionalData["leftUrl"],
                        context
                    )
                }
            }
            if (additionalData.containsKey("rightLabel")) {
                button2.text = additionalData["rightLabel"]
                button2.show()
            } else {
                button2.hide()
            }
            if (additionalData.containsKey("rightUrl")) {
                button2.setOnClickListener {
                    YCUrlResolver.get().resolveUrl(
                        additionalData["rightUrl"],
                        context
                    )
                }
            }
            // Logged-out users never get image editing.
            isEditable = false

        } else {
            if (additionalData.containsKey("loggedInLeftLabel")) {
                button1.text = additionalData["loggedInLeftLabel"]
                button1.show()
            } else {
                button1.hide()
            }
            if (additionalData.containsKey("loggedInLeftUrl")) {
                button1.setOnClickListener {
                    YCUrlResolver.get().resolveUrl(
                        additionalData["loggedInLeftUrl"],
                        context
                    )
                }
            }
            if (additionalData.containsKey("loggedInRightLabel")) {
                button2.text = additionalData["loggedInRightLabel"]
                button2.show()
            } else {
                button2.hide()
            }
            if (additionalData.containsKey("loggedInRightUrl")) {
                button2.setOnClickListener {
                    YCUrlResolver.get().resolveUrl(
                        additionalData["loggedInRightUrl"],
                        context
                    )
                }
            }
            // toBoolean returns true only for "true" in any letter case, and any other value
            // disables editing. If the key is absent, isEditable keeps its value from the previous
            // bind.
            if (additionalData.containsKey("allowImageUpload")) {
                isEditable =
                    additionalData["allowImageUpload"]!!.toBoolean()
            }
        }
        if (isEditable) userProfileImageEditButton.show()
        else userProfileImageEditButton.hide()

        if (additionalData.containsKey("profileSegment")) profileSegment =
            additionalData["profileSegment"]!!
        // The listener is set on every bind, but a tap acts only while isEditable is true and a
        // provider exists.
        userProfileImage.setOnClickListener {
            if (isEditable) {
                provider?.let {
                    userProfileImageUpdateHelper.photoSelectionOptionsPopup(
                        it.parentFragmentRef
                    )
                }
            }
        }
        // Each bind adds a fresh pair of handlers to subscription; only onDetachedFromWindow
        // removes them.
        handleUserCaptureImageEvent()
        handleUserSelectedImageEvent()
    }

    /**
     * Reacts to any non-null capture event without checking which fragment sent it. It requests
     * photo permissions and relabels the left button SAVE, but it does not set the save click
     * action; setProfileBitmap does that once a selected image arrives.
     */
    private fun handleUserCaptureImageEvent() {
        subscription.add(RxBus.getInstance().register(
            UserCaptureImageEvent::class.java,
            object : Action1<UserCaptureImageEvent?> {
                override fun call(userCaptureImageEvent: UserCaptureImageEvent?) {
                    userCaptureImageEvent?.apply {
                        provider?.let {
                            userProfileImageUpdateHelper.requestPhotoPermissions(it.parentFragmentRef)
                            showSaveProfileOption()
                        }
                    }
                }
            })!!)
    }

    /**
     * Only events whose fragmentRef equals this card's parent fragment are handled, and only when
     * an activity is available. Any exception, including the IllegalStateException thrown when
     * decoding yields no bitmap, is logged and swallowed, leaving the avatar unchanged.
     */
    private fun handleUserSelectedImageEvent() {
        subscription.add(RxBus.getInstance().register(
            UserSelectedImageEvent::class.java,
            object : Action1<UserSelectedImageEvent?> {
                override fun call(userSelectedImageEvent: UserSelectedImageEvent?) {
                    userSelectedImageEvent?.apply {
                        try {
                            provider?.let {
                                if (it.parentFragmentRef == userSelectedImageEvent.fragmentRef) {
                                    it.activityRef?.let {
                                        // consumeUpdatedImage turns the event's imageData into a
                                        // bitmap using the activity.
                                        val imageBitmap = userProfileImageUpdateHelper.consumeUpdatedImage(imageData, it)
                                        imageBitmap?.let{
                                            var resultBitmap: Bitmap = imageBitmap
                                            // If the circle transform returns null, the uncropped
                                            // bitmap is shown and cached instead.
                                            val transformedBitmap = ImageViewCircleTransformer().transform(imageBitmap)
                                            if(transformedBitmap != null)
                                                resultBitmap = transformedBitmap
                                            userProfileImage.setImageBitmap(resultBitmap)
                                            // The preview is stored under the current
                                            // adapterPosition so it survives a rebind at that
                                            // position, and it is removed after a successful save.
                                            profileImageCache[adapterPosition] = resultBitmap
                                            // From here on, SAVE is wired to upload this exact
                                            // bitmap.
                                            setProfileBitmap(resultBitmap)
                                            showSaveProfileOption()
                                        }?: throw IllegalStateException("H15 card : Error loading selected image")
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            DLog.e("H15 card : Error loading selected image ", e)
                            e.printStackTrace()
                        }
                    }
                }
            })!!)
    }

    /**
     * The primary text color applies to both the name and the welcome message, since bind shows
     * only one of them.
     */
    override fun updateCardPrimaryTextColor(color: Int) {
        userName.setTextColor(color)
        welcomeMessage.setTextColor(color)
    }

    override fun updateCardPrimaryTintTextColor(color: Int) {
        button1.setTextColor(color)
        button2.setTextColor(color)
    }

    /**
     * Each button gets its own GradientDrawable, filled and stroked with the tint color.
     */
    override fun updateCardPrimaryTintColor(color: Int) {
        button1.background = GradientDrawable().getStyledRectangleDrawable(color, color, 1, 5)
        button2.background = GradientDrawable().getStyledRectangleDrawable(color, color, 1, 5)
    }

    /**
     * Cancels this scope's coroutines and unregisters the bus handlers. A later bind registers new
     * handlers.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        parentJob.cancel(CancellationException("H15 Card VH detached/destroyed"))
        subscription.clear()
    }

    /**
     * The spinner container is shown before the animation starts, and hideSpinner reverses the
     * order.
     */
    private fun showSpinner() {
        spinnerContainer.show()
        spinner.startAnimation()
    }

    private fun hideSpinner() {
        spinnerContainer.hide()
        spinner.stopAnimation()
    }

    /**
     * Only the label and visibility change. The click action stays whatever was last set until
     * setProfileBitmap replaces it.
     */
    private fun showSaveProfileOption() {
        button1.apply {
            show()
            text = "SAVE"
        }
    }

    /**
     * The listener captures imageBitmap, so SAVE always uploads the most recent selection. The
     * dialog is built with the activity and shown through runOnUiThread; confirming calls
     * saveProfile and cancelling just dismisses. With no activityRef, a tap does nothing.
     */
    private fun setProfileBitmap(imageBitmap: Bitmap) {
        button1.setOnClickListener {
            provider?.activityRef?.let {
                val alertBuilder = AlertDialog.Builder(it)
                alertBuilder.setTitle(context.getString(R.string.h15_confirmation_popup_title))
                alertBuilder.setMessage(context.getString(R.string.h15_confirmation_popup_message))
                alertBuilder.setPositiveButton(
                    context.getString(R.string.dialog_confirm_label)
                ) { _, _ -> saveProfile(imageBitmap) }
                alertBuilder.setNegativeButton(
                    context.getString(R.string.dialog_cancel_label)
                ) { dialog, _ -> dialog.dismiss() }
                it.runOnUiThread { alertBuilder.show() }
            }
        }
    }

    /**
     * Runs in GlobalScope on the main dispatcher. The steps are: convert the bitmap to a file,
     * upload it under profileSegment, then save the returned URL under the key "image_url". A null
     * or empty URL shows the error popup, hides the spinner and returns early.
     */
    internal fun saveProfile(bitmap: Bitmap) {
        GlobalScope.launch(Dispatchers.Main) {
            showSpinner()

            val file = userProfileImageUpdateHelper.convertBitmapToFile(context, bitmap)
            val imageUrl = userProfileImageUpdateHelper.uploadImage(file, profileSegment)
            if (imageUrl.isNullOrEmpty()) {
                popup?.showMessagePopup(
                    context.getString(R.string.h15_error_popup_title),
                    context.getString(R.string.h15_error_popup_message)
                )
                hideSpinner()
                return@launch
            }

            val keyValuePairs = ArrayList<KeyValuePair<*>>()
            keyValuePairs.add(KeyValuePair("image_url", imageUrl))
            // Any non-null result from saveProfileImage counts as success.
            if (userProfileImageUpdateHelper.saveProfileImage(keyValuePairs, profileSegment) != null) {
                popup?.showMessagePopup(
                    context.getString(R.string.h15_success_popup_title),
                    context.getString(R.string.h15_success_popup_message)
                )
                // Removing the cached preview lets the next bind load the server image. The
                // refresh event asks the card list to reload.
                profileImageCache.remove(adapterPosition)
                resetLeftButton()
                RxBus.getInstance().post(ForceRefreshCardsListEvent())
            } else {
                popup?.showMessagePopup(
                    context.getString(R.string.h15_error_popup_title),
                    context.getString(R.string.h15_error_popup_message)
                )
            }

            hideSpinner()
        }
    }

    /**
     * Restores the logged-in left button after a successful save, mirroring the logged-in branch
     * of bindSSOProfileData. Without loggedInLeftUrl, the SAVE confirmation listener stays
     * attached to button1.
     */
    private fun resetLeftButton(){
        if (additionalData.containsKey("loggedInLeftLabel")) {
            button1.text = additionalData["loggedInLeftLabel"]
            button1.show()
        } else {
            button1.hide()
        }
        if (additionalData.containsKey("loggedInLeftUrl")) {
            button1.setOnClickListener {
                YCUrlResolver.get().resolveUrl(
                    additionalData["loggedInLeftUrl"],
                    context
                )
            }
        }
    }
}

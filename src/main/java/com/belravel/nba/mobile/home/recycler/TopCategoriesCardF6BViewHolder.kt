/*
 * Renders a home card that lists categories as tappable rows followed by an edit button. bind
 * either asks the loader for the card's category data or, once that data is present, rebuilds the
 * rows from the user's cached selection, falling back to five defaults chosen by the helper.
 * Tapping edit reports a click and opens the edit popup. For an SSO feature that is not yet
 * authenticated, it instead starts the login landing page and waits on RxBus for a login-complete
 * event that opens the popup. The CompositeSubscription holds that pending listener and is cleared
 * on detach, on the next gated tap, or after the listener fires.
 */
package com.belravel.nba.mobile.home.recycler

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat

import com.squareup.picasso.Picasso
import com.belravel.common.android.bus.events.YCLoginCompleteEvent
import com.belravel.common.android.ui.AutoResizeTextView
import com.belravel.common.android.ui.getStyledRectangleDrawable
import com.belravel.common.android.ui.UiUtils
import com.belravel.common.android.util.RxBus
import com.belravel.nba.mobile.accounts.BelravelAccountManager.getYinzId
import com.belravel.nba.mobile.accounts.BelravelAccountManager.initLandingPage
import com.belravel.nba.mobile.accounts.BelravelAccountManager.isFeatureAuthenticated
import com.belravel.nba.mobile.accounts.BelravelAccountManager.isSSOFeature
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.RedesignCardsListPopup
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.cards.Style
import com.belravel.nba.mobile.home.data.TopCategoriesCardItem
import com.belravel.nba.mobile.home.data.TopCategoriesCardItems
import com.belravel.nba.mobile.home.recycler.utils.TopCategoriesCardOperationsHelper
import com.belravel.nba.mobile.util.config.Config
import com.belravel.nfl.titans.R

import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

/**
 * loader and editPopup may be null. Without a loader, a card with no data stays empty. Without a
 * popup, tapping edit only sends analytics, plus the login redirect when one applies.
 */
class TopCategoriesCardF6BViewHolder(
    itemView: View,
    private val loader: RecyclerViewDataLoader?,
    private val editPopup: RedesignCardsListPopup?
) : BaseViewHolder(itemView) {

    /**
     * Built from the holder's context. It supplies both the cached user selection and the
     * persisted flag that says whether the default categories were already reported.
     */
    private val categoriesSelectionHelper = TopCategoriesCardOperationsHelper(context)

    /**
     * Holds the login-complete listener while it is pending. Every path that registers one clears
     * this first, so at most one listener from this holder is registered at a time.
     */
    private val subscription = CompositeSubscription()
    /**
     * The selection last drawn. The edit popup receives it as the current selection, and analytics
     * reports it.
     */
    private var currentSelectedCategories = arrayListOf<TopCategoriesCardItem>()


    /**
     * Styling is applied on every bind. Rows are drawn only when the card already carries category
     * data; otherwise the loader is asked to fetch it for this adapter position.
     */
    override fun bind(card: ShadowCard) {
        updateStyling(card.style)
        if (Card.getTopCategoriesCardItems(card) == null) {
            loader?.loadDataFor(card, adapterPosition)
        } else {
            Card.getTopCategoriesCardItems(card)?.let {
                bindTopCategoriesCardData(it, card)
            }
        }
    }

    fun bindTopCategoriesCardData(
        categoryData: TopCategoriesCardItems,
        card: ShadowCard
    ) {
        overrideAnalyticsTypeMinor(
            cardView.redesignAnalyticsReporter
                .buildAnalyticsTypeMinorForTopCategoryCardImp(card.analyticsId)
        )
        // Holders are recycled, so old rows and the old edit button are removed first. Otherwise
        // each bind would append a second set.
        container?.removeAllViews()
        // A non-empty cached selection wins over the defaults. The drawn rows and the stored list
        // come from separate calls to the same helper method with the same arguments.
        currentSelectedCategories =
        //Get cached Categories or default 5 categories
            if (categoriesSelectionHelper.getCachedUserSelectedCategories().isNotEmpty()) {
                categoriesSelectionHelper.getCachedUserSelectedCategories().forEach { item ->
                    addCategoryItem(item, card)
                }
                categoriesSelectionHelper.getCachedUserSelectedCategories()
            } else {
                categoriesSelectionHelper.getDefaultNCategories(categoryData.categories, 5)
                    .forEach { item ->
                        addCategoryItem(item, card)
                    }
                categoriesSelectionHelper.getDefaultNCategories(categoryData.categories, 5)
            }

        // The flag lives in the helper, so the selection is reported only on the first bind that
        // finds the flag unset. Later binds skip the report.
        if (!categoriesSelectionHelper.defaultCategoriesReported()) {
            cardView.redesignAnalyticsReporter
                .reportCurrSelectedCategories(currentSelectedCategories, Config.APP_ID)
            categoriesSelectionHelper.setDefaultCategoriesReported(true)
        }

        /*
        * Edit Item View
        * */
        val editItemView =
            inflater.inflate(
                R.layout.card_top_categories_edit_menu_item,
                container,
                false
            ) as ConstraintLayout
        val editItemText =
            editItemView.findViewById<TextView>(com.belravel.nba.mobileapp.R.id.card_top_5_edit_item_text)
        val editItemTitle =
            editItemView.findViewById<AutoResizeTextView>(com.belravel.nba.mobileapp.R.id.card_top_5_edit_item_title)
        val editItemContainer =
            editItemView.findViewById<RelativeLayout>(com.belravel.nba.mobileapp.R.id.card_top_5_edit_item_container)
        // Uses the same styled rectangle drawable arguments as the icon backgrounds in
        // addCategoryItem, so the edit button matches the category icons.
        editItemContainer.background = GradientDrawable().getStyledRectangleDrawable(
            card.style.getCardSecondaryTintColor(context),
            card.style.getCardBorderColor(context),
            1,
            50
        )
        editItemText.setTextColor(card.style.getCardPrimaryTintColor(context))
        editItemTitle.setTextColor(card.style.getCardSecondaryTintColor(context))
        // Every tap is reported with buttonID "EDIT" before the auth check, so analytics counts
        // taps that end in a login redirect too.
        editItemContainer.setOnClickListener {
            cardView.redesignAnalyticsReporter.reportCardClickEvent(
                cardView.major,
                cardView.minor,
                cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinorForTopCategoryCardClick(
                    card.analyticsId,
                    buttonID = "EDIT"
                ),
                Config.APP_ID
            )
            // The ID is empty when the card has no parameters or no auth feature ID. An empty ID
            // skips the SSO check and goes straight to the popup.
            val featureId = card.parameters?.authFeatureID.orEmpty()
            if (featureId.isNotEmpty() && isSSOFeature(featureId) &&
                !isFeatureAuthenticated(featureId)
            ) {
                // Clearing before registering stops repeated taps, made while still logged out,
                // from stacking listeners that would each open the popup.
                subscription.clear()
                // The listener is registered before the landing page starts, so a login-complete
                // event posted after the user signs in is caught.
                handleUserSSOLoginEvent(
                    categoryData.categories, currentSelectedCategories,
                    card.style
                )
                val landingPage = initLandingPage(context, featureId, null, false)
                context.startActivity(landingPage)
                getYinzId()
            } else {
                editPopup?.showEditCategoriesPopup(
                    categoryData.categories,
                    currentSelectedCategories,
                    card.style.getCardBorderColor(context),
                    cardBackgroundColor = card.style.getCardBGColor(context),
                    cardPrimaryTintColor = card.style.getCardPrimaryTintColor(context),
                    cardPrimaryTextColor = card.style.getCardPrimaryTextColor(context),
                    cardSecondaryTextColor = card.style.getCardSecondaryTextColor(context),
                    cardSecondaryTintColor = card.style.getCardSecondaryTintColor(context),
                    cardTertiaryTintColor = card.style.getCardTertiaryTintColor(context),
                    cardThirdTextColor = card.style.getCardThirdTextColor(context),
                    adapterPosition,
                    true
                )
            }
        }
        container?.addView(editItemView)
    }

    /**
     * Each row is inflated without attaching and added at the end. Rows therefore appear in the
     * order this is called, with the edit button appended after them.
     */
    private fun addCategoryItem(
        category: TopCategoriesCardItem,
        card: ShadowCard
    ) {
        val item =
            inflater.inflate(
                R.layout.card_f6_category_item,
                container,
                false
            ) as ConstraintLayout
        val iconImg =
            item.findViewById<ImageView>(com.belravel.nba.mobileapp.R.id.card_top_5_menu_item_icon)
        val title: AutoResizeTextView =
            item.findViewById<AutoResizeTextView>(com.belravel.nba.mobileapp.R.id.card_top_5_menu_item_name)
        title.text = category.title
        title.setTextColor(card.style.getCardSecondaryTintColor(context))
        // A null or blank URL leaves the icon with its layout defaults: no image load, no tint and
        // no rounded background. A URL with surrounding spaces is trimmed before loading.
        if (!category.imageURL.isNullOrBlank()) {
            Picasso.get().load(category.imageURL.trim())
                .into(iconImg)
            ImageViewCompat.setImageTintList(
                iconImg,
                ColorStateList.valueOf(card.style.getCardPrimaryTextColor(context))
            )
            iconImg.background =
                GradientDrawable().getStyledRectangleDrawable(
                    card.style.getCardSecondaryTintColor(context),
                    card.style.getCardBorderColor(context),
                    1,
                    50
                )
        }
        // The listener receives the category, this holder and the row's views, so taps act on the
        // exact views built here.
        val itemClickListener = CategoryItemClickListener(
            category, this, title, card, iconImg, item
        )
        item.setOnClickListener(itemClickListener)
        container?.addView(item)
    }

    /**
     * Captures the category lists and style at registration time, while adapterPosition is read
     * when the event arrives. After showing the popup it clears the subscription, so the listener
     * fires once. If the popup call throws, the exception is printed and the clear is skipped,
     * leaving the listener registered.
     */
    private fun handleUserSSOLoginEvent(
        allCategories: ArrayList<TopCategoriesCardItem>,
        selectedCategories: ArrayList<TopCategoriesCardItem>,
        style: Style
    ) {
        subscription.add(RxBus.getInstance().register(
            YCLoginCompleteEvent::class.java,
            object : Action1<YCLoginCompleteEvent?> {
                override fun call(eventData: YCLoginCompleteEvent?) {
                    try {
                        editPopup?.showEditCategoriesPopup(
                            allCategories,
                            selectedCategories,
                            style.getCardBorderColor(context),
                            style.getCardBGColor(context),
                            style.getCardPrimaryTintColor(context),
                            style.getCardPrimaryTextColor(context),
                            style.getCardSecondaryTextColor(context),
                            style.getCardSecondaryTintColor(context),
                            style.getCardTertiaryTintColor(context),
                            style.getCardThirdTextColor(context),
                            adapterPosition,
                            true
                        )
                        subscription.clear()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        )
    }

    /**
     * Drops any pending login listener, so a holder that has left the window never opens the
     * popup.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        subscription.clear()
    }

    /**
     * The corner radius is converted from dp to pixels for the CardView. The container background
     * passes cardBGColor for both color arguments, so no contrasting outline is drawn.
     * cardBorderColor does not affect either.
     */
    override fun updateBackgroundAndBorderColor(
        cardBGColor: Int,
        cardBorderColor: Int,
        borderRadius: Int
    ) {
        (itemView as CardView).radius = UiUtils.dpToPixels(borderRadius).toFloat()
        container?.background =
            GradientDrawable().getStyledRectangleDrawable(
                cardBGColor,
                cardBGColor,
                1,
                borderRadius
            )
    }

}

/*
 * Renders a card that shows a row for each selected category followed by an edit button, and lets
 * the user change that selection through a popup. bind either hands the card to the loader when it
 * has no category data yet, or calls bindTopCategoriesCardData, which rebuilds the whole row list
 * from the helper's cached user selection or, if that is empty, a default pick. The edit button
 * sends a click event and then either opens the edit popup directly or, for an SSO feature the
 * user is not authenticated for, opens the login page and waits on RxBus for a login-complete
 * event that opens the popup afterwards. currentSelectedCategories and subscription are the state
 * shared between binding, the click handler and detachment.
 */
package com.belravel.nba.mobile.home.recycler

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat
import com.squareup.picasso.Picasso
import com.belravel.common.android.bus.events.YCLoginCompleteEvent
import com.belravel.common.android.ui.AutoResizeTextView
import com.belravel.common.android.ui.getStyledRectangleDrawable
import com.belravel.common.android.util.RxBus
import com.belravel.nba.mobile.accounts.BelravelAccountManager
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
import rx.subscriptions.CompositeSubscription

class TopCategoriesCardF6ViewHolder(itemView: View,
                                    private val loader: RecyclerViewDataLoader?,
                                    val editPopup: RedesignCardsListPopup?
) : BaseViewHolder(itemView) {

    /**
     * Selection last drawn on the card; it is replaced on every data bind and is what the popup
     * and the analytics report receive.
     */
    internal var currentSelectedCategories = ArrayList<TopCategoriesCardItem>()

    private val categoriesSelectionHelper = TopCategoriesCardOperationsHelper(context)

    /**
     * Holds the pending login-complete listener; this class clears it before registering one,
     * after the listener fires and on detach, so at most one of its own listeners is pending.
     */
    internal val subscription = CompositeSubscription()
    override fun bind(card: ShadowCard) {
        val cardStyle = card.style
        updateStyling(cardStyle)

        // No category data yet means nothing is drawn here; with a null loader the card simply
        // stays empty.
        if (Card.getTopCategoriesCardItems(card) == null) {
            loader?.loadDataFor(card, adapterPosition)
        } else {
            Card.getTopCategoriesCardItems(card)?.run {
                bindTopCategoriesCardData(this, card)
            }
        }
    }

    fun bindTopCategoriesCardData(categoryData: TopCategoriesCardItems, card: ShadowCard) {

        cardView.run {
            overrideAnalyticsTypeMinor(
                redesignAnalyticsReporter.buildAnalyticsTypeMinorForTopCategoryCardImp(
                    card.analyticsId
                )
            )
        }

        // Holders are recycled, so the old rows and edit button are removed first; without this
        // each bind would append another full set of rows.
        container?.removeAllViews()
        // A non-empty cached user selection wins over the defaults. For example, with an empty
        // cache and 12 loaded categories, the default pick with a count of 5 is drawn as rows and
        // then stored as the current selection.
        currentSelectedCategories = if (categoriesSelectionHelper.getCachedUserSelectedCategories().size > 0) {
            categoriesSelectionHelper.getCachedUserSelectedCategories().forEach { currentCategory ->
                addCategoryItem(currentCategory, card)
            }
            categoriesSelectionHelper.getCachedUserSelectedCategories()
        } else {
            categoriesSelectionHelper.getDefaultNCategories(categoryData.categories, 5).forEach { currentCategory ->
                addCategoryItem(currentCategory, card)
            }
            categoriesSelectionHelper.getDefaultNCategories(categoryData.categories, 5)
        }

        // report the initially selected categories only once
        if (!categoriesSelectionHelper.defaultCategoriesReported()) {
            // The flag is set right after the report, so later binds skip this block for as long
            // as the helper keeps returning true.
            cardView.run {
                redesignAnalyticsReporter.reportCurrSelectedCategories(currentSelectedCategories, Config.APP_ID)
            }
            categoriesSelectionHelper.setDefaultCategoriesReported(true)
        }

        // Inflated without attaching and added only at the end, so the edit button always comes
        // after the category rows.
        val editButton = inflater.inflate(R.layout.card_top_categories_edit_menu_item, container, false) as ConstraintLayout

        val editTextView = editButton.findViewById<TextView>(com.belravel.nba.mobileapp.R.id.card_top_5_edit_item_text)
        val editButtonTitle = editButton.findViewById<AutoResizeTextView>(com.belravel.nba.mobileapp.R.id.card_top_5_edit_item_title)
        val editButtonContainer = editButton.findViewById<RelativeLayout>(com.belravel.nba.mobileapp.R.id.card_top_5_edit_item_container)

        // The pill background uses the card's background and border colors, matching the call used
        // for category icons.
        editButtonContainer.background = GradientDrawable().getStyledRectangleDrawable(
                card.style.getCardBGColor(context),
                card.style.getCardBorderColor(context),
                1,
                50
        )

        editTextView.setTextColor(card.style.getCardPrimaryTintColor(context))
        editButtonTitle.setTextColor(card.style.getCardPrimaryTextColor(context))
        editButtonContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                cardView.run {
                    redesignAnalyticsReporter.reportCardClickEvent(
                        major,
                        minor,
                        redesignAnalyticsReporter.buildAnalyticsTypeMinorForTopCategoryCardClick(
                            card.analyticsId,
                            "EDIT"
                        ),
                        Config.APP_ID
                    )
                }

                // A missing parameter block or feature ID becomes an empty string, which always
                // skips the login branch below.
                val authFeatureID = card.parameters?.authFeatureID ?: ""

                // an SSO feature the user is not logged in to needs the login page first
                if (authFeatureID.isNotEmpty() && BelravelAccountManager.isSSOFeature(authFeatureID) &&
                    !(authFeatureID.isNotEmpty() && BelravelAccountManager.isFeatureAuthenticated(authFeatureID))) {
                    // Drops any listener from an earlier tap so repeated taps before logging in do
                    // not stack popups.
                    subscription.clear()

                    // listen for when the SSO login is completed, and re-render edit popup if completed
                    handleUserSSOLoginEvent(
                        allCategories = categoryData.categories,
                        selectedCategories = currentSelectedCategories,
                        style = card.style
                    )
                    // The landing page is started as a new activity; the popup is shown later only
                    // by the RxBus listener.
                    val intent =
                        BelravelAccountManager.initLandingPage(context, authFeatureID, null, false)
                    context.startActivity(intent)
                    BelravelAccountManager.getYinzId()
                } else if (editPopup != null) {
                    editPopup.showEditCategoriesPopup(
                        categoryData.categories,
                        currentSelectedCategories,
                        card.style.getCardBorderColor(context),
                        card.style.getCardBGColor(context),
                        card.style.getCardPrimaryTintColor(context),
                        card.style.getCardPrimaryTextColor(context),
                        card.style.getCardSecondaryTextColor(context),
                        card.style.getCardSecondaryTintColor(context),
                        card.style.getCardTertiaryTintColor(context),
                        card.style.getCardThirdTextColor(context),
                        adapterPosition,
                        false
                    )
                }
            }
        })
        container?.addView(editButton)
    }

    /**
     * Inflates one row for the category, colors its title, and loads and tints its icon when a URL
     * is present. The row is then appended to the container after any rows already added.
     */
    private fun addCategoryItem(category: TopCategoriesCardItem, card: ShadowCard) {
        val menuItem =
            inflater.inflate(R.layout.card_f6_category_item, container, false) as ConstraintLayout
        val itemIcon = menuItem.findViewById<ImageView>(com.belravel.nba.mobileapp.R.id.card_top_5_menu_item_icon)

        val itemTitle = menuItem.findViewById<AutoResizeTextView>(com.belravel.nba.mobileapp.R.id.card_top_5_menu_item_name)
        itemTitle.text = category.title
        itemTitle.setTextColor(card.style.getCardPrimaryTextColor(context))

        val iconURL = category.imageURL
        // A null or blank URL leaves the icon as laid out, with no tint or background.
        if (!iconURL.isNullOrBlank()) {
            Picasso.get().load(iconURL.trim()).into(itemIcon)
            // The icon is tinted with the primary text color so it matches the title.
            ImageViewCompat.setImageTintList(itemIcon, ColorStateList.valueOf(card.style.getCardPrimaryTextColor(context)))

            itemIcon.background = GradientDrawable().getStyledRectangleDrawable(
                    card.style.getCardBGColor(context),
                    card.style.getCardBorderColor(context),
                    1,
                    50
            )
        }
        // The listener receives this holder along with the row's views, so a click can update the
        // row and reach the holder's state.
        menuItem.setOnClickListener(CategoryItemClickListener(category, this, itemTitle, card, itemIcon, menuItem))
        container?.addView(menuItem)
    }


    /**
     * Registers a one-shot RxBus listener that opens the edit popup once the SSO login completes.
     * It uses the lists passed in at tap time, so a rebind that replaces currentSelectedCategories
     * does not change what the popup shows.
     */
    private fun handleUserSSOLoginEvent(
            allCategories: ArrayList<TopCategoriesCardItem>,
            selectedCategories: ArrayList<TopCategoriesCardItem>,
        style: Style,
        ) {
            subscription.add(
                RxBus.getInstance().register(YCLoginCompleteEvent::class.java) {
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
                            false
                        )
                        subscription.clear() // user has successfully logged in - remove listener
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
        }

    /**
     * Clearing on detach means a login that completes while the card is off screen no longer opens
     * the popup.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        subscription.clear()
    }

}

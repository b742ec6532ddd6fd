/*
 * Base view holder for home-feed cards whose item view must be an AnalyticsReportingCardView.
 * Construction wires the analytics reporter and starts every card transparent with no elevation.
 * Subclasses implement bind, and they can override the colour hooks that updateStyling calls in a
 * fixed order once it has chosen a background. The background is either a rounded stroked
 * rectangle on the inner container or an image view added to the card after the container is laid
 * out. That image view replaces any image view added by an earlier pass.
 */
package com.belravel.nba.mobile.home.recycler

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.getStyledRectangleDrawable
import com.belravel.common.android.ui.UiUtils
import com.belravel.nba.mobile.analytics.cardsredesign.RedesignAnalyticsManager
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.cards.Style
import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingCardView
import com.belravel.nfl.titans.R

abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The cast throws if the inflated item view is not an AnalyticsReportingCardView.
     */
    val cardView = itemView as AnalyticsReportingCardView
    /**
     * May be null, and then every container elevation and background call is skipped.
     */
    val container: ViewGroup? = itemView.findViewById(R.id.card_parent_container)

    val context: Context = itemView.context
    val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Holds the image view added by the last background-image pass, so the next pass can cancel
     * its load and remove it.
     */
    private var addedBackgroundImageView: ImageView? = null

    init {
        cardView.setRedesignAnalyticsReporter(RedesignAnalyticsManager)
        // These defaults last until a styling or elevation call replaces them.
        updateBackground(Color.TRANSPARENT)
        cardView.elevation = 0f
    }


    abstract fun bind(card: ShadowCard)

    open fun onAttachedToWindow() {}
    open fun onDetachedFromWindow() {}
    /**
     * Hooks called by updateStyling; they do nothing by default, so a subclass overrides only the
     * colours its layout uses.
     */
    open fun updateCardPrimaryTextColor(cardPrimaryColor: Int) {}
    open fun updateCardThirdTextColor(cardThirdColor: Int) {}
    open fun updateCardPrimaryTintTextColor(cardTintTextColor: Int) {}
    open fun updateCardSecondaryTextColor(cardSecondaryColor: Int) {}
    open fun updateCardPrimaryTintColor(cardPrimaryTintColor: Int) {}
    open fun updateCardSecondaryTintColor(cardSecondaryTintColor: Int) {}
    open fun updateCardTertiaryTintColor(cardTertiaryTintColor: Int) {}

    fun setCardOnClickAction(onClickAction: View.OnClickListener) {
        if (itemView is AnalyticsReportingCardView) cardView.addOnClickAction(onClickAction)
    }

    /**
     * Also flags the card as a redesign card, as overrideAnalyticsTypeMinor does.
     */
    fun setAnalyticsAttributes(
        major: String?,
        minor: String?,
        typeMinor: String?
    ) {
        cardView.major = major
        cardView.minor = minor
        cardView.typeMinor = typeMinor
        cardView.isRedesignCard = true
    }

    fun updateBackground(@ColorInt color: Int) {
        cardView.setCardBackgroundColor(color)
    }

    fun updateElevation(elevation: Float) {
        // Changes only the inner container, not the card view, whose elevation stays at zero from
        // init.
        container?.elevation = elevation
    }

    fun updateInnerViewElevation(elevation: Float, style: Style) {
        (itemView.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = UiUtils.dpToPixels(2)
        (itemView.layoutParams as ViewGroup.MarginLayoutParams).marginStart = UiUtils.dpToPixels(2)
        (itemView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = UiUtils.dpToPixels(4)
        // The margins above give the raised item view room for its shadow. The layout params must
        // already be set and be MarginLayoutParams, or the cast throws.
        itemView.elevation = elevation
        // An empty card image URL is never handed to the image loader.
        if (style.backgroundImageUrl.isNotEmpty() && style.cardBackgroundImageUrl.isNotEmpty()) {
            // Unlike updateStyling, the image path here needs both image URLs to be non-empty.
            // Both branches pass the background colour as the border colour, so the border matches
            // the fill.
            updateCardBackgroundImage(
                cardBackgroundImageUrl = style.cardBackgroundImageUrl,
                cardBGColor = style.getCardBGColor(context),
                cardBorderColor = style.getCardBGColor(context),
                borderRadius = style.cardCornerRadius.radiusInDp
            )
        } else {
            updateBackgroundAndBorderColor(
                cardBGColor = style.getCardBGColor(context),
                cardBorderColor = style.getCardBGColor(context),
                borderRadius = style.cardCornerRadius.radiusInDp
            )
        }
    }

    fun setUpContentDescription(accessibilityText: String) {
        itemView.apply {
            contentDescription = accessibilityText
        }
    }

    /**
     * The card's corner radius and the container's rectangle share the same dp radius, so the
     * corners line up; the rectangle is stroked in the border colour.
     */
    open fun updateBackgroundAndBorderColor(cardBGColor: Int, cardBorderColor: Int, borderRadius: Int) {
        (itemView as CardView).radius = UiUtils.dpToPixels(borderRadius).toFloat()
        container?.background = GradientDrawable().getStyledRectangleDrawable(
            cardBGColor, cardBorderColor, 1, borderRadius
        )
    }

    open fun updateCardBackgroundImage(
        cardBackgroundImageUrl: String,
        cardBGColor: Int,
        cardBorderColor: Int,
        borderRadius: Int
    ) {
        (itemView as CardView).apply {
            radius = UiUtils.dpToPixels(borderRadius).toFloat()
        }
        // A colour of 0 is fully transparent, so the container draws no fill over the image placed
        // behind it.
        container?.background = GradientDrawable().getStyledRectangleDrawable(bgColor = 0, borderColor = 0, strokeWidth = 1, cornerRadius = borderRadius)
        // The image view is added once the container has been laid out, so its height is known
        container?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first so the work runs once per call instead of on every later layout
                // pass.
                container?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                // Cancelling the previous pending load and removing its view keeps restyling from
                // stacking image views on the card.
                addedBackgroundImageView?.let {
                    Picasso.get().cancelRequest(it)
                    (itemView as CardView).removeView(it)
                }
                val backgroundImageView = ImageView(context)
                // Pinned to the container's laid-out height, so the image covers exactly the
                // content area.
                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    container?.height ?: ViewGroup.LayoutParams.MATCH_PARENT
                )
                backgroundImageView.apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    // A negative elevation puts the image below the card's other children in
                    // drawing order.
                    elevation = UiUtils.dpToPixels(-1).toFloat()
                    background = GradientDrawable().getStyledRectangleDrawable(bgColor = 0, borderColor = 0, strokeWidth = 1, cornerRadius = borderRadius)
                }
                // The load is asynchronous, which is why a later pass cancels it through
                // cancelRequest before removing the view.
                Picasso.get().load(cardBackgroundImageUrl).into(backgroundImageView)
                (itemView as CardView).addView(backgroundImageView, params)
                addedBackgroundImageView = backgroundImageView
            }
        })
    }

    /**
     * Four cases: with a shadow the border colour equals the background colour, and without one
     * the style's own border colour is used, both with and without a card image. Only
     * cardBackgroundImageUrl is checked here, and margins and elevation are left unchanged.
     */
    fun updateStyling(style: Style) {
        if (style.cardBackgroundImageUrl.isNotEmpty()) {
            if (style.shadowVisible) {
                updateCardBackgroundImage(
                    cardBackgroundImageUrl = style.cardBackgroundImageUrl,
                    cardBGColor = style.getCardBGColor(context),
                    cardBorderColor = style.getCardBGColor(context),
                    borderRadius = style.cardCornerRadius.radiusInDp
                )
            } else {
                updateCardBackgroundImage(
                    cardBackgroundImageUrl = style.cardBackgroundImageUrl,
                    cardBGColor = style.getCardBGColor(context),
                    cardBorderColor = style.getCardBorderColor(context),
                    borderRadius = style.cardCornerRadius.radiusInDp,
                )
            }
        } else if (style.shadowVisible) {
            updateBackgroundAndBorderColor(
                cardBGColor = style.getCardBGColor(context),
                cardBorderColor = style.getCardBGColor(context),
                borderRadius = style.cardCornerRadius.radiusInDp
            )
        } else {
            updateBackgroundAndBorderColor(
                cardBGColor = style.getCardBGColor(context),
                cardBorderColor = style.getCardBorderColor(context),
                borderRadius = style.cardCornerRadius.radiusInDp
            )
        }
        // Each hook receives its colour resolved from the style against this holder's context.
        updateCardPrimaryTextColor(style.getCardPrimaryTextColor(context))
        updateCardSecondaryTextColor(style.getCardSecondaryTextColor(context))
        updateCardPrimaryTintColor(style.getCardPrimaryTintColor(context))
        updateCardThirdTextColor(style.getCardThirdTextColor(context))
        updateCardPrimaryTintTextColor(style.getCardPrimaryTintTextColor(context))
        updateCardSecondaryTintColor(style.getCardSecondaryTintColor(context))
        updateCardTertiaryTintColor(style.getCardTertiaryTintColor(context))
    }

    /**
     * Changes only typeMinor; major and minor keep whatever setAnalyticsAttributes last set.
     */
    fun overrideAnalyticsTypeMinor(minor: String) {
        cardView.typeMinor = minor
        cardView.isRedesignCard = true
    }
}

/*
 * Binds an event card showing an image and zero, one or two action buttons laid out in a shared
 * container. bind extracts the event item, reports analytics and loads the image. It then picks a
 * button layout from the size of eventItem.buttons. Margins and widths are reset on each layout
 * path, because the same views are reused for different cards. Each button gets its own click
 * listener built from its button model, while the whole card gets an EventClickListener.
 * updateStyling runs last.
 */
package com.belravel.nba.mobile.home.recycler.eventviewholders

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.getStyledRectangleDrawable
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.ui.UiUtils
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobileapp.R

// ================================ EVENT H7 ================================
class EventH7ViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val eventImage: ImageView = itemView.findViewById(R.id.card_event_h7_image)
    private val eventDateView: TextView = itemView.findViewById(R.id.card_event_h7_date)
    private val buttonOne: TextView = itemView.findViewById(R.id.card_event_h7_button_one)
    private val buttonTwo: TextView = itemView.findViewById(R.id.card_event_h7_button_two)
    private val buttonsContainer: LinearLayout = itemView.findViewById(R.id.card_event_h7_button_container)
    private val eventImageGradient: ImageView = itemView.findViewById(R.id.card_event_h7_image_gradient)

    override fun bind(card: ShadowCard) {
        Card.getEventItem(card)?.let { eventItem ->
            overrideAnalyticsTypeMinor(cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(
                card.contentType,
                card.analyticsId,
                card.carouselPosition,
                eventItem.id
            ))
            // fit() makes Picasso resize the image to the ImageView's measured size, waiting until
            // the view has been laid out. A blank URL skips the load and keeps the previous
            // drawable.
            if (!eventItem.image_url.isBlank()) {
                Picasso.get().load(eventItem.image_url)
                    .fit()
                    .into(eventImage)
            }

            val eventClickListener = EventClickListener(eventItem, this, card)
            // A null or empty button list hides the container and both buttons. Any non-empty list
            // shows the container, and the branches below decide which buttons appear. Lists
            // longer than two match neither branch, so both buttons keep the state a previous bind
            // left.
            if (eventItem.buttons != null && eventItem.buttons.size > 0) {
                buttonsContainer.show()
            } else {
                buttonsContainer.hide()
                buttonOne.hide()
                buttonTwo.hide()
            }
            // One button: buttonTwo is hidden, and buttonOne stretches to MATCH_PARENT inside a
            // container inset 60 dp on each side.
            if (eventItem.buttons != null && eventItem.buttons.size == 1) {
                val button = eventItem.buttons[0]
                buttonTwo.hide()
                buttonOne.show()
                val params = buttonsContainer.layoutParams as ViewGroup.MarginLayoutParams
                params.marginStart = UiUtils.dpToPixels(60)
                params.marginEnd = UiUtils.dpToPixels(60)
                buttonsContainer.layoutParams = params
                val buttonOneParam = buttonOne.layoutParams as ViewGroup.LayoutParams
                buttonOneParam.width = ViewGroup.LayoutParams.MATCH_PARENT
                buttonOne.layoutParams = buttonOneParam
                buttonOne.text = button.Title
                // The text takes the card's primary tint. The background is built from the style's
                // background colour and primary tint, the same as in the two-button case.
                buttonOne.setTextColor(card.style.getCardPrimaryTintColor(context))
                buttonOne.background =
                    GradientDrawable().getStyledRectangleDrawable(
                        card.style.getBackgroundColor(context),
                        card.style.getCardPrimaryTintColor(context),
                        2,
                        0
                    )
                buttonOne.setOnClickListener(ButtonClickListener(button, this, card))
            } else if (eventItem.buttons != null && eventItem.buttons.size == 2) {
                buttonOne.show()
                buttonTwo.show()
                val buttonOneParam = buttonOne.layoutParams as ViewGroup.LayoutParams
                buttonOneParam.width = ViewGroup.LayoutParams.WRAP_CONTENT
                buttonOne.layoutParams = buttonOneParam
                val params = buttonsContainer.layoutParams as ViewGroup.MarginLayoutParams
                params.marginStart = UiUtils.dpToPixels(0)
                params.marginEnd = UiUtils.dpToPixels(0)
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                buttonsContainer.layoutParams = params

                // Index 0 goes to buttonOne and index 1 to buttonTwo. Each gets its own
                // ButtonClickListener, tied to its own button model rather than to the event item.
                val button = eventItem.buttons[0]
                buttonOne.text = button.Title
                buttonOne.setTextColor(card.style.getCardPrimaryTintColor(context))
                buttonOne.background =
                    GradientDrawable().getStyledRectangleDrawable(
                        card.style.getBackgroundColor(context),
                        card.style.getCardPrimaryTintColor(context),
                        2,
                        0
                    )
                buttonOne.setOnClickListener(ButtonClickListener(button, this, card))
                val buttonTwoModel = eventItem.buttons[1]
                buttonTwo.text = buttonTwoModel.Title
                buttonTwo.setTextColor(card.style.getCardPrimaryTintColor(context))
                buttonTwo.background =
                    GradientDrawable().getStyledRectangleDrawable(
                        card.style.getBackgroundColor(context),
                        card.style.getCardPrimaryTintColor(context),
                        2,
                        0
                    )
                buttonTwo.setOnClickListener(ButtonClickListener(buttonTwoModel, this, card))
            }

            // The card-wide listener is built from the event item, not from any button.
            // updateStyling runs after all the button colours have been set from the same card
            // style.
            setCardOnClickAction(eventClickListener)
            updateStyling(card.style)
        }
    }
}

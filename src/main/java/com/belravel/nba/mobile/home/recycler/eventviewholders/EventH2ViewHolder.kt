/*
 * Binds an event card showing a title, a date line, an optional ticket button and a gradient over
 * the image. bind pulls the event item out of the ShadowCard, reports its analytics type, fills
 * the views, and wires the card click and the ticket click. It then applies card styling. The
 * gradient and the white text colours are applied after updateStyling, so they are the last values
 * set on those views. If the card holds no event item, nothing on the holder is changed.
 */
package com.belravel.nba.mobile.home.recycler.eventviewholders

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.getStyledRectangleDrawable
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.ui.UiUtils
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.DateFormatter
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobileapp.R

import java.text.ParseException

// ================================ EVENT H2 ================================
class EventH2ViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val eventTitle: TextView = itemView.findViewById(R.id.card_event_title)
    private val eventImage: ImageView = itemView.findViewById(R.id.card_event_image)
    private val eventDateView: TextView = itemView.findViewById(R.id.card_event_date)
    private val ticketButton: TextView = itemView.findViewById(R.id.card_event_ticket_button)
    private val eventImageGradient: ImageView = itemView.findViewById(R.id.card_event_image_gradient)
    override fun bind(card: ShadowCard) {
        Card.getEventItem(card)?.let { eventItem ->
            overrideAnalyticsTypeMinor(cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(
                card.contentType,
                card.analyticsId,
                card.carouselPosition,
                eventItem.id
            ))

            eventTitle.text = eventItem.title
            // When show_time is false the date is not formatted at all, and the date view shows
            // the fixed text TBA.
            if (eventItem.show_time) {
                try {
                    // formatDate throws ParseException when eventItem.date can't be parsed for the
                    // day-of-week/time pattern. The catch logs it and falls back to the item's
                    // date_formatted text, so the date view is set on every path.
                    val formattedDate = DateFormatter.formatDate(
                        eventItem.date, DateFormatter.DATE_FORMATTER_DOW_TIME_SHORT_NO_YEAR)
                    eventDateView.text = formattedDate
                } catch (e : ParseException) {
                    DLog.e("Invalid date format in Media Card. Using default format", e)
                    eventDateView.text = eventItem.date_formatted
                }
            } else {
                eventDateView.text = "TBA"
            }
            // A blank URL skips the load, so the image view keeps whatever drawable it already
            // had.
            if (!eventItem.image_url.isBlank()) {
                Picasso.get().load(eventItem.image_url).into(eventImage)
            }

            val eventClickListener = EventClickListener(eventItem, this, card)
            // The button is hidden outright when there is no tickets link, because holders are
            // reused across cards. Its text, listener and transparent/white rectangle background
            // are set only when it is shown.
            if (eventItem.has_tickets_link) {
                ticketButton.text = eventItem.tickets_label
                ticketButton.setOnClickListener(ticketsClickListener(eventItem, this, card))
                // TODO - extract stroke width dimen
                ticketButton.background = GradientDrawable().getStyledRectangleDrawable(Color.TRANSPARENT, Color.WHITE, UiUtils.dpToPixels(1), 0)
                ticketButton.show()
            } else {
                ticketButton.hide()
            }
            setCardOnClickAction(eventClickListener)

            // Styling runs before applyGradient and setHardCodedTextColors, so those two calls
            // replace anything updateStyling sets on the same views.
            updateStyling(card.style)

            applyGradient(card.style.getCardPrimaryTintColor(context))

            setHardCodedTextColors()
        }
    }

    /**
     * White is set on all three text views whatever the card style says. It only takes effect
     * because bind calls this after updateStyling.
     */
    fun setHardCodedTextColors() {
        eventTitle.setTextColor(Color.WHITE)
        eventDateView.setTextColor(Color.WHITE)
        ticketButton.setTextColor(Color.WHITE)
    }

    /**
     * GradientDrawable's default orientation is top-to-bottom, so the overlay runs from black at
     * the top to the given colour at the bottom. bind passes the card's primary tint.
     */
    fun applyGradient(color: Int) {
        val gradient = GradientDrawable()
        gradient.shape = GradientDrawable.RECTANGLE
        gradient.colors = intArrayOf(Color.BLACK, color)
        eventImageGradient.background = gradient
    }
}

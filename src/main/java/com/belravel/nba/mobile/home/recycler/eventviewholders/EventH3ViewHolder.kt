/*
 * Binds an event card whose title and date sit on a dark gradient over the event image, with a
 * fixed EVENT label. bind extracts the event item, reports analytics, and fills the text and
 * image. It attaches the card click, then calls updateStyling, applyGradient and
 * setHardCodedTextColors in that order, so the last two win on their views. It also overrides
 * updateBackgroundAndBorderColor to round the container and the CardView by the border radius. A
 * card without an event item leaves the holder unchanged.
 */
package com.belravel.nba.mobile.home.recycler.eventviewholders

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.UiUtils
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.DateFormatter
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobileapp.R

import java.text.ParseException

// ================================ EVENT H3 ================================
class EventH3ViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val eventTitleContainer: ViewGroup = itemView.findViewById<LinearLayout>(R.id.card_event_title_container)
    private val eventTitle: TextView = itemView.findViewById(R.id.card_event_title)
    private val eventImage: ImageView = itemView.findViewById(R.id.card_event_image)
    private val eventLabel: TextView = itemView.findViewById(R.id.card_event_label)
    private val eventDateView: TextView = itemView.findViewById(R.id.card_event_date)

    override fun bind(card: ShadowCard) {
        Card.getEventItem(card)?.let { eventItem ->
            overrideAnalyticsTypeMinor(cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(
                card.contentType,
                card.analyticsId,
                card.carouselPosition,
                eventItem.id
            ))

            eventTitle.text = eventItem.title
            // The label is always the literal text EVENT, whatever the item holds.
            eventLabel.text = "EVENT"
            // The date is always formatted here, with no show_time check, using the short month
            // pattern. A ParseException is logged and the item's date_formatted text is shown
            // instead.
            try {
                val formattedDate = DateFormatter.formatDate(
                    eventItem.date, DateFormatter.DATE_FORMATTER_MONTH_SHORT)
                eventDateView.text = formattedDate
            } catch (e : ParseException) {
                DLog.e("Invalid date format in Media Card. Using default format", e)
                eventDateView.text = eventItem.date_formatted
            }
            // A blank URL skips the load, and the image view keeps its previous drawable.
            if (!eventItem.image_url.isBlank()) {
                Picasso.get().load(eventItem.image_url).into(eventImage)
            }

            val eventClickListener = EventClickListener(eventItem, this, card)
            setCardOnClickAction(eventClickListener)

            updateStyling(card.style)

            applyGradient()

            setHardCodedTextColors()
        }
    }

    fun setHardCodedTextColors() {
        eventTitle.setTextColor(Color.WHITE)
        eventDateView.setTextColor(Color.WHITE)
        eventLabel.setTextColor(Color.WHITE)
    }

    /**
     * Builds a plain rectangle whose eight cornerRadii entries (an x and y radius for each of the
     * four corners) all equal borderRadius converted to pixels, so every corner rounds the same.
     * itemView must be a CardView, or the cast below throws ClassCastException.
     */
    override fun updateBackgroundAndBorderColor(cardBGColor: Int, cardBorderColor: Int, borderRadius: Int) {
        val gradient = GradientDrawable()
        gradient.shape = GradientDrawable.RECTANGLE
        val cardRadius = UiUtils.dpToPixels(borderRadius).toFloat()
        val radius = floatArrayOf(cardRadius,cardRadius,cardRadius,cardRadius,cardRadius,cardRadius,cardRadius,cardRadius)
        gradient.cornerRadii = radius

        // A null container skips the background, and only the CardView radius changes.
        container?.let { containerView ->
            containerView.background = gradient
        }
        (itemView as CardView).radius = UiUtils.dpToPixels(borderRadius).toFloat()
    }
    /**
     * Runs from transparent at the top to black at the bottom, using the default top-to-bottom
     * orientation. It darkens the title container behind the white text.
     */
    fun applyGradient() {
        val gradient = GradientDrawable()
        gradient.shape = GradientDrawable.RECTANGLE
        gradient.colors = intArrayOf(Color.TRANSPARENT, Color.BLACK)
        eventTitleContainer.background = gradient
    }
}

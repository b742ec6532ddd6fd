/*
 * Binds an event card: title, a fixed "EVENT" label, a formatted date, an optional image and a row
 * of buttons taken from the event's button list. bind first overrides the analytics minor type,
 * then fills the text, using the preformatted date when parsing fails. The button row is emptied
 * and rebuilt on every bind that has buttons, and hidden when there are none. Each button shows an
 * image, a title or both, colored from the card style, with its own click listener. The whole card
 * gets an EventClickListener, and the style's text and tint colors reach the title, label and date
 * through the update overrides.
 */
package com.belravel.nba.mobile.home.recycler.eventviewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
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

class EventH1ViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val eventTitle: TextView = itemView.findViewById(R.id.card_event_title)
    private val eventImage: ImageView = itemView.findViewById(R.id.card_event_image)
    private val eventLabel: TextView = itemView.findViewById(R.id.card_event_label)
    private val eventDateView: TextView = itemView.findViewById(R.id.card_event_date)
    private val buttonsContainer = itemView.findViewById<ViewGroup>(R.id.card_event_new_buttons_container)
    override fun bind(card: ShadowCard) {
        // With no event item nothing here runs: no text, click action or styling is set for this
        // card.
        Card.getEventItem(card)?.let {
            // The minor type combines the card's content type, analytics id and carousel position
            // with the event id.
            cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(card.contentType, card.analyticsId, card.carouselPosition, it.id)
                    .let { minor -> overrideAnalyticsTypeMinor(minor) }
            eventTitle.text = it.title
            eventLabel.text = "EVENT"
            // Fall back to the preformatted date when the date can't be parsed
            try {
                eventDateView.text = DateFormatter.formatDate(it.date, DateFormatter.DATE_FORMATTER_MONTH_SHORT)
            } catch (exception: ParseException) {
                DLog.e("Invalid date format in Media Card. Using default format", exception)
                eventDateView.text = it.date_formatted
            }

            if (it.image_url.isNotBlank()) {
                Picasso.get().load(it.image_url).into(eventImage)
            }
            val clickListener = EventClickListener(it, this, card)
            // A null or empty button list hides the container instead of rebuilding it.
            if (it.buttons != null && it.buttons.size > 0) {
                buttonsContainer.removeAllViews()
                buttonsContainer.show()
                for ((index, buttonEvent) in it.buttons.withIndex()) {
                    val buttonView: LinearLayout = LayoutInflater.from(context)
                        .inflate(com.belravel.nfl.titans.R.layout.card_event_new_button, buttonsContainer, false) as LinearLayout
                    var buttonTitle: TextView = buttonView.findViewById(com.belravel.nfl.titans.R.id.card_event_new_button_title)
                    var buttonImage: ImageView = buttonView.findViewById(com.belravel.nfl.titans.R.id.card_event_new_button_image)
                    var buttonSeparator: View = buttonView.findViewById(com.belravel.nfl.titans.R.id.card_event_new_button_separator)
                    // Image only when a URL is present and the title blank; title only when a
                    // title is present and the URL blank. Both present or both blank fall to the
                    // last branch, which shows both views and loads an image only if a URL exists.
                    if (!buttonEvent.imageUrl.isNullOrBlank() && buttonEvent.Title.isNullOrBlank()) {
                        buttonImage.show()
                        buttonTitle.hide()
                        Picasso.get().load(buttonEvent.imageUrl.trim()).into(buttonImage)
                        buttonView.setBackgroundColor(card.style.getBackgroundColor(context))
                    } else if (!buttonEvent.Title.isNullOrBlank() && buttonEvent.imageUrl.isNullOrBlank()) {
                        buttonImage.hide()
                        buttonTitle.show()
                        buttonTitle.text = buttonEvent.Title
                        buttonTitle.setTextColor(card.style.getCardPrimaryTintColor(context))
                        buttonView.setBackgroundColor(card.style.getBackgroundColor(context))
                    } else {
                        buttonImage.show()
                        buttonTitle.show()
                        buttonTitle.text = buttonEvent.Title
                        // The 5dp left padding separates the title from the image beside it.
                        buttonTitle.setPadding(UiUtils.dpToPixels(5), 0, 0, 0)
                        buttonTitle.setTextColor(card.style.getCardPrimaryTintColor(context))
                        buttonView.setBackgroundColor(card.style.getBackgroundColor(context))
                        if (!buttonEvent.imageUrl.isNullOrBlank()) {
                            Picasso.get().load(buttonEvent.imageUrl.trim()).into(buttonImage)
                        }
                    }

                    buttonView.setOnClickListener(ButtonClickListener(buttonEvent, this, card))
                    buttonSeparator.setBackgroundColor(card.style.getCardBorderColor(context))
                    // A separator follows each button except the last; with three buttons, index 2
                    // gives 2 + 1 == 3 and its separator is hidden.
                    if (index + 1 == it.buttons.size) {
                        buttonSeparator.hide()
                    }
                    buttonsContainer.addView(buttonView)

                }
            } else {
                buttonsContainer.hide()
            }
            // Card taps go to the EventClickListener built from the event item, while each button
            // keeps its own ButtonClickListener.
            setCardOnClickAction(clickListener)
            updateStyling(card.style)
        }

    }

    override fun updateCardPrimaryTextColor(color: Int) {
        eventTitle.setTextColor(color)
    }

    /**
     * The "EVENT" label takes the style's primary tint color, the same one applied to button
     * titles.
     */
    override fun updateCardPrimaryTintColor(color: Int) {
        eventLabel.setTextColor(color)
    }

    override fun updateCardSecondaryTextColor(color: Int) {
        eventDateView.setTextColor(color)
    }
}

/*
 * Binds one schedule game from a card into a recycler row, with a different layout for current,
 * scheduled, final and bye games. bind reads the schedule item from the card, builds the date or
 * matchup text, then either hands off to bindCurrent or bindFinal or handles the scheduled and bye
 * cases itself. Each game path calls addButtons and then updateButtonStyling. Views are looked up
 * once and reused across binds, so each known type sets the visibility of all five view groups
 * itself.
 */
package com.belravel.nba.mobile.home.recycler.scheduleviewholders

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.getStyledRectangleDrawable
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.ui.UiUtils
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.DateFormatter
import com.belravel.common.integration.util.URLResolver
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.cards.Style
import com.belravel.nba.mobile.schedule.data.ScheduleGame
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nba.mobile.web.WebActivity
import com.belravel.nba.mobileapp.R
import java.text.ParseException
import java.util.ArrayList

/**
 * Row holder for one schedule game. The seven views below belong to this row's layout and keep
 * whatever state the last bind left on them.
 */
class ScheduleD14ViewHolder(itemView: View) : BaseScheduleViewHolder(itemView) {

    private val dateLineText = itemView.findViewById<TextView>(R.id.card_schedule_new_date_line_text)
    private val scoreLineText = itemView.findViewById<TextView>(R.id.card_schedule_new_score_line_text)
    private val buttonContainer = itemView.findViewById<ViewGroup>(R.id.card_schedule_new_button_container)
    private val liveIndicator = itemView.findViewById<ImageView>(R.id.card_schedule_new_live_indicator)
    private val byeWeekContainer = itemView.findViewById<ViewGroup>(R.id.card_schedule_new_bye_week_indicator)
    private val logoContainer = itemView.findViewById<ViewGroup>(R.id.card_schedule_new_logo_container)
    private val byeWeekText = itemView.findViewById<TextView>(R.id.card_schedule_new_bye_week_text)

    /**
     * Returns early, without touching any view, when the card has no data or no schedule item. In
     * that case the row keeps the text, visibility and click action from its previous bind.
     */
    override fun bind(card: ShadowCard) {
        super.bind(card)

        card.data ?: return
        val scheduleItem = Card.getScheduleItem(card) ?: return

        // The spaces on both sides let it sit between the date and the tricode, for example date +
        // " vs " + tricode.
        val vs = " vs "

        when (scheduleItem.type) {
            ScheduleGame.Type.CURRENT -> {
                var postFix = ""
                // postFix is empty at this point, so appending it changes nothing. The result is
                // just the short day-of-week date, or the preformatted date string if parsing
                // fails.
                postFix = try {
                    DateFormatter.formatDate(scheduleItem.dateObject, DateFormatter.DATE_FORMATTER_DOW_SHORT_NO_YEAR) + postFix
                } catch (e: ParseException) {
                    DLog.e("Invalid date format in Media Card. Using default format", e)
                    scheduleItem.date_formatted + postFix
                }

                bindCurrent(card, scheduleItem, vs, postFix)
            }

            ScheduleGame.Type.SCHEDULED -> {
                var postFix = ""
                try {
                    dateLineText.text = DateFormatter.formatDate(scheduleItem.dateObject, DateFormatter.DATE_FORMATTER_DOW_TIME_SHORT_NO_YEAR)
                } catch (e: ParseException) {
                    // fall back to the preformatted date string
                    DLog.e("Invalid date format in Media Card. Using default format", e)
                    dateLineText.text = scheduleItem.date_formatted
                }

                // Unlike the current and final paths, the date has its own line here, so the
                // matchup starts with "vs " or "@ " with no leading space, followed by the
                // opponent tricode.
                postFix += if (scheduleItem.home) "vs " else "@ "
                val buttons = scheduleItem.buttons
                addButtons(buttons, buttonContainer, card.style, scheduleItem.home)

                postFix += scheduleItem.opponent.tricode
                scoreLineText.text = postFix

                // Runs after addButtons, so the strip that addButtons just filled gets its
                // background and the card its outline.
                updateButtonStyling(card.style, scheduleItem.home)

                //Visibilities
                scoreLineText.show()
                liveIndicator.hide()
                byeWeekContainer.hide()
                buttonContainer.show()
                logoContainer.show()
            }

            // Same date fallback as the current branch. The text is finished in bindFinal.
            ScheduleGame.Type.FINAL -> {
                var postFix = ""
                postFix = try {
                    DateFormatter.formatDate(scheduleItem.dateObject, DateFormatter.DATE_FORMATTER_DOW_SHORT_NO_YEAR) + postFix
                } catch (e: ParseException) {
                    DLog.e("Invalid date format in Media Card. Using default format", e)
                    scheduleItem.date_formatted + postFix
                }

                bindFinal(card, scheduleItem, vs, postFix)
            }

            // A bye shows only the week label and the bye indicator. Buttons are neither rebuilt
            // nor restyled, so the previous click action stays attached.
            ScheduleGame.Type.BYE -> {
                dateLineText.text = scheduleItem.weekLabel
                scoreLineText.hide()
                liveIndicator.hide()
                byeWeekContainer.show()
                buttonContainer.hide()
                logoContainer.hide()
            }

            else -> Log.w("Schedule", "Unknown game type:" + scheduleItem.type)
        }

    }
    
    /**
     * Builds the date line as date + matchup. An away game becomes date + " @ " + tricode, and a
     * home game uses the passed vs. The score line is hidden and the live indicator is shown.
     */
    private fun bindCurrent(card: ShadowCard, scheduleItem: ScheduleGame, vs:String, postFix: String) {
        var postFix1 = postFix
        postFix1 += if (!scheduleItem.home) " @ " else vs
        val buttons = scheduleItem.buttons
        addButtons(buttons, buttonContainer, card.style, scheduleItem.home)

        postFix1 += scheduleItem.opponent.tricode
        dateLineText.text = postFix1

        // The live indicator always takes the primary tint, for home and away games alike, unlike
        // the button strip.
        liveIndicator.setColorFilter(card.style.getCardPrimaryTintColor(context))
        updateButtonStyling(card.style, scheduleItem.home)

        scoreLineText.hide()
        liveIndicator.show()
        byeWeekContainer.hide()
        buttonContainer.show()
        logoContainer.show()
    }
    
    /**
     * Same matchup line as bindCurrent, but the score line shows the game result and the live
     * indicator is hidden.
     */
    private fun bindFinal(card: ShadowCard, scheduleItem: ScheduleGame, vs:String, postFix: String) {
        var postFix1 = postFix
        postFix1 += if (!scheduleItem.home) " @ " else vs
        val buttons = scheduleItem.buttons
        addButtons(buttons, buttonContainer, card.style, scheduleItem.home)

        postFix1 += scheduleItem.opponent.tricode
        dateLineText.text = postFix1

        // The score line text is set only here and in the scheduled branch. The current and bye
        // paths hide it instead of clearing it.
        scoreLineText.text = scheduleItem.result
        updateButtonStyling(card.style, scheduleItem.home)

        //Visibilities
        scoreLineText.show()
        liveIndicator.hide()
        byeWeekContainer.hide()
        buttonContainer.show()
        logoContainer.show()
    }

    /**
     * Applies the secondary text colour to the date, score and bye texts. The button label keeps
     * the colour set in addButtons.
     */
    override fun updateCardSecondaryTextColor(color: Int) {
        dateLineText.setTextColor(color)
        scoreLineText.setTextColor(color)
        byeWeekText.setTextColor(color)
    }

    /**
     * Home games use the primary tint and away games the secondary tint. The same tint fills the
     * button strip and draws the card outline.
     */
    fun updateButtonStyling(style: Style, isHome: Boolean) {
        if (isHome) {
            val background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // cornerRadii takes x/y pairs in the order top-left, top-right, bottom-right,
                // bottom-left. The first four zeros leave the top square, and only the bottom
                // corners take the card's corner radius, converted from dp to pixels.
                cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, UiUtils.dpToPixels(style.cardCornerRadius.radiusInDp).toFloat(), UiUtils.dpToPixels(style.cardCornerRadius.radiusInDp).toFloat(), UiUtils.dpToPixels(style.cardCornerRadius.radiusInDp).toFloat(), UiUtils.dpToPixels(style.cardCornerRadius.radiusInDp).toFloat())
                setColor(style.getCardPrimaryTintColor(context))
            }
            buttonContainer.background = background

            // outline the card container in the primary tint
            (container?.let { card_container ->
                card_container.background = GradientDrawable().getStyledRectangleDrawable(style.getCardBGColor(context), style.getCardPrimaryTintColor(context), 2, style.cardCornerRadius.radiusInDp)
            })
        } else {
            var background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, UiUtils.dpToPixels(style.cardCornerRadius.radiusInDp).toFloat(), UiUtils.dpToPixels(style.cardCornerRadius.radiusInDp).toFloat(), UiUtils.dpToPixels(style.cardCornerRadius.radiusInDp).toFloat(), UiUtils.dpToPixels(style.cardCornerRadius.radiusInDp).toFloat())
                setColor(style.getCardSecondaryTintColor(context))
            }
            buttonContainer.background = background

            // outline the card container in the secondary tint
            (container?.let { card_container ->
                card_container.background = GradientDrawable().getStyledRectangleDrawable(style.getCardBGColor(context), style.getCardSecondaryTintColor(context), 2, style.cardCornerRadius.radiusInDp)
            })
        }
    }

    fun addButtons(buttons: ArrayList<ScheduleGame.Button>, buttonsContainer: ViewGroup, style: Style, isHome: Boolean) {
        // Only the first button is ever used: it sets the container content and the card click
        // action; any further entries are ignored. An empty list empties and hides the container
        // and leaves the previous click action in place.
        if (buttons.size > 0) {
            // Clears the previous bind's label or image first, so reused rows never stack buttons.
            buttonsContainer.removeAllViews()
            buttonsContainer.show()

            // A null or blank image URL gives a bold text label centred in the strip.
            if (buttons[0].imageUrl.isNullOrBlank()) {
                val textView = TextView(context)
                val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
                textView.layoutParams = layoutParams
                textView.setTypeface(null, Typeface.BOLD)
                textView.text = buttons[0].Title
                // On home games the strip is filled with the primary tint, so the label takes the
                // card background colour. On away games it takes the primary text colour.
                if(isHome){
                    textView.setTextColor(style.getCardBGColor(context))
                } else {
                    textView.setTextColor(style.getCardPrimaryTextColor(context))
                }

                buttonsContainer.addView(textView)
            }else{
                val imageView = ImageView(context)
                // A fixed 40 by 25 dp image, centred, loaded asynchronously by Picasso.
                val layoutParams = RelativeLayout.LayoutParams(UiUtils.dpToPixels(40), UiUtils.dpToPixels(25))
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
                imageView.layoutParams = layoutParams
                Picasso.get().load(buttons[0].imageUrl).into(imageView)
                buttonsContainer.addView(imageView)
            }

            // The listener keeps the list and reads buttons[0] only when tapped, so it uses
            // whatever the list holds at that moment.
            setCardOnClickAction(View.OnClickListener {
                // YC links go through the resolver. If YCUrlResolver.get() returns null, the tap
                // does nothing.
                if(buttons[0].ycUrl.isYCLink) {
                    YCUrlResolver.get()?.resolveUrl(
                        buttons[0].ycUrl, context, URLResolver.LaunchType.PUSH_TOP
                    )
                } else {
                    // Any other link opens WebActivity, with its URL string passed under the extra
                    // key shown.
                    val i = Intent(context, WebActivity::class.java)
                    i.putExtra("Web activity extra url", buttons[0].ycUrl.toStringUrl())
                    context.startActivity(i)
                }
            })

        } else {
            // Leaves no stale button visible when a reused row's game has no buttons.
            buttonsContainer.removeAllViews()
            buttonsContainer.hide()
        }
    }
}

/*
 * Lets the user choose one of five article text sizes (12, 14, 16, 18 or 20) from a card. The
 * choice is saved in private shared preferences and written to ArticleFragment.ARTICLE_TEXT_SIZE.
 * bind reads the saved size and loads one marker image through Picasso into all five selection
 * ImageViews. It then wires the five button listeners, applies styling and marks the saved size.
 * updateSelectedItem uses buttonViewMap so that exactly one marker is visible.
 */
package com.belravel.nba.mobile.home.recycler.customviewholders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.cardview.widget.CardView

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.media.news.ArticleFragment
import com.belravel.nfl.titans.R

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

class CardArticleSizePickerG58ViewHolder(itemView: View) : BaseViewHolder(itemView) {
    /**
     * Replaced on every bind by the stored preference, whose default is 16, so this initial 14 is
     * not what decides the first selection.
     */
    private var textSize: Int = 14
    private val cardTextExtraSmall: TextView = itemView.findViewById(R.id.card_text_extra_small)
    private val cardTextSmall: TextView = itemView.findViewById(R.id.card_text_small)
    private val cardTextMedium: TextView = itemView.findViewById(R.id.card_text_medium)
    private val cardTextLarge: TextView = itemView.findViewById(R.id.card_text_large)
    private val cardTextExtraLarge: TextView = itemView.findViewById(R.id.card_text_extra_large)
    private val cardButtonExtraSmall: CardView = itemView.findViewById(R.id.card_button_extra_small)
    private val cardButtonSmall: CardView = itemView.findViewById(R.id.card_button_small)
    private val cardButtonMedium: CardView = itemView.findViewById(R.id.card_button_medium)
    private val cardButtonLarge: CardView = itemView.findViewById(R.id.card_button_large)
    private val cardButtonExtraLarge: CardView = itemView.findViewById(R.id.card_button_extra_large)
    private val cardButtonExtraSmallSelected: ImageView = itemView.findViewById(R.id.card_button_extra_small_selected)
    private val cardButtonSmallSelected: ImageView = itemView.findViewById(R.id.card_button_small_selected)
    private val cardButtonMediumSelected: ImageView = itemView.findViewById(R.id.card_button_medium_selected)
    private val cardButtonLargeSelected: ImageView = itemView.findViewById(R.id.card_button_large_selected)
    private val cardButtonExtraLargeSelected: ImageView = itemView.findViewById(R.id.card_button_extra_large_selected)
    /**
     * Links each size button to its own selection marker, so updateSelectedItem can toggle all
     * five markers in one loop.
     */
    private val buttonViewMap = hashMapOf(
            cardButtonExtraSmall to cardButtonExtraSmallSelected,
            cardButtonSmall to cardButtonSmallSelected,
            cardButtonMedium to cardButtonMediumSelected,
            cardButtonLarge to cardButtonLargeSelected,
            cardButtonExtraLarge to cardButtonExtraLargeSelected
    )

    override fun bind(card: ShadowCard) {
        // This file name and access mode are also used by the auto refresh card, so both settings
        // live in the same preferences file.
        val preferences = context.getSharedPreferences("Application Settings Preferences Filename", Context.MODE_PRIVATE)
        // With nothing stored yet this yields 16, so the Medium marker is shown on first use.
        textSize = preferences.getInt("Application Settings Preference Article Text Size", 16)
        Picasso.get().load(context.getString(R.string.text_size_picker_selected_asset_url)).into(object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                // A null bitmap leaves the marker images unchanged.
                if (bitmap != null) {
                    cardButtonExtraSmallSelected.setImageBitmap(bitmap)
                    cardButtonSmallSelected.setImageBitmap(bitmap)
                    cardButtonMediumSelected.setImageBitmap(bitmap)
                    cardButtonLargeSelected.setImageBitmap(bitmap)
                    cardButtonExtraLargeSelected.setImageBitmap(bitmap)
                }
            }
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) { }
            // A failed load is only printed, and the markers keep whatever image they already had.
            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                e?.printStackTrace()
            }
        })
        // Every size button follows the same four steps: set the size, publish it to
        // ArticleFragment, save it asynchronously with apply(), then move the marker. Listeners
        // are reassigned on each bind and replace the old ones. Bind itself does not copy the
        // stored size into ArticleFragment; only a click does.
        cardButtonExtraSmall.setOnClickListener {
            textSize = 12
            ArticleFragment.ARTICLE_TEXT_SIZE = textSize
            preferences.edit().putInt("Application Settings Preference Article Text Size", textSize).apply()
            // it is the view the listener was set on, which is this CardView, so the cast holds.
            updateSelectedItem(it as CardView)
        }
        cardButtonSmall.setOnClickListener {
            textSize = 14
            ArticleFragment.ARTICLE_TEXT_SIZE = textSize
            preferences.edit().putInt("Application Settings Preference Article Text Size", textSize).apply()
            updateSelectedItem(it as CardView)
        }
        cardButtonMedium.setOnClickListener {
            textSize = 16
            ArticleFragment.ARTICLE_TEXT_SIZE = textSize
            preferences.edit().putInt("Application Settings Preference Article Text Size", textSize).apply()
            updateSelectedItem(it as CardView)
        }
        cardButtonLarge.setOnClickListener {
            textSize = 18
            ArticleFragment.ARTICLE_TEXT_SIZE = textSize
            preferences.edit().putInt("Application Settings Preference Article Text Size", textSize).apply()
            updateSelectedItem(it as CardView)
        }
        cardButtonExtraLarge.setOnClickListener {
            textSize = 20
            ArticleFragment.ARTICLE_TEXT_SIZE = textSize
            preferences.edit().putInt("Application Settings Preference Article Text Size", textSize).apply()
            updateSelectedItem(it as CardView)
        }
        updateStyling(card.style)
        // A stored size that matches none of the five values falls through every branch, and the
        // markers keep their previous visibility.
        when(textSize) {
            12 -> updateSelectedItem(cardButtonExtraSmall)
            14 -> updateSelectedItem(cardButtonSmall)
            16 -> updateSelectedItem(cardButtonMedium)
            18 -> updateSelectedItem(cardButtonLarge)
            20 -> updateSelectedItem(cardButtonExtraLarge)
        }
    }

    // Shows the selection marker of the given button and hides all others
    private fun updateSelectedItem(view: CardView) {
        // All five entries are visited. For example, passing cardButtonLarge shows
        // cardButtonLargeSelected and hides the other four markers.
        buttonViewMap.forEach {
            if (view == it.key) {
                it.value.show()
            } else {
                it.value.hide()
            }
        }
    }

    /**
     * Only the secondary color is applied here, and it goes to the five size labels.
     */
    override fun updateCardSecondaryTextColor(@ColorInt color: Int) {
        cardTextExtraSmall.setTextColor(color)
        cardTextSmall.setTextColor(color)
        cardTextMedium.setTextColor(color)
        cardTextLarge.setTextColor(color)
        cardTextExtraLarge.setTextColor(color)
    }
}

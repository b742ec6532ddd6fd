/*
 * Binds an ad card from the first item of its data, which must be an AdsData.Ad, or bind does
 * nothing. The ad's type chooses between a new medium-rectangle PublisherAdView in the container
 * and an image loaded with Picasso.
 */
package com.belravel.nba.mobile.home.recycler.adsviewholders

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.squareup.picasso.Picasso
import com.belravel.common.android.ads.AdData
import com.belravel.common.android.ads.AdsData
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.util.YCUrl
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.home.recycler.eventviewholders.openLink
import com.belravel.nba.mobileapp.R

/**
 * An inline ad, the card's item of the ads feed: a DoubleClick ad through the ads SDK's
 * PublisherAdView, any other its image, whose tap opens the ad's click-through link.
 */
class CardAdG1ViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val adImage: ImageView = itemView.findViewById(R.id.card_ad_image)
    private val adContainer: ViewGroup = itemView.findViewById(R.id.card_ad_container)

    override fun bind(card: ShadowCard) {
        // Returns before anything is cleared.
        val ad = (card.data as? List<*>)?.firstOrNull() as? AdsData.Ad ?: return
        // A recycled holder could otherwise stack the previous bind's ad view next to the new one.
        adContainer.removeAllViews()
        // The ad's type string is parsed each bind, and the tap action below uses the same result.
        val doubleClick = AdData.Type.fromString(ad.type) == AdData.Type.DOUBLECLICK
        if (doubleClick) {
            adImage.hide()
            adContainer.addView(PublisherAdView(context).apply {
                setAdSizes(AdSize.MEDIUM_RECTANGLE)
                // The request carries no extra targeting.
                adUnitId = ad.doubleclick_id
                loadAd(PublisherAdRequest.Builder().build())
            })
        } else {
            // Shown again, since an earlier DoubleClick bind may have hidden it.
            adImage.show()
            // A blank URL becomes null rather than an empty path, e.g. "  " trims to "" and then
            // to null.
            Picasso.get().load(ad.image_url?.trim()?.ifEmpty { null }).into(adImage)
        }
        // A DoubleClick ad takes its own taps; the card's tap is set on each bind, so a recycled card
        // keeps no earlier ad's link.
        setCardOnClickAction(View.OnClickListener {
            // Only non-DoubleClick ads with a non-blank link open anything.
            if (!doubleClick && !ad.clickthrough_url.isNullOrBlank()) openLink(context, YCUrl(ad.clickthrough_url), ad.title)
        })
    }
}

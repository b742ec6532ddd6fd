/*
 * Holds the tap handlers of event cards and the openLink they share. Each listener keeps the
 * event, button and holder it was made with and acts only on a tap. Every route that is not the
 * native event page ends in openLink, which sends app links to the resolver and other links to
 * WebActivity.
 */
package com.belravel.nba.mobile.home.recycler.eventviewholders

import android.content.Context
import android.content.Intent
import android.view.View
import com.belravel.common.android.util.YCUrl
import com.belravel.common.integration.util.URLResolver
import com.belravel.nba.mobile.calendar.events.EventDetailActivity
import com.belravel.nba.mobile.calendar.events.VenueEvent
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.schedule.data.ScheduleGame
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nba.mobile.web.WebActivity

/** A tap on an event card opens the event: its page in the app (NATIVE) or its link (WEB). */
class EventClickListener(private val event: VenueEvent, private val holder: BaseViewHolder, private val card: ShadowCard) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any detail type other than NATIVE opens the event's URL.
        if (event.detail_type == VenueEvent.DetailType.NATIVE)
            holder.context.startActivity(EventDetailActivity.createIntent(holder.context, event.id))
        else
            openLink(holder.context, YCUrl(event.url), event.title)
    }
}

/** A tap on one of an event card's buttons opens the button's link. */
class ButtonClickListener(private val button: ScheduleGame.Button, private val holder: BaseViewHolder, private val card: ShadowCard) : View.OnClickListener {
    /**
     * Uses the button's own link and title.
     */
    override fun onClick(v: View?) = openLink(holder.context, button.ycUrl, button.Title)
}

/** The tickets button of an event card opens the event's tickets link. */
fun ticketsClickListener(event: VenueEvent, holder: BaseViewHolder, card: ShadowCard) =
    View.OnClickListener { openLink(holder.context, YCUrl(event.tickets_url), event.tickets_label) }

/** An app link goes to the app's link resolver, any other link opens in the web screen. */
internal fun openLink(context: Context, url: YCUrl, title: String?) {
    if (url.isYCLink) {
        // Opened with PUSH_TOP; with no resolver nothing happens.
        YCUrlResolver.get()?.resolveUrl(url, context, URLResolver.LaunchType.PUSH_TOP)
    } else {
        // The title may be null and is passed as it is.
        context.startActivity(Intent(context, WebActivity::class.java)
            .putExtra("Web activity extra url", url.toStringUrl()).putExtra("Web activity extra title", title))
    }
}

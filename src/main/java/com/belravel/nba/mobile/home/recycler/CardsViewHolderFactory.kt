/*
 * Builds a fresh card view holder for a RecyclerView list from an integer view type, and holds the
 * integer type codes and string preset names that identify each card. The caller passes the parent
 * ViewGroup, the view type and five nullable collaborators. getCardViewHolder picks the branch
 * matching the type, inflates that card's layout against the parent, and passes the view plus that
 * card's collaborators to the holder's constructor. Nothing is cached between calls, so each call
 * yields a new view and a new holder. Integer codes sit in the 2000 and 3000 ranges, and a code
 * with no branch ends in a RuntimeException.
 */
package com.belravel.nba.mobile.home.recycler

import android.view.LayoutInflater
import android.view.ViewGroup

import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.RedesignCardsListPopup
import com.belravel.nba.mobile.home.recycler.adsviewholders.CardAdG1ViewHolder
import com.belravel.nba.mobile.home.recycler.authgatedviewholders.CardSSOFormH16ViewHolder
import com.belravel.nba.mobile.home.recycler.authgatedviewholders.CardSSOProfileH15ViewHolder
import com.belravel.nba.mobile.home.recycler.countdownviewholders.CardCountdownE23ViewHolder
import com.belravel.nba.mobile.home.recycler.customviewholders.CardAppVersionG54ViewHolder
import com.belravel.nba.mobile.home.recycler.customviewholders.CardArticleSizePickerG58ViewHolder
import com.belravel.nba.mobile.home.recycler.customviewholders.CardAutoRefreshToggleG59ViewHolder
import com.belravel.nba.mobile.home.recycler.customviewholders.CardMessageCenterG56ViewHolder
import com.belravel.nba.mobile.home.recycler.customviewholders.CardPushToggleG53ViewHolder
import com.belravel.nba.mobile.home.recycler.customviewholders.CardPushToggleG55ViewHolder
import com.belravel.nba.mobile.home.recycler.eventviewholders.EventH1ViewHolder
import com.belravel.nba.mobile.home.recycler.eventviewholders.EventH2ViewHolder
import com.belravel.nba.mobile.home.recycler.eventviewholders.EventH3ViewHolder
import com.belravel.nba.mobile.home.recycler.eventviewholders.EventH7ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.CardMediaB22ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaA10ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaA13ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaA14ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaA15ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaA16ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaA1ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaA24ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaA2ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaA4ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaB10ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaB12ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaB13ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaB14ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaB15ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaB16ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaB17ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaB1ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaB23ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaB24ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaB26ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaB2ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaB4ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaB6ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaB7ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaB8ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaB9ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaC1ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaC2ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaC3ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaC4ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaC5ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaC7ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaNFLA1ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaNFLA2ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaNFLA3ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaNFLA5ViewHolder
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaNFLA6ViewHolder
import com.belravel.nba.mobile.home.recycler.rosterviewholders.CardPlayerF71ViewHolder
import com.belravel.nba.mobile.home.recycler.rosterviewholders.CardPlayerF7ViewHolder
import com.belravel.nba.mobile.home.recycler.rosterviewholders.CardRosterF2ViewHolder
import com.belravel.nba.mobile.home.recycler.rosterviewholders.CardRosterF35ViewHolder
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.CardScheduleD10ViewHolder
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.CardScheduleListF9ViewHolder
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.ScheduleD11ViewHolder
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.ScheduleD12ViewHolder
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.ScheduleD13ViewHolder
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.ScheduleD14ViewHolder
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.ScheduleD1BViewHolder
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.ScheduleD1ViewHolder
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.ScheduleD21ViewHolder
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.ScheduleD2ViewHolder
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.ScheduleH10ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardGameFlowG21ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardGameShotsG20ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardInjuryReportG51ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardLeadersE7TViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardLeadersE7ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardLeadersF25ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardPlayerStatsF12ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardPlayerStatsF13ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardPlayerStatsF17ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardPlayerStatsF3ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardPlayerStatsF8ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardShotTrackerF10TViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardShotTrackerF10ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardShotTrackerF23TViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardShotTrackerF23ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardStarting5G50ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardStatsE1ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardStatsE2ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardStatsE6ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardStatsE8ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardStatsF22ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardStatsG28ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardStatsG30ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardStatsG32TViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardStatsG32ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardTeamStatsF11ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardTeamStatsF4ViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardTeamStatsF5BViewHolder
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardTeamStatsF5ViewHolder
import com.belravel.nfl.titans.R

/**
 * A singleton with no mutable state: its members are compile-time constants and one factory
 * function, so any adapter can call it without setup. Kotlin inlines const val values into the
 * code that reads them. A changed number therefore only reaches callers that are recompiled
 * against this object.
 */
object CardsViewHolderFactory {

    /**
     * Builds exactly one holder per call, which suits RecyclerView's create step, where binding
     * data comes later. Every collaborator is nullable and is handed on as received; each branch
     * fixes which of them its card gets. The declared result is BaseViewHolder, so every
     * constructed class must be a subtype of it or the when expression below will not compile.
     */
    fun getCardViewHolder (
        parent: ViewGroup,
        viewType: Int,
        resourceMajor: String?,
        loader: RecyclerViewDataLoader?,
        popup: RedesignCardsListPopup?,
        cacheProvider: ViewHolderCacheProvider?,
        dataProvider: MiscDataProvider?,
        actionProvider: CardsActionProvider?
    ) : BaseViewHolder {

        // The when is the return value. Its branches are tested top to bottom with ==, and the
        // first equal constant wins, so every TYPE_ value must stay unique. For example, viewType
        // 2045 equals TYPE_STATS_G32T, so the call inflates card_stats_g32 and returns a
        // CardStatsG32TViewHolder. A viewType of 3034 matches no branch, falls to the else and
        // throws.
        return when (viewType) {
            // Together with H16, this is the only branch that passes loader, dataProvider,
            // cacheProvider and popup. Their order here differs from H16's constructor. The two
            // providers have distinct declared types, so swapping them by mistake fails to compile
            // instead of silently mixing them up.
            TYPE_SSO_PROFILE_H15 -> {
                // Inflating with the parent and attachToRoot false gives the layout root the
                // parent's layout params without attaching it. RecyclerView attaches the view
                // itself, and Android rejects adding a view that already has a parent. With
                // attachToRoot true, inflate would also return the parent instead of the card's
                // root. Every branch below repeats this pattern with its own layout.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_sso_profile_h15, parent, false)
                CardSSOProfileH15ViewHolder(
                    view,
                    loader,
                    dataProvider, cacheProvider, popup
                )
            }
            // The same four collaborators as H15, but this constructor takes cacheProvider before
            // dataProvider, so argument order has to follow each holder's own signature.
            TYPE_SSO_FORM_H16 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_sso_form_h16, parent, false)
                CardSSOFormH16ViewHolder(view, loader, cacheProvider, dataProvider, popup)
            }
            // NFL A5 and A6 use codes 3035 and 3036 in the 3000 range, apart from the A, B and C
            // media codes in 2000 to 2033. Both receive only dataProvider.
            TYPE_MEDIA_NFL_A5 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_media_nfl_a5, parent, false)
                MediaNFLA5ViewHolder(view, dataProvider)
            }
            TYPE_MEDIA_NFL_A6 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_media_nfl_a6, parent, false)
                MediaNFLA6ViewHolder(view, dataProvider)
            }
            // The A, B and C media branches differ only in layout and holder class. Some holders
            // take dataProvider; A13, A14, B1, B4, B6 to B10, B15, B23, B24, C5 and C7 take the
            // view alone. A new media branch must match its holder's constructor exactly.
            TYPE_MEDIA_A1 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_media_a1, parent, false)
                MediaA1ViewHolder(view, dataProvider)
            }
            TYPE_MEDIA_A2 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_media_a2, parent, false)
                MediaA2ViewHolder(view, dataProvider)
            }
            TYPE_MEDIA_A4 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_media_a4, parent, false)
                MediaA4ViewHolder(view, dataProvider)
            }
            TYPE_MEDIA_A10 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_media_a10, parent, false)
                MediaA10ViewHolder(view, dataProvider)
            }
            // A13 and A14 get no collaborator, so whatever they show has to come from the binding
            // step, not from a provider given at creation.
            TYPE_MEDIA_A13 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_media_a13, parent, false)
                MediaA13ViewHolder(view)
            }

            TYPE_MEDIA_A14 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_media_a14, parent, false)
                MediaA14ViewHolder(view)
            }
            TYPE_MEDIA_A15 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_media_a15, parent, false)
                MediaA15ViewHolder(view, dataProvider)
            }
            TYPE_MEDIA_A16 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_media_a16, parent, false)
                        MediaA16ViewHolder(view, dataProvider)
            }
            TYPE_MEDIA_A24 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_media_a24, parent, false)
                MediaA24ViewHolder(view, dataProvider)
            }
            // B1 is built from the view only, like most B-series cards with single-digit numbers.
            // B2 is the exception and also receives dataProvider.
            TYPE_MEDIA_B1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_media_b1, parent, false)
                MediaB1ViewHolder(
                    view
                )
            }
            TYPE_MEDIA_B2 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_media_b2, parent, false)
                MediaB2ViewHolder(view, dataProvider)
            }
            TYPE_MEDIA_B4 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_media_b4, parent, false)
                MediaB4ViewHolder(view)
            }
            TYPE_MEDIA_B6 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_media_b6, parent, false)
                MediaB6ViewHolder(view)
            }
            TYPE_MEDIA_B7 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_media_b7, parent, false)
                MediaB7ViewHolder(view)
            }
            TYPE_MEDIA_B8 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_media_b8, parent, false)
                MediaB8ViewHolder(view)
            }
            TYPE_MEDIA_B9 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_media_b9, parent, false)
                MediaB9ViewHolder(view)
            }
            // The C-series codes run from 2016 to 2021 and have no C6. The B10 to B26 codes follow
            // from 2022, so the numeric order of the codes does not follow the letter and number
            // in each name.
            TYPE_MEDIA_C1 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_media_c1, parent, false)
                MediaC1ViewHolder(view, dataProvider)
            }
            TYPE_MEDIA_C2 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_media_c2, parent, false)
                MediaC2ViewHolder(view, dataProvider)
            }
            TYPE_MEDIA_C3 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_media_c3, parent, false)
                MediaC3ViewHolder(view, dataProvider)
            }
            TYPE_MEDIA_C4 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_media_c4, parent, false)
                MediaC4ViewHolder(view, dataProvider)
            }
            TYPE_MEDIA_C5 -> {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_media_c5, parent, false)
                MediaC5ViewHolder(view)
            }
            TYPE_MEDIA_C7 -> {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_media_c7, parent, false)
                MediaC7ViewHolder(view)
            }
            // B10 takes the view alone, while B12, B13, B14, B16, B17 and B26 also take
            // dataProvider. B15, B23 and B24 take the view alone.
            TYPE_MEDIA_B10 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_media_b10, parent, false)
                MediaB10ViewHolder(view)
            }
            TYPE_MEDIA_B12 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_media_b12, parent, false)
                MediaB12ViewHolder(view, dataProvider)
            }
            TYPE_MEDIA_B13 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_media_b13, parent, false)
                MediaB13ViewHolder(view, dataProvider)
            }
            TYPE_MEDIA_B14 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_media_b14, parent, false)
                MediaB14ViewHolder(view, dataProvider)
            }
            TYPE_MEDIA_B15 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_media_b15, parent, false)
                MediaB15ViewHolder(
                    view
                )
            }
            TYPE_MEDIA_B16 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_media_b16, parent, false)
                MediaB16ViewHolder(view, dataProvider)
            }
            TYPE_MEDIA_B17 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_media_b17, parent, false)
                MediaB17ViewHolder(view, dataProvider)
            }

            // B22 is the only media card that gets loader instead of dataProvider. Its holder
            // carries the Card prefix used by the schedule, stats and roster holders rather than
            // the Media prefix.
            TYPE_MEDIA_B22 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_media_b22, parent, false)
                CardMediaB22ViewHolder(view, loader) }

            TYPE_MEDIA_B23 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_media_b23, parent, false)
                MediaB23ViewHolder(view)

            }
            TYPE_MEDIA_B24 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_media_b24, parent, false)
                MediaB24ViewHolder(view)
            }
            TYPE_MEDIA_B26 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_media_b26, parent, false)
                MediaB26ViewHolder(view, dataProvider)
            }

            // The carousel holder is referenced without an import, so it is declared in this
            // package. It receives loader and cacheProvider, and no preset string for it is
            // declared in this object.
            TYPE_NEW_CAROUSEL -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_media_carousel, parent, false)
                NewCarouselViewHolder(view, loader, cacheProvider)
            }
            // D1 and D1B both inflate card_schedule_d1. D1 builds its holder from the view alone,
            // while the D1B branch also passes loader, so one layout is bound by two different
            // holder classes.
            TYPE_SCHEDULE_D1 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_schedule_d1, parent, false)
                ScheduleD1ViewHolder(
                    view
                )
            }
            TYPE_SCHEDULE_D2 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_schedule_d2, parent, false)
                ScheduleD2ViewHolder(
                    view
                )
            }
            TYPE_SCHEDULE_D21 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_schedule_d21, parent, false)
                ScheduleD21ViewHolder(
                    view
                )
            }
            // Among the schedule cards, D11, D13, D10 and D1B receive loader. D1, D2, D21, D12,
            // D14 and H10 take only the view.
            TYPE_SCHEDULE_D11 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_schedule_d11, parent, false)
                ScheduleD11ViewHolder(
                    view, loader
                )
            }
            // This branch answers to TYPE_SCHEDULE_D12 (2038). The D12 preset string is shared
            // with the standings constant, but only this integer code selects a branch here.
            TYPE_SCHEDULE_D12 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_schedule_d12, parent, false)
                ScheduleD12ViewHolder(
                    view
                )
            }
            TYPE_SCHEDULE_D13 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_schedule_d13, parent, false)
                ScheduleD13ViewHolder(
                    view, loader
                )
            }
            TYPE_SCHEDULE_D14 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_schedule_d14, parent, false)
                ScheduleD14ViewHolder(
                    view
                )
            }
            // H10 keeps the H letter used by the event cards but is built here from the schedule
            // layout group, taking only the view.
            TYPE_SCHEDULE_H10 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_schedule_h10, parent, false)
                ScheduleH10ViewHolder(
                    view
                )
            }
            // D10 has the highest schedule code in the 2034 to 2042 block and, like D11 and D13,
            // is given loader so its holder can pull data.
            TYPE_SCHEDULE_D10 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_schedule_d10, parent, false)
                CardScheduleD10ViewHolder(
                    view, loader)
            }
            // Stats cards receive loader. F22, G50 and F13 also receive cacheProvider, and F8
            // receives dataProvider.
            TYPE_STATS_G28 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_stats_g28, parent, false)
                CardStatsG28ViewHolder(
                    view, loader
                )
            }

            TYPE_STATS_G32 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_stats_g32, parent, false)
                CardStatsG32ViewHolder(
                    view, loader
                )
            }

            // The T variant reuses card_stats_g32, so G32 and G32T differ only in the holder class
            // that binds the layout. Any edit to that layout changes both cards.
            TYPE_STATS_G32T -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_stats_g32, parent, false)
                CardStatsG32TViewHolder(
                    view, loader
                )
            }

            TYPE_STATS_E2 -> {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_stats_e2, parent, false)
                CardStatsE2ViewHolder(
                    view, loader
                )
            }

            TYPE_STATS_E1 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_stats_e1, parent, false)
                CardStatsE1ViewHolder(
                    view, loader
                )
            }

            // F22 is the one card in this run of stats branches that gets cacheProvider besides
            // loader, so its constructor takes three arguments.
            TYPE_STATS_F22 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_stats_f22, parent, false)
                CardStatsF22ViewHolder(
                    view, loader, cacheProvider
                )
            }
            TYPE_STATS_G30 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_stats_g30, parent, false)
                CardStatsG30ViewHolder(
                    view, loader
                )
            }

            // The starting five card also receives cacheProvider, in the same position as F22 and
            // F13.
            TYPE_STARTING_5_G50 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_starting_5_g50, parent, false)
                CardStarting5G50ViewHolder(
                    view, loader, cacheProvider
                )
            }

            // The injury report holder takes no collaborator, unlike the stats branches around it.
            TYPE_INJURY_REPORT_CARD_G51 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_injury_report_g51, parent, false)
                CardInjuryReportG51ViewHolder(
                    view
                )
            }
            TYPE_STATS_E8 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_stats_e8, parent, false)
                CardStatsE8ViewHolder(
                    view, loader
                )
            }
            TYPE_LEADERS_F25 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_leaders_f25, parent, false)
                CardLeadersF25ViewHolder(
                    view, loader
                )
            }
            TYPE_LEADERS_E7 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_leaders_e7, parent, false)
                CardLeadersE7ViewHolder(
                    view, loader
                )
            }

            // E7T inflates card_leaders_e7, the same layout as E7, so both leader cards change
            // together when that file changes.
            TYPE_LEADERS_E7T -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_leaders_e7, parent, false)
                CardLeadersE7TViewHolder(
                    view, loader
                )
            }

            // Named arguments bind by parameter name. The call still compiles if the constructor
            // reorders view and loader, but breaks if either parameter is renamed.
            TYPE_STATS_E6 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_stats_e6, parent, false)
                CardStatsE6ViewHolder(
                    view = view,
                    loader = loader
                )
            }
            // The roster and player card holders take only the view. Their layouts are
            // card_roster_f2, card_player_f7 and card_player_f71.
            TYPE_ROSTER_F2 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_roster_f2, parent, false)
                CardRosterF2ViewHolder(
                    view
                )
            }
            TYPE_PLAYER_F7 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_player_f7, parent, false)
                CardPlayerF7ViewHolder(
                    view
                )
            }
            TYPE_PLAYER_F71 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_player_f71, parent, false)
                CardPlayerF71ViewHolder(
                    view
                )
            }
            // The schedule list card lives in the schedule holder package but takes its code,
            // 2061, from the range listed under the roster heading.
            TYPE_SCHEDULE_LIST_F9 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_schedule_list_f9, parent, false)
                CardScheduleListF9ViewHolder(
                    view, loader
                )
            }

            // Both team stats cards get loader only, each with its own layout.
            TYPE_TEAM_STATS_F4 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_team_stats_f4, parent, false)
                CardTeamStatsF4ViewHolder(
                    view, loader
                )
            }

            TYPE_TEAM_STATS_F11 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_team_stats_f11, parent, false)
                CardTeamStatsF11ViewHolder(
                    view, loader
                )
            }
            TYPE_STATS_SHOT_TRACKER_F10 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_shot_tracker_f10, parent, false)
                CardShotTrackerF10ViewHolder(
                    view, loader
                )
            }
            // F10T inflates card_shot_tracker_f10 and hands it to a different holder class, so F10
            // and F10T share one layout.
            TYPE_STATS_SHOT_TRACKER_F10T -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_shot_tracker_f10, parent, false)
                CardShotTrackerF10TViewHolder(
                    view, loader
                )
            }
            // F23T and F23 both inflate card_shot_tracker_f23. Unlike the F10 pair, the T branch
            // is listed first here, which has no effect because the codes differ.
            TYPE_STATS_SHOT_TRACKER_F23T -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_shot_tracker_f23, parent, false)
                CardShotTrackerF23TViewHolder(
                    view, loader
                )
            }

            TYPE_STATS_SHOT_TRACKER_F23 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_shot_tracker_f23, parent, false)
                CardShotTrackerF23ViewHolder(
                    view, loader
                )
            }

            // F6 and F6B are the only branches besides the two SSO cards that receive popup. Both
            // inflate card_top_categories_f6 and use holder classes referenced without an import,
            // so they are declared in this package.
            TYPE_TOP_5_F6 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_top_categories_f6, parent, false)
                TopCategoriesCardF6ViewHolder(
                    view, loader, popup
                )
            }
            TYPE_TOP_5_F6B -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_top_categories_f6, parent, false)
                TopCategoriesCardF6BViewHolder(
                    view, loader, popup
                )
            }
            // F8 inflates card_player_f8, not a player_stats layout, and is the one player stats
            // holder given dataProvider along with loader.
            TYPE_PLAYER_STATS_F8 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_player_f8, parent, false)
                CardPlayerStatsF8ViewHolder(
                    view, loader, dataProvider
                )
            }
            TYPE_PLAYER_STATS_F12 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_player_stats_f12, parent, false)
                CardPlayerStatsF12ViewHolder(
                    view, loader
                )
            }
            TYPE_TEAM_STATS_F5 -> {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_team_stats_f5, parent, false)
                CardTeamStatsF5ViewHolder(
                    view, loader
                )
            }
            // F5B has its own card_team_stats_f5b layout, unlike the T and B variants elsewhere
            // that reuse their base layout.
            TYPE_TEAM_STATS_F5B -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_team_stats_f5b, parent, false)
                CardTeamStatsF5BViewHolder(
                    view, loader
                )
            }
            // Each event holder takes only the view. The four event codes are 2074 to 2077, in the
            // order H3, H1, H2, H7.
            TYPE_EVENT_H3 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_event_h3, parent, false)
                EventH3ViewHolder(
                    view
                )
            }
            TYPE_EVENT_H1 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_event_h1, parent, false)
                EventH1ViewHolder(
                    view
                )
            }
            TYPE_EVENT_H2 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_event_h2, parent, false)
                EventH2ViewHolder(
                    view
                )
            }
            TYPE_EVENT_H7 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_event_h7, parent, false)
                EventH7ViewHolder(
                    view
                )
            }
            TYPE_PLAYER_STATS_F3 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_player_stats_f3, parent, false)
                CardPlayerStatsF3ViewHolder(
                    view, loader
                )
            }
            // F13 is the only player stats card that receives cacheProvider.
            TYPE_PLAYER_STATS_F13 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_player_stats_f13, parent, false)
                CardPlayerStatsF13ViewHolder(
                    view, loader, cacheProvider
                )
            }
            // The parameter name provider differs from the local name dataProvider. The named
            // argument keeps the mapping explicit.
            TYPE_GAME_FLOW_G21 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_game_flow_g21, parent, false)
                CardGameFlowG21ViewHolder(
                    itemView = view,
                    loader = loader,
                    provider = dataProvider
                )
            }
            // G20 binds its view through the itemView name, like G21, but gets only loader and no
            // provider.
            TYPE_GAME_SHOTS_G20 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_game_shots_g20, parent, false)
                CardGameShotsG20ViewHolder(
                    itemView = view,
                    loader = loader
                )
            }
            // The grid holder is referenced without an import, so it is declared in this package.
            // It receives loader, and no preset string for it is declared in this object.
            TYPE_GRID -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_new_grid, parent, false)
                CardGridViewHolder(
                    view, loader
                )
            }
            TYPE_COUNTDOWN_E23 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_countdown_e23, parent, false)
                CardCountdownE23ViewHolder(
                    view
                )
            }
            TYPE_PLAYER_STATS_F17 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_player_stats_f17, parent, false)
                CardPlayerStatsF17ViewHolder(
                    view, loader
                )
            }
            // D1B reuses card_schedule_d1, the D1 layout, but its holder also gets loader, which
            // the D1 holder does not.
            TYPE_SCHEDULE_D1B -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_schedule_d1, parent, false)
                ScheduleD1BViewHolder(
                    view, loader
                )
            }
            // F35 inflates card_roster_f2 with its own holder, so the F2 and F35 roster cards
            // share one layout.
            TYPE_ROSTER_F35 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_roster_f2, parent, false)
                CardRosterF35ViewHolder(
                    view
                )
            }
            // G55 and G53 receive dataProvider. The other G5x cards built after this (G56, G58,
            // G59 and G54) take only the view.
            TYPE_PUSH_TOGGLE_G55 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_push_toggle_g55, parent, false)
                CardPushToggleG55ViewHolder(
                    view, dataProvider
                )
            }
            TYPE_MESSAGE_CENTER_G56 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_message_center_g56, parent, false)
                CardMessageCenterG56ViewHolder(
                    view
                )
            }
            TYPE_ARTICLE_TEXT_SIZE_PICKER_G58 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_article_text_size_picker_g58, parent, false)
                CardArticleSizePickerG58ViewHolder(
                    view
                )
            }
            TYPE_AUTO_REFRESH_G59 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_auto_refresh_toggle_g59, parent, false)
                CardAutoRefreshToggleG59ViewHolder(
                    view
                )
            }
            TYPE_APP_VERSION_G54 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_app_version_g54, parent, false)
                CardAppVersionG54ViewHolder(
                    view
                )
            }
            TYPE_PUSH_TOGGLE_G53 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_push_toggle_g53, parent, false)
                CardPushToggleG53ViewHolder(
                    view, dataProvider
                )
            }
            // The ad card uses code 3030 and takes only the view.
            TYPE_AD_G1 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_ad_g1, parent, false)
                CardAdG1ViewHolder(
                    view
                )
            }
            // NFL A1 and A2 receive dataProvider, while NFL A3 receives only the view.
            TYPE_MEDIA_NFL_A1 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_media_nfl_a1, parent, false)
                MediaNFLA1ViewHolder(view, dataProvider)
            }
            TYPE_MEDIA_NFL_A2 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_media_nfl_a2, parent, false)
                MediaNFLA2ViewHolder(view, dataProvider)
            }
            TYPE_MEDIA_NFL_A3 -> {
                val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_media_nfl_a3, parent, false)
               // Any code not matched above reaches the following else, which throws a
               // RuntimeException that includes the value. This covers codes declared below
               // without a branch, so a new card type needs both a TYPE_ constant and a branch
               // here.
               MediaNFLA3ViewHolder(view)
            }
            else -> throw RuntimeException("Unhandled viewtype:$viewType in CardsViewHolderFactory");
        }
    }

    // SSO, NFL media and ad cards
    const val TYPE_SSO_PROFILE_H15 = 3001
    /**
     * The SSO codes start the 3000 range. Every code in both ranges must differ from all the
     * others, because the when takes the first equal branch.
     */
    const val TYPE_SSO_FORM_H16 = 3002
    /**
     * The NFL media codes are 3031 to 3036 with 3034 unassigned, so 3034 matches nothing and
     * throws.
     */
    const val TYPE_MEDIA_NFL_A1 = 3031
    const val TYPE_MEDIA_NFL_A2 = 3032
    const val TYPE_MEDIA_NFL_A3 = 3033
    const val TYPE_MEDIA_NFL_A5 = 3035
    const val TYPE_MEDIA_NFL_A6 = 3036
    /**
     * The ad code 3030 is declared after the NFL codes but is numerically lower. Declaration order
     * here has no effect; only the value and the branch order in getCardViewHolder matter.
     */
    const val TYPE_AD_G1 = 3030

    // Media Cards
    const val TYPE_MEDIA_A1 = 2000
    /**
     * The media codes run consecutively from 2000 to 2033. The names follow the A, B and C
     * grouping only until C7, after which the higher-numbered B cards continue.
     */
    const val TYPE_MEDIA_A2 = 2001
    const val TYPE_MEDIA_A4 = 2002
    const val TYPE_MEDIA_A10 = 2003
    const val TYPE_MEDIA_A13 = 2004
    const val TYPE_MEDIA_A14 = 2005
    const val TYPE_MEDIA_A15 = 2006
    const val TYPE_MEDIA_A16 = 2007
    const val TYPE_MEDIA_A24 = 2008
    const val TYPE_MEDIA_B1 = 2009
    const val TYPE_MEDIA_B2 = 2010
    const val TYPE_MEDIA_B4 = 2011
    const val TYPE_MEDIA_B6 = 2012
    const val TYPE_MEDIA_B7 = 2013
    const val TYPE_MEDIA_B8 = 2014
    const val TYPE_MEDIA_B9 = 2015
    const val TYPE_MEDIA_C1 = 2016
    const val TYPE_MEDIA_C2 = 2017
    const val TYPE_MEDIA_C3 = 2018
    const val TYPE_MEDIA_C4 = 2019
    const val TYPE_MEDIA_C5 = 2020
    const val TYPE_MEDIA_C7 = 2021
    const val TYPE_MEDIA_B10 = 2022
    const val TYPE_MEDIA_B12 = 2023
    const val TYPE_MEDIA_B13 = 2024
    const val TYPE_MEDIA_B14 = 2025
    const val TYPE_MEDIA_B15 = 2026
    const val TYPE_MEDIA_B16 = 2027
    const val TYPE_MEDIA_B17 = 2028
    const val TYPE_MEDIA_B22 = 2029
    const val TYPE_MEDIA_B23 = 2030
    const val TYPE_MEDIA_B24 = 2031
    const val TYPE_MEDIA_B26 = 2032
    /**
     * The carousel closes the media block at 2033, just before the schedule codes begin at 2034.
     */
    const val TYPE_NEW_CAROUSEL = 2033

    // Schedule Cards
    const val TYPE_SCHEDULE_D1 = 2034
    /**
     * The schedule codes run consecutively from 2034 to 2042.
     */
    const val TYPE_SCHEDULE_D2 = 2035
    const val TYPE_SCHEDULE_D21 = 2036
    const val TYPE_SCHEDULE_D11 = 2037
    const val TYPE_SCHEDULE_D12 = 2038
    const val TYPE_SCHEDULE_D13 = 2039
    const val TYPE_SCHEDULE_D14 = 2040
    const val TYPE_SCHEDULE_H10 = 2041
    const val TYPE_SCHEDULE_D10 = 2042
    /**
     * D1B is 2085, outside the 2034 to 2042 schedule block. The group headings in this object do
     * not constrain the values.
     */
    const val TYPE_SCHEDULE_D1B = 2085

    // Stats cards
    const val TYPE_STATS_G28 = 2043
    /**
     * The stats codes run consecutively from 2043 to 2056. The T variants sit directly after their
     * base codes.
     */
    const val TYPE_STATS_G32 = 2044
    const val TYPE_STATS_G32T = 2045
    const val TYPE_STATS_E2 = 2046
    const val TYPE_STATS_E1 = 2047
    const val TYPE_STATS_F22 = 2048
    const val TYPE_STATS_G30 = 2049
    const val TYPE_STARTING_5_G50 = 2050
    const val TYPE_INJURY_REPORT_CARD_G51 = 2051
    const val TYPE_STATS_E8 = 2052
    const val TYPE_LEADERS_F25 = 2053
    const val TYPE_LEADERS_E7 = 2054
    const val TYPE_LEADERS_E7T = 2055
    const val TYPE_STATS_E6 = 2056

    // Roster Cards
    const val TYPE_ROSTER_F2 = 2057
    const val TYPE_PLAYER_F7 = 2058
    const val TYPE_PLAYER_F71 = 2059
    /**
     * No branch of getCardViewHolder compares against 2060, so passing this code throws. The D12
     * card built there is selected by TYPE_SCHEDULE_D12 (2038).
     */
    const val TYPE_STANDINGS_D12 = 2060
    /**
     * The codes under the roster heading run from 2057 to 2073 and also cover the schedule list,
     * team stats, shot tracker, top 5 and player stats cards. The factory matches numbers, not
     * headings.
     */
    const val TYPE_SCHEDULE_LIST_F9 = 2061
    const val TYPE_TEAM_STATS_F4 = 2062
    const val TYPE_TEAM_STATS_F11 = 2063
    const val TYPE_STATS_SHOT_TRACKER_F10 = 2064
    /**
     * Each shot tracker T code is its own value even though it reuses the base layout. For
     * example, 2065 returns the F10T holder while 2064 returns the F10 holder.
     */
    const val TYPE_STATS_SHOT_TRACKER_F10T = 2065
    const val TYPE_STATS_SHOT_TRACKER_F23T = 2066
    const val TYPE_STATS_SHOT_TRACKER_F23 = 2067
    const val TYPE_TOP_5_F6 = 2068
    const val TYPE_TOP_5_F6B = 2069
    const val TYPE_PLAYER_STATS_F8 = 2070
    const val TYPE_PLAYER_STATS_F12 = 2071
    const val TYPE_TEAM_STATS_F5 = 2072
    const val TYPE_TEAM_STATS_F5B = 2073

    // Event cards
    const val TYPE_EVENT_H3 = 2074
    /**
     * The event codes run from 2074 to 2077 in the order H3, H1, H2, H7, not by the number in the
     * name.
     */
    const val TYPE_EVENT_H1 = 2075
    const val TYPE_EVENT_H2 = 2076
    const val TYPE_EVENT_H7 = 2077

    // Stats
    const val TYPE_PLAYER_STATS_F3 = 2078
    const val TYPE_PLAYER_STATS_F13 = 2079
    /**
     * G21 and G20 are 2080 and 2081, directly after the player stats codes F3 and F13 at 2078 and
     * 2079.
     */
    const val TYPE_GAME_FLOW_G21 = 2080
    const val TYPE_GAME_SHOTS_G20 = 2081

    // Grid
    const val TYPE_GRID = 2082

    // Countdown
    const val TYPE_COUNTDOWN_E23 = 2083

    /**
     * F17 is 2084. 2085 belongs to TYPE_SCHEDULE_D1B in the schedule group, and the numbering
     * continues at 2086.
     */
    const val TYPE_PLAYER_STATS_F17 = 2084
    const val TYPE_ROSTER_F35 = 2086
    const val TYPE_PUSH_TOGGLE_G55 = 2087
    const val TYPE_MESSAGE_CENTER_G56 = 2088
    /**
     * 2089 to 2092 are not assigned, so they fall through to the else and throw. The G58, G59, G53
     * and G54 codes continue at 2093 to 2096.
     */
    const val TYPE_ARTICLE_TEXT_SIZE_PICKER_G58 = 2093
    const val TYPE_AUTO_REFRESH_G59 = 2094
    const val TYPE_PUSH_TOGGLE_G53 = 2095
    const val TYPE_APP_VERSION_G54 = 2096

    // Ad card presets
    const val AD_CARD_PRESET_G1 = "G1"

    // Media presets
    const val MEDIA_CARD_PRESET_A1 = "A1"
    /**
     * The preset strings are plain text identifiers, and nothing in this object maps them to the
     * integer TYPE_ codes. A preset and its code have to be kept in step wherever that mapping is
     * written. All preset strings are distinct except the two D12 entries.
     */
    const val MEDIA_CARD_PRESET_A2 = "A2"
    const val MEDIA_CARD_PRESET_A4 = "A4"
    const val MEDIA_CARD_PRESET_A10 = "A10"
    const val MEDIA_CARD_PRESET_A24 = "A24"
    const val MEDIA_CARD_PRESET_A13 = "A13"
    const val MEDIA_CARD_PRESET_A14 = "A14"
    const val MEDIA_CARD_PRESET_A15 = "A15"
    const val MEDIA_CARD_PRESET_A16 = "A16"
    const val MEDIA_CARD_PRESET_B1 = "B1"
    const val MEDIA_CARD_PRESET_B2 = "B2"
    const val MEDIA_CARD_PRESET_B4 = "B4"
    const val MEDIA_CARD_PRESET_B6 = "B6"
    const val MEDIA_CARD_PRESET_B7 = "B7"
    const val MEDIA_CARD_PRESET_B8 = "B8"
    const val MEDIA_CARD_PRESET_B9 = "B9"
    const val MEDIA_CARD_PRESET_C1 = "C1"
    const val MEDIA_CARD_PRESET_C2 = "C2"
    const val MEDIA_CARD_PRESET_C3 = "C3"
    const val MEDIA_CARD_PRESET_C4 = "C4"
    const val MEDIA_CARD_PRESET_C5 = "C5"
    const val MEDIA_CARD_PRESET_C7 = "C7"
    const val MEDIA_CARD_PRESET_B10 = "B10"
    const val MEDIA_CARD_PRESET_B16 = "B16"
    const val MEDIA_CARD_PRESET_B17 = "B17"
    const val MEDIA_CARD_PRESET_B22 = "B22"
    const val MEDIA_CARD_PRESET_B23 = "B23"
    const val MEDIA_CARD_PRESET_B24 = "B24"
    const val MEDIA_CARD_PRESET_B12 = "B12"
    const val MEDIA_CARD_PRESET_B13 = "B13"
    const val MEDIA_CARD_PRESET_B14 = "B14"
    const val MEDIA_CARD_PRESET_B15 = "B15"
    const val MEDIA_CARD_PRESET_B26 = "B26"

    /**
     * The NFL_ prefix keeps these strings distinct from the plain A presets above, so NFL_A1 and
     * A1 are different values.
     */
    const val MEDIA_CARD_PRESET_NFL_A1 = "NFL_A1"
    const val MEDIA_CARD_PRESET_NFL_A2 = "NFL_A2"
    const val MEDIA_CARD_PRESET_NFL_A3 = "NFL_A3"
    const val MEDIA_CARD_PRESET_NFL_A5 = "NFL_A5"
    const val MEDIA_CARD_PRESET_NFL_A6 = "NFL_A6"

    // Schedule Presets
    const val SCHEDULE_CARD_PRESET_D1 = "D1"
    /**
     * D1B is its own string, separate from D1, even though both cards inflate the same layout.
     */
    const val SCHEDULE_CARD_PRESET_D1B = "D1B"
    const val SCHEDULE_CARD_PRESET_D2 = "D2"
    const val SCHEDULE_CARD_PRESET_D21 = "D21"
    const val SCHEDULE_CARD_PRESET_D11 = "D11"
    const val SCHEDULE_CARD_PRESET_D12 = "D12" // Same as STANDINGS_CARD_PRESET
    const val SCHEDULE_CARD_PRESET_D13 = "D13"
    const val SCHEDULE_CARD_PRESET_D14 = "D14"
    const val SCHEDULE_CARD_PRESET_H10 = "H10"
    const val SCHEDULE_CARD_PRESET_D10 = "D10"


    // Standings Presets
    const val STANDINGS_CARD_PRESET_D12 = "D12"

    // Stats Presets
    const val STATS_CARD_PRESET_G28 = "G28"
    /**
     * G32T, E7T, F10T and F23T name variants whose TYPE_ codes reuse their base card's layout,
     * while the preset strings stay distinct.
     */
    const val STATS_CARD_PRESET_G32 = "G32"
    const val STATS_CARD_PRESET_G32T = "G32T"
    const val STATS_CARD_PRESET_E2 = "E2"
    const val STATS_CARD_PRESET_E1 = "E1"
    const val STATS_CARD_PRESET_F22 = "F22"
    const val STATS_CARD_PRESET_G30 = "G30"
    /**
     * The starting five and injury report presets use the G prefix like the other stats presets,
     * with no separate group of their own.
     */
    const val STARTING_5_CARD_PRESET_G50 = "G50"
    const val INJURY_REPORT_CARD_PRESET_G51 = "G51"
    const val STATS_CARD_PRESET_E8 = "E8"
    const val LEADERS_CARD_PRESET_E7 = "E7"
    const val LEADERS_CARD_PRESET_E7T = "E7T"
    const val LEADERS_CARD_PRESET_F25 = "F25"
    const val STATS_CARD_PRESET_E6 = "E6"

    // Roster Presets
    const val ROSTER_CARD_PRESET_F2 = "F2"

    // Player Presets
    const val PLAYER_CARD_PRESET_F7 = "F7"
    const val PLAYER_CARD_PRESET_F71 = "F71"

    /**
     * The F9 preset belongs to the schedule list card and is listed on its own.
     */
    const val SCHEDULE_LIST_CARD_PRESET_F9 ="F9"

    // Team and Player stats Presets
    const val TEAM_STATS_CARD_PRESET_F4 = "F4"
    const val TEAM_STATS_CARD_PRESET_F11 = "F11"
    const val STATS_SHOT_TRACKER_PRESET_F10 = "F10"
    const val STATS_SHOT_TRACKER_PRESET_F10T = "F10T"
    const val STATS_SHOT_TRACKER_PRESET_F23T = "F23T"
    const val STATS_SHOT_TRACKER_PRESET_F23 = "F23"
    /**
     * F6 and F6B are the presets for the two top categories cards that share
     * card_top_categories_f6 and are the only non-SSO cards given popup.
     */
    const val TOP_5_PRESET_F6 = "F6"
    const val TOP_5_PRESET_F6B = "F6B"

    /**
     * F8 is the player card whose branch inflates card_player_f8 and receives dataProvider.
     */
    const val PLAYER_STATS_CARD_PRESET_F8 = "F8"

    const val PLAYER_STATS_CARD_PRESET_F3 = "F3"
    const val PLAYER_STATS_CARD_PRESET_F13 = "F13"

    // Game Presets
    const val GAME_FLOW_CARD_PRESET_G21 = "G21"
    const val GAME_SHOTS_CARD_PRESET_G20 = "G20"

    // Player Stats Presets
    const val PLAYER_STATS_CARD_PRESET_F12 = "F12"
    /**
     * F5 and F5B sit under the player stats heading, but their TYPE_ codes and holders are the
     * team stats ones.
     */
    const val TEAM_STATS_CARD_PRESET_F5 = "F5"
    const val TEAM_STATS_CARD_PRESET_F5B = "F5B"

    // Event Presets
    const val EVENT_CARD_PRESET_H3 = "H3"
    const val EVENT_CARD_PRESET_H7 = "H7"
    const val EVENT_CARD_PRESET_H1 = "H1"
    const val EVENT_CARD_PRESET_H2 = "H2"
    /**
     * E23 is the countdown card's preset, listed among the event presets although its code, 2083,
     * is separate from the event codes.
     */
    const val COUTNDOWN_CARD_PRESET_E23 = "E23"
    const val PLAYER_STATS_CARD_PRESET_F17 = "F17"
    const val ROSTER_CARD_PRESET_F35 = "F35"
    /**
     * The G55, G56, G58, G59, G53 and G54 presets pair with codes 2087, 2088 and 2093 to 2096
     * respectively.
     */
    const val PUSH_TOGGLE_CARD_PRESET_G55 = "G55"
    const val MESSAGE_CENTER_CARD_PRESET_G56 = "G56"
    const val ARTICLE_TEXT_SIZE_PICKER_PRESET_G58 = "G58"
    const val AUTO_REFRESH_CARD_PRESET_G59 = "G59"
    const val PUSH_TOGGLE_CARD_PRESET_G53 = "G53"
    const val APP_VERSION_CARD_PRESET_G54 = "G54"

    /**
     * The SSO presets H15 and H16 pair with codes 3001 and 3002, which are the only two branches
     * that receive all four collaborators.
     */
    const val SSO_PROFILE_CARD_PRESET_H15 = "H15"
    const val SSO_FORM_CARD_PRESET_H16 = "H16"
}

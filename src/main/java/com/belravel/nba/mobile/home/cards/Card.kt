/*
 * Holds one card's parsed configuration and, once it is loaded, its data list. The node
 * constructor parses the type, content type, parameters, style, layout and additional data.
 * setData stores what a loader fetched, and the companion helpers read the first item of that list
 * cast to the type a card view expects. Cards that a list builds for single items get their data
 * at once through the private constructor. Repetition works as a countdown: each newRepeatCard
 * call decrements the original card's counter and returns a copy whose own counter is 0.
 */
package com.belravel.nba.mobile.home.cards

import com.belravel.common.android.ads.AdsData
import com.belravel.common.android.model.MediaItem
import com.belravel.common.android.xml.Node
import com.belravel.nba.mobile.accounts.data.ProfileData
import com.belravel.nba.mobile.c2dm.NotificationTags
import com.belravel.nba.mobile.calendar.events.VenueEvent
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData
import com.belravel.nba.mobile.gamestats.gameflow.data.GameFlowData
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerData
import com.belravel.nba.mobile.home.data.ScheduleGameList
import com.belravel.nba.mobile.home.data.TopCategoriesCardItems
import com.belravel.nba.mobile.infogate.data.InfoGateData
import com.belravel.nba.mobile.messagecentre.MessageItem
import com.belravel.nba.mobile.schedule.data.ScheduleGame
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer
import com.belravel.nba.mobile.statistics.team.data.TeamData

/**
 * A card of a card list:
 * `<Card Type="Carousel" ContentType="Media" AnalyticsId="news" Header="true" StartingColumnIndex="0" Repetitions="2">
 * <Parameters Path="/Media" SourceID="" Cluster="2" GridNumColumns="2" AuthFeatureID=""/><Layout Height="250"/>
 * <Style>...</Style><AdditionalData><Item Key="..." Value="..."/></AdditionalData></Card>`.
 * Its data is the list of items loaded for it (from its path or its source), null until then.
 * Repetitions is how many blocks (of Cluster cards each) it may fill when it stands in a list's repetitions.
 */
class Card private constructor(
    private val type: CardType,
    private val content: ContentType,
    private val params: Parameters,
    private val cardStyle: Style,
    private val cardLayout: Layout,
    private val analytics: String,
    private val header: Boolean,
    private val startingColumn: Int,
    private val additional: HashMap<String, String>,
    /** The repeat cards it may still give. */
    private var repeatsLeft: Int
) : ShadowCard {

    enum class CardType {
        Unknown, Single, Carousel, Pager;

        companion object {
            /**
             * The match ignores case, and a missing or unknown Type becomes Unknown instead of
             * failing.
             */
            fun fromString(text: String?): CardType = values().firstOrNull { it.name.equals(text, ignoreCase = true) } ?: Unknown
        }
    }

    enum class ContentType {
        Unknown, Media, GameSchedule, GameBox, GameStats, Roster, ScheduleList, TeamStats, GameShots, TopCategory,
        PlayerStats, Events, TeamStatsLeaders, PlayerInjuries, TeamInjuries, GameFlow, Views, Countdown, SSOProfile,
        SSOForm, Ad, MessageCenter, PushToggle, AutoRefreshToggle, ArticleTextPicker, AppVersion;

        companion object {
            /**
             * Unknown is also the fallback here, so a content type this enum does not list is
             * parsed as Unknown.
             */
            fun fromString(text: String?): ContentType = values().firstOrNull { it.name.equals(text, ignoreCase = true) } ?: Unknown
        }
    }

    /** `<Parameters Path SourceID Cluster GridNumColumns AuthFeatureID/>`: where the data comes from and how it is laid out. */
    class Parameters(node: Node) {
        /**
         * Missing Path and SourceID attributes become empty strings, while AuthFeatureID stays
         * null when it is absent.
         */
        var path: String = node.getAttributeWithName("Path") ?: ""
        var sourceID: String = node.getAttributeWithName("SourceID") ?: ""
        /**
         * Cluster and GridNumColumns default to 1 when they are absent.
         */
        val cluster: Int = node.getIntAttributeWithName("Cluster", 1)
        val gridNumColumns: Int = node.getIntAttributeWithName("GridNumColumns", 1)
        val authFeatureID: String? = node.getAttributeWithName("AuthFeatureID")
    }

    /**
     * The field is typed Any because each content type stores a different list, and the companion
     * helpers cast it back.
     */
    private var items: Any? = null

    /**
     * Repetitions is multiplied by Cluster, so repeatsLeft counts cards rather than blocks.
     * Example: Repetitions 2 with Cluster 2 allows 4 repeat cards, and a missing Repetitions gives
     * 0.
     */
    constructor(node: Node) : this(
        CardType.fromString(node.getAttributeWithName("Type")),
        ContentType.fromString(node.getAttributeWithName("ContentType")),
        Parameters(node.getChildWithName("Parameters")),
        Style(node.getChildWithName("Style")),
        Layout(node.getChildWithName("Layout")),
        node.getAttributeWithName("AnalyticsId") ?: "",
        node.getBooleanAttributeWithName("Header"),
        node.getIntAttributeWithName("StartingColumnIndex", 0),
        node.getChildWithName("AdditionalData").getChildrenWithName("Item")
            .associateTo(HashMap()) { (it.getAttributeWithName("Key") ?: "") to (it.getAttributeWithName("Value") ?: "") },
        node.getIntAttributeWithName("Repetitions", 0) * node.getChildWithName("Parameters").getIntAttributeWithName("Cluster", 1)
    )

    /** A card of one item that a list makes itself: an event of an events list, or an inline ad. */
    private constructor(content: ContentType, item: Any) : this(CardType.Single, content, Parameters(Node()), Style(Node()),
        Layout(Node()), "", false, 0, HashMap(), 0) {
        // The item is wrapped in a one-element list, so the first-item helpers find it the same
        // way they find loaded data.
        items = listOf(item)
    }

    constructor(event: VenueEvent) : this(ContentType.Events, event)

    /**
     * When isAd is false the content type is Unknown, but the stored item is still the ad.
     */
    constructor(ad: AdsData.Ad, isAd: Boolean) : this(if (isAd) ContentType.Ad else ContentType.Unknown, ad)

    /**
     * This replaces whatever was stored before, including the one-item list set by the private
     * constructor.
     */
    fun setData(data: Any?) {
        items = data
    }

    fun hasRepetitionsRemaining(): Boolean = repeatsLeft > 0

    /** How many repeat cards it may still give. */
    fun repetitionsRemaining(): Int = repeatsLeft

    /** A fresh copy of this card, without data, counted against its repetitions. */
    fun newRepeatCard(): Card {
        // The counter decreases on this card and the copy starts at 0 with no data, so only the
        // original hands out repeats and each copy needs its own setData call. The copy shares the
        // same Parameters, Style, Layout and map instances as the original, so changing the path
        // on one card changes it on all of them.
        repeatsLeft--
        return Card(type, content, params, cardStyle, cardLayout, analytics, header, startingColumn, additional, 0)
    }

    override fun getCardType(): CardType = type
    override fun getContentType(): ContentType = content

    /** The first of the style's presets whose condition holds, else its default preset. */
    override fun getResolvedPreset(): String = cardStyle.availablePresets.firstOrNull { it.applies() }?.preset ?: cardStyle.defaultPreset
    override fun hasCardHeader(): Boolean = header
    override fun getLayout(): Layout = cardLayout
    override fun getData(): Any? = items
    override fun getStartingColumnIndex(): Int = startingColumn
    override fun getAnalyticsId(): String = analytics
    override fun getStyle(): Style = cardStyle
    override fun getParameters(): Parameters = params
    /**
     * This class always reports position 0.
     */
    override fun getCarouselPosition(): Int = 0
    override fun getAdditionalCardData(): HashMap<String, String> = additional

    companion object {
        /**
         * The as? casts return null when the data is not a List, when the list is empty, or when
         * its first item is of another type.
         */
        private inline fun <reified T> first(card: ShadowCard): T? = (card.data as? List<*>)?.firstOrNull() as? T

        @JvmStatic fun getMediaItem(card: ShadowCard): MediaItem? = first(card)
        /**
         * Only MediaItem elements are kept, so a mixed list yields just those. Data that is not a
         * list gives null.
         */
        @JvmStatic fun getMediaItems(card: ShadowCard): List<MediaItem>? = (card.data as? List<*>)?.filterIsInstance<MediaItem>()
        @JvmStatic fun getEventItem(card: ShadowCard): VenueEvent? = first(card)
        @JvmStatic fun getRosterItem(card: ShadowCard): StatisticsPlayer? = first(card)
        @JvmStatic fun getScheduleItem(card: ShadowCard): ScheduleGame? = first(card)
        @JvmStatic fun getGameStatsItem(card: ShadowCard): BoxScoreData? = first(card)
        @JvmStatic fun getScheduleListItem(card: ShadowCard): ScheduleGameList? = first(card)
        @JvmStatic fun getTeamStatsItem(card: ShadowCard): TeamData? = first(card)
        @JvmStatic fun getGameFlowItem(card: ShadowCard): GameFlowData? = first(card)
        @JvmStatic fun getShotTrackerItem(card: ShadowCard): ShotTrackerData? = first(card)
        @JvmStatic fun getTopCategoriesCardItems(card: ShadowCard): TopCategoriesCardItems? = first(card)
        @JvmStatic fun getMessageItem(card: ShadowCard): MessageItem? = first(card)
        @JvmStatic fun getPushToggleItem(card: ShadowCard): NotificationTags.Tag? = first(card)
        @JvmStatic fun getProfileDataItem(card: ShadowCard): ProfileData? = first(card)
        @JvmStatic fun getInfoGateDataItem(card: ShadowCard): InfoGateData? = first(card)
    }
}

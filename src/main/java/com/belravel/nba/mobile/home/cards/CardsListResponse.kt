/*
 * Parses a card-list XML response in the constructor into main, repetition and footer cards,
 * sources, the style and optional title bar data. Cards and sources whose type is Unknown are
 * dropped, and the rest keep their XML order. Cards that need data from a source but name neither
 * a path nor a source ID are given the default source key for their content type.
 */
package com.belravel.nba.mobile.home.cards

import com.belravel.common.android.model.DynamicTitleBarData
import com.belravel.common.android.xml.Node
import com.belravel.nba.mobile.home.sources.Source

class CardsListResponse(
    val response: Node
) {
    val mainCards = mutableListOf<Card>()
    val repetitionCards = mutableListOf<Card>()
    val footerCards = mutableListOf<Card>()
    val sources = mutableListOf<Source>()
    val style: Style
    var dynamicTitleBarData: DynamicTitleBarData? = null

    init {
        val styleNode = response.getChildWithName("Style")
        style = Style(styleNode)

        val cardNodes = response.getChildWithName("Cards").getChildrenWithName("Card")
        addCardsTo(mainCards, cardNodes)

        val repetitions = response.getChildWithName("Repetitions").getChildrenWithName("Card")
        addCardsTo(repetitionCards, repetitions)

        val footerCardsNodes = response.getChildWithName("FooterCards").getChildrenWithName("Card")
        addCardsTo(footerCards, footerCardsNodes)

        (response.getChildWithName("Sources").getChildrenWithName("Source")).mapNotNull { node ->
            Source(node).takeIf { it.contentType != Card.ContentType.Unknown }
        }.toCollection(sources)

        // Title bar data is built from the same Style node, and only if at least one of the three
        // location type children exists; otherwise it stays null.
        val titleBarNode = response.getChildWithName("Style")
        if (titleBarNode.hasChildWithName("TitleBarLeftLocationType") ||
            titleBarNode.hasChildWithName("TitleBarMidLocationType") ||
            titleBarNode.hasChildWithName("TitleBarRightLocationType")
        ) {
            dynamicTitleBarData = DynamicTitleBarData(titleBarNode)
        }
    }

    private fun addCardsTo(destination: MutableList<Card>, source: List<Node>) {
        source.forEach { cardNode ->
            Card(cardNode).let {
                if (it.cardType != Card.CardType.Unknown && it.contentType != Card.ContentType.Unknown) {
                    // The [Card] can gather data from [Source] rather than realizing on it's own, check for this
                    if (requiresDataFromSource(it) && it.parameters.path.isEmpty() && it.parameters.sourceID.isEmpty()) {
                        it.parameters.sourceID = Source.keyForContentType(it.contentType)
                    }
                    destination.add(it)
                }
            }
        }
    }

    /**
     * Returns false for the four pass-through content types after blanking their sourceID, so any
     * sourceID the XML gives them is discarded.
     */
    private fun requiresDataFromSource(card: Card): Boolean = when (card.contentType) {
        // These cards pass through without an associated source
        Card.ContentType.Countdown -> {
            card.parameters.sourceID = ""
            false
        }
        Card.ContentType.AutoRefreshToggle -> {
            card.parameters.sourceID = ""
            false
        }
        Card.ContentType.ArticleTextPicker -> {
            card.parameters.sourceID = ""
            false
        }
        Card.ContentType.AppVersion -> {
            card.parameters.sourceID = ""
            false
        }

        else -> true
    }
}

package com.belravel.nba.mobile.home.cards.transformations.internal

import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.sources.Source

/**
 * Maintain repetitions of blocks distributed across a feed.
 * For example, if you have Block Pool Id 'x' with 1 repeat and 2 clusters of 2, this may yield a
 * feed like this
 *
 * [block pool static], [block pool static], [x, x, block pool static], [x, x, block pool static]
 */

internal class RepetitionGenerator(repetitionCards: List<Card>, private val sources: Map<String, Source>) {
    /**
     * Copied so exhausted or unusable cards can be dropped without touching the caller's list.
     */
    private val repetitionCards: MutableList<Card> = repetitionCards.toMutableList()
    private var repCardIdx = -1

    val isEmpty: Boolean
        get() = repetitionCards.isEmpty()

    val isNotEmpty: Boolean
        get() = repetitionCards.isNotEmpty()

    fun addNextEligibleRepetitionBlock(cardsList: MutableList<Card>, limit: Int): Int {
        var effectiveCluster = 0
        var card: Card? = null
        while (repetitionCards.isNotEmpty()) {
            // Removals can leave the index at or past the end; that wraps to 0, otherwise the next
            // card in round-robin order is taken.
            repCardIdx = if (repCardIdx >= repetitionCards.size) {
                0
            } else {
                (repCardIdx + 1).mod(repetitionCards.size)
            }
            card = repetitionCards[repCardIdx]
            val source = sources[card.parameters.sourceID]
            // The block is capped by the card's cluster, the caller's limit and the source's item
            // count, e.g. cluster 3, limit 2, 5 items gives 2.
            effectiveCluster = minOf(card.parameters.cluster, limit, source?.data?.size ?: 0)
            // Cards with no repetitions left, a zero cluster or a missing or empty source are
            // dropped for good, so the loop ends when one qualifies or the list is empty. The index
            // steps back so the card that moves into the freed slot is the next one looked at.
            if (card.hasRepetitionsRemaining() && card.parameters.cluster != 0 && (source?.data?.size ?: 0) != 0) {
                break
            } else {
                repetitionCards.removeAt(repCardIdx--)
                effectiveCluster = 0
            }
        }

        // A limit of 0 or less adds nothing; the returned count is then 0 or negative.
        if (card != null && effectiveCluster >= 1) {
            (1..effectiveCluster).forEach { _ ->
                val newCard = card.newRepeatCard()
                cardsList.addCardWithData(sources, newCard)
            }
        }
        return effectiveCluster
    }
}

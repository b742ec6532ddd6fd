/*
 * Keys trivia games by trigger symbol, so a game with triggers A and B gets two entries. Absent
 * services give null.
 */
package com.selrodor.live.utils.mapping

import com.selrodor.live.model.CUEData
import com.selrodor.live.model.trivia.TriviaGame

/**
 * Trivia games of the data by trigger symbol.
 */
class TriviaGameMapper {
    fun parse(data: CUEData): Map<String, TriviaGame>? =
        data.services?.triviaGames?.flatMap { s -> s.service.triggers.orEmpty().map { it.symbol to s } }?.toMap()
}

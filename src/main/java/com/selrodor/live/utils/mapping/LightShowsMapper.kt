/*
 * Keys every light show by each of its trigger symbols. A later show wins on a repeated symbol,
 * and null triggers contribute nothing.
 */
package com.selrodor.live.utils.mapping

import com.selrodor.live.model.CUEData
import com.selrodor.live.model.lightshow.LightShow

/**
 * Light shows of the data by trigger symbol.
 */
class LightShowsMapper {
    fun parse(data: CUEData): Map<String, LightShow>? =
        data.services?.lightShows?.flatMap { s -> s.service.triggers.orEmpty().map { it.symbol to s } }?.toMap()
}

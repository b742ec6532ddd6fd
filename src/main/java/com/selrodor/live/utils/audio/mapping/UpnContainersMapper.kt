/*
 * Each trigger symbol points to its content card, so a card with two triggers appears twice. Null
 * triggers add nothing.
 */
package com.selrodor.live.utils.audio.mapping

import com.selrodor.live.model.CUEData
import com.selrodor.live.model.upn.CUEUpnContainer

/**
 * Content cards of the data by trigger symbol.
 */
class UpnContainersMapper {
    fun parse(data: CUEData): Map<String, CUEUpnContainer>? =
        data.services?.upns?.flatMap { s -> s.service.triggers.orEmpty().map { it.symbol to s } }?.toMap()
}

/*
 * Maps each selfie cam trigger's symbol to its cam. A repeated symbol keeps the last cam, and
 * absent lists give null.
 */
package com.selrodor.live.utils.audio.mapping

import com.selrodor.live.model.CUEData
import com.selrodor.live.model.selfiecam.SelfieCam

/**
 * Selfie cams of the data by trigger symbol.
 */
class SelfieCamsMapper {
    fun parse(data: CUEData): Map<String, SelfieCam>? =
        data.services?.selfieCams?.flatMap { s -> s.service.triggers.orEmpty().map { it.symbol to s } }?.toMap()
}

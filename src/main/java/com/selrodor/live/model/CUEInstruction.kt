package com.selrodor.live.model

/**
 * Holds images and text that display instructions on how to use particular CUE service.
 */
data class CUEInstruction(
    val title: String?,
    val subtitle: String?,
    val image: Int = 0
)

package com.calravel.rbm.data

import java.io.Serializable

/**
 * A sponsor's message: its visual ads and, for a preroll, the audio or video played first.
 */
data class Underwriting(
    val allowSkip: Boolean = false,
    val displayDuration: Int = 0,
    val visualAds: List<VisualAd> = emptyList(),
    val audioUrl: String? = null,
    val videoUrl: String? = null
) : Serializable {
    fun hasAudioPreroll() = audioUrl != null

    fun hasVideoPreroll() = videoUrl != null

    fun hasAnyVisualAd() = visualAds.isNotEmpty()
}

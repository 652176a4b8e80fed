package com.calravel.pma.feature.main.logic

/**
 * Where an ad is placed, for analytics: the placement's name and its index in a list, if any.
 */
data class AdPlacementMetrics(val name: String, val index: Int?) {
    companion object {
        val fullscreen = AdPlacementMetrics("Fullscreen", null)
    }
}

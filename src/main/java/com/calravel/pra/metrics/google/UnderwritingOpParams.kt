package com.calravel.pra.metrics.google

/**
 * An underwriting event's parameters: the ad's own, its placement and its index there.
 */
data class UnderwritingOpParams(
    val extras: Map<String, String>?,
    val placement: String,
    val index: Int?
)

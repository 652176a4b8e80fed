/*
 * Describes one visual ad by kind and URLs, and turns it into the string map logged with
 * underwriting events.
 */
package com.calravel.rbm.data

import java.io.Serializable

data class VisualAd(val type: Type, val creativeUrl: String, val clickUrl: String) : Serializable {

    enum class Type { FULL, BANNER }

    fun isFull() = type == Type.FULL

    /**
     * The ad's analytics parameters.
     */
    fun extras(): Map<String, String> =
        mapOf("ad_type" to type.name, "creative_url" to creativeUrl, "click_url" to clickUrl)
}

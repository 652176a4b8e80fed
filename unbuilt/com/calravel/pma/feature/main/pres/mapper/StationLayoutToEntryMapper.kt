/*
 * Wraps a station layout in banner view data, tagging it with ad-placement metrics built from the
 * layout's analytics name and an optional position index.
 */
package com.calravel.pma.feature.main.pres.mapper

import com.calravel.model.StationLayouts
import com.calravel.pma.feature.main.logic.AdPlacementMetrics
import com.calravel.pma.feature.main.pres.UnderwritingBannerViewData
import com.calravel.rbm.data.StationLayout

fun StationLayout.toUnderwritingBannerViewData(
        index: Int? = null): UnderwritingBannerViewData {
    val fullName = StationLayouts.getNameForAnalytic(this)
    return UnderwritingBannerViewData(this, AdPlacementMetrics(fullName, index))
}

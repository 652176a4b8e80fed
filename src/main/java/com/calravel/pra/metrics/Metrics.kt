package com.calravel.pra.metrics

import android.util.Log
import com.calravel.pra.metrics.google.UnderwritingOpParams

/**
 * The app's metrics. No analytics service is in this build, so events go to the Android log.
 */
class Metrics {
    private val analytics = Analytics()

    fun analytics(): Analytics = analytics
}

class Analytics {
    fun underwritingImpression(params: UnderwritingOpParams) = log("underwriting_impression", params)

    fun underwritingSkip(params: UnderwritingOpParams) = log("underwriting_skip", params)

    fun underwritingClick(params: UnderwritingOpParams) = log("underwriting_click", params)

    private fun log(event: String, params: UnderwritingOpParams) {
        Log.i(TAG, "$event $params")
    }

    companion object {
        const val TAG = "Analytics"
    }
}

/*
 * Loads the first visual ad of the chosen type from an underwriting, keeps it as selectedAd and
 * logs an impression; call setAdType first, as setUnderwriting reads the type only once.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import com.calravel.App
import com.calravel.pma.feature.main.logic.AdPlacementMetrics
import com.calravel.pra.metrics.google.UnderwritingOpParams
import com.calravel.rbm.data.Underwriting
import com.calravel.rbm.data.VisualAd

/**
 * Shows the visual ad of an underwriting that has the chosen type.
 */
class UnderwritingView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    private var adType = VisualAd.Type.BANNER
    private var onLoaded: Runnable? = null

    var selectedAd: VisualAd? = null
        private set

    init {
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Each finished load runs the listener, if one is set.
                onLoaded?.run()
            }
        }
    }

    fun setAdType(type: VisualAd.Type) {
        adType = type
    }

    /**
     * Runs when the ad's page has loaded.
     */
    fun setOnLoadedListener(listener: Runnable) {
        onLoaded = listener
    }

    fun setUnderwriting(underwriting: Underwriting?, metrics: AdPlacementMetrics) {
        // A null underwriting or no ad of the type returns early: nothing loads or is logged and
        // selectedAd stays as before. Type BANNER over [FULL, BANNER] picks the second.
        val ad = underwriting?.visualAds?.firstOrNull { it.type == adType } ?: return
        selectedAd = ad
        loadUrl(ad.creativeUrl)
        App.ctx()!!.metrics().analytics()
            .underwritingImpression(UnderwritingOpParams(ad.extras(), metrics.name, metrics.index))
    }
}

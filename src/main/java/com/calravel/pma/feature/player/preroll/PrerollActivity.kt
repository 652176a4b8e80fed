/*
 * Shows a full-screen ad before playback. With a video preroll it sends the shared audio service's
 * video output into a touchable container; otherwise it loads a visual ad into a web view that
 * fades in. The underwriting arrives as a serializable intent extra built by starter, and a
 * missing one finishes the screen in onCreate. Player callbacks registered on the audio service
 * hide the progress bar once playback is ready and close the screen when a non-ad item starts,
 * playback ends or an error occurs. onDestroy removes those callbacks and detaches the video
 * container. Skip and tap both report metrics, advance the audio service to the next item and
 * finish.
 */
package com.calravel.pma.feature.player.preroll

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import com.calravel.App
import com.calravel.R
import com.calravel.app.BaseActivity
import com.calravel.commons.android.app.LocalIntentStarter
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtMediaSource
import com.calravel.player.SbtPlayer
import com.calravel.player.SbtPlayerException
import com.calravel.pma.feature.main.logic.AdPlacementMetrics
import com.calravel.pma.feature.main.view.UnderwritingView
import com.calravel.pma.feature.player.Player
import com.calravel.pra.metrics.google.UnderwritingOpParams
import com.calravel.rbm.data.Underwriting
import com.calravel.rbm.data.VisualAd
import com.calravel.rbm.impl.TimeUtils

import kotlin.jvm.JvmStatic

/**
 * A full-page underwriting activity.
 */
class PrerollActivity: BaseActivity(), View.OnClickListener, View.OnTouchListener {

    /**
     * Set from the intent in onCreate; later !! uses rely on onCreate having passed its null
     * check.
     */
    private var underwriting: Underwriting? = null
    private var videoPlayer: Player? = null
    /**
     * Set only in the video branch of onCreate, so openAd and createUnderwritingMetrics may only
     * run when a video preroll is shown.
     */
    private var visualAd: VisualAd? = null
    /**
     * Touch events arrive repeatedly for one gesture, so this flag keeps a single tap from opening
     * the link and skipping items more than once.
     */
    private var adIsOpening: Boolean = false

    companion object {
        private const val EXTRA_UNDERWRITING = "com.calravel.extra.UNDERWRITING"
        private const val TAG = "PrerollActivity"

        @JvmStatic
        fun starter(underwriting: Underwriting?): LocalIntentStarter {
            // A null underwriting gives a null extra, and the screen then closes at once.
            val intent = Intent().putExtra(EXTRA_UNDERWRITING, underwriting)
            return LocalIntentStarter(PrerollActivity::class.java, intent)
        }

        /**
         * Returns the first full-size visual ad, or the first visual ad if there is none.
         */
        fun selectProperVisual(underwriting: Underwriting): VisualAd {
            for (ad in underwriting.visualAds)
                if (ad.isFull()) return ad
            // Fallback when no ad is full-size; an empty visualAds list makes this index access
            // throw.
            return underwriting.visualAds[0];
        }
    }

    /**
     * Kept as fields so the same instances can be removed again in onDestroy.
     */
    private val hideProgressOnReady = MediaReadyCallback()
    private val closeOnItemTransition = ItemTransitionCallback()

    override fun onCreate(savedInstanceState: Bundle?) {
        underwriting = intent.getSerializableExtra(EXTRA_UNDERWRITING) as Underwriting?
        if (underwriting == null) {
            // super.onCreate must still be called before finishing, because Android requires the
            // base call even when the screen closes at once.
            super.onCreate(savedInstanceState)
            finish()
            return
        }

        super.onCreate(savedInstanceState)
        // The base class may already have finished the activity, in which case no layout is set
        // up.
        if (isFinishing) return

        setContentView(R.layout.activity_preroll)
        val skip = findViewById<View>(R.id.skip)
        if (underwriting!!.allowSkip) {
            skip.visibility = View.VISIBLE
            skip.setOnClickListener(this)
        }

        if (underwriting!!.hasAudioPreroll() || underwriting!!.hasVideoPreroll()) {
            // Registered only when an ad plays through the audio service; a visual-only ad without
            // an audio preroll closes on its timer instead.
            App.getAudioService().addCallback(closeOnItemTransition)
        }

        if (underwriting!!.hasVideoPreroll()) {
            visualAd = selectProperVisual(underwriting!!)
            val videoContainer = findViewById<FrameLayout>(R.id.videoView)
            val audioService = App.getAudioService()

            videoContainer.setOnTouchListener(this)
            videoContainer.visibility = View.VISIBLE
            audioService.setVisualOutContainer(videoContainer)
            audioService.addCallback(hideProgressOnReady)
            audioService.setUseController(false)
            // Stored so that onDestroy can detach the container and remove the ready callback.
            videoPlayer = audioService
            App.ctx()!!.metrics().analytics().underwritingImpression(createUnderwritingMetrics())
        } else if (underwriting!!.hasAnyVisualAd()) {
            // Reached only without a video preroll but with at least one visual ad.
            loadWebPage()
        }
    }

    override fun onDestroy() {
        if (videoPlayer != null) {
            videoPlayer!!.removeCallback(hideProgressOnReady)
            videoPlayer!!.setVisualOutContainer(null)
        }
        App.getAudioService().removeCallback(closeOnItemTransition)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // back navigation is disabled on this screen
    }

    override fun isAllowedToRotate(): Boolean {
        // A video preroll may always rotate; otherwise the base class decides.
        if (underwriting != null && underwriting!!.hasVideoPreroll()) {
            return true
        }
        if (!super.isAllowedToRotate()) {
            return false
        }
        return true
    }

    override fun onClick(v: View) {
        if (v.id == R.id.skip) {
            App.ctx()!!.metrics().analytics().underwritingSkip(getSkipMetrics())
            // Advances playback past the ad before the screen closes.
            App.getAudioService().skipToNext()
            finish()
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v.id == R.id.videoView) {
            openAd()
            return true
        }
        return false
    }

    private fun loadWebPage() {
        val webView = findViewById<UnderwritingView>(R.id.webView)
        webView.visibility = View.INVISIBLE
        webView.setAdType(VisualAd.Type.FULL)
        // After loading, waits 1 s, then fades the page in over 2 s with a decelerating curve and
        // hides the progress bar; already-visible views are left alone.
        webView.setOnLoadedListener(Runnable {
            if (webView.visibility != View.VISIBLE) {
                webView.postDelayed(Runnable {
                    val anim = AlphaAnimation(0F, 1F)
                    anim.interpolator = DecelerateInterpolator()
                    anim.duration = 2000L
                    webView.visibility = View.VISIBLE
                    webView.startAnimation(anim)
                    hideProgress()
                }, 1000L)
            }
        })
        // Posted to the view's queue, so the ad is set after onCreate has returned.
        webView.post { webView.setUnderwriting(underwriting, AdPlacementMetrics.fullscreen) }
        // With an audio preroll the item-transition callback closes the screen; otherwise a timer
        // does. A displayDuration of 0 falls back to 10 s, while e.g. 15 gives a 15 s delay via
        // TimeUtils.seconds.
        if (!underwriting!!.hasAudioPreroll()) {
            val displayDuration = underwriting!!.displayDuration
            webView.postDelayed(Runnable { closeScreen() },
                TimeUtils.seconds(if (displayDuration == 0) 10 else displayDuration))
        }
    }

    private fun openAd() {
        if (adIsOpening) return
        adIsOpening = true
        // Only reachable from the video container's touch listener, so visualAd has been set.
        val clickUrl = visualAd!!.clickUrl
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)))
        App.ctx()!!.metrics().analytics().underwritingClick(createUnderwritingMetrics())
        App.getAudioService().skipToNext()
        closeScreen()
    }

    /**
     * Closes this screen.
     */
    fun closeScreen() {
        finish()
    }

    /**
     * Hides progress bar.
     */
    fun hideProgress() {
        findViewById<View>(R.id.progress_bar).setVisibility(View.GONE)
    }

    private fun createUnderwritingMetrics(): UnderwritingOpParams {
        // Tags the event with the "Fullscreen" placement and the chosen visual ad's extras.
        return UnderwritingOpParams(visualAd!!.extras(), "Fullscreen", null)
    }

    private fun getSkipMetrics(): UnderwritingOpParams {
        if (underwriting!!.hasVideoPreroll()) {
            return createUnderwritingMetrics()
        } else {
            // Without a video, the extras come from whichever ad the web view selected, and are
            // null if none is selected.
            val webView = findViewById<UnderwritingView>(R.id.webView)
            val extras = webView.selectedAd?.extras();
            return UnderwritingOpParams(extras, "Fullscreen", null)
        }
    }

    private inner class MediaReadyCallback : Player.Callback {
        override fun onPlayerStateChanged(state: SbtPlayer.PlaybackState, playWhenReady: Boolean) {
            if (state === SbtPlayer.PlaybackState.READY) {
                hideProgress()
            }
        }
    }

    private inner class ItemTransitionCallback : Player.Callback {
        override fun onItemTransition(src: SbtMediaSource, item: SbtMediaItem, index: Int) {
            // An item whose info is not the AD_INFO marker means the ad has finished and regular
            // content has started.
            if (item.sbtMediaInfo !== Player.AD_INFO) {
                closeScreen();
            }
        }
        override fun onPlayerStateChanged(state: SbtPlayer.PlaybackState, playWhenReady: Boolean) {
            if (state === SbtPlayer.PlaybackState.ENDED) {
                closeScreen();
            }
        }
        override fun onError(error: SbtPlayerException) {
            // On a player error the ad item is skipped so playback moves on to the next item, and
            // the screen closes.
            App.getAudioService().skipToNext()
            closeScreen();
        }
    }

}

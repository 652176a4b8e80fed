/*
 * Opens PrerollActivity through its starter on the app's Player and checks its response to each
 * underwriting shape: none, a visual ad with a display duration, a skippable ad, a video preroll
 * and an audio preroll, plus back and destroy. A callback added before each test records every
 * item the player moves to in played, and analytics events are read back from the Android log
 * under Analytics.TAG, newest last.
 */
package com.calravel.pma.feature.player.preroll

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.calravel.App
import com.calravel.R
import com.calravel.pma.feature.main.view.UnderwritingView
import com.calravel.pma.feature.player.Player
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtMediaSource
import com.calravel.pra.metrics.Analytics
import com.calravel.rbm.data.Underwriting
import com.calravel.rbm.data.VisualAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PrerollActivityTest {
    private val banner = VisualAd(VisualAd.Type.BANNER, "https://ads.test/banner", "https://ads.test/b")
    private val full = VisualAd(VisualAd.Type.FULL, "https://ads.test/full", "https://ads.test/click")
    /**
     * AD_INFO marks this item as an ad; program carries no info.
     */
    private val ad = SbtMediaItem("https://ads.test/preroll.mp4", Player.AD_INFO)
    private val program = SbtMediaItem("https://radio.test/live")
    private val played = mutableListOf<SbtMediaItem>()
    private lateinit var player: Player

    @Before
    fun recordPlayedItems() {
        player = App.getAudioService()
        player.addCallback(object : Player.Callback {
            override fun onItemTransition(src: SbtMediaSource, item: SbtMediaItem, index: Int) {
                played += item
            }
        })
    }

    private fun open(underwriting: Underwriting?): ActivityController<PrerollActivity> {
        val app = RuntimeEnvironment.getApplication()
        // The starter's intent is read back from the application's shadow and used to build the
        // screen through resume; idling at zero then runs work already due.
        PrerollActivity.starter(underwriting).start(app)
        val intent: Intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(PrerollActivity::class.java, intent).setup()
            .also { idle(Duration.ZERO) }
    }

    private fun idle(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    private fun events() = ShadowLog.getLogsForTag(Analytics.TAG).map { it.msg }

    private fun PrerollActivity.visibility(id: Int) = findViewById<View>(id).visibility

    private fun touch(view: View) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))

    @Test
    fun withoutUnderwritingTheScreenFinishesAtOnce() {
        // With no underwriting the screen finishes at creation and has no skip view, yet the
        // portrait request still applies.
        val screen = open(null).get()
        assertTrue(screen.isFinishing)
        assertNull(screen.findViewById(R.id.skip))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.requestedOrientation)
    }

    @Test
    fun visualAdShowsAfterLoadingAndClosesAfterItsDuration() {
        // Each pair is a display duration in seconds and the expected close time: 5 closes after 5
        // s, 0 after 10 s.
        for ((duration, closesAfter) in listOf(5 to 5L, 0 to 10L)) {
            val opened = SystemClock.uptimeMillis()
            val screen = open(Underwriting(displayDuration = duration, visualAds = listOf(banner, full))).get()
            val web = screen.findViewById<UnderwritingView>(R.id.webView)
            // Of [banner, full] the full ad is loaded, and its impression names the Fullscreen
            // placement.
            assertEquals(full.creativeUrl, shadowOf(web).lastLoadedUrl)
            assertEquals(View.GONE, screen.visibility(R.id.skip))
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.requestedOrientation)
            assertTrue(events().last().startsWith("underwriting_impression"))
            assertTrue(events().last().contains("placement=Fullscreen"))

            idle(Duration.ofMillis(500))
            assertEquals(View.INVISIBLE, web.visibility)
            // Page finish is fired by hand; the view then turns visible 1000 ms later, still
            // hidden at 999 ms, and the progress bar is gone.
            web.webViewClient.onPageFinished(web, full.creativeUrl)
            idle(Duration.ofMillis(999))
            assertEquals(View.INVISIBLE, web.visibility)
            idle(Duration.ofMillis(1))
            assertEquals(View.VISIBLE, web.visibility)
            assertEquals(View.GONE, screen.visibility(R.id.progress_bar))

            // Drawing moves the test clock on, so the wait counts from the opening, give or take 0.1 s.
            idle(Duration.ofMillis(opened + closesAfter * 1000 - 100 - SystemClock.uptimeMillis()))
            // E.g. closesAfter 5 idles to 4900 ms after opening, still open; 200 ms on, at 5100
            // ms, it has finished.
            assertFalse(screen.isFinishing)
            idle(Duration.ofMillis(200))
            assertTrue(screen.isFinishing)
        }
    }

    @Test
    fun skipLogsMovesThePlayerOnAndCloses() {
        // The player sits on the ad item when the screen opens, so skipping has program to move
        // to.
        player.play(SbtMediaSource(listOf(ad, program)))
        val screen = open(Underwriting(allowSkip = true, audioUrl = ad.uri, visualAds = listOf(full))).get()
        assertEquals(View.VISIBLE, screen.visibility(R.id.skip))
        // The skip event carries the full ad's extras, including its click URL.
        screen.findViewById<View>(R.id.skip).performClick()
        assertTrue(events().last().startsWith("underwriting_skip"))
        assertTrue(events().last().contains(full.clickUrl))
        assertSame(program, played.last())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun videoPrerollPlaysInTheScreenAndOpensTheAdOnce() {
        // A video preroll leaves orientation unspecified and gives its video view to the player as
        // container, with the controller off.
        val screen = open(Underwriting(videoUrl = ad.uri, visualAds = listOf(banner, full))).get()
        val video = screen.findViewById<View>(R.id.videoView)
        assertEquals(View.VISIBLE, video.visibility)
        assertSame(video, player.sbtPlayer.videoContainer)
        assertFalse(player.sbtPlayer.useController)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, screen.requestedOrientation)
        assertTrue(events().last().startsWith("underwriting_impression"))

        // Reaching READY on the ad hides the progress bar but keeps the screen open.
        player.play(SbtMediaSource(listOf(ad, program)))
        assertEquals(View.GONE, screen.visibility(R.id.progress_bar))
        assertFalse(screen.isFinishing)

        touch(video)
        val browser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(full.clickUrl, browser.dataString)
        assertTrue(events().last().startsWith("underwriting_click"))
        assertSame(program, played.last())
        assertTrue(screen.isFinishing)

        // A second touch after finishing opens nothing and logs no click; played stays [ad,
        // program].
        touch(video)
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals(1, events().count { it.startsWith("underwriting_click") })
        assertEquals(2, played.size)
    }

    @Test
    fun audioPrerollClosesWhenThePlayerLeavesTheAd() {
        // Three paths close the screen: skipping from the ad to program, skipping past a lone ad
        // so playback ends, and an ad whose URI cannot be parsed, after which program ends up
        // playing.
        val audio = Underwriting(audioUrl = ad.uri)
        player.play(SbtMediaSource(listOf(ad, program)))
        var screen = open(audio).get()
        player.skipToNext()
        assertTrue(screen.isFinishing)

        player.play(SbtMediaSource(listOf(ad)))
        screen = open(audio).get()
        player.skipToNext()
        assertTrue(screen.isFinishing)

        screen = open(audio).get()
        player.play(SbtMediaSource(listOf(SbtMediaItem("no uri", Player.AD_INFO), program)))
        assertSame(program, played.last())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun backIsIgnoredAndADestroyedScreenLetsGoOfThePlayer() {
        val controller = open(Underwriting(videoUrl = ad.uri, visualAds = listOf(full)))
        val screen = controller.get()
        screen.onBackPressed()
        assertFalse(screen.isFinishing)

        // After destroy the video container is cleared and later player events leave the screen
        // alone: progress bar still visible, not finishing.
        controller.pause().stop().destroy()
        assertNull(player.sbtPlayer.videoContainer)
        player.play(SbtMediaSource(listOf(ad, program)))
        player.skipToNext()
        assertEquals(View.VISIBLE, screen.visibility(R.id.progress_bar))
        assertFalse(screen.isFinishing)
    }
}

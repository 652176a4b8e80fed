package com.calravel.pma.feature.player

import android.widget.FrameLayout
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtMediaSource
import com.calravel.player.SbtPlayer
import com.calravel.player.SbtPlayerException

/**
 * The app's player: drives an [SbtPlayer] and passes its events to every callback.
 */
class Player(val sbtPlayer: SbtPlayer) {

    interface Callback {
        fun onPlayerStateChanged(state: SbtPlayer.PlaybackState, playWhenReady: Boolean) {}
        fun onItemTransition(src: SbtMediaSource, item: SbtMediaItem, index: Int) {}
        fun onError(error: SbtPlayerException) {}
    }

    private val callbacks = mutableListOf<Callback>()

    init {
        // Each event goes to a copy of the list, as a callback may remove itself meanwhile.
        sbtPlayer.listener = object : SbtPlayer.Listener {
            override fun onStateChanged(state: SbtPlayer.PlaybackState, playWhenReady: Boolean) =
                callbacks.toList().forEach { it.onPlayerStateChanged(state, playWhenReady) }

            override fun onItemTransition(src: SbtMediaSource, item: SbtMediaItem, index: Int) =
                callbacks.toList().forEach { it.onItemTransition(src, item, index) }

            override fun onError(error: SbtPlayerException) =
                callbacks.toList().forEach { it.onError(error) }
        }
    }

    fun addCallback(callback: Callback) {
        callbacks += callback
    }

    fun removeCallback(callback: Callback) {
        callbacks -= callback
    }

    fun setVisualOutContainer(container: FrameLayout?) {
        sbtPlayer.videoContainer = container
    }

    fun setUseController(useController: Boolean) {
        sbtPlayer.useController = useController
    }

    /**
     * Queues the source and plays it from its first item.
     */
    fun play(source: SbtMediaSource) = sbtPlayer.play(source)

    fun skipToNext() = sbtPlayer.skipToNext()

    companion object {
        /**
         * The info object that ad items carry.
         */
        @JvmField
        val AD_INFO = Any()
    }
}

// Stand-in for the media player library, a renderer that no registry serves. It plays nothing:
// it keeps a queue and moves through it, READY on each item and ENDED after the last, reports an
// item it cannot open as an error, and holds the video container and controller flag it is given.
package com.calravel.player

import android.view.ViewGroup
import java.net.URI

class SbtMediaItem(val uri: String, val sbtMediaInfo: Any? = null)

class SbtMediaSource(val items: List<SbtMediaItem>)

class SbtPlayerException(message: String) : Exception(message)

class SbtPlayer {

    enum class PlaybackState { READY, ENDED }

    interface Listener {
        fun onStateChanged(state: PlaybackState, playWhenReady: Boolean)
        fun onItemTransition(src: SbtMediaSource, item: SbtMediaItem, index: Int)
        fun onError(error: SbtPlayerException)
    }

    var listener: Listener? = null
    var videoContainer: ViewGroup? = null
    var useController = true
    private var source: SbtMediaSource? = null
    private var index = 0

    fun play(source: SbtMediaSource) {
        this.source = source
        moveTo(0)
    }

    fun skipToNext() = moveTo(index + 1)

    private fun moveTo(next: Int) {
        val src = source ?: return
        index = next
        if (next >= src.items.size) {
            listener?.onStateChanged(PlaybackState.ENDED, true)
            return
        }
        val item = src.items[next]
        listener?.onItemTransition(src, item, next)
        if (index != next) return // a listener moved on
        if (runCatching { URI(item.uri).scheme }.getOrNull() == null) {
            listener?.onError(SbtPlayerException("Cannot open ${item.uri}"))
        } else {
            listener?.onStateChanged(PlaybackState.READY, true)
        }
    }
}

/*
 * Keeps the running application in a static field so any code can reach it, its one lazily built
 * Player and its Metrics.
 */
package com.calravel

import android.app.Application
import com.calravel.player.SbtPlayer
import com.calravel.pma.feature.player.Player
import com.calravel.pra.metrics.Metrics
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class App : Hilt_App() {

    private val player by lazy { Player(SbtPlayer()) }
    private val metrics = Metrics()

    override fun onCreate() {
        super.onCreate()
        // Until this runs, ctx() gives null and getAudioService() throws.
        instance = this
    }

    fun metrics(): Metrics = metrics

    companion object {
        private var instance: App? = null

        fun ctx(): App? = instance

        /**
         * The app's one player.
         */
        fun getAudioService(): Player = instance!!.player
    }
}

package com.calravel.commons.extension.android.app

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.util.concurrent.atomic.AtomicInteger

object PendingIntents {
    // Intents that differ only in extras match the same PendingIntent, so each gets its own code.
    private val requestCodes = AtomicInteger()

    fun getActivity(ctx: Context, intent: Intent): PendingIntent =
        PendingIntent.getActivity(
            ctx, requestCodes.getAndIncrement(), intent, PendingIntent.FLAG_IMMUTABLE
        )
}

package com.calravel.commons.android.app

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Starts an activity of this app with the extras of the given intent.
 */
class LocalIntentStarter(
    private val activityClass: Class<out Activity>,
    private val intent: Intent
) {
    fun start(context: Context) {
        val start = Intent(context, activityClass).putExtras(intent)
        // Outside an activity there is no task to start into.
        if (context !is Activity) start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(start)
    }
}

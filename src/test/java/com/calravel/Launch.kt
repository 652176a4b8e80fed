package com.calravel

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as Android does: resolves the MAIN/LAUNCHER intent, launches that screen and
 * prints which one is showing. Run with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        println(launch().javaClass.name + " is showing")
    }

    companion object {
        fun launch(): android.app.Activity {
            val app = RuntimeEnvironment.getApplication()
            val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.packageName)
            val info = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
            val intent = Intent(main).setClassName(app, info.name)
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(info.name) as Class<android.app.Activity>
            return Robolectric.buildActivity(screen, intent).setup().get()
                .also { shadowOf(it.mainLooper).idle() }
        }
    }
}

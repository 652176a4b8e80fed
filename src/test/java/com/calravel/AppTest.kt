/*
 * Checks that the application object is registered before test code runs, and that the resolved
 * launcher screen is InitialActivity and stays open once started.
 */
package com.calravel

import org.robolectric.RuntimeEnvironment
import com.calravel.activity.InitialActivity
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun appStartsAndOpensLauncherScreen() {
        assertSame(RuntimeEnvironment.getApplication(), App.ctx())
        val screen = Launch.launch()
        assertTrue(screen is InitialActivity)
        assertTrue(!screen.isFinishing)
    }
}

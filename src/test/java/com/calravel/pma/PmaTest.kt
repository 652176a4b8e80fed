/*
 * Covers Keys name building, launch arguments carried to InitialActivity by pmaIntent or by a
 * bundle's toPmaIntent and stored on a fragment, and filterByCategory over segments. screenFor
 * first checks through the package manager that the intent resolves to InitialActivity, then only
 * creates that screen, which is enough for it to read its arguments.
 */
package com.calravel.pma

import android.graphics.Point
import androidx.fragment.app.Fragment
import com.calravel.activity.InitialActivity
import com.calravel.pma.feature.main.pres.filterByCategory
import com.calravel.rbm.data.SegmentShortInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PmaTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun screenFor(intent: android.content.Intent): InitialActivity {
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        assertEquals(InitialActivity::class.java.name, info.name)
        return Robolectric.buildActivity(InitialActivity::class.java, intent).create().get()
    }

    @Test
    fun keysPrefixTheirNames() {
        // Keys put a fixed package prefix and intent.action. or intent.extra. before the given
        // suffix.
        assertEquals("com.publicmediaapps.wvia.intent.action.PLAY", Keys.action("PLAY"))
        assertEquals("com.publicmediaapps.wvia.intent.extra.ID", Keys.extra("ID"))
    }

    @Test
    fun launchArgumentsTravelToTheScreen() {
        assertEquals(Point(1, 2), screenFor(pmaIntent(InitialActivity::class, Point(1, 2))).getLaunchArgs<Point>())
        val fromBundle = bundleOfLaunchArgs(Point(3, 4)).toPmaIntent(InitialActivity::class)
        assertEquals(Point(3, 4), screenFor(fromBundle).requireLaunchArgs<Point>())

        val without = screenFor(pmaIntent(InitialActivity::class))
        assertEquals(null, without.getLaunchArgs<Point>())
        assertThrows(IllegalStateException::class.java) { without.requireLaunchArgs<Point>() }

        val fragment = Fragment()
        fragment.setLaunchArgs(Point(5, 6))
        assertEquals(Point(5, 6), fragment.getLaunchArgs())
    }

    @Test
    fun filterByCategoryMatchesTheTrimmedTextExactly() {
        val news = SegmentShortInfo(listOf(" News ", "Local"))
        val music = SegmentShortInfo(listOf("Music"))
        val all = listOf(news, music)
        // A null or blank filter keeps the whole list; otherwise the trimmed filter must equal a
        // trimmed category exactly, so "  News " matches " News " and "news" matches nothing.
        assertEquals(all, all.filterByCategory(null))
        assertEquals(all, all.filterByCategory("  "))
        assertEquals(listOf(news), all.filterByCategory("  News "))
        assertEquals(emptyList<SegmentShortInfo>(), all.filterByCategory("news"))
    }
}

/*
 * Holds compile-time switches and loaders that let debug code read recorded server responses from
 * app assets instead of the network. Each snapshot flag is paired with a loader for a fixed asset
 * path. Station groups and schedules are parsed with the app's XML converters, while the river
 * feed is returned unparsed as an InputSource. Every loader needs App.ctx() to be non-null and
 * throws if it is null.
 */
package com.calravel.pma

import android.content.Context
import android.content.res.AssetManager
import android.util.Log
import com.calravel.App
import com.calravel.commons.serialization.SerDes
import com.calravel.pma.common.rbm.entity.Schedule
import com.calravel.pma.common.rbm.entity.Station
import com.calravel.rbm.api.StationGroupResponseConverter
import com.calravel.rbm.impl.SchedulesResponse
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.xml.sax.InputSource

object DebugOptions {
    const val disableRegistration = false


    const val useStationGroupSnapshot: Boolean = false
    internal fun loadStationGroupSnapshot(): List<Station> {
        val xml =
            loadFileFromAssets(
                App.ctx()!!,
                "debug/response/snapshot/station_group_586.staging.221207.xml"
            )
        return StationGroupResponseConverter.deserializeXml(xml)
    }

    const val useSchedulesSnapshot: Boolean = false
    internal fun loadScheduleSnapshot(date: LocalDate): List<Schedule> {
        // These helpers compare only dayOfYear and ignore the year.
        fun LocalDate.isYesterday(ordinal: Int) = dayOfYear == ordinal - 1
        fun LocalDate.isToday(ordinal: Int) = dayOfYear == ordinal
        fun LocalDate.isTomorrow(ordinal: Int) = dayOfYear == ordinal + 1

        // "Today" is taken in US/Eastern rather than the device time zone, so at 02:00 UTC the
        // previous day still counts as today.
        val timeZone = TimeZone.of("US/Eastern")
        val nowTimeNy = Clock.System.now().toLocalDateTime(timeZone).date
        val todayOrdinal = nowTimeNy.dayOfYear

        // Maps a date that is one day before, equal to, or one day after today onto one of three
        // recorded snapshot files. Any other date throws IllegalStateException.
        val dateParam = when {
            date.isYesterday(todayOrdinal) -> "20221206"
            date.isToday(todayOrdinal) -> "20221207"
            date.isTomorrow(todayOrdinal) -> "20221208"

            else -> error("Unsupported range")

        }
        val schedulesXml = loadFileFromAssets(
            App.ctx()!!,
            "debug/response/snapshot/schedules_14_${dateParam}.staging.221207.xml"
        )
        return SerDes.XML.get().deserialize(schedulesXml, SchedulesResponse::class.java).schedules
    }


    const val useRiverNprSnapshot: Boolean = false
    @JvmStatic
    fun loadRiverNprSnapshot() = InputSource(
        App.ctx()!!.assets.open(
            "debug/response/snapshot/river.npr.221129.xml",
            AssetManager.ACCESS_STREAMING
        )
    )

    private fun loadFileFromAssets(context: Context, filePath: String): String {
        Log.d("Debug", "Load file from assets: $filePath")
        // ACCESS_BUFFER suits reading the whole file at once, and use closes the stream even if
        // reading fails.
        return context.assets.open(filePath, AssetManager.ACCESS_BUFFER).bufferedReader().use {
            it.readText()
        }
    }
}

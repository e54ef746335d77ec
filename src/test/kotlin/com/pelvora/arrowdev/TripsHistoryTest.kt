/*
 * Exercises, under Robolectric, the trip list, the trip route playback screen and the trip history
 * screen, signing in through AppHost and then asserting on real views, map markers and looper
 * timing. Tests reach Trips either from the track screen's Trips button or by launching it
 * directly with a vehicleNo extra, then follow a row to the route screen. Timing-sensitive checks
 * advance the paused main looper with run, which steps 16 ms frames, and read playback state
 * through playback. The private helpers share no state: each takes the activity or map it acts on.
 */
package com.pelvora.arrowdev

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/**
 * Each test signs in afresh, so the session at the start of a test comes only from that test's own
 * signIn calls.
 */
@RunWith(RobolectricTestRunner::class)
class TripsHistoryTest {

    // NF-1001's latest trip and its four route points in the data file.
    private val tripPoints = listOf(LatLng(35.6285, 139.7387), LatLng(35.6518, 139.7502),
        LatLng(35.6751, 139.7616), LatLng(35.6984, 139.7731))

    @Test
    fun tripsOfTheVehicleChosenOnTrackListAndOpenTheirRoute() {
        // Returns the home activity that fromDrawer needs as its starting point.
        val home = AppHost.signIn("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        val track = AppHost.fromDrawer(home, R.id.nav_track)
        val spinner = track.findViewById<Spinner>(R.id.spnr_vehicle_number_track)
        // The spinner fills asynchronously, so the test waits for all 9 entries before selecting
        // one, or setSelection(1) would hit an empty adapter.
        assertTrue(AppHost.settle { spinner.adapter.count == 9 })
        // Index 1 turns out to be NF-1001, as the vehicleNo extra asserted further down confirms.
        spinner.setSelection(1)
        // The Trips button is pressed only after the info layout appears, meaning the chosen
        // vehicle's data has arrived.
        assertTrue(AppHost.settle { track.findViewById<View>(R.id.layout_info).visibility == View.VISIBLE })
        track.findViewById<View>(R.id.btn_trips_track_activity).performClick()
        // follow is cast to Trips, so the test fails here if the button starts any other screen.
        val trips = AppHost.follow() as Trips
        assertEquals("Trips", trips.findViewById<TextView>(R.id.text_title).text)
        val list = trips.findViewById<RecyclerView>(R.id.trip_list_recyclerview)
        // Requiring childCount > 1 as well as three items makes sure rows 0 and 1 are laid out
        // before getChildAt reads and clicks them.
        assertTrue(AppHost.settle { list.adapter!!.itemCount == 3 && list.childCount > 1 })
        // Row 0 holds the latest trip: 09:10:00 to 09:51:00 is the 00:41:00 duration shown in the
        // last cell.
        assertEquals(listOf("14/05/2024 09:10:00", "14/05/2024 09:51:00", "Shinagawa Station, Minato, Tokyo",
            "Akihabara, Chiyoda, Tokyo", "11.6 Km", "00:41:00"), AppHost.texts(list.getChildAt(0)))

        // Pull to refresh asks again and puts the spinner away with the same trips.
        val swipe = trips.findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_trips)
        // Calling onRefresh directly stands in for the swipe gesture, and the refreshing flag must
        // be set before the answer arrives.
        trips.onRefresh()
        assertTrue(swipe.isRefreshing)
        assertTrue(AppHost.settle { !swipe.isRefreshing })
        assertEquals(3, list.adapter!!.itemCount)

        // Row 1 is the older 13 May trip, so its extras differ from the row-0 values used by the
        // other tests.
        list.getChildAt(1).performClick()
        // nextStartedActivity pops the intent the click queued, so it can be read only once.
        val route = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(ViewTripsRouteAndAnimate::class.java.name, route.component!!.className)
        // Distance travels as a bare number string, "7.4", without the "Km" unit that the row
        // shows.
        assertEquals(listOf("NF-1001", "13/05/2024 13:20:00", "13/05/2024 13:47:00", "7.4"),
            listOf("vehicleNo", "startDate", "endDate", "distance").map { route.getStringExtra(it) })
    }

    @Test
    fun tripRouteIsDrawnAndPlayedBackStoppedAndReplayed() {
        AppHost.signIn("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        // Launched directly with only vehicleNo, skipping the track screen that the previous test
        // drives.
        val trips = AppHost.launch(Trips::class.java, Intent(AppHost.app, Trips::class.java).putExtra("vehicleNo", "NF-1001"))
        val list = trips.findViewById<RecyclerView>(R.id.trip_list_recyclerview)
        assertTrue(AppHost.settle { list.adapter!!.itemCount == 3 && list.childCount > 1 })
        list.getChildAt(0).performClick()
        // Row 0 is the 14 May trip whose points are listed in tripPoints.
        val screen = AppHost.follow() as ViewTripsRouteAndAnimate
        // take(4) keeps only the header texts; the texts below them belong to the playback views
        // checked later.
        assertEquals(listOf("View Track", "NF-1001", "14/05/2024 09:10:00", "0 km/hr"),
            AppHost.texts(screen.window.decorView).take(4))
        // The trip's "dd/MM/yyyy HH:mm:ss" times reach the server in its form: exactly this trip's points.
        val map = AppHost.map(screen, R.id.trip_route_map)
        // The route loads asynchronously, so the map is read only once a polyline exists.
        assertTrue(AppHost.settle { map.polylines.isNotEmpty() })
        assertEquals(tripPoints, map.polylines[0].points)
        // Markers are compared in insertion order: end icon at the last point, then start and
        // moving icons both at the first point.
        assertEquals(listOf(R.drawable.end, R.drawable.start, R.drawable.marker_moving) to
                listOf(tripPoints[3], tripPoints[0], tripPoints[0]),
            map.markers.map { it.icon.resourceId } to map.markers.map { it.position })
        // The camera starts on the first point at zoom 15, and the zoom buttons step from there:
        // 15 + 1 = 16, then 16 − 2 = 14.
        assertEquals(tripPoints[0] to 15f, map.cameraTarget to map.cameraZoom)

        click(screen, R.id.btn_plus_animateroute)
        assertEquals(16f, map.cameraZoom)
        click(screen, R.id.btn_minus_animateroute)
        click(screen, R.id.btn_minus_animateroute)
        assertEquals(14f, map.cameraZoom)
        // Each tap advances the map type one step; three taps go terrain, hybrid, then normal.
        assertEquals(listOf(GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_NORMAL),
            (1..3).map { click(screen, R.id.btn_map_type_animateroute); map.mapType })

        // Replay as the first tap plays from the start, one point every 800 ms.
        val moving = map.markers[2]
        click(screen, R.id.btn_replay)
        // Right after the tap, playback sits on point 1 of 4 at the start time with zero speed.
        assertEquals(listOf("14/05/2024 09:10:00", "0 Km/hr", "1/4"), playback(screen))
        run(800)
        // Each point's expected time is 13 min 40 s after the previous one, a third of the 41
        // minutes from 09:10:00 to 09:51:00: 09:10:00 + 13:40 = 09:23:40.
        assertEquals(listOf("14/05/2024 09:23:40", "41 Km/hr", "2/4"), playback(screen))
        assertEquals(tripPoints[1], moving.position)
        // Stop holds the marker where it is.
        click(screen, R.id.btn_stop_marker)
        // Two seconds would be two and a half steps at 800 ms, so a still unchanged position
        // proves the stop held.
        run(2000)
        assertEquals(tripPoints[1], moving.position)
        // Stopping brings back the play button, which the next step taps.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btn_move_marker).visibility)
        // Play goes on from there.
        click(screen, R.id.btn_move_marker)
        // The expected time is 09:23:40 + 13:40 = 09:37:20, checked immediately after the tap.
        assertEquals(listOf("14/05/2024 09:37:20", "28 Km/hr", "4/4"), playback(screen))
        // Replay starts over from the first point and runs to the last.
        click(screen, R.id.btn_replay)
        assertEquals(listOf("14/05/2024 09:10:00", "0 Km/hr", "1/4"), playback(screen))
        assertEquals(tripPoints[0], moving.position)
        // run(3000) covers 187 frames of 16 ms (2992 ms), past the three 800 ms steps (2400 ms)
        // from point 0 to point 3.
        run(3000)
        assertEquals(tripPoints[3], moving.position)
        // At the end the camera has followed the marker to the last point and kept zoom 15.
        assertEquals(tripPoints[3] to 15f, map.cameraTarget to map.cameraZoom)
    }

    @Test
    fun leavingTheRouteScreensWhilePlayingLeavesNothingRunning() {
        AppHost.signIn("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        // ActivityController is used rather than AppHost.launch so the helper can drive pause,
        // stop and destroy itself.
        playThenLeave(Robolectric.buildActivity(ViewTripsRouteAndAnimate::class.java,
            Intent(AppHost.app, ViewTripsRouteAndAnimate::class.java).putExtra("vehicleNo", "NF-1001")
                .putExtra("startDate", "14/05/2024 09:10:00").putExtra("endDate", "14/05/2024 09:51:00")).setup(), R.id.trip_route_map)
        val history = Robolectric.buildActivity(HistoryActivity::class.java,
            Intent(AppHost.app, HistoryActivity::class.java).putExtra("vehicleNo", "NF-1001")).setup()
        // Writing the range fields directly skips the picker dialogs, which pick exercises in a
        // later test.
        history.get().findViewById<TextView>(R.id.startDateText).text = "2024-05-13 00:00"
        history.get().findViewById<TextView>(R.id.endDateText).text = "2024-05-13 23:00"
        click(history.get(), R.id.goBtn)
        playThenLeave(history, R.id.trip_route_map_history)
    }

    /**
     * Plays the route for one 800 ms step, tears the screen down, then lets 2000 ms pass before
     * requiring an empty main-looper queue, so any playback callbacks still posted would fail the
     * test.
     */
    private fun playThenLeave(screen: ActivityController<out FragmentActivity>, mapId: Int) {
        val map = AppHost.map(screen.get(), mapId)
        assertTrue(AppHost.settle { map.polylines.isNotEmpty() })
        // Play is tapped without Replay; this starts the route from its first point.
        click(screen.get(), R.id.btn_move_marker)
        run(800)
        screen.pause().stop().destroy()
        run(2000)
        // The expected Duration.ZERO is what the paused-looper shadow reports when no task is
        // scheduled.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun tripsAskUpToTheCurrentUtcTimeWhateverTheDeviceZone() {
        AppHost.signIn("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        // The old default zone is saved so that the finally block can restore it for later tests.
        val zone = TimeZone.getDefault()
        // GMT+14:00 puts local time 14 hours ahead of UTC, so a request stamped in device time
        // would miss the 60-second window by far.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"))
        try {
            AppHost.launch(Trips::class.java, Intent(AppHost.app, Trips::class.java).putExtra("vehicleNo", "NF-1001"))
        } finally {
            TimeZone.setDefault(zone)
        }
        // "dateTime = " is 11 characters, so substring(11, 30) takes the 19 characters of a
        // "yyyy-MM-dd HH:mm:ss" stamp from the logged line.
        val sent = ShadowLog.getLogsForTag("Trips").first { it.msg.startsWith("dateTime = ") }.msg.substring(11, 30)
        val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // The parsed stamp must be within one minute of the current instant, with the parse done
        // in UTC.
        assertTrue(sent, abs(utc.parse(sent)!!.time - System.currentTimeMillis()) < 60_000)
    }

    @Test
    fun historyFromLocateVehicleTakesPickedRangeAndPlaysItsRoute() {
        val home = AppHost.signIn("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        val dynamic = AppHost.fromDrawer(home, R.id.nav_dynamic)
        val rows = dynamic.findViewById<RecyclerView>(R.id.dynamic_list_recyclerview)
        // Waiting for at least one laid-out row ensures getChildAt(0) is not null.
        assertTrue(AppHost.settle { rows.childCount > 0 })
        rows.getChildAt(0).performClick()
        // Left untyped because only its historyBtn is used.
        val locate = AppHost.follow()
        locate.findViewById<View>(R.id.historyBtn).performClick()
        val history = AppHost.follow() as HistoryActivity
        assertEquals("Trip History", history.findViewById<TextView>(R.id.text_title).text)
        assertEquals("NF-1001", history.findViewById<TextView>(R.id.txt_vehicleNo_animateroute).text)

        // Months are zero-based in DatePickerDialog's onDateSet, so month 4 is May; the field then
        // reads "2024-05-12 00:00".
        pick(history, R.id.startDateText, 2024, 4, 12, 0, 0)
        pick(history, R.id.endDateText, 2024, 4, 14, 23, 0)
        assertEquals("2024-05-12 00:00", history.findViewById<TextView>(R.id.startDateText).text)
        assertEquals("2024-05-14 23:00", history.findViewById<TextView>(R.id.endDateText).text)
        click(history, R.id.goBtn)
        val map = AppHost.map(history, R.id.trip_route_map_history)
        assertTrue(AppHost.settle { map.polylines.isNotEmpty() })
        val points = map.polylines[0].points
        // The three-day range yields 12 points, more than the four in tripPoints, and it ends at
        // tripPoints' last point.
        assertEquals(12, points.size)
        assertEquals(LatLng(35.6272, 139.7745) to LatLng(35.6984, 139.7731), points.first() to points.last())
        // The same end, start and moving marker order as on the trip route screen.
        assertEquals(listOf(points.last(), points.first(), points.first()), map.markers.map { it.position })
        assertEquals(points.first() to 15f, map.cameraTarget to map.cameraZoom)

        click(history, R.id.btn_move_marker)
        // One 800 ms step moves playback to the second of the 12 points.
        run(800)
        assertEquals(listOf("13/05/2024 08:16:20", "41 Km/hr"),
            listOf(R.id.txt_date_animateroute_history, R.id.txtspeed_animateroute_history)
                .map { history.findViewById<TextView>(it).text.toString() })
        val bar = history.findViewById<ProgressBar>(R.id.progress_bar_history)
        // Progress is 1-based, so after one step the bar reads 2 of 12.
        assertEquals(2 to 12, bar.progress to bar.max)
        // movingMarker finds the marker by icon rather than by index.
        assertEquals(points[1], movingMarker(map).position)
    }

    @Test
    fun historyGoChecksTheRangeAndSendsNothingWhenItIsWrong() {
        // No signIn is needed because every case is rejected before any request is made.
        val history = AppHost.launch(HistoryActivity::class.java,
            Intent(AppHost.app, HistoryActivity::class.java).putExtra("vehicleNo", "NF-1001"))
        val threeDays = "Difference between start date and end date should be maximum of 3 days"
        // The cases cover both fields empty, each field empty alone, an end one minute before the
        // start, and a span of three days plus one minute. Both of the last two get the three-day
        // message.
        val cases = listOf(
            "" to "" to "Please select start end date and time",
            "2024-05-12 00:00" to "" to "Please select end date and time",
            "" to "2024-05-12 00:00" to "Please select start date and time",
            "2024-05-12 10:00" to "2024-05-12 09:59" to threeDays,
            "2024-05-12 00:00" to "2024-05-15 00:01" to threeDays)
        for ((range, message) in cases) {
            history.findViewById<TextView>(R.id.startDateText).text = range.first
            history.findViewById<TextView>(R.id.endDateText).text = range.second
            click(history, R.id.goBtn)
            // range.toString() labels a failing case in the assertion message.
            assertEquals(range.toString(), message, ShadowToast.getTextOfLatestToast())
        }
        // No request went out: the progress dialog the request shows never opened.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun tripsFailuresShowTheServerMessageOrJapaneseLocalTexts() {
        AppHost.signIn("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        // Each call to tripsToast launches a fresh Trips screen and waits for a new toast.
        tripsToast("NF-1003")
        assertEquals("No Records found", ShadowToast.getTextOfLatestToast())

        // Signing in again switches to another account, whose failures are shown with its own
        // texts.
        AppHost.signIn("tokyomix", "Tokyo#2024", "tanaka", "mixer2024")
        tripsToast("TM-2002")
        assertEquals("No data available", ShadowToast.getTextOfLatestToast())
        // The Trips button with no vehicle chosen yet sends an empty vehicle number.
        tripsToast("")
        assertEquals("Server error, please try again", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tripRouteFailureShowsItsMessage() {
        AppHost.signIn("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        routeToast("NF-1003")
        assertEquals("No Records found", ShadowToast.getTextOfLatestToast())
        routeToast("NF-9999")
        assertEquals("Unknown vehicle", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Counts the toasts shown before launch, so the wait succeeds only on a toast raised by this
     * screen. It also requires the trip list to stay empty.
     */
    private fun tripsToast(vehicleNo: String) {
        val toasts = ShadowToast.shownToastCount()
        val trips = AppHost.launch(Trips::class.java, Intent(AppHost.app, Trips::class.java).putExtra("vehicleNo", vehicleNo))
        assertTrue(AppHost.settle { ShadowToast.shownToastCount() > toasts })
        assertEquals(0, trips.findViewById<RecyclerView>(R.id.trip_list_recyclerview).adapter!!.itemCount)
    }

    private fun routeToast(vehicleNo: String) {
        val toasts = ShadowToast.shownToastCount()
        val screen = AppHost.launch(ViewTripsRouteAndAnimate::class.java,
            Intent(AppHost.app, ViewTripsRouteAndAnimate::class.java).putExtra("vehicleNo", vehicleNo)
                .putExtra("startDate", "14/05/2024 09:10:00").putExtra("endDate", "14/05/2024 09:51:00")
                .putExtra("distance", "11.6"))
        assertTrue(AppHost.settle { ShadowToast.shownToastCount() > toasts })
        // A failed route load must leave the map without start, end or moving markers.
        assertTrue(AppHost.map(screen, R.id.trip_route_map).markers.isEmpty())
    }

    /**
     * single throws unless exactly one marker carries the moving icon.
     */
    private fun movingMarker(map: GoogleMap): Marker = map.markers.single { it.icon.resourceId == R.drawable.marker_moving }

    /** Date, speed and progress of the route screen's playback, after the taps so far have run. */
    private fun playback(screen: Activity): List<String> {
        // Idling first runs the tap handlers already posted, so the views reflect the taps without
        // advancing the clock.
        shadowOf(Looper.getMainLooper()).idle()
        val bar = screen.findViewById<ProgressBar>(R.id.progress_bar)
        // The bar is rendered as "progress/max", e.g. "2/4" after one step.
        return listOf(R.id.txt_date_animateroute, R.id.txtspeed_animateroute)
            .map { screen.findViewById<TextView>(it).text.toString() } + "${bar.progress}/${bar.max}"
    }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
    }

    /** Runs the main looper's clock on by the given time, one 16 ms frame at a time. */
    private fun run(millis: Long) {
        shadowOf(Looper.getMainLooper()).idle()
        // Whole 16 ms frames only: 800 and 2000 divide exactly (50 and 125 frames), while 3000
        // gives 187 frames, 2992 ms.
        repeat((millis / 16).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
    }

    /** Taps a date field and answers its date picker, then its time picker, as a user does. */
    private fun pick(activity: Activity, field: Int, year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        click(activity, field)
        // Clicking the field must open the date picker first; the cast fails if any other dialog
        // is the latest.
        val date = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Calling the shadow's stored listener delivers the date as if it had been confirmed,
        // which in turn opens the time picker.
        shadowOf(date).onDateSetListenerCallback.onDateSet(date.datePicker, year, month, day)
        val time = ShadowDialog.getLatestDialog() as TimePickerDialog
        // updateTime alone sets nothing on the field; the positive-button click that follows
        // delivers the chosen time.
        time.updateTime(hour, minute)
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }
}

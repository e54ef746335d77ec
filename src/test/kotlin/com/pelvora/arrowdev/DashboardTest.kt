/*
 * Robolectric tests for the dashboard's status list and pie chart, the per-status vehicle list
 * (PieChartVehicleDetails), the drawer, token reporting and the transit-mixer TMStatus screen.
 * Each test signs in through AppHost, usually via dashboard(), which waits until the toolbar title
 * shows the fleet total. tapChart turns an angle into a touch point on the drawn chart,
 * pullToRefresh drags the screen and then calls the refresh listener itself, and rows forces a
 * layout pass before reading the list. Both touch helpers send events through the window's decor
 * view, so the real touch handling of the views decides what a touch hits.
 */
package com.pelvora.arrowdev

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import model.VehicleStatus
import org.achartengine.GraphicalView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import services.FireBaseMessagingServices
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/** The dashboard, the vehicles of one status and the transit-mixer status. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp") // tall enough that every list row is laid out
class DashboardTest {

    @Test
    fun dashboardShowsTotalListAndPieAndASliceOpensThatStatusVehicles() {
        val home = dashboard("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        // The total is the sum of the counts below: 2+1+2+1+1+1 = 8.
        assertEquals("Dashboard ( Fleet total - 8 )", title(home))
        val list = home.findViewById<RecyclerView>(R.id.recyclerviewVehicleStatus)
        assertEquals(listOf("Moving", "2", "Idle", "1", "Stopped", "2", "Inactive", "1", "Out Of Service", "1",
            "Not Polling", "1"), AppHost.texts(list))
        assertEquals(listOf("#0cc003", "#ffb848", "#e7191b", "#807d7d", "#852b99", "#27a9e3"), (0 until list.childCount).map {
            val count = list.getChildAt(it).findViewById<View>(R.id.lstTxtNoOfVehicle)
            // Masking with 0xffffff drops the alpha byte, so an opaque 0xff0cc003 is formatted as
            // "#0cc003".
            String.format("#%06x", (count.background as ColorDrawable).color and 0xffffff)
        })
        assertTrue(chartOf(home).isShown)
        assertFalse(home.findViewById<View>(R.id.noDataText).isShown)
        // mSeletedListtype is a static field on HomeActivity, so it is cleared first; otherwise a
        // value left by an earlier test could pass the check.
        HomeActivity.mSeletedListtype = ""
        // Child 2 is the Stopped row.
        list.getChildAt(2).performClick()
        assertEquals("S", HomeActivity.mSeletedListtype) // a row selects its own status

        // Slices run clockwise from 3 o'clock: Moving 2/8, Idle 1/8, then Stopped 2/8 around 9 o'clock.
        tapChart(home, 180.0)
        val details = AppHost.follow() as PieChartVehicleDetails
        assertTrue(AppHost.settle { rows(details).isNotEmpty() })
        assertEquals("Stopped vehicle list ( 2 )", details.findViewById<TextView>(R.id.text_title).text.toString())
        assertEquals(listOf("NF-1004", "NF-1005"), rows(details))
    }

    @Test
    fun zeroStatusesGetAListRowButNoSliceSoTheLastSliceIsNotPolling() {
        val home = dashboard("tokyomix", "Tokyo#2024", "tanaka", "mixer2024")
        val list = AppHost.texts(home.findViewById(R.id.recyclerviewVehicleStatus))
        // texts gives label and count pairs, so indices 8 to 11 are the fifth and sixth rows; Out
        // Of Service is listed with 0.
        assertEquals(listOf("Out Of Service", "0", "Not Polling", "1"), list.subList(8, 12))

        // Moving 2, Idle 1, Stopped 1, Inactive 1, Not Polling 1 of 6: the fifth slice, 300..360 degrees.
        tapChart(home, 330.0)
        val details = AppHost.follow() as PieChartVehicleDetails
        assertTrue(AppHost.settle { rows(details).isNotEmpty() })
        assertEquals("Not Polling vehicle list ( 1 )", details.findViewById<TextView>(R.id.text_title).text.toString())
        assertEquals(listOf("TM-2006"), rows(details))
    }

    @Test
    fun dashboardPullToRefreshLoadsAgain() {
        val home = dashboard("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        // The reload replaces the chart's GraphicalView, so an identity check shows a new chart
        // was drawn.
        val before = chartOf(home)
        pullToRefresh(home.findViewById(R.id.swipe_to_refresh_home))
        assertTrue(AppHost.settle { chartOf(home) !== before })
        assertEquals("Dashboard ( Fleet total - 8 )", title(home))
        // The spinner must stop once the reload has finished.
        assertFalse(home.findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_home).isRefreshing)
    }

    @Test
    fun statusVehicleListSearchesByNumberOrDriverOpensARowAndRefreshes() {
        val home = dashboard("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        // 45 degrees lies in Moving, which spans 0..90 of eight vehicles.
        tapChart(home, 45.0)
        val details = AppHost.follow() as PieChartVehicleDetails
        assertTrue(AppHost.settle { rows(details).isNotEmpty() })
        assertEquals("Moving vehicle list ( 2 )", details.findViewById<TextView>(R.id.text_title).text.toString())
        val search = details.findViewById<EditText>(R.id.edt_search_piechart_detail)

        // A partial number matches NF-1002.
        search.setText("1002")
        assertEquals(listOf("NF-1002"), rows(details))
        // An uppercase driver name still matches, so the search ignores case.
        search.setText("KENJI")
        assertEquals(listOf("NF-1001"), rows(details))
        search.setText("mori")
        assertEquals(listOf("NF-1002"), rows(details))

        // The first row is the only row left after the last search, so it is NF-1002.
        details.findViewById<RecyclerView>(R.id.vehicle_detail_list).getChildAt(0).performClick()
        val locate = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(LocateVehicle::class.java.name, locate.component!!.className)
        // The "from" extra and the serialized VehicleStatus are how LocateVehicle learns which
        // vehicle to show and where it came from.
        assertEquals("pichart", locate.getStringExtra("from"))
        assertEquals("Yuki Mori", (locate.getSerializableExtra("list") as VehicleStatus).drivername)

        // The refresh reloads the list and clears the search box, so both vehicles show again.
        pullToRefresh(details.findViewById(R.id.swipe_to_refresh_pichart_details))
        assertTrue(AppHost.settle { rows(details).size == 2 })
        assertEquals("", search.text.toString())
    }

    @Test
    fun drawerGreetsAndOpensEveryScreenHidingVideoAndTMStatusAndTheBellOpensNotifications() {
        val home = dashboard("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        val nav = home.findViewById<NavigationView>(R.id.nav_view)
        assertEquals("Welcome dispatch", nav.getHeaderView(0).findViewById<TextView>(R.id.nav_header_title).text.toString())
        // For this fleet the video and TM status entries are hidden; for tokyomix they are shown.
        assertFalse(nav.menu.findItem(R.id.nav_video).isVisible)
        assertFalse(nav.menu.findItem(R.id.nav_tmstatus).isVisible)
        val screens = mapOf(R.id.nav_dashboard to HomeActivity::class.java, R.id.nav_dynamic to Dynamic::class.java,
            R.id.nav_track to TrackActivity::class.java, R.id.nav_alerts to Alerts::class.java,
            R.id.nav_setting to SettingActivity::class.java)
        for ((item, screen) in screens) {
            assertTrue(nav.menu.findItem(item).isVisible)
            // nextStartedActivity removes each intent as it is read, so each check sees only the
            // screen its own item opened.
            nav.menu.performIdentifierAction(item, 0)
            assertEquals(screen.name, shadowOf(AppHost.app).nextStartedActivity.component!!.className)
        }

        val toolbar = home.findViewById<Toolbar>(R.id.toolbar)
        assertTrue(toolbar.menu.findItem(R.id.action_notification).isVisible)
        toolbar.menu.performIdentifierAction(R.id.action_notification, 0)
        assertEquals(NotificationActivity::class.java.name, shadowOf(AppHost.app).nextStartedActivity.component!!.className)
    }

    @Test
    fun withPushOnTheDashboardReportsTheTokenAndTheAppVersion() {
        val token = "token-" + System.nanoTime()
        // The action string equals FirebaseMessagingService.ACTION_NEW_TOKEN, which AlertsPushTest
        // uses.
        val newToken = Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token)
        Robolectric.buildService(FireBaseMessagingServices::class.java, newToken).create().startCommand(0, 1)
        dashboard("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        assertTrue(AppHost.settle { AppHost.server.getDeviceToken("101") == token })
        // HomeActivity logs this line after its version report succeeds.
        assertTrue(AppHost.settle { ShadowLog.getLogsForTag("HomeActivity").any { it.msg == "callSendVersionAPI: Success" } })
    }

    @Test
    fun transitMixerFleetOpensTMStatusWithEveryStateListedAndSlicesForNonZeroOnes() {
        val home = dashboard("tokyomix", "Tokyo#2024", "tanaka", "mixer2024")
        val nav = home.findViewById<NavigationView>(R.id.nav_view)
        assertTrue(nav.menu.findItem(R.id.nav_video).isVisible)
        nav.menu.performIdentifierAction(R.id.nav_video, 0)
        assertEquals(LiveVideoList::class.java.name, shadowOf(AppHost.app).nextStartedActivity.component!!.className)
        assertTrue(nav.menu.findItem(R.id.nav_tmstatus).isVisible)
        nav.menu.performIdentifierAction(R.id.nav_tmstatus, 0)

        val tm = AppHost.follow() as TMStatus
        assertTrue(AppHost.settle { title(tm).contains("Fleet Total") })
        assertEquals("TM Status ( Fleet Total- 6 )", title(tm))
        // All fourteen states are listed, including those with 0.
        assertEquals(listOf("Queuing", "1", "Plant", "0", "Loading", "0", "Check Point", "0", "On Route", "1",
            "Paused", "0", "On Site", "0", "Unloading", "1", "Left Site", "1", "Idle", "0", "Workshop", "1",
            "Washing", "0", "TM Inactive", "0", "State NA", "1"), AppHost.texts(tm.findViewById(R.id.recyclerviewVehicleStatus)))
        // Six equal slices: 330 degrees falls in the sixth (State NA), not in a zero state after it.
        tapChart(tm, 330.0)
        // Six non-zero states at 60 degrees each put 330 in the sixth; pointIndex 5 shows slices
        // are counted over non-zero states only.
        assertEquals(5, chartOf(tm).currentSeriesAndPoint!!.pointIndex)

        val before = chartOf(tm)
        pullToRefresh(tm.findViewById(R.id.swipe_to_refresh_tmstatus))
        assertTrue(AppHost.settle { chartOf(tm) !== before })
        assertEquals("TM Status ( Fleet Total- 6 )", title(tm))
    }

    @Test
    fun tmStatusLeftWhileLoadingTakesNoLateReply() {
        AppHost.signIn("tokyomix", "Tokyo#2024", "tanaka", "mixer2024")
        // The first screen is destroyed before its reply can arrive.
        val left = Robolectric.buildActivity(TMStatus::class.java).create().destroy() // left before the reply
        val tm = AppHost.launch(TMStatus::class.java)
        // Once the second screen shows its total, the replies have come back, so a late reply to
        // the destroyed screen has had its chance too.
        assertTrue(AppHost.settle { title(tm).contains("Fleet Total") })
        // The destroyed screen still shows the bare title, so that reply changed nothing.
        assertEquals("TM Status", title(left.get()))
    }

    @Test
    fun aFleetWithoutRecordsGetsTheNoRecordsMessageOnBothScreens() {
        // This user's fleet has no records.
        val home = AppHost.signIn("northfleet", "North#2024", "trainee", "Trainee@2024")
        assertTrue(AppHost.settle { ShadowToast.getTextOfLatestToast() == "No Records found" })
        assertEquals("Dashboard", title(home))
        // No chart view is added to the container when there are no records.
        assertEquals(0, home.findViewById<LinearLayout>(R.id.chart).childCount)

        // Resetting makes the next wait need a new toast from TMStatus, not the dashboard's old
        // one.
        ShadowToast.reset()
        val tm = AppHost.launch(TMStatus::class.java)
        assertTrue(AppHost.settle { ShadowToast.getTextOfLatestToast() == "No Records found" })
        assertEquals("TM Status", title(tm))
        // With no records the spinner is not left running.
        assertFalse(tm.findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_tmstatus).isRefreshing)
    }

    private fun dashboard(client: String, clientPwd: String, user: String, userPwd: String): HomeActivity {
        val home = AppHost.signIn(client, clientPwd, user, userPwd)
        // check fails with the title it found if the fleet total has not appeared within ten
        // seconds.
        check(AppHost.settle { title(home).contains("Fleet total") }) { "dashboard did not load: " + title(home) }
        return home
    }

    private fun title(activity: Activity) = activity.findViewById<Toolbar>(R.id.toolbar).title.toString()

    private fun chartOf(activity: Activity) =
        activity.findViewById<LinearLayout>(R.id.chart).getChildAt(0) as GraphicalView

    private fun rows(details: PieChartVehicleDetails): List<String> {
        val list = details.findViewById<RecyclerView>(R.id.vehicle_detail_list)
        // Measuring and laying out at the list's current size binds rows added since the last pass
        // without running the looper.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        return (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.txt_vehicleno_pi_detail).text.toString()
        }
    }

    /** Touches the drawn pie at the given clockwise angle from 3 o'clock, through the window. */
    private fun tapChart(activity: Activity, degrees: Double) {
        val chart = chartOf(activity)
        // Before layout the width is 0, and the centre and radius below would be meaningless.
        check(AppHost.settle { chart.width > 0 }) { "the chart was not laid out" }
        // The touch point lies a fifth of the chart's smaller side from its centre; for example, a
        // 480 by 600 chart gives r = 96.
        val r = 0.2 * min(chart.width, chart.height)
        val at = IntArray(2).also { chart.getLocationInWindow(it) }
        // Window coordinates are used because the event enters through the decor view, which spans
        // the window.
        val x = at[0] + chart.width / 2f + (r * cos(Math.toRadians(degrees))).toFloat()
        // Screen y grows downward, so a positive sine moves the point down and angles run
        // clockwise from 3 o'clock.
        val y = at[1] + chart.height / 2f + (r * sin(Math.toRadians(degrees))).toFloat()
        touch(activity, MotionEvent.ACTION_DOWN, x, y)
        touch(activity, MotionEvent.ACTION_UP, x, y)
    }

    /**
     * Drags the screen down as a user pulls to refresh. Robolectric draws nothing, so the spinner's
     * end-of-animation callback, which hands the pull to the screen's listener, is played here.
     */
    private fun pullToRefresh(swipe: SwipeRefreshLayout) {
        val activity = swipe.context as Activity
        val at = IntArray(2).also { swipe.getLocationInWindow(it) }
        val x = at[0] + swipe.width / 2f
        // The pull starts 10 px below the top of the refresh layout.
        val y = at[1] + 10f
        touch(activity, MotionEvent.ACTION_DOWN, x, y)
        // Twenty moves of 30 px drag 600 px in steps, as a finger would, so the layout tracks the
        // pull.
        for (step in 1..20) touch(activity, MotionEvent.ACTION_MOVE, x, y + step * 30f)
        touch(activity, MotionEvent.ACTION_UP, x, y + 600f)
        // The spinner has to be showing after the release, or the drag was too short or did not
        // reach the layout.
        check(swipe.isRefreshing) { "the pull did not start a refresh" }
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
    }

    private fun touch(activity: Activity, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Down time and event time are the same instant, and meta state 0 means no modifier keys.
        val event = MotionEvent.obtain(now, now, action, x, y, 0)
        activity.window.decorView.dispatchTouchEvent(event)
        // recycle returns the event to MotionEvent's pool once dispatch is done.
        event.recycle()
    }
}

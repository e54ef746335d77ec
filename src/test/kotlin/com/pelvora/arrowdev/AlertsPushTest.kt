/*
 * Robolectric tests that drive the Alerts screen, the alert video screen, stored notifications and
 * the app's messaging service through AppHost, against the tracking server that AppHost starts.
 * Before each test, setUp wraps every task scheduled through RxJava so that rxPending counts work
 * not yet finished, and tearDown removes that hook again. Most alert tests start with openAlerts,
 * which signs in, opens Alerts from the drawer and waits until no Rx work is pending and rows are
 * on screen. The helpers filter, search and vehicles then act on that screen and read it back.
 * Push tests hand an intent to FireBaseMessagingServices and then check the posted notification,
 * the notification store or the server.
 */
package com.pelvora.arrowdev

import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.pelvora.arrowdev.databases.MdvrDataBase
import com.pelvora.arrowdev.services.SessionManager
import commonclasses.AppUtils
import io.reactivex.plugins.RxJavaPlugins
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import server.TrackingServer
import services.FireBaseMessagingServices
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/** Alerts, alert videos, stored notifications and push messages. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp") // tall enough for every alert row to be laid out
class AlertsPushTest {
    /**
     * Read through AppHost on every access, so each test uses the application Robolectric built
     * for that test.
     */
    private val app get() = AppHost.app
    /** Rx tasks scheduled and not yet run: Alerts fetches twice on opening, and a late answer clears the search box. */
    private val rxPending = AtomicInteger()

    /**
     * Runs before every test, so each Rx task a test schedules passes through the counter below.
     */
    @Before
    fun setUp() {
        // The counter rises when a task is scheduled, not when it starts, so a task queued but not
        // yet run already keeps rxPending above zero.
        RxJavaPlugins.setScheduleHandler { task ->
            rxPending.incrementAndGet()
            // The decrement sits in finally, so a task that throws still lowers the count;
            // otherwise settle would wait out its full ten seconds.
            Runnable { try { task.run() } finally { rxPending.decrementAndGet() } }
        }
    }

    /**
     * RxJavaPlugins is process-wide, so without the reset the counting hook would stay installed
     * for later test classes in the same JVM.
     */
    @After
    fun tearDown() = RxJavaPlugins.reset()

    @Test
    fun alertsFromTheDrawerListEachAlertWithItsVideoIconAndPullToRefreshReloads() {
        val alerts = openAlerts()
        assertEquals("Recent alerts ( 3 )", title(alerts))
        assertEquals(listOf("NF-1004", "NF-1002", "NF-1001"), vehicles(alerts))
        // AppHost.texts flattens the first row's visible, non-blank texts in layout order, so a
        // field that becomes hidden or empty drops out and shifts every later entry.
        assertEquals(listOf("NF-1004", "Harsh Braking", "14/05/2024 17:41:55", "38", "Nishi-Shinjuku, Shinjuku, Tokyo",
            "OFF", "Aoi Suzuki", "+81 90 1111 2004", "NA", "00:00:05", "35"), AppHost.texts(row(alerts, 0)))
        // The first row's icon is taken out of layout entirely, while createdFromResId below
        // checks which drawable resource the third row's icon was inflated from.
        assertEquals(View.GONE, videoIcon(alerts, 0).visibility)
        assertEquals(R.drawable.ic_alert_video_circle, shadowOf(videoIcon(alerts, 2).drawable).createdFromResId)
        filter(alerts, "Geofence Exit", button = DialogInterface.BUTTON_NEGATIVE) // a cancelled tick is not applied later
        // Opening the dialog again and pressing OK with no taps: had the cancelled tick been
        // saved, the dialog would show it ticked and OK would narrow the list.
        filter(alerts)
        assertEquals(listOf("NF-1004", "NF-1002", "NF-1001"), vehicles(alerts))

        // Ticking Geofence Exit and pressing OK leaves only the one alert of that type.
        filter(alerts, "Geofence Exit")
        assertEquals(listOf("NF-1002"), vehicles(alerts))
        val swipe = alerts.findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_alert)
        // The screen's refresh listener is read from SwipeRefreshLayout's private mListener field,
        // so the refresh handler runs as it would after a real pull; if the library renames the
        // field, this lookup fails with NoSuchFieldException.
        val onRefresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (onRefresh.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The handler shows the spinner at once, before any reply arrives.
        assertTrue(swipe.isRefreshing)
        // Waits for both conditions: the reload's Rx work must be finished and the spinner must
        // have stopped.
        AppHost.settle { rxPending.get() == 0 && !swipe.isRefreshing }
        // After the reload all three alerts are back, so a refresh does not reapply the Geofence
        // Exit filter.
        assertEquals(listOf("NF-1004", "NF-1002", "NF-1001"), vehicles(alerts))
        // With no active network the shadow ConnectivityManager reports the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        alerts.onRefresh()
        // While offline, onRefresh leaves the spinner off.
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun filterOffersEachTypeOnceAndNarrowsWithAndWithoutTheSearchText() {
        // The extra server is stopped in finally, so it shuts down even when an assertion fails.
        val server = serverWithASecondOverspeed()
        try {
            val alerts = openAlerts(server)
            // Four alerts now: the one added in serverWithASecondOverspeed shows as the second
            // row.
            assertEquals(listOf("NF-1004", "NF-1003", "NF-1002", "NF-1001"), vehicles(alerts))
            // The second row is the added alert, whose videopresent is "0", and it gets the
            // unavailable icon instead of the video icon.
            assertEquals(R.drawable.ic_alert_video_unavailable_circle, shadowOf(videoIcon(alerts, 1).drawable).createdFromResId)

            // The dialog lists three types for four alerts, because Overspeed is offered only once
            // although two alerts carry it.
            assertEquals(listOf("Harsh Braking", "Overspeed", "Geofence Exit"), filter(alerts, "Overspeed"))
            assertEquals(listOf("NF-1003", "NF-1001"), vehicles(alerts))
            // The filtered title is asserted without a space before the bracket, unlike the
            // unfiltered title in the first test.
            assertEquals("Recent alerts( 2 )", title(alerts))
            search(alerts, "ito") // Haruto Ito drives NF-1003
            assertEquals(listOf("NF-1003"), vehicles(alerts))
            search(alerts, "nf-1004") // a Harsh Braking alert, outside the ticked type
            // Search and the type tick combine: the query matches a row, but that row's type is
            // not the ticked one.
            assertEquals(emptyList<String>(), vehicles(alerts))
            filter(alerts, "Overspeed") // the dialog shows the saved tick: this tap clears it
            // With the tick cleared, the same lowercase query now shows NF-1004, so the search
            // ignores case and the empty list above came from the type filter alone.
            assertEquals(listOf("NF-1004"), vehicles(alerts))
            search(alerts, "")
            // An empty query with no type ticked shows all four alerts again.
            assertEquals(listOf("NF-1004", "NF-1003", "NF-1002", "NF-1001"), vehicles(alerts))
        } finally {
            server.stop()
        }
    }

    @Test
    fun alertRowOpensLocateVehicleWhoseViewVideoShowsOpensAndDownloadsEachFile() {
        val alerts = openAlerts()
        // The third row is the NF-1001 alert.
        row(alerts, 2).performClick()
        val session = SessionManager(app)
        // Tapping an alert stores the video base URL and the pipe-separated file names in the
        // session, where the video screen later reads them.
        assertEquals("https://video.example.com/northfleet/MD-7001/", session.videobaseurl)
        assertEquals("ch1_5001.mp4|ch2_5001.mp4", session.videofiles)
        val locate = AppHost.follow() as LocateVehicle
        // The "from" extra tells LocateVehicle it was reached from the alert list.
        assertEquals("alerts", locate.intent.getStringExtra("from"))
        assertEquals("NF-1001", locate.findViewById<TextView>(R.id.text_title).text.toString())
        // When reached from an alert, the routeBtn button is labelled View video.
        val viewVideo = locate.findViewById<TextView>(R.id.routeBtn)
        assertEquals("View video", viewVideo.text.toString())
        viewVideo.performClick()

        val video = AppHost.follow() as AlertVideoActivity
        assertEquals("NF-1001", video.findViewById<TextView>(R.id.text_title_video).text.toString())
        val tiles = video.findViewById<RecyclerView>(R.id.videoRecycler)
        // The tiles are filled asynchronously, so the test waits until both files have a laid-out
        // child.
        AppHost.settle { tiles.childCount == 2 }
        val base = "https://video.example.com/northfleet/MD-7001/"
        val player = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.example.player"; name = "Player" } }
        // Registers a player for the exact ACTION_VIEW intent of the first file, so the package
        // manager reports an app that can handle it.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(base + "ch1_5001.mp4")), player)
        tiles.getChildAt(0).findViewById<View>(R.id.imgEnlarge).performClick()
        // nextStartedActivity removes the recorded intent from the queue, so later checks do not
        // see it.
        val played = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, played.action)
        assertEquals(base + "ch1_5001.mp4", played.dataString)

        tiles.getChildAt(1).findViewById<View>(R.id.btnDownload).performClick()
        assertEquals("Do you want to download this video?", dialogMessage())
        answer(ShadowDialog.getLatestDialog() as AlertDialog, DialogInterface.BUTTON_POSITIVE)
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // Only the confirmed tap enqueues a request, so exactly one exists.
        assertEquals(1, downloads.requestCount)
        assertEquals(base + "ch2_5001.mp4", shadowOf(downloads.getRequest(0)).uri.toString())
        // The request title is numbered after the tile's channel, and the second tile gives
        // Channel 2.
        assertEquals("Alert Video Channel 2", shadowOf(downloads.getRequest(0)).title)
        // The confirmation dialog is replaced by a new latest dialog that reports the start.
        assertEquals("Download started", dialogMessage())

        // The toolbar back arrow finishes the screen.
        video.findViewById<View>(R.id.teeditImgVwtoolback).performClick()
        assertTrue(video.isFinishing)
    }

    @Test
    fun eachDownloadHasItsOwnFileOneReceiverWaitsForThemAndAFailedCopyPublishesNothing() {
        // Seeding the session directly lets the video screen be built without signing in and
        // tapping an alert.
        SessionManager(app).apply { videobaseurl = "https://video.example.com/northfleet/MD-7001/"; videofiles = "ch1_5001.mp4|ch2_5001.mp4" }
        val screen = Robolectric.buildActivity(AlertVideoActivity::class.java).setup()
        val tiles = screen.get().findViewById<RecyclerView>(R.id.videoRecycler)
        AppHost.settle { tiles.childCount == 2 }
        // Both tiles are downloaded and confirmed, so the test has two requests in the download
        // manager.
        for (i in 0..1) {
            tiles.getChildAt(i).findViewById<View>(R.id.btnDownload).performClick()
            answer(ShadowDialog.getLatestDialog() as AlertDialog, DialogInterface.BUTTON_POSITIVE)
        }
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // Request ids are 0 and 1 in enqueue order; the !! throws if a request has no destination.
        val files = (0L..1L).map { File(shadowOf(downloads.getRequest(it)).destination.path!!) }
        // Each download is given a different destination file.
        assertNotEquals(files[0], files[1])
        val done = Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // Two downloads are running, but only one completion receiver is registered, not one per
        // download.
        assertEquals(1, shadowOf(app).getReceiversForIntent(done).size)

        // The first download's file never arrived: its copy fails and leaves nothing in the gallery.
        app.sendBroadcast(done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        // Runs the main looper so the broadcast reaches the screen's receiver before the gallery
        // is queried.
        shadowOf(Looper.getMainLooper()).idle()
        // No row in the video store means the failed copy inserted nothing.
        app.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { assertEquals(0, it.count) }
        screen.destroy()
        // Destroying the screen unregisters its receiver, so none is left for the completion
        // action.
        assertEquals(0, shadowOf(app).getReceiversForIntent(done).size)
    }

    @Test
    fun pushWithAnAlertIdPostsANotificationThatOpensLocateVehicleForThatAlert() {
        AppHost.signIn("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        // The text after "|" is the alert id that the service looks up on the server.
        push("Overspeed", "NF-1001 over the limit|5001")
        val posted = notification()
        assertEquals("Overspeed", shadowOf(posted).contentTitle)
        assertEquals("NF-1001 over the limit|5001", shadowOf(posted).contentText)
        val tap = shadowOf(posted.contentIntent)
        // The tap PendingIntent must be created immutable.
        assertTrue(tap.isImmutable)
        assertEquals(LocateVehicle::class.java.name, tap.savedIntent.component!!.className)
        assertEquals("alertsFCM", tap.savedIntent.getStringExtra("from"))
        // Launching with the saved intent shows the vehicle of alert 5001, as the server returned
        // it.
        val locate = AppHost.launch(LocateVehicle::class.java, tap.savedIntent)
        assertEquals("NF-1001", locate.findViewById<TextView>(R.id.text_title).text.toString())
    }

    @Test
    fun pushFallsBackToTheDashboardWhenTheServerRefusesTheAlertOrCannotBeReached() {
        AppHost.signIn("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        // The server has no alert 9999, so the notification falls back to the dashboard and the
        // app shows a toast.
        push("Overspeed", "Unknown alert|9999")
        assertEquals(HomeActivity::class.java.name, shadowOf(notification().contentIntent).savedIntent.component!!.className)
        assertEquals("No Records found", ShadowToast.getTextOfLatestToast())

        // Clearing the first notification matters because notification() calls single(), which
        // throws if more than one is posted.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        AppUtils(app).setSharedPreference("baseUrl", "http://127.0.0.1:1/northfleet/") // nothing listens there
        push("Geofence Exit", "NF-1002 left the zone|5003")
        // An unreachable server also falls back to the dashboard, but the notification is still
        // posted with its title.
        assertEquals(HomeActivity::class.java.name, shadowOf(notification().contentIntent).savedIntent.component!!.className)
        assertEquals("Geofence Exit", shadowOf(notification()).contentTitle)
    }

    @Test
    fun pushedMessageIsStoredAndTheBellOpensNotificationsThatReadsItAndBackCloses() {
        val home = AppHost.signIn("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        push("Harsh Braking", "NF-1004 braked hard|5002")
        val stored = MdvrDataBase.getDataBase(app).notificationDao()
        // The store is written asynchronously; getAll is read through blockingFirst, and the test
        // waits until the pushed row appears.
        assertTrue(AppHost.settle { stored.getAll().blockingFirst().any { it.title == "Harsh Braking" && it.message == "NF-1004 braked hard|5002" } })

        shadowOf(home).clickMenuItem(R.id.action_notification)
        val screen = AppHost.follow() as NotificationActivity
        // NotificationActivity logs each stored message under its own tag, and that log is the
        // only place this test reads the message back.
        assertTrue(AppHost.settle { ShadowLog.getLogsForTag("NotificationActivity").any { "NF-1004 braked hard|5002" in it.msg } })
        screen.findViewById<View>(R.id.image_back).performClick()
        // The back image finishes the notifications screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun pushWithoutAnAlertIdIsStoredAndLooksNothingUp() {
        AppHost.signIn("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        // Without a "|" in the message there is no alert id.
        push("Notice", "Service at 5 pm")
        val stored = MdvrDataBase.getDataBase(app).notificationDao()
        assertTrue(AppHost.settle { stored.getAll().blockingFirst().any { it.message == "Service at 5 pm" } })
        // The message was stored but nothing was posted, because no alert was looked up.
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    @Test
    fun newTokenIsKeptInTheSessionAndTheDashboardSendsItWhenPushIsOn() {
        // The nanoTime suffix makes the token unique, so a token another test left on the shared
        // lazy server cannot satisfy the check.
        val token = "token-" + System.nanoTime()
        // Delivered before sign-in: the service keeps the token in the session, and the dashboard
        // sends it later.
        deliver(Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token))
        assertEquals(token, SessionManager(app).fcmToken)
        AppHost.signIn("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        // The test waits until the server holds the token under key "101".
        assertTrue(AppHost.settle { AppHost.server.getDeviceToken("101") == token })
    }

    /** Signs in as dispatch (optionally pointed at another server) and opens Alerts from the drawer, all fetches answered. */
    private fun openAlerts(server: TrackingServer? = null): Alerts {
        val home = AppHost.signIn("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        // The new base URL is set after sign-in, so sign-in still uses AppHost's server and only
        // the later Alerts fetches go to the given one.
        if (server != null) AppUtils(app).setSharedPreference("baseUrl", server.baseUrl + "northfleet/")
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_alerts, 0)
        val alerts = AppHost.follow() as Alerts
        // Alerts fetches twice, so rows alone are not enough: the test also waits until no Rx work
        // is pending; check throws if the ten seconds pass first.
        check(AppHost.settle { rxPending.get() == 0 && vehicles(alerts).isNotEmpty() }) { "no alerts shown" }
        return alerts
    }

    /** The stand-in's data with one more northfleet alert, typed Overspeed again and with video "0". */
    private fun serverWithASecondOverspeed(): TrackingServer {
        // The data is read from the default file and extended in memory, so the file AppHost's
        // server uses stays untouched.
        val data = Gson().fromJson(File(TrackingServer.DEFAULT_DATA).readText(), JsonObject::class.java)
        // The alert is appended to the first entry of "clients", which the tests sign in to as
        // northfleet.
        data.getAsJsonArray("clients")[0].asJsonObject.getAsJsonArray("alerts").add(Gson().fromJson(
            """{"id": "5004", "vehicleno": "NF-1003", "alerttype": "Overspeed", "alerttypeid": "1",
               "datetime": "2024-05-14 15:00:00", "location": "Shibuya Crossing, Shibuya, Tokyo", "speed": "81",
               "lat": "35.6595", "lon": "139.7005", "duration": "00:00:40", "videopresent": "0", "videofiles": ""}""",
            JsonObject::class.java))
        // The temp file is deleted when the JVM exits.
        val file = File.createTempFile("tracking-data", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        return TrackingServer.start(0, file.path)
    }

    private fun title(alerts: Alerts) = alerts.findViewById<TextView>(R.id.toolbar_text).text.toString()

    /**
     * getChildAt(i) matches the i-th alert only while every row is laid out, which the tall
     * h2000dp config provides.
     */
    private fun row(alerts: Alerts, i: Int): View = alerts.findViewById<RecyclerView>(R.id.alerts_list_recyclerview).getChildAt(i)

    private fun videoIcon(alerts: Alerts, i: Int) = row(alerts, i).findViewById<ImageView>(R.id.imgVideo)

    /** The vehicle numbers of the rows on screen, after the list has been laid out. */
    private fun vehicles(alerts: Alerts): List<String> {
        // Idling first lets pending adapter updates lay out before the children are read.
        shadowOf(Looper.getMainLooper()).idle()
        val list = alerts.findViewById<RecyclerView>(R.id.alerts_list_recyclerview)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txtVehicleNO).text.toString() }
    }

    /**
     * setText fires the screen's text watcher at once, so the list is narrowed before vehicles
     * reads it.
     */
    private fun search(alerts: Alerts, text: String) = alerts.findViewById<EditText>(R.id.edt_search_alert).setText(text)

    /** Opens Filter, taps the given types and presses the button (OK unless given); returns the types offered. */
    private fun filter(alerts: Alerts, vararg taps: String, button: Int = DialogInterface.BUTTON_POSITIVE): List<String> {
        alerts.findViewById<View>(R.id.txt_filter).performClick()
        // Without this layout pass the list has no child views, so performItemClick below would
        // have no rows to tap.
        shadowOf(Looper.getMainLooper()).idle() // lays the list out: its rows tick the saved choice
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.listView
        // The types offered are read from the adapter, not from the child views, so every item
        // counts even if it is not laid out.
        val offered = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        // Each tap toggles a type's tick from whatever state the dialog restored.
        for (type in taps) offered.indexOf(type).let { list.performItemClick(list.getChildAt(it), it, it.toLong()) }
        answer(dialog, button)
        return offered
    }

    private fun answer(dialog: AlertDialog, button: Int) {
        // After the click, idling runs the handlers the dialog posts to the main looper.
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialogMessage() =
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Hands the intent to the app's messaging service as the Firebase stand-in receives it. */
    private fun deliver(intent: Intent) {
        // create then startCommand(0, 1) calls onStartCommand with flags 0 and start id 1, as the
        // system does when a service is started.
        Robolectric.buildService(FireBaseMessagingServices::class.java, intent).create().startCommand(0, 1)
    }

    private fun push(title: String, message: String) =
        deliver(Intent().putExtra("message", JSONObject().put("title", title).put("message", message).toString()))

    /** The one system notification the service posted, once it is there. */
    private fun notification(): Notification {
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        check(AppHost.settle { manager.allNotifications.isNotEmpty() }) { "no notification posted" }
        // single() fails if more than one notification is present, so tests that push twice clear
        // the first.
        return manager.allNotifications.single()
    }
}

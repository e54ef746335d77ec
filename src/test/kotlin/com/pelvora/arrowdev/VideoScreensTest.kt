/*
 * Drives the live video list, the live video and watch screens, settings and saved videos under
 * Robolectric, after an AppHost sign-in. The private helpers open the drawer item, wait until
 * every row is laid out, and follow clicks into LiveVideo. Icons are compared through the resource
 * id each drawable was created from. One test starts its own TrackingServer from an edited copy of
 * the default data and points the session's baseUrl at it, stopping the server and deleting the
 * copy in finally.
 */
package com.pelvora.arrowdev

import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.pelvora.arrowdev.services.SessionManager
import commonclasses.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import server.TrackingServer
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VideoScreensTest {

    /** Opens LiveVideoList from the dashboard drawer and waits for its rows. */
    private fun openLiveVideoList(home: HomeActivity): LiveVideoList {
        // performIdentifierAction fires the drawer item's handler without opening the drawer.
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_video, 0)
        val list = AppHost.follow() as LiveVideoList
        val rows = list.findViewById<RecyclerView>(R.id.video_list)
        // Waiting until childCount equals itemCount ensures every row is laid out before texts
        // reads them.
        assertTrue(AppHost.settle { rows.adapter!!.itemCount > 0 && rows.childCount == rows.adapter!!.itemCount })
        return list
    }

    /** Signs in as tanaka (tokyomix, MDVR on), opens the first vehicle's live video. */
    private fun openLiveVideo(languageId: String? = null): LiveVideo {
        val home = AppHost.signIn("tokyomix", "Tokyo#2024", "tanaka", "mixer2024")
        // A given languageId is written to the session after sign-in and before the list opens.
        // With null the account's default stays, under which four tiles are expected; "en" expects
        // eight.
        if (languageId != null) SessionManager(home).languageId = languageId
        val list = openLiveVideoList(home)
        list.findViewById<RecyclerView>(R.id.video_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return AppHost.follow() as LiveVideo
    }

    private fun tiles(live: LiveVideo): RecyclerView = live.findViewById(R.id.recyclerview_video)

    /**
     * Compares an ImageView's icon by the resource id its drawable was created from, because the
     * drawable objects themselves differ.
     */
    private fun icon(view: ImageView): Int = shadowOf(view.drawable).createdFromResId

    @Test
    fun liveVideoListFromTheDrawerListsRecorderVehiclesRefreshesAndOpensLiveVideo() {
        val home = AppHost.signIn("tokyomix", "Tokyo#2024", "tanaka", "mixer2024")
        assertTrue(home.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_video).isVisible)
        val list = openLiveVideoList(home)
        val rows = list.findViewById<RecyclerView>(R.id.video_list)
        assertEquals("Live vehicle list", list.findViewById<TextView>(R.id.toolbar_text).text.toString())
        // Each row contributes vehicle, place and time in that order.
        assertEquals(listOf("TM-2001", "Shiodome Site, Minato, Tokyo", "14/05/2024 18:31:00",
            "TM-2002", "Tsukiji, Chuo, Tokyo", "14/05/2024 18:30:30"), AppHost.texts(rows))
        assertFalse(list.findViewById<View>(R.id.txt_novideo).isShown)

        val swipe = list.findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_live_video_list)
        list.onRefresh()
        assertTrue(swipe.isRefreshing)
        assertTrue(AppHost.settle { !swipe.isRefreshing })
        assertEquals(2, rows.adapter!!.itemCount)

        // The view holder is looked up by adapter position, so the click reaches row 1 whatever
        // order the children are in.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val next = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(LiveVideo::class.java.name, next.component!!.className)
        assertEquals("TM-2002", next.getStringExtra("vehicleNo"))
        // The extras carry both the vehicle and its recorder unit number.
        assertEquals("MD-8002", next.getStringExtra("mdvrunitno"))

        // Removing the active network makes the next refresh end at once with the spinner never
        // shown.
        shadowOf(AppHost.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        list.onRefresh()
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun rowsWithoutAUnitAreHiddenAndNoVideoShowsOnlyWhenNoneHasOne() {
        // dispatch's moving vehicles: NF-1001 with unit MD-7001, NF-1002 with none.
        val home = AppHost.signIn("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        var list = AppHost.launch(LiveVideoList::class.java)
        var rows = list.findViewById<RecyclerView>(R.id.video_list)
        // Both rows exist and are laid out, but only NF-1001's texts are expected: NF-1002's row,
        // without a unit, shows nothing.
        assertTrue(AppHost.settle { rows.adapter!!.itemCount == 2 && rows.childCount == 2 })
        assertEquals(listOf("NF-1001", "Akihabara, Chiyoda, Tokyo", "14/05/2024 18:30:05"), AppHost.texts(rows))
        assertFalse(list.findViewById<View>(R.id.txt_novideo).isShown)

        // The same account on a server whose fleet has no recorder at all.
        val data = File.createTempFile("no-units", ".json")
        // Each quoted "MD-7001" in the default data becomes an empty string, leaving dispatch's
        // fleet without any unit.
        data.writeText(File(TrackingServer.DEFAULT_DATA).readText().replace("\"MD-7001\"", "\"\""))
        val noUnits = TrackingServer.start(0, data.path)
        try {
            // Pointing baseUrl at the new server's "northfleet/" path makes the next launch fetch
            // from the edited data.
            AppUtils(home).setSharedPreference("baseUrl", noUnits.baseUrl + "northfleet/")
            list = AppHost.launch(LiveVideoList::class.java)
            rows = list.findViewById(R.id.video_list)
            assertTrue(AppHost.settle { rows.adapter!!.itemCount == 2 && rows.childCount == 2 })
            // Still two laid-out rows, yet no text at all, and only now does the no-video message
            // show.
            assertEquals(emptyList<String>(), AppHost.texts(rows))
            assertTrue(list.findViewById<View>(R.id.txt_novideo).isShown)
        } finally {
            // Runs even when an assertion fails, so the server and the temp file never outlive the
            // test.
            noUnits.stop()
            data.delete()
        }
    }

    @Test
    fun liveVideoShowsFourChannelTilesUnderJapaneseAndATileOpensWatchLiveVideo() {
        val live = openLiveVideo()
        assertEquals("Live video for ( TM-2001 )", live.findViewById<TextView>(R.id.text_title).text.toString())
        val tiles = tiles(live)
        assertTrue(AppHost.settle { tiles.childCount == 4 })
        // Two spans lay the four channels out as a 2 × 2 grid.
        assertEquals(2, (tiles.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("ch1", "ch2", "ch3", "ch4"), AppHost.texts(tiles))
        // The loading dialog has closed once the tiles are in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().show() // up again: the companion's dismissDialog closes the screen's own
        LiveVideo.dismissDialog()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // The click goes to the tile's video_view, the part that opens WatchLiveVideo.
        tiles.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.video_view).performClick()
        val watch = AppHost.follow() as WatchLiveVideo
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The third tile, adapter position 2, sends "2" as a string extra.
        assertEquals("2", watch.intent.getStringExtra("position"))
        assertEquals("MD-8001", watch.intent.getStringExtra("mdvrUnitNo"))
        assertEquals("Live video", watch.findViewById<TextView>(R.id.text_title).text.toString())
        val watchSave = watch.findViewById<ImageView>(R.id.btn_save_video_watchlive)
        // Two taps toggle the save icon on and back off, and the second tap raises the stored
        // toast.
        watchSave.performClick()
        assertEquals(R.drawable.ic_download_active, icon(watchSave))
        watchSave.performClick()
        assertEquals(R.drawable.ic_download, icon(watchSave))
        assertEquals("Video stored", ShadowToast.getTextOfLatestToast())
        watch.findViewById<View>(R.id.image_back).performClick()
        assertTrue(watch.isFinishing)

        live.findViewById<View>(R.id.image_back).performClick()
        assertTrue(live.isFinishing)
    }

    @Test
    fun otherLanguagesGetEightChannelTiles() {
        val tiles = tiles(openLiveVideo(languageId = "en"))
        assertTrue(AppHost.settle { !ShadowDialog.getLatestDialog().isShowing })
        assertEquals(8, tiles.adapter!!.itemCount)
        assertEquals(listOf("ch1", "ch2"), AppHost.texts(tiles).take(2))
    }

    @Test
    fun saveStartsACountdownAndStopsWithStoredToastAndSoundTogglesItsIcon() {
        val live = openLiveVideo()
        val save = live.findViewById<ImageView>(R.id.btn_save_video)
        val timer = live.findViewById<TextView>(R.id.txt_timer)

        save.performClick()
        assertEquals(R.drawable.ic_download_active, icon(save))
        // The countdown starts at 90 and becomes visible only once the timer view updates.
        assertTrue(AppHost.settle { timer.isShown && timer.text.toString() == "90" })

        save.performClick()
        assertEquals(R.drawable.ic_download, icon(save))
        assertEquals("Video stored", ShadowToast.getTextOfLatestToast())
        assertFalse(timer.isShown)
        // Stopping both hides the timer and clears its text.
        assertEquals("", timer.text.toString())

        // A countdown that runs out ends the save, so the next tap starts a new one.
        save.performClick()
        // 91 seconds is one past the 90-second countdown, enough for it to run out on its own.
        ShadowLooper.idleMainLooper(91, TimeUnit.SECONDS)
        assertEquals(R.drawable.ic_download, icon(save))
        save.performClick()
        assertEquals(R.drawable.ic_download_active, icon(save))
        assertTrue(AppHost.settle { timer.isShown && timer.text.toString() == "90" })

        val sound = live.findViewById<ImageView>(R.id.btn_sound)
        sound.performClick()
        assertEquals(R.drawable.ic_sound_active, icon(sound))
        sound.performClick()
        assertEquals(R.drawable.ic_sound, icon(sound))
    }

    @Test
    fun settingsFromTheDrawerAndSavedVideosOpenAndGoBack() {
        val home = AppHost.signIn("tokyomix", "Tokyo#2024", "tanaka", "mixer2024")
        // Settings is opened through the drawer handler, like the live video list.
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_setting, 0)
        val settings = AppHost.follow() as SettingActivity
        assertEquals("Settings", settings.findViewById<TextView>(R.id.text_title).text.toString())
        settings.findViewById<View>(R.id.image_back).performClick()
        assertTrue(settings.isFinishing)

        // SavedVideoList is launched directly, without a drawer step.
        val saved = AppHost.launch(SavedVideoList::class.java)
        saved.findViewById<View>(R.id.image_notification).performClick()
        // The notification icon starts NotificationActivity while the saved list stays open until
        // back is tapped.
        assertEquals(NotificationActivity::class.java.name,
            shadowOf(AppHost.app).nextStartedActivity.component!!.className)
        saved.findViewById<View>(R.id.image_back).performClick()
        assertTrue(saved.isFinishing)
    }
}

/*
 * Signs in through AppHost and opens the Dynamic, Track and LocateVehicle screens, either from the
 * drawer or from intents. It compares what they show with fixed fleet data: row and panel texts,
 * marker icons and positions, camera targets, and the intents the screens start. Loading is waited
 * out with AppHost.settle, whose Boolean result is asserted wherever a timeout must fail the test.
 * Intents that clicks start are read back one at a time from the application shadow, so each click
 * that starts a screen is followed by its own next().
 */
package com.pelvora.arrowdev

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import model.DynamicModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import services.FireBaseMessagingServices

/** The live status list (Dynamic), Track and LocateVehicle, on the map stand-in. */
@RunWith(RobolectricTestRunner::class)
class MapScreensTest {

    /**
     * Signs in as dispatch of client northfleet and returns the HomeActivity the sign-in ends on;
     * this user has eight vehicles.
     */
    private fun dispatch() = AppHost.signIn("northfleet", "North#2024", "dispatch", "Dispatch@2024")

    /**
     * A RecyclerView only has view holders for laid-out positions, so the row is scrolled into
     * place first. The result of settle is not checked here; if the holder never appears, the !!
     * below fails the test.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        AppHost.settle { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun rowTexts(list: RecyclerView, position: Int) = AppHost.texts(row(list, position))

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Reads and removes one intent from the record of activities the application started, so a
     * second call does not return the same intent.
     */
    private fun next(): Intent = shadowOf(AppHost.app).nextStartedActivity

    /**
     * single fails the test if no marker, or more than one, has the title.
     */
    private fun marker(map: GoogleMap, title: String): Marker = map.markers.single { it.title == title }

    private fun assertCamera(map: GoogleMap, lat: Double, lon: Double, zoom: Float) {
        assertEquals(lat, map.cameraTarget.latitude, 1e-6)
        assertEquals(lon, map.cameraTarget.longitude, 1e-6)
        assertEquals(zoom, map.cameraZoom, 1e-6f)
    }

    // --- Dynamic ---

    private fun openDynamic(): Dynamic {
        val dynamic = AppHost.fromDrawer(dispatch(), R.id.nav_dynamic) as Dynamic
        // Waits until the toolbar shows the eight vehicles dispatch has; a count that never
        // reaches 8 fails here rather than in a later row check.
        assertTrue(AppHost.settle { text(dynamic, R.id.toolbar_text) == "Dynamic Status ( 8 )" })
        return dynamic
    }

    @Test
    fun dynamicListShowsEachVehicleAsTheAdapterBindsItAndARowOpensLocateVehicle() {
        val dynamic = openDynamic()
        val list = dynamic.findViewById<RecyclerView>(R.id.dynamic_list_recyclerview)
        // number, status - direction, GPS, user, driver, mobile, place, fuel, speed, ignition, time,
        // temperature, duration, AC
        assertEquals(listOf("NF-1001", "Moving - North", "ON", "dispatch", "Kenji Sato", "+81 90 1111 2001",
            "Akihabara, Chiyoda, Tokyo", "62", "42", "ON", "14/05/2024 18:30:05", "NA", "00:35:10", "ON"),
            rowTexts(list, 0))
        assertEquals("Idle - South", rowTexts(list, 2)[1])
        assertEquals("Stopped - South West", rowTexts(list, 3)[1])
        // Out of service, no driver, no number, no fuel, no AC: the NA fallbacks.
        assertEquals(listOf("NF-1007", "NA", "ON", "dispatch", "NA", "NA", "Odaiba Depot, Koto, Tokyo", "NA", "0",
            "OFF", "10/05/2024 11:00:00", "NA", "4 days", "NA"), rowTexts(list, 6))

        // Row 3 is the fourth vehicle, NF-1004. Its tap must start LocateVehicle with the source
        // tag and the row's DynamicModel as a Serializable extra.
        row(list, 3).performClick()
        val intent = next()
        assertEquals(LocateVehicle::class.java.name, intent.component!!.className)
        assertEquals("dynamic", intent.getStringExtra("from"))
        assertEquals("NF-1004", (intent.getSerializableExtra("list") as DynamicModel).vehicleno)
    }

    @Test
    fun dynamicSearchNarrowsByVehicleNumberOrDriverAndPullToRefreshShowsAllAgain() {
        val dynamic = openDynamic()
        val list = dynamic.findViewById<RecyclerView>(R.id.dynamic_list_recyclerview)
        val search = dynamic.findViewById<EditText>(R.id.edt_search_dynamic)
        // Lower-case nf-100 still keeps all eight vehicles, NF-1001 to NF-1008, so the number
        // match ignores case.
        search.setText("nf-100")
        assertEquals(8, list.adapter!!.itemCount)
        // An upper-case driver fragment narrows the list to one vehicle, so driver names are also
        // matched without regard to case.
        search.setText("MORI")
        assertEquals(1, list.adapter!!.itemCount)
        // A row of the narrowed list opens that vehicle, not the one at that place in the whole list.
        row(list, 0).performClick()
        assertEquals("NF-1002", (next().getSerializableExtra("list") as DynamicModel).vehicleno)
        search.setText("nobody")
        assertEquals(0, list.adapter!!.itemCount)

        dynamic.onRefresh() // what the SwipeRefreshLayout calls on a pull
        val swipe = dynamic.findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_dynamic)
        // isRefreshing is true straight after onRefresh and must return to false once the reload
        // ends; settle fails the test if it never does.
        assertTrue(swipe.isRefreshing)
        assertTrue(AppHost.settle { !swipe.isRefreshing })
        // The refresh also clears the search box, which is why all eight rows and the full count
        // come back.
        assertEquals("", search.text.toString())
        assertEquals(8, list.adapter!!.itemCount)
        assertEquals("Dynamic Status ( 8 )", text(dynamic, R.id.toolbar_text))
    }

    @Test
    fun dynamicForAUserWithoutVehiclesSaysNoRecords() {
        // trainee signs in to the same client but has no vehicles, so the empty case shows a toast
        // and a zero count, with no rows.
        val home = AppHost.signIn("northfleet", "North#2024", "trainee", "Trainee@2024")
        val dynamic = AppHost.fromDrawer(home, R.id.nav_dynamic) as Dynamic
        assertTrue(AppHost.settle { ShadowToast.getTextOfLatestToast() == "No Records found" })
        assertEquals("Dynamic Status ( 0 )", text(dynamic, R.id.toolbar_text))
        assertEquals(0, dynamic.findViewById<RecyclerView>(R.id.dynamic_list_recyclerview).adapter!!.itemCount)
    }

    // --- Track ---

    private fun openTrack(home: HomeActivity, count: Int): Pair<TrackActivity, GoogleMap> {
        val track = AppHost.fromDrawer(home, R.id.nav_track) as TrackActivity
        val map = AppHost.map(track, R.id.location_map)
        // Waits until both the markers and the title reflect count, so the caller can read either
        // straight away.
        assertTrue(AppHost.settle { map.markers.size == count && text(track, R.id.text_title_track) == "Track ($count)" })
        return track to map
    }

    /**
     * Spinner positions count from 1 for vehicles: position 4 is NF-1004, position 7 is NF-1007,
     * and position 2 of the two-vehicle stopped list is NF-1005. So position 0 is not a vehicle.
     * The panel turning visible signals that the selection was handled, though the result of
     * settle is not checked.
     */
    private fun select(track: TrackActivity, position: Int) {
        track.findViewById<Spinner>(R.id.spnr_vehicle_number_track).setSelection(position)
        AppHost.settle { track.findViewById<View>(R.id.layout_info).visibility == View.VISIBLE }
    }

    private fun panel(track: TrackActivity) = AppHost.texts(track.findViewById(R.id.layout_info))

    @Test
    fun trackPutsAMarkerPerVehicleWithItsStatusIconFitsTheCameraAndHasMapTypeAndZoom() {
        val (track, map) = openTrack(dispatch(), 8)
        // Maps each marker title to the drawable its icon was made from; the value is null for a
        // marker with no icon set.
        val icons = map.markers.associate { it.title to it.icon?.resourceId }
        // In the Dynamic list NF-1001 is moving, NF-1003 idle and NF-1004 stopped, so those states
        // get marker_moving, marker_idle and the plain marker. NF-1008 is drawn without an icon of
        // its own.
        assertEquals(mapOf("NF-1001" to R.drawable.marker_moving, "NF-1002" to R.drawable.marker_moving,
            "NF-1003" to R.drawable.marker_idle, "NF-1004" to R.drawable.marker, "NF-1005" to R.drawable.marker,
            "NF-1006" to R.drawable.marker_inactive, "NF-1007" to R.drawable.marker_fleet_inactive,
            "NF-1008" to null), icons)
        // NF-1001 sits at its reported position. For the fitted camera, latitudes span 35.6272 to
        // 35.7295 and longitudes 139.6917 to 139.7967. That gives a centre of 35.67835, 139.7442
        // at zoom 2.
        assertEquals(LatLng(35.6984, 139.7731), marker(map, "NF-1001").position)
        // Fitted to all markers: the stand-in centres on the bounds.
        assertCamera(map, (35.6272 + 35.7295) / 2, (139.6917 + 139.7967) / 2, 2f)

        // Four taps show a three-step cycle of terrain, hybrid and normal, so the fourth tap is
        // back at terrain.
        val types = (1..4).map { click(track, R.id.btn_map_type_trackactivity); map.mapType }
        assertEquals(listOf(GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_NORMAL,
            GoogleMap.MAP_TYPE_TERRAIN), types)
        // Each zoom button changes the zoom by one level: 2 becomes 3, then 2 again.
        click(track, R.id.btn_plus_trackactivity)
        assertEquals(3f, map.cameraZoom, 1e-6f)
        click(track, R.id.btn_minus_trackactivity)
        assertEquals(2f, map.cameraZoom, 1e-6f)
    }

    @Test
    fun trackSpinnerAndMarkerTapEnlargeTheMarkerMoveTheCameraAndFillThePanel() {
        val (track, map) = openTrack(dispatch(), 8)
        assertEquals("Aoi Suzuki (NF-1004)", track.findViewById<Spinner>(R.id.spnr_vehicle_number_track).getItemAtPosition(4))
        select(track, 4)
        // The panel's texts run from the Close control to the Trips button, with the vehicle
        // number and name joined by ::.
        assertEquals(listOf("Close", "NF-1004::Van 4", "Aoi Suzuki", "+81 90 1111 2004", "OFF", "0 Km/hr",
            "14/05/2024 17:55:00", "00:35:00", "35", "NA", "OFF", "Nishi-Shinjuku, Shinjuku, Tokyo", "Trips"), panel(track))
        val m4 = marker(map, "NF-1004")
        // A bitmap icon, not a resource, marks the enlarged marker. Selecting also opens its info
        // window and centres the camera on the vehicle at zoom 15.
        assertNotNull(m4.icon!!.bitmap) // the enlarged stop icon
        assertTrue(m4.isInfoWindowShown)
        assertCamera(map, 35.6896, 139.6917, 15f)
        // The mobile number starts a tel: intent with the number exactly as shown, spaces
        // included.
        click(track, R.id.txtMobileNo)
        assertEquals("tel:+81 90 1111 2004", next().data.toString())
        click(track, R.id.btn_trips_track_activity)
        val trips = next()
        assertEquals(Trips::class.java.name, trips.component!!.className)
        assertEquals("NF-1004", trips.getStringExtra("vehicleNo"))

        // Tapping another marker enlarges it and gives the first its own icon back.
        val m3 = marker(map, "NF-1003")
        // A listener returning true from onMarkerClick tells the Maps API that the tap has been
        // handled.
        assertTrue(map.onMarkerClickListener.onMarkerClick(m3))
        // NF-1004 goes back to its stopped drawable once NF-1003 is chosen, and NF-1003 now
        // carries the bitmap.
        assertEquals(R.drawable.marker, m4.icon!!.resourceId)
        assertNotNull(m3.icon!!.bitmap)
        assertCamera(map, 35.6595, 139.7005, 15f)
        assertEquals("NF-1003::Van 3", text(track, R.id.txtVehicleNO))
        assertEquals("4.5", text(track, R.id.txtTemperatureTrack))

        click(track, R.id.btn_crescent_arrow)
        assertEquals(View.GONE, track.findViewById<View>(R.id.layout_info).visibility)

        // A vehicle without driver, number or fuel: the "NA (NF-1007)" row still gives its number.
        select(track, 7)
        assertEquals(listOf("Close", "NF-1007::Box Truck 7", "NA", "NA", "OFF", "0 Km/hr", "10/05/2024 11:00:00",
            "4 days", "NA", "NA", "NA", "Odaiba Depot, Koto, Tokyo", "Trips"), panel(track))
        // With no number, the mobile field reads NA and is made not clickable.
        assertFalse(track.findViewById<View>(R.id.txtMobileNo).isClickable)

        // Refresh hides the panel and redraws all eight markers with no enlarged bitmap, so the
        // earlier selection is dropped.
        click(track, R.id.image_refresh_track)
        assertEquals(View.GONE, track.findViewById<View>(R.id.layout_info).visibility)
        assertTrue(AppHost.settle { map.markers.size == 8 && map.markers.all { it.icon?.bitmap == null } })
    }

    @Test
    fun trackMenuLoadsOneStatusAndItsMarkersTakeTheIconsOfThatListType() {
        val (track, map) = openTrack(dispatch(), 8)
        // clickMenuItem runs the activity's menu handling for the stopped item, which loads only
        // the two stopped vehicles.
        shadowOf(track).clickMenuItem(R.id.mnu_stopdped)
        assertTrue(AppHost.settle { map.markers.size == 2 && text(track, R.id.text_title_track) == "Track (2)" })
        assertEquals(listOf("NF-1004", "NF-1005"), map.markers.map { it.title })
        // Every marker of the stopped list takes the plain drawable, as stopped vehicles do in the
        // full list.
        assertTrue(map.markers.all { it.icon!!.resourceId == R.drawable.marker })
        select(track, 2)
        // The stopped list enlarges the drawn icon, as the other lists do.
        assertNotNull(marker(map, "NF-1005").icon!!.bitmap)

        // Switching to the out-of-service list replaces the markers and hides the panel left open
        // by the previous selection.
        shadowOf(track).clickMenuItem(R.id.mnu_out_of_service)
        assertTrue(AppHost.settle { map.markers.size == 1 && text(track, R.id.text_title_track) == "Track (1)" })
        assertEquals(R.drawable.marker_fleet_inactive, marker(map, "NF-1007").icon!!.resourceId)
        assertEquals(View.GONE, track.findViewById<View>(R.id.layout_info).visibility)
    }

    @Test
    fun trackEnlargesAVehicleWhosePositionTextEndsInZero() {
        // tanaka of client tokyomix has six vehicles. TM-2003 is selected so that the enlarged
        // icon and info window are checked for coordinates written with a trailing zero.
        val (track, map) = openTrack(AppHost.signIn("tokyomix", "Tokyo#2024", "tanaka", "mixer2024"), 6)
        select(track, 3) // TM-2003 at "35.6550", "139.7960"
        assertNotNull(marker(map, "TM-2003").icon!!.bitmap)
        assertTrue(marker(map, "TM-2003").isInfoWindowShown)
    }

    @Test
    fun aVehicleWithoutAPositionIsListedWithoutAMarkerOnTrackAndLocate() {
        // survey has one vehicle with no position, so Track lists it in the spinner and fills the
        // panel but adds no marker.
        val home = AppHost.signIn("northfleet", "North#2024", "survey", "Survey@2024")
        val track = AppHost.fromDrawer(home, R.id.nav_track) as TrackActivity
        val map = AppHost.map(track, R.id.location_map)
        assertTrue(AppHost.settle { text(track, R.id.text_title_track) == "Track (1)" })
        select(track, 1)
        assertEquals("NF-1009::Van 9", text(track, R.id.txtVehicleNO))
        assertTrue(map.markers.isEmpty())

        val dynamic = AppHost.fromDrawer(home, R.id.nav_dynamic)
        row(dynamic.findViewById(R.id.dynamic_list_recyclerview), 0).performClick()
        val locate = AppHost.follow() as LocateVehicle
        assertTrue(AppHost.map(locate, R.id.locat_vehicle_map).markers.isEmpty())
        assertEquals("NF-1009", text(locate, R.id.text_title))
    }

    @Test
    fun trackFailureClearsTheMapHidesTheSpinnerAndShowsTheMessage() {
        val (track, map) = openTrack(AppHost.signIn("tokyomix", "Tokyo#2024", "tanaka", "mixer2024"), 6)
        shadowOf(track).clickMenuItem(R.id.mnu_out_of_service) // tanaka has none
        assertTrue(AppHost.settle { text(track, R.id.text_title_track) == "Track (0)" })
        // An empty list is handled as a failure: the toast appears and no markers are drawn. The
        // camera moves to a fixed 20.5937, 78.9629 at zoom 3.5, and the spinner has no entries and
        // is collapsed to zero height.
        assertEquals(track.getString(R.string.No_Records_found), ShadowToast.getTextOfLatestToast())
        assertTrue(map.markers.isEmpty())
        assertCamera(map, 20.5937, 78.9629, 3.5f)
        val spinner = track.findViewById<Spinner>(R.id.spnr_vehicle_number_track)
        assertEquals(0, spinner.layoutParams.height)
        assertEquals(0, spinner.count)
    }

    // --- LocateVehicle ---

    private fun locate(intent: Intent): Pair<LocateVehicle, GoogleMap> {
        // Checks that the intent is for LocateVehicle and launches the activity with it, then
        // waits for its single marker. The intent comes from a click or a notification.
        assertEquals(LocateVehicle::class.java.name, intent.component!!.className)
        val locate = AppHost.launch(LocateVehicle::class.java, intent)
        val map = AppHost.map(locate, R.id.locat_vehicle_map)
        assertTrue(AppHost.settle { map.markers.size == 1 })
        return locate to map
    }

    private fun info(locate: LocateVehicle) = AppHost.texts(locate.findViewById(R.id.layoutInfoVehicle))

    private fun infoWindowText(marker: Marker) =
        marker.infoWindowView!!.findViewById<TextView>(R.id.txtVehicleNOInfoWindow).text.toString()

    @Test
    fun locateFromTheLiveListSharesOpensHistoryRouteAndDialer() {
        val dynamic = openDynamic()
        row(dynamic.findViewById(R.id.dynamic_list_recyclerview), 0).performClick()
        val (locate, map) = locate(next())
        assertEquals("NF-1001", text(locate, R.id.text_title))
        // Opened from the live list, the panel shows the live status ON in the field where alerts
        // show the alert type, and ends with Share, History and Route.
        assertEquals(listOf("Close", "NF-1001::Box Truck 1", "ON", "Kenji Sato", "+81 90 1111 2001",
            "14/05/2024 18:30:05", "42", "00:35:10", "62", "ON", "NA", "Akihabara, Chiyoda, Tokyo", "118.7", "54.2",
            "Share", "History", "Route"), info(locate))
        val m = map.markers.single()
        // The marker takes the moving drawable, as on Track, and its info window shows the vehicle
        // number. The camera centres on it at zoom 13 rather than Track's 15.
        assertEquals(R.drawable.marker_moving, m.icon!!.resourceId)
        assertTrue(m.isInfoWindowShown)
        assertEquals("NF-1001", infoWindowText(m))
        assertCamera(map, 35.6984, 139.7731, 13f)

        // Share starts a chooser, and the SEND intent it wraps is read from EXTRA_INTENT. Its text
        // lists the panel fields, then a maps search link on the vehicle's coordinates.
        click(locate, R.id.shareBtn)
        val send = next().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Vehicle number: NF-1001\nVehicle name: Box Truck 1\nDriver name: Kenji Sato\n" +
            "Mobile number: +81 90 1111 2001\nTemperature: NA\nIgnition status: ON\nSpeed: 42\n" +
            "Track time: 14/05/2024 18:30:05\nFuel level: 62\nAC status: ON\nPrevious distance: 118.7\n" +
            "Current distance: 54.2\nDuration: 00:35:10\nLocation: Akihabara, Chiyoda, Tokyo\n" +
            "Map: https://www.google.com/maps/search/?api=1&query=35.6984,139.7731", send.getStringExtra(Intent.EXTRA_TEXT))
        click(locate, R.id.historyBtn)
        val history = next()
        assertEquals(HistoryActivity::class.java.name, history.component!!.className)
        assertEquals("NF-1001", history.getStringExtra("vehicleNo"))
        click(locate, R.id.routeBtn)
        assertEquals("http://maps.google.com/maps?saddr=35.6984,139.7731&daddr=", next().data.toString())
        click(locate, R.id.txtMobileNoVehicle)
        val dial = next()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+81 90 1111 2001", dial.data.toString())
    }

    @Test
    fun locateFromTheStatusListShowsTheVehicleAndHasMapTypeZoomAndPanelToggle() {
        // dispatch() is called only for its sign-in; the HomeActivity it returns is not used.
        dispatch()
        HomeActivity.mSeletedListtype = "S" // what a tap on the Stopped slice sets before it opens the list
        val list = AppHost.launch(PieChartVehicleDetails::class.java)
            .findViewById<RecyclerView>(R.id.vehicle_detail_list)
        assertTrue(AppHost.settle { list.adapter!!.itemCount == 2 })
        row(list, 1).performClick()
        val (locate, map) = locate(next())
        assertEquals("NF-1005", text(locate, R.id.text_title))
        // The signed-in user's name stands in the driver line; the driver's number is "-".
        assertEquals(listOf("Close", "NF-1005::Reefer 5", "OFF", "dispatch", "NA", "14/05/2024 16:40:00", "0 Km/hr",
            "01:50:00", "80", "OFF", "-18.0", "Ueno Park, Taito, Tokyo"), info(locate))
        val m = map.markers.single()
        assertEquals(R.drawable.marker, m.icon!!.resourceId)
        assertEquals("NF-1005", infoWindowText(m))
        assertCamera(map, 35.7141, 139.7741, 13f)

        // Three taps cycle terrain, hybrid and back to normal, and the zoom buttons step from 13
        // to 14 and back.
        val types = (1..3).map { click(locate, R.id.btn_map_type_locatevehicle); map.mapType }
        assertEquals(listOf(GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_NORMAL), types)
        click(locate, R.id.btn_plus_locatevehicle)
        assertEquals(14f, map.cameraZoom, 1e-6f)
        click(locate, R.id.btn_minus_locatevehicle)
        assertEquals(13f, map.cameraZoom, 1e-6f)
        val panel = locate.findViewById<View>(R.id.layoutInfoVehicle)
        // The arrow hides the panel, and a tap on the vehicle's own marker shows it again, with
        // the listener returning true.
        click(locate, R.id.btn_crescent_arrow_vehicle)
        assertEquals(View.GONE, panel.visibility)
        assertTrue(map.onMarkerClickListener.onMarkerClick(m))
        assertEquals(View.VISIBLE, panel.visibility)
    }

    @Test
    fun locateFromAlertsShowsTheAlertAndOffersItsVideoOnlyWhenItHasOne() {
        val alerts = AppHost.fromDrawer(dispatch(), R.id.nav_alerts)
        val list = alerts.findViewById<RecyclerView>(R.id.alerts_list_recyclerview)
        // dispatch has three alerts. A row's first text is the vehicle number, and row 2 is an
        // NF-1001 alert.
        assertTrue(AppHost.settle { list.adapter?.itemCount == 3 })
        assertEquals("NF-1001", rowTexts(list, 2)[0])
        row(list, 2).performClick()
        val (locate, map) = locate(next())
        assertEquals("NF-1001", text(locate, R.id.text_title))
        // From an alert, the panel shows the alert type in the live-status field, along with the
        // alert's own time, speed and duration, and ends with View video.
        assertEquals(listOf("Close", "NF-1001::Box Truck 1", "Overspeed", "Kenji Sato", "+81 90 1111 2001",
            "14/05/2024 09:32:10", "86", "00:01:40", "62", "ON", "NA", "Akihabara, Chiyoda, Tokyo", "View video"),
            info(locate))
        val m = map.markers.single()
        // The alert marker uses the plain drawable, not the moving one. It sits at the alert's
        // position, 35.6987, 139.7734, not the live 35.6984, 139.7731.
        assertEquals(R.drawable.marker, m.icon!!.resourceId)
        assertEquals("NF-1001", infoWindowText(m))
        assertCamera(map, 35.6987, 139.7734, 13f)
        // For an alert with a video, the route button opens AlertVideoActivity.
        click(locate, R.id.routeBtn)
        assertEquals(AlertVideoActivity::class.java.name, next().component!!.className)

        row(list, 0).performClick() // Harsh Braking on NF-1004, no video
        val (noVideo, _) = locate(next())
        assertEquals("Harsh Braking", text(noVideo, R.id.txtIgnitionVehicle))
        assertEquals(View.GONE, noVideo.findViewById<View>(R.id.routeBtn).visibility)
    }

    @Test
    fun locateFromAPushNotificationShowsTheAlert() {
        dispatch()
        // The payload arrives as a JSON string under message. The number after the bar ties it to
        // the NF-1001 overspeed alert checked below.
        val push = Intent().putExtra("message", """{"title":"Overspeed","message":"Overspeed|5001"}""")
        // Starts the messaging service with the payload as its start intent; the notification
        // awaited next comes from that command.
        Robolectric.buildService(FireBaseMessagingServices::class.java, push).create().startCommand(0, 1)
        val notifications = shadowOf(AppHost.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue(AppHost.settle { notifications.allNotifications.isNotEmpty() })
        // The notification's content intent is a PendingIntent, and its saved intent is launched
        // directly, as a tap would do.
        val (locate, map) = locate(shadowOf(notifications.allNotifications.single().contentIntent).savedIntent)
        assertEquals("NF-1001", text(locate, R.id.text_title))
        val shown = info(locate)
        // Positions 2 and 3 hold the alert type and the driver; the other fields are checked
        // without regard to order.
        assertEquals(listOf("Overspeed", "Kenji Sato"), shown.subList(2, 4))
        assertTrue(shown.containsAll(listOf("14/05/2024 09:32:10", "86", "00:01:40", "Akihabara, Chiyoda, Tokyo")))
        assertEquals(LatLng(35.6987, 139.7734), map.markers.single().position)
        assertEquals(View.GONE, locate.findViewById<View>(R.id.shareBtn).visibility)
    }
}

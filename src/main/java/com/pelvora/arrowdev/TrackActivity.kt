/*
 * Shows the user's vehicles on a Google map, with a spinner and a bottom info panel for picking
 * one vehicle and reading its details. onCreate wires up the drawer, buttons and spinner, then
 * requests the vehicle status list for the current listType. Each record in the response is
 * decoded in place into vehiclestatusList, the spinner entries are rebuilt from that list, and
 * getMapAsync leads to onMapReady, which draws one marker per vehicle that has a usable position.
 * Choosing a vehicle in the spinner or tapping its marker enlarges that marker's icon, restores
 * the previous selection's normal icon, moves the camera to it and fills the info panel. The
 * options menu changes listType and fetches again, and the drawer opens other screens or logs out
 * after a confirmation.
 */
package com.pelvora.arrowdev

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.navigation.NavigationView
import com.pelvora.arrowdev.commonclasses.Encrypted
import com.pelvora.arrowdev.model.UserIdModel
import com.pelvora.arrowdev.model.VehicleStatusListModel
import com.pelvora.arrowdev.services.SessionManager

import commonclasses.AppUtils

import callalia.MdvrApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import model.VehicleStatus

/**
 * The activity is its own listener for the map-ready callback, view clicks, marker clicks, spinner
 * selection and drawer items, so every such event arrives at one of the overrides below.
 */
@Suppress("UNUSED_EXPRESSION")
class TrackActivity : AppCompatActivity(), OnMapReadyCallback, View.OnClickListener, GoogleMap.OnMarkerClickListener, AdapterView.OnItemSelectedListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the subscription from the latest getVehicleStatusList call; each new request replaces
     * it.
     */
    private var disposable: Disposable? = null
    /**
     * Set by callLogOutAPI when the logout request is subscribed.
     */
    private var logoutDisposable: Disposable? = null
    private lateinit var appUtils: AppUtils
    private lateinit var spinner: Spinner
    /**
     * Backing list for the spinner adapter. Index 0 is the prompt string, then there is one
     * "drivername (vehicleno)" entry per vehiclestatusList record, in the same order. The adapter
     * wraps this same instance, so the list is cleared and refilled in place rather than
     * reassigned.
     */
    private lateinit var vehicleNumberList: MutableList<String>
    private lateinit var adapter: ArrayAdapter<String>
    /**
     * One progress dialog, created in onCreate, shown at the start of every list request and
     * dismissed on success, failure and error.
     */
    private lateinit var dialog: AlertDialog
    private var polylineList: List<LatLng>? = null
    private val COLOR_BLACK_ARGB = 0xFF000000L
    private val POLYLINE_STROKE_WIDTH_PX = 3
    /**
     * Stays null until onMapReady runs, and every map call goes through ?., so map calls made
     * before then do nothing.
     */
    private var mMap: GoogleMap? = null
    private var mapFragment: SupportMapFragment? = null
    /**
     * The marker most recently added by displayMarker; it is reused as a scratch variable while
     * the markers are built.
     */
    private var marker: Marker? = null
    lateinit var session: SessionManager
    private val TAG = "TrackActivity"
    /**
     * The vehicle number of the current selection, set from the spinner or from a marker title. It
     * stays "" until the user picks a vehicle, and it is passed to Trips.
     */
    private var vehichleNo = ""
    /**
     * Filter code sent with each list request and used to choose marker icons: "a" means all, and
     * the menu sets "m", "i", "s", "ia" or "io" for the moving, idle, stopped, inactive and
     * out-of-service items.
     */
    private var listType = "a"
    private var userId = ""
    /**
     * The fields lat through speed hold copies of the selected record's values, written by
     * getSelectedVehivleDetail.
     */
    private var lat: String? = ""
    private var lon: String? = ""
    private var duration: String? = ""
    private var fuellevel: String? = ""
    private var ignition: String? = ""
    private var location: String? = ""
    private var speed: String? = ""
    /**
     * Step counter for the map-type button. It cycles through 0 to 3 and is reset to 0 after the
     * normal map type is applied.
     */
    private var i = 0
    /**
     * Zoom used when the camera centres on a single selected vehicle.
     */
    private val zoomLevel = 15.0f
    /**
     * The vehiclestatus text of the marker that is currently enlarged, kept so that setMarkerIcon
     * can restore its normal icon once another marker is selected.
     */
    var selectedType: String? = null
    /**
     * Markers from the last displayMarker run, in vehiclestatusList order, leaving out records
     * whose position did not parse.
     */
    private var markersList = ArrayList<Marker>()
    private var isConnected: Boolean? = null
    /**
     * The marker that currently shows an enlarged icon, or null before any selection.
     */
    private var selectedMarker: Marker? = null

    /**
     * Built on first use and reused for every vehicle list request.
     */
    val mdvrApiServe by lazy {
        MdvrApiService.create(true, this, "")
    }
    private var bitmap: Bitmap? = null


    /**
     * Decoded records from the last response. The list is cleared whenever a response arrives,
     * whether or not its status is success.
     */
    private var vehiclestatusList = mutableListOf<VehicleStatus>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track)
        setSupportActionBar(findViewById(R.id.main_toolbar))

        // The title stays blank until a response sets it to the track label followed by the record
        // count.
        findViewById<TextView>(R.id.text_title_track).setText("")
        appUtils = AppUtils(this)
        session = SessionManager(this)
        // The progress dialog cannot be dismissed by touching outside it, so it stays up until the
        // request callback dismisses it.
        dialog = appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)
        vehicleNumberList = ArrayList<String>()
        spinner = findViewById(R.id.spnr_vehicle_number_track)

        // inflateHeaderView adds a new header view on each call, which happens once per activity
        // creation.
        val headView = findViewById<NavigationView>(R.id.nav_view_track).inflateHeaderView(R.layout.nav_header_home)

        val menu = findViewById<NavigationView>(R.id.nav_view_track).menu
        val nav_video = menu.findItem(R.id.nav_video)
        // The video item is hidden only when the session flag is false; any other value leaves it
        // as the menu defines it.
        if (session.mdvrEnabled==false){
            nav_video.setVisible(false)
        }
        val nav_tmstatus = menu.findItem(R.id.nav_tmstatus)
        // The TM status item is visible exactly when session.isXTRAMIX is true.
        nav_tmstatus.setVisible(session.isXTRAMIX)


        val title = headView.findViewById<TextView>(R.id.nav_header_title)
        title.text = getString(R.string.Welcome) + " " + appUtils.getSharedPrefernce("userName")
        try {
            // Reads this app's own versionName for the footer text. NameNotFoundException is only
            // printed, and the footer then keeps its layout text.
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            findViewById<TextView>(R.id.version_track).text = "${getString(R.string.Version)}: ${pInfo.versionName}"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Links the drawer to the toolbar's navigation icon. syncState below runs after the
        // listener is added, so the icon matches the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
            this, findViewById(R.id.drawer_layout_track),
            findViewById(R.id.main_toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )

        findViewById<DrawerLayout>(R.id.drawer_layout_track).addDrawerListener(toggle)
        // Raises the drawer and navigation view to the top of the z-order, and the requestLayout
        // calls make the new order take effect.
        findViewById<DrawerLayout>(R.id.drawer_layout_track).bringToFront()
        findViewById<NavigationView>(R.id.nav_view_track).bringToFront()
        findViewById<NavigationView>(R.id.nav_view_track).requestLayout()
        findViewById<DrawerLayout>(R.id.drawer_layout_track).requestLayout()
        toggle.syncState()
        findViewById<NavigationView>(R.id.nav_view_track).setNavigationItemSelectedListener(this)
        polylineList = ArrayList<LatLng>()

        // Only these six views get this click listener here. txtMobileNo is registered later, in
        // createBottomInfoWindow, once a vehicle's details are shown.
        findViewById<Button>(R.id.btn_trips_track_activity).setOnClickListener(this)
        findViewById<Button>(R.id.btn_crescent_arrow).setOnClickListener(this)
        findViewById<ImageView>(R.id.image_refresh_track).setOnClickListener(this)
        findViewById<Button>(R.id.btn_map_type_trackactivity).setOnClickListener(this)
        findViewById<Button>(R.id.btn_plus_trackactivity).setOnClickListener(this)
        findViewById<Button>(R.id.btn_minus_trackactivity).setOnClickListener(this)



        // The !! throws if no "userId" preference is stored, so this screen requires a logged-in
        // user.
        userId = appUtils.getSharedPrefernce("userId")!!

        // The request starts before the adapter is assigned below. Its result is delivered through
        // observeOn to the main thread, so the callback cannot run until onCreate has returned and
        // the adapter exists.
        checkInternetAndFetchApi(listType)

        // Only looks up the map fragment. getMapAsync is called later, after a successful
        // response.
        initializeMap()

        adapter =
            ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, vehicleNumberList)

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        spinner.adapter = adapter
        // getVehicleNumberList later calls setSelection(0), which reaches onItemSelected with
        // position 0 and is ignored there.
        spinner.onItemSelectedListener = this
    }

    /**
     * Sends the listType argument, not the field. The menu handlers set the field to the same
     * value first, so displayMarker's icon choice matches the request.
     */
    fun checkInternetAndFetchApi(listType: String) {
        // call api to get vehicle status list here.
        isConnected = appUtils.checkInternetConnection(this)
        // isConnected was assigned on the line above, so the !! here sees a non-null value.
        if (isConnected!!) {
            getVehicleStatusList(userId, listType)

        } else {
            // Without a connection nothing is requested, and the lists, markers and dialog keep
            // their current state.
            appUtils.showToastMessage(getString(R.string.nointernet))
        }
    }

    /**
     * After onMapReady has set mMap, this call finds nothing to do.
     */
    override fun onResume() {
        super.onResume()
        initializeMap()
    }


    /**
     * The fragment is looked up again on every call until mMap is set.
     */
    private fun initializeMap() {
        if (mMap == null) {
            // The unchecked as throws if R.id.location_map is missing or is not a
            // SupportMapFragment.
            mapFragment = supportFragmentManager.findFragmentById(R.id.location_map) as SupportMapFragment

        }
    }


    /**
     * Flow: show the progress dialog, encode both parameters, subscribe on the io scheduler, and
     * handle the result on the main thread, where the views and the lists are updated.
     */
    fun getVehicleStatusList(userid: String, listType: String) {
        dialog.show()
        // This local userId shadows the field of the same name; only the encoded value is sent.
        val userId: String = Encrypted.encryptData(userid)
        val listTypeCategory: String = Encrypted.encryptData(listType)
        val vehicleStatusListModel = VehicleStatusListModel(userId, listTypeCategory)
        disposable = mdvrApiServe.getVehicleStatusList(vehicleStatusListModel).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    val success: String = Encrypted.decryptData(result.status)
                    val message: String = Encrypted.decryptData(result.message)
                    Log.d(TAG, "result of vehilce = = " + result.data + "  success == " + success + "  message == " + message)
                    // Both lists are cleared before the status is checked, so on a non-success
                    // status the spinner and the title count end up empty.
                    vehiclestatusList.clear()
                    vehicleNumberList.clear()
                    // The match is exact and case-sensitive; any other decoded status takes the
                    // failure branch.
                    if (success.equals("success")) {
                        // layoutParams.height is in raw pixels. A value of 100 shows the spinner,
                        // and the failure branch sets it to 0 to hide it.
                        findViewById<Spinner>(R.id.spnr_vehicle_number_track).layoutParams.height = 100
                        // Every field is decoded in place, so the records stored below hold plain
                        // values that later methods read without decoding again.
                        for (dt in result.data) {
                            // drivername, temperature, isActive and mdvrunitno are only
                            // null-checked, so an empty string is still passed to decryptData. The
                            // stringValidate fields skip "" and "null".
                            if (dt.drivername != null) {
                                dt.drivername = Encrypted.decryptData(dt.drivername)
                            }
                            if (stringValidate(dt.slno)) {
                                dt.slno = Encrypted.decryptData(dt.slno)
                            }
                            if (stringValidate(dt.datetime)) {
                                dt.datetime = Encrypted.decryptData(dt.datetime)
                            }
                            if (stringValidate(dt.vehicleno)) {
                                dt.vehicleno = Encrypted.decryptData(dt.vehicleno)
                            }
                            if (stringValidate(dt.location)) {
                                dt.location = Encrypted.decryptData(dt.location)
                            }
                            if (stringValidate(dt.lat)) {
                                dt.lat = Encrypted.decryptData(dt.lat)
                            }
                            if (stringValidate(dt.vehiclename)) {
                                dt.vehiclename = Encrypted.decryptData(dt.vehiclename)
                            }
                            if(dt.temperature!=null) {
                                dt.temperature = Encrypted.decryptData(dt.temperature)
                            }

                            // acstatus is decrypted and passed through Validation.checkValidation.
                            dt.acstatus = Validation().checkValidation(Encrypted.decryptData(dt.acstatus),this)
                            // Only the exact values "ON" and "OFF" are replaced by localized
                            // strings; any other result of checkValidation is kept as it is.
                            if (dt.acstatus == "ON"){
                                dt.acstatus = getString(R.string.on)
                            }else if (dt.acstatus == "OFF") {
                                dt.acstatus = getString(R.string.off)
                            }
                            if (stringValidate(dt.lon)) {
                                dt.lon = Encrypted.decryptData(dt.lon)
                            }
                            // The decoded driver number is stored in mobileno, the field
                            // createBottomInfoWindow reads. mobileno itself is not decoded here.
                            if (dt.drivermobileno != null) {
                                dt.mobileno = Encrypted.decryptData(dt.drivermobileno)
                            }
                            // The !! throws if vehiclestatus is null, and displayMarker relies on
                            // this field being non-null as well.
                            if (stringValidate(dt.vehiclestatus!!)) {
                                dt.vehiclestatus = Encrypted.decryptData(dt.vehiclestatus)
                            }
                            if (stringValidate(dt.speed)) {
                                dt.speed = Encrypted.decryptData(dt.speed)
                            }
                            if (stringValidate(dt.ignition)) {
                                dt.ignition = Encrypted.decryptData(dt.ignition)
                            }
                            // A missing duration or fuel level becomes the NA string, which
                            // createBottomInfoWindow's NA check then shows as NA.
                            if (dt.duration != null) {
                                dt.duration = Encrypted.decryptData(dt.duration)
                            } else {
                                dt.duration = resources.getString(R.string.NA)
                            }
                            if (dt.fuellevel != null) {
                                dt.fuellevel = Encrypted.decryptData(dt.fuellevel)
                            } else {
                                dt.fuellevel = resources.getString(R.string.NA)
                            }
                            if (dt.isActive != null) {
                                dt.isActive = Encrypted.decryptData(dt.isActive)
                            }
                            if (dt.mdvrunitno != null) {
                                dt.mdvrunitno = Encrypted.decryptData(dt.mdvrunitno)
                            }
                            vehiclestatusList.add(dt)
                        }
                        // The spinner entries are rebuilt only after the loop, so they list every
                        // decoded record in list order.
                        this.getVehicleNumberList()
                        try {
                            // onMapReady is called on each success, and it redraws all markers
                            // from the list that was just filled. A plain null mapFragment skips
                            // the redraw silently.
                            mapFragment?.getMapAsync(this)
                        } catch (e: Exception) {
                            Log.e(TAG, "" + e.printStackTrace())
                        }

                        dialog.dismiss()
                    } else {
                        dialog.dismiss()
                        // A height of 0 hides the spinner while there are no records.
                        findViewById<Spinner>(R.id.spnr_vehicle_number_track).layoutParams.height = 0
                        // Only this exact server text is swapped for the localized string; any
                        // other message is shown as received.
                        if (message.equals("No Records found")) {
                            appUtils.showToastMessage(getString(R.string.No_Records_found))
                        } else {
                            appUtils.showToastMessage(message)
                        }
                        // Removes all markers and moves the camera, at zoom 3.5, to the fixed
                        // coordinates below through the String overload of animateCamera.
                        // notifyDataSetChanged then shows the emptied spinner list.
                        mMap?.clear()

                        animateCamera("20.5937", "78.9629", 3.5f)
                        adapter.notifyDataSetChanged()
                    }
                    // Runs in both branches, so the title shows 0 after a failure.
                    findViewById<TextView>(R.id.text_title_track).text = getString(R.string.track) + " (" + vehiclestatusList.size + ")"
                },
                { error ->
                    Log.e(TAG, "Show error message" + error)
                    // On a transport or parsing error, the lists and markers from the previous
                    // response are left untouched.
                    dialog.dismiss()
                    appUtils.showToastMessage(getString(R.string.server_error))

                }
            )
    }

    /**
     * Relies on vehicleNumberList having been cleared first, which the response handler does.
     * Example: drivername "D1" and vehicleno "V-7" give "D1 (V-7)", while a null drivername gives
     * "null (V-7)".
     */
    fun getVehicleNumberList() {
        vehicleNumberList.add(getString(R.string.Select_vehicle_number_Driver_Name))
        for (dt in vehiclestatusList) {
            // onItemSelected recovers the vehicle number by splitting this text on "(", so the two
            // must keep the same format.
            vehicleNumberList.add(dt.drivername + " (" + dt.vehicleno + ")")
        }
        adapter.notifyDataSetChanged()
        // Resets the spinner to the prompt at index 0, which onItemSelected ignores.
        spinner.setSelection(0)
    }

    /**
     * Returns true only for a non-empty string that is not the literal "null". For example, "" and
     * "null" give false, while " " and "NULL" give true.
     */
    fun stringValidate(text: String): Boolean {
        if (text.length != 0 && text != "" && text != "null") {
            return true
        }
        return false
    }

    //on click event
    override fun onClick(view: View?) {

        // A null view has no id, so no branch runs.
        when (view?.id) {
           R.id.image_notification_track-> {
                startActivity(Intent(this@TrackActivity, NotificationActivity::class.java))
            }
            // Passes vehichleNo, which is "" until a vehicle has been picked.
            R.id.btn_trips_track_activity -> {
                val intent = Intent(
                    this, Trips::class.java
                )
                intent.putExtra("vehicleNo", vehichleNo)
                startActivity(intent)
            }
            R.id.btn_crescent_arrow -> {
                findViewById<LinearLayout>(R.id.layout_info).setVisibility(View.GONE)
            }
            // Fetches again with the current filter and hides the info panel, whose data may be
            // replaced.
            R.id.image_refresh_track -> {
                checkInternetAndFetchApi(listType)
                findViewById<LinearLayout>(R.id.layout_info).setVisibility(View.GONE)
            }
            // Trace: from i = 0 the first step bumps i to 1, the terrain type is set and i becomes
            // 2. The next clicks set hybrid (i = 3), then normal (i = 0), then terrain again. The
            // button backgrounds set are maptype_normal, maptype_hybrid and maptype_normal in that
            // order.
            R.id.btn_map_type_trackactivity -> {
                if (i == 0) {
                    i += 1
                }
                if (i == 1) {
                    findViewById<Button>(R.id.btn_map_type_trackactivity).setBackgroundResource(R.drawable.maptype_normal)
                    mMap?.mapType = GoogleMap.MAP_TYPE_TERRAIN
                    i += 1
                } else if (i == 2) {
                    findViewById<Button>(R.id.btn_map_type_trackactivity).setBackgroundResource(R.drawable.maptype_hybrid)
                    mMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
                    i += 1
                } else if (i == 3) {
                    findViewById<Button>(R.id.btn_map_type_trackactivity).setBackgroundResource(R.drawable.maptype_normal)
                    mMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                    i = 0
                }
            }
            // Each tap changes the zoom by one level; nothing happens before the map is ready.
            R.id.btn_plus_trackactivity -> mMap?.animateCamera(CameraUpdateFactory.zoomIn())
            R.id.btn_minus_trackactivity -> mMap?.animateCamera(CameraUpdateFactory.zoomOut())
            // ACTION_DIAL only opens the dialer with the number filled in, so it places no call
            // and needs no permission. createBottomInfoWindow makes this view clickable only when
            // a number is shown.
            R.id.txtMobileNo -> startActivity(
                Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:${findViewById<TextView>(R.id.txtMobileNo).text}")
                )
            )
        }
    }

    //here we used google map fragment so we used this method
    override fun onMapReady(googleMap: GoogleMap) {
        // The map must be stored before displayMarker runs, because every marker call goes through
        // mMap.
        mMap = googleMap

        displayMarker()

    }

    /**
     * Clears the map and rebuilds every marker from vehiclestatusList, so this must run only after
     * the list has been filled and decrypted. A vehicle whose lat or lon is not a number, such as
     * "", "null" or "NA", gets no marker.
     */
    private fun displayMarker() {
        mMap?.clear()
        // mMap.clear already removed the old markers from the map; this drops the references to
        // them.
        markersList = ArrayList()

        // Inside this loop, i is a VehicleStatus record and not the map-type counter field.
        for (i in vehiclestatusList) {
            val latLng = LatLng(
                i.lat.toDoubleOrNull() ?: continue,
                i.lon.toDoubleOrNull() ?: continue
            )
            val title = i.vehicleno

            Log.e(TAG, "track list api: $vehiclestatusList")
            // displayMarker runs only from onMapReady after mMap is set, so addMarker returns a
            // marker here and the marker!! below holds. The title is the vehicleno, which
            // onMarkerClick reads back.
            marker = mMap?.addMarker(MarkerOptions().position(latLng).title(title))
            // In "a" mode the icon comes from the status text. The checks are independent ifs, so
            // the last match wins: a status containing both "idle" and "inactive" ends with
            // marker_inactive, and a status matching none keeps the default marker.
            if (listType == "a") {
                if ((i.vehiclestatus!!.contains("moving", ignoreCase = true)))
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_moving))
                if ((i.vehiclestatus!!.contains("idle", ignoreCase = true)))
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_idle))
                if ((i.vehiclestatus!!.contains("stop", ignoreCase = true)))
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
                if ((i.vehiclestatus!!.contains("inactive", ignoreCase = true)))
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_inactive))
                if ((i.vehiclestatus!!.contains("service", ignoreCase = true)))
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_fleet_inactive))
            } else {
                // In filtered modes every record belongs to the requested category, so the icon
                // follows listType instead of each record's status.
                if (listType == "m")
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_moving))
                if (listType == "i")
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_idle))
                if (listType == "s")
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
                if (listType == "ia")
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_inactive))
                if (listType == "io")
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_fleet_inactive))


            }
            markersList.add(marker!!)


        }

        if (vehiclestatusList.isNotEmpty() && vehiclestatusList[0].lat != null && vehiclestatusList[0].lon != null) {
            val vehLat = vehiclestatusList[0].lat!!
            val vegLon = vehiclestatusList[0].lon!!
        }

        // Fits the camera to every marker, with a 50-pixel margin.
        if (markersList.size > 0) {
            val builder = LatLngBounds.Builder()
            for (m in markersList) {
                builder.include(m.position)
            }
            val bounds = builder.build()

            val padding = 50 // offset from edges of the map in pixels
            val cu: CameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding)
            mMap?.animateCamera(cu)

        } else {
            mMap?.clear()
        }

        // Registered again on each redraw, so later marker taps reach onMarkerClick.
        mMap?.setOnMarkerClickListener(this)


    }

    /**
     * Scans the whole list without stopping, so if several records share the vehicleNo, each is
     * handled in turn and the fields end up holding the last one's values.
     */
    fun getSelectedVehivleDetail(vehicleNo: String) {
        for (point in vehiclestatusList) {
            if (vehicleNo == point.vehicleno) {
                lat = point.lat
                lon = point.lon
                duration = point.duration
                fuellevel = point.fuellevel
                ignition = point.ignition
                location = point.location
                speed = point.speed

                Log.d(TAG, "lat $lat" + "lon $lon" + "duration $duration" + "ignition $ignition" + "location $location" + "speed $speed")
                // The marker is highlighted and the camera moved only when both coordinates parse
                // as numbers.
                if (lat?.toDoubleOrNull() != null && lon?.toDoubleOrNull() != null) {
                    // Clear the previously selected marker icon
                    markers@ for (m in markersList) {
                        for (i in vehiclestatusList) {
                            // Markers are matched to the selected vehicle by comparing the marker
                            // position with the stored lat/lon read as numbers, so "12.50" matches
                            // 12.5.
                            if (m.position.latitude == lat?.toDoubleOrNull() && m.position.longitude == lon?.toDoubleOrNull()) {
                                // Shows the title, which is the vehicle number, above the marker.
                                m?.showInfoWindow()

                                // Change the marker icon for the selected marker
                                if (m.position.latitude == i.lat.toDoubleOrNull() && m.position.longitude == i.lon.toDoubleOrNull()) {
                                    // The previous selection gets its normal icon back, based on
                                    // its saved status, before selectedMarker is replaced.
                                    if (selectedMarker!=null && selectedType!=null) {
                                        setMarkerIcon(selectedMarker!!, selectedType!!)
                                    }
                                    selectedMarker = m
                                    setMarkerEnlargedIcon(m,i)
                                    // Stops both loops after the first match, so only one marker
                                    // is enlarged.
                                    break@markers
                                }


                            }

                        }
                    }

                    // Both strings were checked to parse above, so the String overload cannot fail
                    // here.
                    animateCamera(lat!!, lon!!, zoomLevel)
                }
            }
        }
    }

    fun animateCamera(lat: String, lon: String, zoomLevel: Float) {
        mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat.toDouble(), lon.toDouble()), zoomLevel))
    }

    /**
     * Same as the String overload, for coordinates that are already numeric, such as a marker's
     * position.
     */
    fun animateCamera(lat: Double, lon: Double, zoomLevel: Float) {
        mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), zoomLevel))
    }
    /**
     * Position 0 is the prompt entry and leaves the current selection as it is.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Log.d(TAG, "item selected from spinner = " + vehicleNumberList[position])
        Log.d(TAG, "item selected from spinner = " + position)

        var vnoFromList = ""
        if (position != 0) {
            // Example: "D1 (V-7)" splits on "(" into "D1 " and "V-7)", and removing ")" from the
            // second part gives "V-7", which must equal a record's vehicleno.
            vnoFromList = vehicleNumberList[position].split(Regex("\\(")).get(1).replace(")", "")
        } else {
            vnoFromList = vehicleNumberList!![position].toString()
        }
        // Highlights the marker and moves the camera first, then shows the panel and fills it for
        // the same vehicle.
        if (position > 0) {
            vehichleNo = vnoFromList
            getSelectedVehivleDetail(vnoFromList)
            findViewById<LinearLayout>(R.id.layout_info).setVisibility(View.VISIBLE)
            createBottomInfoWindow(vnoFromList)
        }

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * The !! assumes the map passes a non-null marker. The title is the vehicleno set in
     * displayMarker, and it becomes the new selection.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        Log.d(TAG, "" + marker?.id + "clickedand title == ${marker?.title}")
        findViewById<LinearLayout>(R.id.layout_info).setVisibility(View.VISIBLE)
        vehichleNo = marker!!.title

        marker?.showInfoWindow()

        // Change the marker icon for the selected marker
        markers@ for (m in markersList) {
            for (i in vehiclestatusList) {
                if (marker.equals(m) && m.position.latitude == i.lat.toDoubleOrNull() && m.position.longitude == i.lon.toDoubleOrNull()) {
                    if (selectedMarker!=null && selectedType!=null) {
                        setMarkerIcon(selectedMarker!!, selectedType!!)
                    }
                    selectedMarker = m
                    setMarkerEnlargedIcon(m,i)
                    break@markers
                }
            }
        }

        // Centres on the tapped marker at the selection zoom, using the Double overload.
        animateCamera(marker.position.latitude, marker.position.longitude, zoomLevel)
        createBottomInfoWindow(vehichleNo)
        // Returning true consumes the tap, so the map's own default handling does not run. The
        // info window is shown explicitly above instead.
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops pending callbacks from touching views after destruction. Only the most
        // recent list subscription is held here; the logout call keeps its own.
        disposable?.dispose()
        logoutDisposable?.dispose()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflates the filter items that onOptionsItemSelected handles.
        menuInflater.inflate(R.menu.trackmenu, menu)
        return true
    }

    /**
     * Each item sets listType before fetching, so the request and the marker icons use the same
     * filter, and each item hides the panel, whose vehicle may no longer be listed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.mnu_all -> {
                listType = "a"
                checkInternetAndFetchApi("a")
                findViewById<LinearLayout>(R.id.layout_info).setVisibility(View.GONE)

            }

            R.id.mnu_moving -> {
                listType = "m"
                checkInternetAndFetchApi("m")
                findViewById<LinearLayout>(R.id.layout_info).setVisibility(View.GONE)
            }
            R.id.mnu_idle -> {
                listType = "i"
                checkInternetAndFetchApi("i")
                findViewById<LinearLayout>(R.id.layout_info).setVisibility(View.GONE)
            }
            R.id.mnu_stopdped -> {
                listType = "s"
                checkInternetAndFetchApi("s")
                findViewById<LinearLayout>(R.id.layout_info).setVisibility(View.GONE)
            }
            R.id.mnu_inactive -> {
                listType = "ia"
                checkInternetAndFetchApi("ia")
                findViewById<LinearLayout>(R.id.layout_info).setVisibility(View.GONE)
            }
            R.id.mnu_out_of_service -> {
                listType = "io"
                checkInternetAndFetchApi("io")
                findViewById<LinearLayout>(R.id.layout_info).setVisibility(View.GONE)
            }

        }

        // Returns true for every item, including ids not listed above.
        return true
    }

    /**
     * Fills the panel from the first record whose vehicleno matches; if none matches, the panel
     * keeps its previous contents.
     */
    fun createBottomInfoWindow(vehicleNo: String) {
        val selectedVehicle = vehiclestatusList.filter { x -> x.vehicleno == vehicleNo }.toMutableList()

        if (selectedVehicle.size > 0) {
            val address = selectedVehicle[0].location
            Log.d(TAG, "bottom info window = " + selectedVehicle.size)
            // Example: vehicleno "V-7" and vehiclename "Bus" give "V-7::Bus".
            findViewById<TextView>(R.id.txtVehicleNO).text = "" + selectedVehicle[0].vehicleno + "::" + selectedVehicle[0].vehiclename

            // Only the exact text "ON", after trimming, shows the on string; "on", "" or any other
            // value shows off.
            if (selectedVehicle[0].ignition.trim().toString().equals("ON")) {
                findViewById<TextView>(R.id.txtIgnition).text = getString(R.string.on)
            } else {
                findViewById<TextView>(R.id.txtIgnition).text = getString(R.string.off)
            }
            // Speed is shown as stored, with a fixed unit suffix added.
            findViewById<TextView>(R.id.txtSpeed).text = "" + selectedVehicle[0].speed + " Km/hr"
            findViewById<TextView>(R.id.txtTrackTime).text = "" + selectedVehicle[0].datetime
            findViewById<TextView>(R.id.txtAddress).text = "" + selectedVehicle[0].location
            findViewById<TextView>(R.id.txtAddress).text = "" + selectedVehicle[0].location
            findViewById<TextView>(R.id.txtAddress).text = "" + selectedVehicle[0].location
            // The click goes to onClick's dialer branch, but only while the view is clickable,
            // which the mobileno branch below decides.
            findViewById<TextView>(R.id.txtMobileNo).setOnClickListener(this)

            if (selectedVehicle[0].drivername != null) {


                // Null, "-", "" and "NA" are all shown as the localized NA string; the
                // temperature, fuel and duration blocks below follow the same rule.
                if (selectedVehicle[0].drivername != "-" && selectedVehicle[0].drivername != "" && selectedVehicle[0].drivername != null && selectedVehicle[0].drivername != "NA") {
                    findViewById<TextView>(R.id.txtDriverName).text = selectedVehicle[0].drivername
                } else {
                    findViewById<TextView>(R.id.txtDriverName).text = getString(R.string.NA)
                }
            } else {
                findViewById<TextView>(R.id.txtDriverName).text = getString(R.string.NA)
            }
            if (selectedVehicle[0].temperature != null) {


                if (selectedVehicle[0].temperature != "" && selectedVehicle[0].temperature != "-" && selectedVehicle[0].temperature != "NA") {
                    findViewById<TextView>(R.id.txtTemperatureTrack)?.setText("" + selectedVehicle[0].temperature)
                } else {
                    findViewById<TextView>(R.id.txtTemperatureTrack)?.setText(getString(R.string.NA))
                }
            }else{
                findViewById<TextView>(R.id.txtTemperatureTrack)?.setText(getString(R.string.NA))
            }
            // acstatus was already decoded and localized for ON and OFF in the response handler.
            findViewById<TextView>(R.id.txtACStatusTrack)?.setText(selectedVehicle[0].acstatus)
            if (selectedVehicle[0].fuellevel != null) {
                if (selectedVehicle[0].fuellevel != "" && selectedVehicle[0].fuellevel != "-" && selectedVehicle[0].fuellevel != "NA") {
                    findViewById<TextView>(R.id.txtFuelLevel)?.setText("" + selectedVehicle[0].fuellevel)
                } else {
                    findViewById<TextView>(R.id.txtFuelLevel)?.setText(getString(R.string.NA))
                }
            }else{
                findViewById<TextView>(R.id.txtFuelLevel)?.setText(getString(R.string.NA))
            }
            if (selectedVehicle[0].duration != null) {


                if (selectedVehicle[0].duration != "" && selectedVehicle[0].duration != "-" && selectedVehicle[0].duration != "NA") {
                    findViewById<TextView>(R.id.txtDuration)?.setText("" + selectedVehicle[0].duration)
                } else {
                    findViewById<TextView>(R.id.txtDuration)?.setText(getString(R.string.NA))
                }
            }else{
                findViewById<TextView>(R.id.txtDuration)?.setText(getString(R.string.NA))
            }

            // With a real number, the text gets a color and an underline and becomes clickable for
            // the dialer. Otherwise it shows NA in a different color, with no underline, and
            // cannot be clicked.
            if (selectedVehicle[0].mobileno != null) {
                if (selectedVehicle[0].mobileno != "-" && selectedVehicle[0].mobileno != "" && selectedVehicle[0].mobileno != null && selectedVehicle[0].mobileno != "NA") {
                    findViewById<TextView>(R.id.txtMobileNo).text = selectedVehicle[0].mobileno
                    findViewById<TextView>(R.id.txtMobileNo).setTextColor(Color.parseColor("#0000EE"))
                    findViewById<TextView>(R.id.txtMobileNo).setPaintFlags(findViewById<TextView>(R.id.txtMobileNo).getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
                    findViewById<TextView>(R.id.txtMobileNo).setClickable(true)
                } else {
                    findViewById<TextView>(R.id.txtMobileNo).text = getString(R.string.NA)
                    findViewById<TextView>(R.id.txtMobileNo).setTextColor(Color.parseColor("#949494"))
                    // Masking with the inverted flag removes only the underline and keeps the
                    // other paint flags.
                    findViewById<TextView>(R.id.txtMobileNo).setPaintFlags(findViewById<TextView>(R.id.txtMobileNo).getPaintFlags() and Paint.UNDERLINE_TEXT_FLAG.inv())
                    findViewById<TextView>(R.id.txtMobileNo).setClickable(false)

                }
                findViewById<TextView>(R.id.txtAddress).text = "" + selectedVehicle[0].location


            } else {
                findViewById<TextView>(R.id.txtMobileNo).text = getString(R.string.NA)
                findViewById<TextView>(R.id.txtMobileNo).setTextColor(Color.parseColor("#949494"))
                findViewById<TextView>(R.id.txtMobileNo).setPaintFlags(findViewById<TextView>(R.id.txtMobileNo).getPaintFlags() and Paint.UNDERLINE_TEXT_FLAG.inv())
                findViewById<TextView>(R.id.txtMobileNo).setClickable(false)
            }
        }

    }


    /**
     * Each drawer item starts the matching screen on top of this one. nav_track opens a new
     * TrackActivity instance, and logout first asks for confirmation.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.nav_dashboard -> {
                startActivity(Intent(this@TrackActivity, HomeActivity::class.java))
            }
            R.id.nav_alerts -> {
                startActivity(Intent(this@TrackActivity, Alerts::class.java))
            }
            R.id.nav_track -> {
                startActivity(Intent(this@TrackActivity, TrackActivity::class.java))
            }
            R.id.nav_video -> {
                startActivity(Intent(this@TrackActivity, LiveVideoList::class.java))
            }
            R.id.nav_dynamic -> {
                startActivity(Intent(this@TrackActivity, Dynamic::class.java))
            }
            R.id.nav_setting -> {
                startActivity(Intent(this@TrackActivity, SettingActivity::class.java))
            }
            R.id.nav_tmstatus -> {
                startActivity(Intent(this@TrackActivity, TMStatus::class.java))
            }
            R.id.nav_logout -> {
                showConfirmationDialog()
            }

        }
        // Closes the drawer after any item, including ids that match no branch.
        findViewById<DrawerLayout>(R.id.drawer_layout_track).closeDrawer(GravityCompat.START);

        return true
    }

    /**
     * When FCM is enabled, logout waits for the server call to succeed; otherwise the local
     * session is cleared at once.
     */
    private fun showConfirmationDialog() {


        val builder = android.app.AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.Are_you_sure_want_to_Logout))
        builder.setPositiveButton(getString(R.string.yes)) { dialog, which ->
            if(session.fcmEnabled){
                callLogOutAPI()
            }else {
                // baseUrl is read before the preferences are cleared and written back afterwards,
                // so it survives the logout, and isClientLogin is set to "true".
                val baseUrl: String = appUtils.getSharedPrefernce("baseUrl").toString()
                appUtils.clearSharedPreference()
                appUtils.setSharedPreference("baseUrl", baseUrl)
                appUtils.setSharedPreference("isClientLogin", "true")
                session.isXTRAMIX = false
                session.clear()
                val intent = Intent(this, UserLogin::class.java)
                // CLEAR_TOP with NEW_TASK starts the login screen, and finish() removes this
                // activity.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }

        }
        builder.setNegativeButton(R.string.no) { dialog, which -> dialog.dismiss() }
        builder.show()
    }

    private fun callLogOutAPI() {
        // The lazy local is created on each call, so each logout builds its own service instead of
        // using mdvrApiServe.
        val logoutService by lazy { MdvrApiService.create(true,this,"") }

        // Sends session.userId, not the userId read from preferences in onCreate.
        val sendUserId: String = Encrypted.encryptData(session.userId.toString())
        val userIdModel = UserIdModel(sendUserId)
        logoutDisposable = logoutService.logOut(userIdModel).subscribeOn(
            Schedulers.io()
        )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(
                { result ->
                    val success = Encrypted.decryptData(result.status)
                    val message = Encrypted.decryptData(result.message)
                    Log.d(
                        TAG,
                        "result of alert detail list FCM = =   success == " + success + "  message == " + message
                    )
                    // On success it performs the same local cleanup and navigation as the non-FCM
                    // path in showConfirmationDialog.
                    if (success.equals("success")) {
                        Log.e(TAG, "callLogOutAPI: Success")

                        val baseUrl: String = appUtils.getSharedPrefernce("baseUrl").toString()
                        appUtils.clearSharedPreference()
                        appUtils.setSharedPreference("baseUrl", baseUrl)
                        appUtils.setSharedPreference("isClientLogin", "true")
                        session.isXTRAMIX = false
                        session.clear()
                        val intent = Intent(this, UserLogin::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        finish()

                    } else if (success.equals("failure")) {
                        Log.e(TAG, "callLogOutAPI: Failure")
                        Log.e(TAG, "callLogOutAPI: " + message)

                        // For "ja" a generic server_error string is shown instead of the server
                        // message; every other language shows the message. Any status other than
                        // success or failure only gets logged.
                        if (session.languageId.equals("ja")) {
                            Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_SHORT)
                                .show()
                        } else if (session.languageId.equals("en")) {
                            Toast.makeText(this, message, Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            Toast.makeText(this, message, Toast.LENGTH_SHORT)
                                .show()
                        }

                        println(result)

                    }

                },
                { error ->
                    Log.e(TAG, "callLogOutAPI: " + error?.message)
                    // On a request error the session is kept, and only the error text is shown.
                    Toast.makeText(this, error?.message, Toast.LENGTH_SHORT).show()

                })
    }

    /**
     * Asks before leaving; finishAffinity closes every activity in this task that shares this
     * activity's affinity, not just this screen.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.exit))
            .setMessage(getString(R.string.Do_you_really_want_to_Exit_the_Application))
            .setIcon(R.drawable.ic_warning_dialog)
            .setPositiveButton(getString(R.string.yes)) { dialog, id -> finishAffinity() }
            .setNegativeButton(getString(R.string.no), null)
            .show()
    }
/**
 * Saves the record's status in selectedType so that setMarkerIcon can restore it later, then
 * applies the enlarged vector icon. It uses the same last-match and listType rules as
 * displayMarker.
 */
private fun setMarkerEnlargedIcon(marker: Marker, vehicleStatus: VehicleStatus){
        selectedType = vehicleStatus.vehiclestatus
    if (listType == "a") {

        if ((vehicleStatus.vehiclestatus!!.contains("moving", ignoreCase = true)))
            marker?.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_moving_enlarged))


        if ((vehicleStatus.vehiclestatus!!.contains("idle", ignoreCase = true)))
            marker?.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_idle_enlarged))
        if ((vehicleStatus.vehiclestatus!!.contains("stop", ignoreCase = true)))
            marker?.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_stop_enlarged))

        if ((vehicleStatus.vehiclestatus!!.contains("inactive", ignoreCase = true)))
            marker?.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_inactive_enlarged))

        if ((vehicleStatus.vehiclestatus!!.contains("service", ignoreCase = true)))
            marker?.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_service_enlarged))
    } else {
        if (listType == "m")
            marker?.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_moving_enlarged))

        if (listType == "i")
            marker?.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_idle_enlarged))

        if (listType == "s")
            marker?.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_stop_enlarged))

        if (listType == "ia")
            marker?.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_inactive_enlarged))

        if (listType == "io")
            marker?.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_service_enlarged))


    }

}

    /**
     * Renders a vector drawable into an ARGB_8888 bitmap at its intrinsic size, because the map
     * needs bitmap icons. The resource must exist (the !! throws otherwise) and must have a
     * positive intrinsic width and height, since createBitmap rejects sizes of 0 or less.
     */
    private fun bitmapDescriptorFromVector(vectorResId: Int): BitmapDescriptor? {
        val drawable = ContextCompat.getDrawable(this, vectorResId)
        drawable!!.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight())
        val bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

/**
 * Restores a marker's normal icon with the same rules as displayMarker: in "a" mode the last
 * matching word in vehiclestatus wins, and in other modes the current listType decides.
 */
private fun setMarkerIcon(marker: Marker, vehiclestatus:String){
    if (listType == "a") {

        if ((vehiclestatus!!.contains("moving", ignoreCase = true)))
            marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_moving))

        if ((vehiclestatus!!.contains("idle", ignoreCase = true)))
            marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_idle))

        if ((vehiclestatus!!.contains("stop", ignoreCase = true)))
            marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker))

        if ((vehiclestatus!!.contains("inactive", ignoreCase = true)))
            marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_inactive))

        if ((vehiclestatus!!.contains("service", ignoreCase = true)))
            marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_fleet_inactive))
    } else {
        if (listType == "m")
            marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_moving))

        if (listType == "i")
            marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_idle))

        if (listType == "s")
            marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker))

        if (listType == "ia")
            marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_inactive))

        if (listType == "io")
            marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_fleet_inactive))


    }

}
}

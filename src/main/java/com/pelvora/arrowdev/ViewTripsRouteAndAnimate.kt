/*
 * Plays back a vehicle's recorded trip on a Google map. onCreate reads the vehicle number and the
 * start and end times from the intent and reformats the times. When the device is online, it
 * requests the trip history through MdvrApiService with encrypted fields. The reply is decrypted
 * into tripRouteList and then triggers getMapAsync, after which onMapReady places the start, end
 * and moving markers, and drawLine traces the route and only then wires the playback buttons.
 * Playback runs on one shared main-thread handler: an 800 ms tick advances count by one point and
 * animateRoute slides the marker along that segment in 16 ms frames, so stop, replay and onDestroy
 * can cancel everything by clearing that handler.
 */
package com.pelvora.arrowdev

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.pelvora.arrowdev.commonclasses.Encrypted
import com.pelvora.arrowdev.model.IgnitionHistoryDetails
import commonclasses.AppUtils
import callalia.MdvrApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import model.TripsHistory

/**
 * Acts as its own map callback and click listener, so every button id set up here is routed
 * through the single onClick below.
 */
class ViewTripsRouteAndAnimate : AppCompatActivity(), OnMapReadyCallback, View.OnClickListener {

    private val TAG = "ViewTripsRouteAndAnim"
    private var vehicleNo = ""
    private var startDate = ""
    private var endDate = ""
    private var distance = ""
    /**
     * Progress dialog shown while the request runs; the success, failure and error branches each
     * dismiss it.
     */
    private lateinit var dialog: AlertDialog
    private val mdvrApiServe: MdvrApiService by lazy { MdvrApiService.create(true, this, "") }
    private lateinit var appUtils: AppUtils
    private var disposable: Disposable? = null
    private var mapFragment: SupportMapFragment? = null
    private var isConnected: Boolean? = null
    private var mMap: GoogleMap? = null
    private var marker: Marker? = null
    private var polyLine: PolylineOptions? = null

    /**
     * Position in the map type cycle used by btn_map_type_animateroute.
     */
    private var i: Int = 0
    /**
     * Index of the route point the marker leaves on the next tick; it is kept across stop so
     * btn_move_marker resumes from it, and only replay resets it to 0.
     */
    private var count = 0
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * Progress bar value; it starts from count whenever playback starts and rises by one per tick.
     */
    private var progress_count: Int = 0

    /**
     * Decrypted points in reply order. drawLine builds latlonglist from this list with the same
     * indices, and the tick relies on that when it reads speed and time at count for the segment
     * from count to count+1.
     */
    private var tripRouteList: MutableList<TripsHistory> = ArrayList()
    private var latlonglist: MutableList<LatLng> = ArrayList()

    /**
     * Created by whichever playback method runs first and then shared by all of them, so a single
     * removeCallbacksAndMessages(null) stops ticks and frames alike.
     */
    private var handler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_trips_route_and_animate)
        appUtils = AppUtils(this)
        dialog = appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)

        findViewById<ImageView>(R.id.image_refresh).visibility = View.GONE
        findViewById<TextView>(R.id.text_title).text = getString(R.string.View_Track)


        // A missing extra yields the text "null" from toString, so startDate and endDate must be
        // present and in dd/MM/yyyy HH:mm:ss form, or the parse below throws.
        vehicleNo = intent.extras?.getString("vehicleNo").toString()
        startDate = intent.extras?.getString("startDate").toString()
        endDate = intent.extras?.getString("endDate").toString()
        distance = intent.extras?.getString("distance").toString()

        findViewById<TextView>(R.id.txt_vehicleNo_animateroute).text = vehicleNo
        findViewById<TextView>(R.id.txt_date_animateroute).text = startDate
        findViewById<TextView>(R.id.txt_vehicleNo_animateroute).text = vehicleNo
        findViewById<TextView>(R.id.txtspeed_animateroute).text = 0.toString() + " km/hr"

        Log.d(TAG, "vehivle no == " + vehicleNo + "startdtae  == " + startDate + "end date = " + endDate)

        // Dates go from dd/MM/yyyy to dd-MM-yyyy here, and getTripsHistoryData converts that again
        // to yyyy-MM-dd. The request gets year-first times, while the header text keeps its
        // day-first form.
        val format = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        val date = format.parse(startDate)
        val outFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
        val formattedStartDate = outFormat.format(date)

        val formatend = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        val dateend = formatend.parse(endDate)
        val outFormatend = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
        val formattedEndDate = outFormatend.format(dateend)

        // With no connection nothing is requested, so the map callback never fires and the
        // playback buttons are never wired.
        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected!!) {
            getTripsHistoryData(vehicleNo, formattedStartDate, formattedEndDate)
        } else {
            appUtils.showToastMessage(getString(R.string.nointernet))
        }

        // This runs after the request starts, but the reply is observed on the main thread, so it
        // can only be handled after onCreate returns. By then mapFragment is set for the
        // getMapAsync call in the success branch.
        intializeMap()
        findViewById<ImageView>(R.id.image_back).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        intializeMap()

    }

    /**
     * Expects both times as dd-MM-yyyy HH:mm:ss and sends them as yyyy-MM-dd HH:mm:ss with
     * Locale.US; each of the three request fields is encrypted separately before the call.
     */
    fun getTripsHistoryData(vehicleNo: String, startDate: String, EndDate: String) {
        Log.d(TAG, "getTripsHistoryData: $startDate")
        Log.d(TAG, "getTripsHistoryData: $EndDate")
        var startDate_ = startDate;
        val beforeFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
        val date = beforeFormat.parse(startDate_)
        val afterFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        startDate_ = afterFormat.format(date)

        var enddate_ = EndDate;
        val beforeFormat_ = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
        val dateend = beforeFormat_.parse(enddate_)
        val afterFormat_ = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        enddate_ = afterFormat_.format(dateend)

        Log.d(
            TAG, "getTripsHistoryData: " + "GetIgnitionHistoryDetails?VehicleNo=" + vehicleNo + "&ignitionStartDateTime=" + startDate_ + "&ignitionOffDateTime=" + enddate_
        )

        dialog.show()
        val request = IgnitionHistoryDetails(Encrypted.encryptData(vehicleNo), Encrypted.encryptData(startDate_), Encrypted.encryptData(enddate_))

        logError("TAG", "TRIPS ${request.VehicleNo}")
        logError("TAG", "TRIPS ${request.ignitionStartDateTime}")
        logError("TAG", "TRIPS ${request.ignitionOffDateTime}")

        logError("TAG", "TRIPS ${Encrypted.decryptData(request.VehicleNo)}")
        logError("TAG", "TRIPS ${Encrypted.decryptData(request.ignitionStartDateTime)}")
        logError("TAG", "TRIPS ${Encrypted.decryptData(request.ignitionOffDateTime)}")

        // The call runs on the IO scheduler and both callbacks run on the main thread, which is
        // why they can touch views and the dialog directly.
        disposable = mdvrApiServe.getTripHistroyDetails(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

            .subscribe({ result ->
                val status = Encrypted.decryptData(result.status)
                val returnmessage = Encrypted.decryptData(result.message)

                if (status.equals("success")) {
                    dialog.dismiss()

                    // Each non-null field of every point is decrypted in place before the point is
                    // appended. The list is only appended to here, so a second successful reply
                    // would add its points after the first.
                    for (trips in result.historyData){
                        if(trips.lat!=null){
                            trips.lat = Encrypted.decryptData(trips.lat)
                        }
                        if(trips.lon!=null){
                            trips.lon = Encrypted.decryptData(trips.lon)
                        }
                        if(trips.speed!=null){
                            trips.speed = Encrypted.decryptData(trips.speed)
                        }
                        if(trips.time!=null){
                            trips.time = Encrypted.decryptData(trips.time)
                        }
                        if(trips.direction!=null){
                            trips.direction = Encrypted.decryptData(trips.direction)
                        }

                        tripRouteList.add(trips)
                    }


                    Log.d(TAG, "show result for trip history: " + tripRouteList.toString())
                    Log.d(TAG, "getTripsHistoryData " + tripRouteList)
                    // onMapReady needs at least one point, because its last() call throws on an
                    // empty list.
                    mapFragment!!.getMapAsync(this)
                } else {
                    dialog.dismiss()

                    // The server's no-records text is replaced with the localized string; any
                    // other message is shown as received.
                    if (returnmessage=="No Records found"){
                        val norecordfound = getString(R.string.No_Records_found)
                        appUtils.showToastMessage(norecordfound)
                    }else{
                        appUtils.showToastMessage(returnmessage)
                    }

                    Log.d(TAG, "getTripsHistoryData " + status)
                    Log.d(TAG, "getTripsHistoryData " + returnmessage)
                }

            }, { error ->
                Log.d(TAG, "getTripsHistoryData " + error.printStackTrace())
                Log.d(TAG, "getTripsHistoryData " + error.message)
                Log.e(TAG, "" + error.printStackTrace())
                // Any error from the call ends with the dialog dismissed and a generic server
                // error toast.
                dialog.dismiss()
                val errormessage: String = getString(R.string.server_error)
                appUtils.showToastMessage(errormessage)
            })
    }



    /**
     * Only looks the fragment up while no map has arrived, so the onResume call does nothing once
     * onMapReady has run.
     */
    private fun intializeMap() {
        if (mMap == null) {
            mapFragment = supportFragmentManager.findFragmentById(R.id.trip_route_map) as SupportMapFragment
        }
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap;
        // The last point gets the end marker and the first point gets the start marker. The moving
        // marker also starts on the first point, and it is the one animateRoute repositions.
        var endlatitude: Double = tripRouteList.last().lat.toDouble()
        var endlongitude: Double = tripRouteList.last().lon.toDouble()

        var startlatitude: Double = tripRouteList.get(0).lat.toDouble()
        var startlongitude: Double = tripRouteList.get(0).lon.toDouble()

        Log.d(TAG, "lat = $endlatitude lon $endlongitude")
        Log.d(TAG, "lat = $startlatitude lon $startlongitude")

        //Start And End Marker
        mMap?.addMarker(
            MarkerOptions()
                .position(LatLng(endlatitude, endlongitude))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.end))
        )

        mMap?.addMarker(
            MarkerOptions()
                .position(LatLng(startlatitude, startlongitude))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.start))
        )

        //flag Marker
                marker = mMap?.addMarker(
            MarkerOptions()
                .position(LatLng(startlatitude, startlongitude))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_moving))
        )

         // The camera starts on the first point at zoom 15, the same zoom that every animation
         // frame restores.
         mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(startlatitude, startlongitude), 15f))

        drawLine(tripRouteList)
    }

    /**
     * Appends to latlonglist rather than replacing it, which keeps it index-aligned with
     * tripRouteList as long as each list is filled once.
     */
    fun drawLine(list: List<TripsHistory>) {
        polyLine = PolylineOptions()
        for (i in list) {
            latlonglist.add(LatLng(i.lat.toDouble(), i.lon.toDouble()))
        }
        polyLine!!.width(3f)
        polyLine!!.color(resources.getColor(R.color.red))
        polyLine?.addAll(latlonglist)
        mMap?.addPolyline(polyLine)

        // The playback and map controls get their listeners only here, after the route exists, so
        // before the data arrives this class has wired none of them.
        findViewById<ImageView>(R.id.btn_move_marker).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_stop_marker).setOnClickListener(this)
        findViewById<Button>(R.id.btn_replay).setOnClickListener(this)
        findViewById<Button>(R.id.btn_map_type_animateroute).setOnClickListener(this)
        findViewById<Button>(R.id.btn_plus_animateroute).setOnClickListener(this)
        findViewById<Button>(R.id.btn_minus_animateroute).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.image_back -> {
                finish()
            }

            R.id.btn_replay -> {
                // Replay rewinds to the first point. The first tick then animates from point 0,
                // which pulls the marker back to the start.
                count = 0
                // startTimerProgressBar, initializeTimerTask and animateRoute all post on the one
                // handler, so this clears every pending tick and frame.
                handler?.removeCallbacksAndMessages(null)
                findViewById<ImageView>(R.id.btn_move_marker).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_stop_marker).visibility = View.VISIBLE
                startTimerProgressBar()
                startTimer()
            }

            R.id.btn_move_marker -> {
                Log.d(TAG, "clickeddddddd>>>>>>>>>>>>>>>>>>" + latlonglist.size)
                findViewById<ImageView>(R.id.btn_move_marker).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_stop_marker).visibility = View.VISIBLE

                startTimerProgressBar()
                startTimer()
            }

            R.id.btn_stop_marker -> {
                findViewById<ImageView>(R.id.btn_move_marker).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.btn_stop_marker).visibility = View.GONE
                // count was already advanced when the current segment began, so a later resume
                // starts the next segment and the marker jumps to that segment's start point.
                handler!!.removeCallbacksAndMessages(null)

            }


            // After each press i holds 2, 3 or 0, and 0 is bumped to 1 before the checks.
            // Successive presses therefore give terrain, hybrid, normal, then terrain again.
            R.id.btn_map_type_animateroute -> {
                if (i == 0) {
                    i++
                }
                if (i == 1) {
                    findViewById<Button>(R.id.btn_map_type_animateroute).setBackgroundResource(R.drawable.maptype_normal)
                    mMap?.mapType = GoogleMap.MAP_TYPE_TERRAIN
                    i += 1

                } else if (i == 2) {
                    findViewById<Button>(R.id.btn_map_type_animateroute).setBackgroundResource(R.drawable.maptype_hybrid)
                    mMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
                    i += 1

                } else if (i == 3) {
                    findViewById<Button>(R.id.btn_map_type_animateroute).setBackgroundResource(R.drawable.maptype_normal)
                    mMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                    i = 0
                }
            }

            R.id.btn_plus_animateroute -> {
                mMap?.animateCamera(CameraUpdateFactory.zoomIn())
            }

            R.id.btn_minus_animateroute -> {
                mMap?.animateCamera(CameraUpdateFactory.zoomOut())
            }


        }
    }

    fun startTimer() {
        // The bar's maximum is the number of points, so the bar fills when the tick reaches the
        // last index.
        findViewById<ProgressBar>(R.id.progress_bar).max = latlonglist.size;


        initializeTimerTask()

    }

    // Moves the marker one route point further every 800 ms and updates speed, time and progress.
    fun initializeTimerTask() {
        // Progress restarts from count, so a resume shows the points already passed.
        progress_count = count


        handler = handler ?: Handler(Looper.getMainLooper())
        handler!!.post(object : Runnable {
            override fun run() {
                // With 3 points, the first tick animates 0 to 1 and sets progress 1. The second
                // tick animates 1 to 2 and sets progress 2; count+1 now equals 3, so progress
                // becomes 3 as well. Later ticks only raise progress_count, and the bar holds that
                // at its maximum.
                if ((count + 1) != latlonglist.size) {
                    findViewById<TextView>(R.id.txtspeed_animateroute).text = tripRouteList[count].speed + " Km/hr"
                    findViewById<TextView>(R.id.txt_date_animateroute).text = tripRouteList[count].time
                    // The segment lasts 800 ms, the same as the tick period, so each segment's
                    // frames end at about the time the next tick starts the next segment.
                    animateRoute(marker!!, latlonglist.get(count), latlonglist.get(count + 1), 800)
                    progress_count = progress_count + 1
                    findViewById<ProgressBar>(R.id.progress_bar).setProgress(progress_count)
                    count = count + 1
                }


                if ((count + 1) == latlonglist.size) {
                    progress_count = progress_count + 1
                    findViewById<ProgressBar>(R.id.progress_bar).setProgress(progress_count)
                }

                // The tick reposts itself even after the last point, until stop, replay or
                // onDestroy clears the handler.
                handler!!.postDelayed(this, 800)
            }
        })
    }

    // Keeps a self-repeating tick running on the shared handler.
    fun startTimerProgressBar() {
        // This only keeps an empty self-reposting tick on the main-thread handler. It moves
        // nothing itself.
        progress_count = count
        handler = handler ?: Handler(Looper.getMainLooper())
        handler!!.post(object : Runnable {
            override fun run() {
                handler!!.postDelayed(this, 800)
            }
        })
    }

    /**
     * Each call starts its own frame chain on the shared handler. The frames reschedule every 16
     * ms until the elapsed fraction reaches 1, which for 800 ms is about 50 frames.
     */
    fun animateRoute(marker: Marker, start_latlng: LatLng, last_latlng: LatLng, duration: Long) {
        val startTime = SystemClock.uptimeMillis()

        val interpolator = LinearInterpolator()

        handler = handler ?: Handler(Looper.getMainLooper())

        handler!!.post(object : Runnable {
            override fun run() {
                Log.d(TAG, "run claledd = ")
                val elapsed = SystemClock.uptimeMillis() - startTime
                // t is the elapsed fraction. For example, 400 ms of 800 gives t = 0.5, which is
                // the midpoint. It is capped at 1, because the last frame runs a little after the
                // duration has passed.
                val t = minOf(elapsed / duration.toFloat(), 1f)
                interpolator.getInterpolation(t)

                // Linear blend of the two ends. With a start latitude of 10, an end latitude of 12
                // and t = 0.25, new_lat = 0.25*12 + 0.75*10 = 10.5.
                val new_lat = t * last_latlng.latitude + (1 - t) * start_latlng.latitude
                val new_lon = t * last_latlng.longitude + (1 - t) * start_latlng.longitude

                marker.setPosition(LatLng(new_lat, new_lon))

                mMap?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(new_lat, new_lon)))
                // moveCamera sets the position at zoom 15 at once on every frame, so any zoom the
                // user picks with the plus and minus buttons is replaced while playback runs.
                mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(new_lat, new_lon), 15.0f))

                Log.d(TAG, "interpo;ater = " + t)
                if (t < 1.0) {

                    // DO the animation till 1.0

                    handler!!.postDelayed(this, 16)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the pending request from delivering into a destroyed activity; the
        // playback ticks and frames are removed from the handler.
        disposable?.dispose()
        handler?.removeCallbacksAndMessages(null)
    }
}

/*
 * Shows a vehicle's trip history for a chosen time range and replays it on a Google map. The user
 * picks start and end times through chained date and time pickers; the Go button validates them
 * and sends an encrypted request, and a successful reply is decrypted into tripRouteList.
 * getMapAsync then leads to onMapReady, which draws start and end markers, a moving marker and a
 * red polyline, fills latlonglist from the same points and only then wires the playback and map
 * controls. Playback runs on one main-thread Handler: a tick every 800 ms moves the marker one
 * segment and advances count, while animateRoute posts 16 ms frames inside that segment.
 */
package com.pelvora.arrowdev

import android.app.DatePickerDialog
import android.app.TimePickerDialog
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
import com.pelvora.arrowdev.services.SessionManager

import commonclasses.AppUtils

import callalia.MdvrApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import model.TripsHistory

class HistoryActivity : AppCompatActivity(),View.OnClickListener,OnMapReadyCallback {
    val TAG = "com"
    var vehicleNo = ""
    /**
     * Position in the map type cycle used by btn_map_type_animateroute: 0 and 1 lead to terrain, 2
     * to hybrid, 3 to normal.
     */
    private var i = 0
    lateinit var validation: Validation
    private var mMap: GoogleMap? = null
    lateinit var session:SessionManager
    private lateinit var appUtils: AppUtils
    private var marker:Marker?=null
    private var polyLine: PolylineOptions?=null
    private var handler:Handler?= null
    /**
     * Decrypted route points in server order; latlonglist holds the same points as LatLng, so one
     * index addresses both lists.
     */
    private var tripRouteList: MutableList<TripsHistory> =ArrayList()
    private var latlonglist : MutableList<LatLng> = ArrayList()
    private var mapFragment: SupportMapFragment? = null
    private lateinit var dialog: AlertDialog
    /**
     * Index of the point the current playback segment starts from; progress_count is the value
     * shown on the progress bar.
     */
    private var count=0
    private var progress_count=0
    private var disposable: Disposable?=null
    private val mdvrApiServe: MdvrApiService by lazy {
        MdvrApiService.create(true,this,"")
    }
    var date: Calendar?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        session=SessionManager(this)
        validation= Validation()
        appUtils=AppUtils(this)
        dialog= appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)
        // If the extra is missing, Kotlin's toString on null yields the text "null", which is then
        // shown and sent as the vehicle number.
        vehicleNo= intent.extras?.getString("vehicleNo").toString()
        findViewById<TextView>(R.id.txt_vehicleNo_animateroute).text= vehicleNo
        intializeMap()
        findViewById<ImageView>(R.id.image_refresh).visibility = View.GONE
        findViewById<TextView>(R.id.text_title).text = getString(R.string.Trip_History)
        findViewById<Button>(R.id.goBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.startDateText).setOnClickListener(this)
        findViewById<TextView>(R.id.endDateText).setOnClickListener(this)
        // The playback, zoom and map type buttons are not wired here; drawLine wires them once a
        // route has been drawn, so they do nothing before the first successful search.
        findViewById<ImageView>(R.id.image_back).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.startDateText -> showDateTimePicker(findViewById(R.id.startDateText))
            R.id.endDateText -> showDateTimePicker(findViewById(R.id.endDateText))
            R.id.goBtn -> {
                val startDate = findViewById<TextView>(R.id.startDateText).text.toString()
                val endDate = findViewById<TextView>(R.id.endDateText).text.toString()
                if (validation.validateDates(this, startDate, endDate)) {
                    callHistoryApi(startDate, endDate)
                }
            }
            R.id.btn_replay->
            {
                // Replay starts again from the first point, and clearing the handler first drops
                // the pending tick and any animation frames, so an old loop cannot run alongside
                // the new one.
                count=0
                handler?.removeCallbacksAndMessages(null)
                findViewById<ImageView>(R.id.btn_move_marker).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_stop_marker).visibility = View.VISIBLE
                startTimerProgressBar()
                startTimer()
            }
            // Unlike replay, this leaves count as it is, so playback resumes from the segment
            // after the one that was stopped.
            R.id.btn_move_marker ->{
                Log.d(TAG, "clickeddddddd>>>>>>>>>>>>>>>>>>"+latlonglist.size)
                findViewById<ImageView>(R.id.btn_move_marker).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_stop_marker).visibility = View.VISIBLE
                startTimerProgressBar()
                startTimer()
            }
            R.id.btn_stop_marker ->{
                findViewById<ImageView>(R.id.btn_move_marker).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.btn_stop_marker).visibility = View.GONE
                // Removing every callback also cancels the frames of the segment in progress, so
                // the marker halts between two points.
                handler!!.removeCallbacksAndMessages(null)
            }
            R.id.image_back->this.finish()
            R.id.btn_map_type_animateroute -> {
                // The first press lifts 0 to 1, so the order seen is terrain, hybrid, normal, then
                // terrain again.
                if (i==0) { i++ }
                if (i == 1) {
                    findViewById<Button>(R.id.btn_map_type_animateroute).setBackgroundResource(R.drawable.maptype_normal)
                    mMap?.mapType = GoogleMap.MAP_TYPE_TERRAIN
                    i++
                }else if (i == 2) {
                    findViewById<Button>(R.id.btn_map_type_animateroute).setBackgroundResource(R.drawable.maptype_hybrid)
                    mMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
                    i++
                }else if (i == 3) {
                    findViewById<Button>(R.id.btn_map_type_animateroute).setBackgroundResource(R.drawable.maptype_normal)
                    mMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                    i = 0
                }
            }
            R.id.btn_plus_animateroute ->{
                mMap?.animateCamera(CameraUpdateFactory.zoomIn())
            }
            R.id.btn_minus_animateroute->{
                mMap?.animateCamera(CameraUpdateFactory.zoomOut())
            }
        }
    }
    private fun intializeMap()
    {
        if (mMap == null) {
            // Only the fragment is looked up here; the GoogleMap itself arrives later through
            // getMapAsync after a successful search.
            mapFragment = supportFragmentManager.findFragmentById(R.id.trip_route_map_history) as SupportMapFragment
        }
    }
    private fun callHistoryApi(startDate: String, endDate: String) {

        Log.d(TAG, "getTripsHistoryData: $startDate" )
        Log.d(TAG, "getTripsHistoryData: GetIgnitionHistoryDetails?VehicleNo=${vehicleNo}&ignitionStartDateTime=$startDate&ignitionOffDateTime=$endDate" )
        dialog.show()
        // All three request fields are encrypted, and the status and message in the reply are
        // decrypted before they are compared.
        val details = IgnitionHistoryDetails(Encrypted.encryptData(vehicleNo), Encrypted.encryptData(startDate), Encrypted.encryptData(endDate))
        Log.d(TAG, "getTripsHistoryData: GetIgnitionHistoryDetails?VehicleNo=${Encrypted.encryptData(vehicleNo)}&ignitionStartDateTime=${Encrypted.encryptData(startDate)}&ignitionOffDateTime=${Encrypted.encryptData(endDate)}" )
        disposable = mdvrApiServe.getTripHistroyDetails(details)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val status= Encrypted.decryptData(result.status)
                val message=Encrypted.decryptData(result.message)
                if(status=="success")
                {
                    // State from any earlier search is reset before new points arrive: latlonglist
                    // must be empty because drawLine appends to it, and the old playback loop is
                    // removed from the handler.
                    count=0
                    progress_count=0
                    latlonglist.clear()
                    dialog.dismiss()
                    handler?.removeCallbacksAndMessages(null)
                    findViewById<ProgressBar>(R.id.progress_bar_history).progress=progress_count
                    tripRouteList.clear()
                    for (h in result.historyData)
                    {
                        // Each point is decrypted in place, so tripRouteList holds plain text
                        // values that mapReady and the timer parse or display.
                        h.lat= Encrypted.decryptData(h.lat)
                        h.lon= Encrypted.decryptData(h.lon)
                        h.speed= Encrypted.decryptData(h.speed)
                        h.time= Encrypted.decryptData(h.time)
                        h.direction= Encrypted.decryptData(h.direction)

                        tripRouteList.add(h)
                    }
                    mMap?.clear()
                    findViewById<ImageView>(R.id.btn_move_marker).visibility=View.VISIBLE
                    findViewById<ImageView>(R.id.btn_stop_marker).visibility=View.GONE
                    // tripRouteList is filled before this call because onMapReady reads its first
                    // and last entries as soon as the map is ready.
                    mapFragment!!.getMapAsync(this)
                    Log.d(TAG, "show result for trip history: "+tripRouteList )
                    Log.d(TAG, "getTripsHistoryData "+tripRouteList)
                }else{
                    dialog.dismiss()
                    // Both spellings of the no-records reply are replaced by the localized string;
                    // any other failure message from the server is shown as received.
                    if (message=="No Records found" || message=="No records found")
                        appUtils.showToastMessage(getString(R.string.No_Records_found))
                    else
                        appUtils.showToastMessage(message)
                    Log.d(TAG, "getTripsHistoryData "+status)
                    Log.d(TAG, "getTripsHistoryData "+message)
                }
            }) { error ->
                Log.d(TAG, "getTripsHistoryData "+error.printStackTrace())
                Log.d(TAG, "getTripsHistoryData "+error.message)
                Log.e(TAG, "" + error.printStackTrace())
                // Any network or parsing error ends the same way: the dialog closes and a generic
                // server error toast appears.
                dialog.dismiss()
                appUtils.showToastMessage(getString(R.string.server_error))
            }
    }
    private fun showDateTimePicker(textView: TextView) {
        val currentDate = Calendar.getInstance()
        val cal = Calendar.getInstance()
        // The chosen date is stored into cal, and only after that is the time picker opened, so
        // one selection sets both parts before the text is written.
        DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            cal.set(year, monthOfYear, dayOfMonth)
            TimePickerDialog(
                this,
                TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                    cal[Calendar.HOUR_OF_DAY] = hourOfDay
                    cal[Calendar.MINUTE] = minute
                    Log.d("TAG", "showDateTimePicker: " + cal.time)
                    // The pattern yields 19 characters, "yyyy-MM-dd HH:mm:ss"; removing indexes 16
                    // to 18 drops ":ss", so the field shows "yyyy-MM-dd HH:mm".
                    textView.text = formatDateTime(cal.time)!!.removeRange(16, 19)
                },
                currentDate.get(Calendar.HOUR_OF_DAY),
                currentDate.get(Calendar.MINUTE),
                false
            ).show()
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE)).apply {
            // Days after today cannot be chosen in the date picker.
            datePicker.maxDate = Date().time
        }.show()
    }

    private fun formatDateTime(time: Date): CharSequence? {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

        return format.format(time)
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap
        mapReady()
    }
    private fun mapReady() {
        // The last point gets the end icon and the first gets the start icon; a third marker, also
        // at the first point, is the one playback moves.
        var lat = tripRouteList.last().lat.toDouble()
        var lon = tripRouteList.last().lon.toDouble()
        var lat1 = tripRouteList[0].lat.toDouble()
        var lon1 = tripRouteList[0].lon.toDouble()
        Log.d(TAG, "lat = $lat lon $lon")
        Log.d(TAG, "lat = $lat1 lon $lon1")
        mMap?.addMarker(MarkerOptions().position(LatLng(lat,lon)).icon(BitmapDescriptorFactory.fromResource(R.drawable.end)))
        mMap?.addMarker(MarkerOptions().position(LatLng(lat1,lon1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.start)))
        marker = mMap?.addMarker(MarkerOptions().position(LatLng(lat1,lon1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_moving)))
        mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat1,lon1), 15.0f))
        drawLine(tripRouteList)
    }
    /**
     * Builds latlonglist from the route, draws it as a polyline 3 pixels wide and then registers
     * the listeners for playback, zoom and map type.
     */
    fun drawLine(list: MutableList<TripsHistory>) {
        polyLine = PolylineOptions()
        // to move the marker along the polyline
        list.forEach {
            latlonglist.add(LatLng(it.lat.toDouble(), it.lon.toDouble()))
        }
        // draw polyline
        polyLine?.width(3f)
        polyLine?.color(resources.getColor(R.color.red))
        polyLine?.addAll(latlonglist)
        mMap?.addPolyline(polyLine)
        findViewById<ImageView>(R.id.btn_move_marker).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_stop_marker).setOnClickListener(this)
        findViewById<Button>(R.id.btn_replay).setOnClickListener(this)
        findViewById<Button>(R.id.btn_map_type_animateroute).setOnClickListener(this)
        findViewById<Button>(R.id.btn_plus_animateroute).setOnClickListener(this)
        findViewById<Button>(R.id.btn_minus_animateroute).setOnClickListener(this)
    }
    fun startTimer() {
        // The bar's maximum is the number of points, so the bar is full when progress equals that
        // count.
        findViewById<ProgressBar>(R.id.progress_bar_history).max=latlonglist.size
        initializeTimerTask()
    }
    fun initializeTimerTask()
    {
        // Starting the progress at count lets a resumed replay show progress from where it stopped
        // rather than from zero.
        progress_count=count
       handler=handler ?: Handler(Looper.getMainLooper())
        handler!!.post(object : Runnable {
            override fun run() {
                // For three points: the first tick animates 0 to 1 and sets count to 1, and the
                // second animates 1 to 2, sets count to 2 and, through the next check, brings
                // progress to 3, the maximum.
                if(count+1 != latlonglist.size)
                {
                    findViewById<TextView>(R.id.txtspeed_animateroute_history).text=tripRouteList[count].speed+" Km/hr"
                    findViewById<TextView>(R.id.txt_date_animateroute_history).text=tripRouteList[count].time
                    animateRoute(
                        marker!!,
                        latlonglist[count],
                        latlonglist[count+1],
                        800
                    )
                    progress_count++
                    findViewById<ProgressBar>(R.id.progress_bar_history).progress=progress_count
                    count++
                }

                // Once count reaches the last index no further segment is animated; the tick keeps
                // rescheduling and only raises the progress, which the bar holds at its maximum.
                if(count+1 == latlonglist.size)
                {
                    progress_count++
                    findViewById<ProgressBar>(R.id.progress_bar_history).progress=progress_count
                }
                // The tick reschedules itself every 800 ms, the same length as one segment's
                // animation, so a segment ends about when the next one begins.
                handler!!.postDelayed(this, 800)
            }
        })
    }
    /**
     * Posts a runnable that only reschedules itself every 800 ms on the shared handler; it stops
     * only when the handler's callbacks are removed.
     */
    fun startTimerProgressBar()
    {
        progress_count=count
        handler=handler ?: Handler(Looper.getMainLooper())
        handler!!.post(object : Runnable {
            override fun run() {
                handler!!.postDelayed(this, 800)
            }
        })
    }
    /**
     * Moves the marker in a straight line from start_latlng to last_latlng over duration
     * milliseconds, one frame about every 16 ms, with the camera following the marker at zoom 15.
     */
    fun animateRoute(
        marker: Marker,
        start_latlng: LatLng,
        last_latlng: LatLng,
        duration: Long
    ) {
        val startTime = SystemClock.uptimeMillis()
        val interploter = LinearInterpolator()
        // Ticks and frames all post on the one handler, so removeCallbacksAndMessages on it clears
        // every one of them.
        handler=handler ?: Handler(Looper.getMainLooper())
        handler!!.post(object : Runnable {
            override fun run() {
                Log.d(TAG, "run claledd = ")
                val elapsed = SystemClock.uptimeMillis() - startTime
                // t is the fraction of duration elapsed. With duration 800 and 400 ms elapsed, t =
                // 0.5 and the marker sits halfway between the two points. It is capped at 1, as the
                // last frame runs a little after the duration has passed.
                val t = minOf(elapsed/duration.toFloat(), 1f)
                val v = interploter.getInterpolation(t)
                // Linear blend of the two points: at t = 0.25 the marker is a quarter of the way
                // from start_latlng toward last_latlng.
                val lng = t*last_latlng.longitude+(1-t)*start_latlng.longitude
                val lat = t*last_latlng.latitude+(1-t)*start_latlng.latitude
                marker?.position = LatLng(lat, lng)
                mMap?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(lat, lng)))
                mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 15.0f))
                Log.d(TAG, "interpo;ater = " + t)
                // When t reaches 1 the marker sits exactly on last_latlng and no further frame is
                // posted.
                if (t < 1.0) {
                    handler!!.postDelayed(this, 16)
                }
            }
        })
    }
    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a pending request from calling back into this activity after it is
        // destroyed; the playback ticks and frames are removed from the handler.
        disposable?.dispose()
        handler?.removeCallbacksAndMessages(null)
    }
}

/*
 * Lists a vehicle's recent trips and opens a route screen for the trip that is tapped. onCreate
 * reads the vehicle number, takes one UTC timestamp, and binds an adapter to tripList before it
 * fetches. getTripList encrypts the vehicle and date and calls the API off the main thread. On
 * success it decrypts each trip's fields and refills tripList in place. Swipe-to-refresh repeats
 * the same request with the timestamp from onCreate. Every result path dismisses the progress
 * dialog and stops the refresh spinner.
 */
package com.pelvora.arrowdev

import adapter.TripsAdapter
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelvora.arrowdev.commonclasses.Encrypted
import com.pelvora.arrowdev.model.IgnitionDetailsModel
import model.Trips
import com.pelvora.arrowdev.services.SessionManager
import commonclasses.AppUtils
import callalia.MdvrApiService
import callalia.RecyclerViewOnItemClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class Trips : AppCompatActivity(),RecyclerViewOnItemClickListener,View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {

    private val TAG = javaClass.simpleName
    val mdvrApiServe by lazy {
        MdvrApiService.create(true,this,"")
    }
    /**
     * Holds only the latest subscription, because each getTripList call overwrites it, so
     * onDestroy disposes just that one.
     */
    private var disposable: Disposable? = null
    lateinit var session: SessionManager
    /**
     * The adapter is given this same list object, so it must be changed in place with clear and
     * add and never reassigned.
     */
    private var tripList: MutableList<Trips> = mutableListOf()
    private lateinit var adapter: TripsAdapter
    private var vehicleNo : String = ""
    private lateinit var appUtils : AppUtils
    /**
     * Assigned right before each `!!` read in onCreate and onRefresh.
     */
    private var isConnected : Boolean? = null
    private var dateTime : String = ""
    private lateinit var dialog : AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trips)

        // acction refresh button hide
        findViewById<ImageView>(R.id.image_refresh).visibility = View.GONE

        //sharePreferences instance
        session = SessionManager(this)
        //class instance
        appUtils = AppUtils(this)

        // Must exist before getTripList runs, because that method shows it first.
        dialog = appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)
        //set title name
        findViewById<TextView>(R.id.text_title).text = getString(R.string.trips)

        // With no extra, the call chain gives null and toString turns it into the text "null".
        vehicleNo = intent.extras?.getString("vehicleNo").toString()
        findViewById<RecyclerView>(R.id.trip_list_recyclerview).layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)

        // Captured only once, so later refreshes query with this same time and not the moment of
        // the swipe.
        dateTime = getCurrentTime()
        Log.d(TAG,"dateTime = $dateTime vehicleNo = $vehicleNo")

        adapter = TripsAdapter(this@Trips,tripList)
        findViewById<RecyclerView>(R.id.trip_list_recyclerview).adapter = adapter
        adapter.setRecyclerViewItemClickLister(this)

        // set listener
        findViewById<ImageView>(R.id.image_back).setOnClickListener(this)
        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_trips).setOnRefreshListener(this)

        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected!!) {
            getTripList(vehicleNo,dateTime)
        } else {
            appUtils.showToastMessage(getString(R.string.nointernet))
        }

    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.image_back) {
            finish()
        }
    }

    //current time stamp
    private fun getCurrentTime(): String {
        // The output depends on the formatter's UTC zone, not the device zone, and is given as
        // "yyyy-MM-dd HH:mm:ss".
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val currentTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(calendar.time)
        return currentTime
    }

    fun getTripList(
        vehicleNo : String,
        ignitionDate:String

    ) {
        // Each success, failure and error path below dismisses this dialog.
        dialog.show()
        // Both values are encrypted before they are wrapped in the request model.
        val vNum = Encrypted.encryptData(vehicleNo)
        val tripDate = Encrypted.encryptData(ignitionDate)
        val ignitionDetailsModel = IgnitionDetailsModel(vNum, tripDate)
        // The request runs on the IO scheduler, and results are delivered on the main thread so
        // the callbacks can touch views.
        disposable = mdvrApiServe.getTripsList(ignitionDetailsModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->

                    val status = Encrypted.decryptData(result.status)
                    val message = Encrypted.decryptData(result.message)
                    Log.d(
                        TAG,
                        "result of trips list = = " + result.lastTenDataFromCurrentTime + "  success == " + status + "  message == " + message )
                    // An exact, case-sensitive match, so any other decrypted status goes to the
                    // failure branch.
                    if (status.equals("success")) {
                        // The list is cleared first so a refresh replaces the old trips instead of
                        // appending to them.
                        tripList.clear()
                        for(i in result.lastTenDataFromCurrentTime) {
                            // Fields are decrypted in place, so tripList holds plaintext that
                            // onItemClick later forwards.
                            i.ignitionstartdatetime = Encrypted.decryptData(i.ignitionstartdatetime)
                            i.ignitionoffdatetime = Encrypted.decryptData(i.ignitionoffdatetime)
                            i.travelleddist = Encrypted.decryptData(i.travelleddist)
                            i.fromplace = Encrypted.decryptData(i.fromplace)
                            i.toplace = Encrypted.decryptData(i.toplace)
                            i.tripduration = Encrypted.decryptData(i.tripduration)
                            tripList.add(i)
                        }
                        // One full redraw after the loop, since the whole list was rebuilt.
                        adapter.notifyDataSetChanged()
                        dialog.dismiss()
                        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_trips).isRefreshing = false

                    } else {
                        dialog.dismiss()
                        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_trips).isRefreshing = false
                        // For "ja", the server text is never shown: "No records found", in any
                        // case, becomes no_data_available and every other message becomes
                        // server_error. Other languages show the decrypted message as it came.
                        if (session.languageId == "ja") {
                            if (message.lowercase() == "No records found".lowercase()) {
                                appUtils.showToastMessage("" + getString(R.string.no_data_available))
                            } else {
                                appUtils.showToastMessage("" + getString(R.string.server_error))
                            }

                        } else {

                            appUtils.showToastMessage("" + message)
                        }

                    }

                },
                { error ->
                    Log.e(TAG, "" + error.printStackTrace())
                    // A transport or parse error gets the same cleanup and a generic server_error
                    // toast.
                    dialog.dismiss()
                    findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_trips).isRefreshing = false
                    appUtils.showToastMessage(getString(R.string.server_error))
                }
            )
    }

    override fun onItemClick(position: Int, view: View) {

        // The position indexes tripList, whose entries were already decrypted during loading.
        val startDate = tripList[position].ignitionstartdatetime
        val endDate = tripList[position].ignitionoffdatetime
        val distance = tripList[position].travelleddist
        val intent = Intent(this, ViewTripsRouteAndAnimate::class.java)
        Log.d(TAG,"vehicleNo "+vehicleNo + "startDate "+startDate + "endDate "+endDate)
        // Passes the vehicle number with the tapped trip's start, end and distance under these
        // extra keys.
        intent.putExtra("vehicleNo",vehicleNo)
        intent.putExtra("startDate",startDate)
        intent.putExtra("endDate",endDate)
        intent.putExtra("distance",distance)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a pending request from running its callbacks against this destroyed
        // activity.
        disposable?.dispose()
    }

    override fun onRefresh() {
        // The spinner is turned on here, and every getTripList outcome turns it off again.
        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_trips).isRefreshing = true

        isConnected = appUtils.checkInternetConnection(this)
        // With no connection no request resets the spinner, so it is cleared here.
        if (isConnected!!) {
            // This reuses the dateTime captured in onCreate.
            getTripList(vehicleNo,dateTime)
        } else {
            appUtils.showToastMessage(getString(R.string.nointernet))
            findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_trips).isRefreshing = false
        }
    }
}

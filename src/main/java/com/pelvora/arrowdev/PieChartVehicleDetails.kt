/*
 * Shows the vehicles of one status category, picked on the home screen, in a searchable list whose
 * rows open the vehicle's location screen. onCreate reads the category and user id and starts the
 * first fetch. getVehiclestatusList sends both encrypted, decrypts each returned vehicle field by
 * field, refills vehiclestatusList and sets the title with a count. filter and onItemClick share
 * pichartFilterList, the list last handed to the adapter, so a tapped position finds the right
 * vehicle. appUtils, dialog and adapter must be set up in onCreate before any fetch or filter
 * runs, and onDestroy disposes the pending request.
 */
package com.pelvora.arrowdev

import adapter.PichartAdapter
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelvora.arrowdev.commonclasses.Encrypted
import com.pelvora.arrowdev.model.VehicleStatusListModel
import commonclasses.AppUtils
import callalia.MdvrApiService
import callalia.RecyclerViewOnItemClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_pie_chart_vehicle_details.*
import model.VehicleStatus

class PieChartVehicleDetails : AppCompatActivity(), RecyclerViewOnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    val TAG = javaClass.simpleName
    private lateinit var dialog: AlertDialog
    private var disposable: Disposable? = null
    private lateinit var appUtils: AppUtils
    private var isConnected: Boolean? = null
    /**
     * Holds every decrypted vehicle from the latest successful response; this object is also given
     * to the adapter at construction, so it is cleared and refilled in place, not replaced.
     */
    private var vehiclestatusList: MutableList<VehicleStatus> = arrayListOf()
    /**
     * Tracks the rows the adapter currently shows; after a fetch or an empty search it refers to
     * the same object as vehiclestatusList, otherwise to a fresh filtered list.
     */
    private var pichartFilterList: MutableList<VehicleStatus> = arrayListOf()
    private lateinit var adapter: PichartAdapter
    /**
     * Category code sent to the server and used to pick the title; the codes handled are M, I, S,
     * IA, IO and NP.
     */
    private var listType = ""
    private var userId = ""

    /**
     * Created lazily, so the service is built on the first fetch rather than with the activity.
     */
    val mdvrApiServe by lazy {
        MdvrApiService.create(true,this,"")
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pie_chart_vehicle_details)
        appUtils= AppUtils(this)
        image_refresh.visibility=View.GONE
        // The dialog must exist before getVehiclestatusList runs, because that method shows it and
        // every callback dismisses it.
        dialog = appUtils.showProgressDialog(this)
        // Keeps a tap outside the dialog from closing it while a request is loading.
        dialog.setCanceledOnTouchOutside(false)
        //initializing the toolbar
        setSupportActionBar(findViewById(R.id.main_toolbar))
        //getting the selected list type from homeactivity for showing the UI
        var mSeletedListtype =HomeActivity.mSeletedListtype
        Log.d(TAG,"selected list == "+mSeletedListtype)
        // Kept in a field so that swipe-refresh requests the same category as the first load.
        listType = mSeletedListtype
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        vehicle_detail_list.setLayoutManager(layoutManager)
        adapter = PichartAdapter(this, vehiclestatusList)
        // Read once here and reused by onRefresh.
        userId = appUtils.getSharedPrefernce("userId")
        vehicle_detail_list.setAdapter(adapter)
        adapter.setRecyclerViewItemClickLister(this)
        image_back.setOnClickListener(this)
        swipe_to_refresh_pichart_details.setOnRefreshListener(this)
        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected!!) {
            getVehiclestatusList(userId, listType)
        } else {
            appUtils.showToastMessage(getString(R.string.nointernet))
        }
        //search the vehicleno in vehiclestatius list when user enters the vehicleno in the search field
        edt_search_piechart_detail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Runs on every change, including the programmatic setText("") after a successful
                // fetch, which resets the adapter to the full list.
                filter(p0.toString())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
    }


    //search the vehicleno in vehiclestatius list when user enters the vehicleno in the search field
    fun filter(text: String) {
        // Keeps a vehicle when the search text is a case-insensitive substring of its number or
        // driver name; a null driver name gives null from the safe calls, and null == true is
        // false, so only the number can match. Example: "ka0" keeps number "KA01AB".
        var filterdNames: MutableList<VehicleStatus> = ArrayList()

        //looping through existing elements
        for (s in vehiclestatusList) {
            //if the existing elements contains the search input
            if ((s.vehicleno.lowercase().contains(text.lowercase())) || (s.drivername?.lowercase()?.contains(text.lowercase()) == true)) {
                //adding the element to filtered list
                filterdNames.add(s)
            }
        }
        // An empty search gives the full list itself instead of the copy built above, so the
        // displayed list and vehiclestatusList become the same object again.
        if (text.length > 0) {
            pichartFilterList = filterdNames
            adapter.filterList(pichartFilterList)
        } else {
            pichartFilterList = vehiclestatusList
            adapter.filterList(pichartFilterList)
        }
    }


    //getting the vehicle list and binding to pichart vehicle detail list
    fun getVehiclestatusList(userid:String, listType: String) {
        // Shown on every call; the success, failure and error paths below each dismiss it.
        dialog.show()
        val enc_userid = Encrypted.encryptData(userid)
        val enc_list_type = Encrypted.encryptData(listType)
        // The user id and category are both encrypted before being wrapped in the request body.
        val vehicleStatusListModel = VehicleStatusListModel(enc_userid, enc_list_type)
        disposable =
            mdvrApiServe.getVehicleStatusList(vehicleStatusListModel).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { result ->

                        var success = Encrypted.decryptData(result.status)
                        var message = Encrypted.decryptData(result.message)
                        Log.d(TAG, "result of  vehilce = = " + result.data + "  success == " + success + "  message == " + message)
                        if (success == "success") {
                            // Both lists are emptied before refilling so that a refresh does not
                            // duplicate rows; clearing the search then calls filter on the empty
                            // list, which hands vehiclestatusList back to the adapter.
                            pichartFilterList.clear()
                            vehiclestatusList.clear()
                            edt_search_piechart_detail.setText("")
                            dialog.dismiss()
                            swipe_to_refresh_pichart_details.setRefreshing(false)
                            Log.d(TAG, "getVehiclestatusList: " + result.data)
                            //decrypting each vehicle before adding it to the list
                            for (list in result.data) {
                                // Each field is decrypted in place on the response object, which
                                // is then added to the list.
                                list.slno = Encrypted.decryptData(list.slno)
                                list.datetime = Encrypted.decryptData(list.datetime)
                                list.vehicleno = Encrypted.decryptData(list.vehicleno)
                                list.location = Encrypted.decryptData(list.location)
                                list.lat = Encrypted.decryptData(list.lat)
                                list.vehiclename = Encrypted.decryptData(list.vehiclename)
                                list.temperature = Encrypted.decryptData(list.temperature)
                                list.lon = Encrypted.decryptData(list.lon)
                                // A missing driver name becomes the NA string, so every listed
                                // vehicle has non-null driver text.
                                if (list.drivername != null) {
                                    list.drivername = Encrypted.decryptData(list.drivername)
                                } else {
                                    list.drivername = getString(R.string.NA)
                                }
                                if (list.drivermobileno != null) {
                                    // The decrypted driver number is stored in mobileno, not back
                                    // into drivermobileno.
                                    list.mobileno = Encrypted.decryptData(list.drivermobileno)
                                } else {
                                    list.mobileno = getString(R.string.NA)
                                }
                                list.vehiclestatus = Encrypted.decryptData(list.vehiclestatus)
                                list.speed = Encrypted.decryptData(list.speed)
                                list.ignition = Encrypted.decryptData(list.ignition)
                                list.duration = Encrypted.decryptData(list.duration)
                                list.fuellevel = Encrypted.decryptData(list.fuellevel)
                                val validation = Validation()
                                // The decrypted AC status goes through checkValidation; only the
                                // exact results ON and OFF are swapped for localized strings, and
                                // any other value is kept as returned.
                                list.acstatus = validation.checkValidation(Encrypted.decryptData(list.acstatus), this)
                                if (list.acstatus == "ON") {
                                    list.acstatus = getString(R.string.on)
                                } else if (list.acstatus == "OFF") {
                                    list.acstatus = getString(R.string.off)
                                }
                                // isActive and mdvrunitno are decrypted only when present and stay
                                // null otherwise.
                                if (list.isActive != null) {
                                    list.isActive = Encrypted.decryptData(list.isActive)
                                }
                                if (list.mdvrunitno != null) {
                                    list.mdvrunitno = Encrypted.decryptData(list.mdvrunitno)
                                }
                                vehiclestatusList.add(list)
                            }
                            // Points the displayed list at the full list so onItemClick positions
                            // line up with the rows before any new search.
                            pichartFilterList = vehiclestatusList
                            adapter.notifyDataSetChanged()
                            // Any code other than the six below leaves the title empty. Example:
                            // listType "S" with 7 vehicles gives the Stopped text, the
                            // vehicle_list text and "( 7 )".
                            var list_header = ""
                            if (listType == "M") {
                                list_header = "${getString(R.string.Moving)} ${getString(R.string.vehicle_list)} ( ${vehiclestatusList.size} )"
                            }
                            if (listType == "I") {
                                list_header = "${getString(R.string.Idle)} ${getString(R.string.vehicle_list)} ( ${vehiclestatusList.size} )"
                            }
                            if (listType == "S") {
                                list_header = "${getString(R.string.Stopped)} ${getString(R.string.vehicle_list)} ( ${vehiclestatusList.size} )"
                            }
                            if (listType == "IA") {
                                list_header = "${getString(R.string.Inactive)} ${getString(R.string.vehicle_list)} ( ${vehiclestatusList.size} )"
                            }
                            if (listType == "IO") {
                                list_header = "${getString(R.string.Out_Of_Service)} ${getString(R.string.vehicle_list)} ( ${vehiclestatusList.size} )"
                            }
                            if (listType == "NP") {
                                list_header =
                                    "${getString(R.string.Not_Polling)} ${getString(R.string.vehicle_list)} ( ${vehiclestatusList.size} )"
                            }
                            text_title.setText(list_header)
                        } else {
                            // The server's exact text "No Records found" is replaced by its
                            // localized string; any other message is shown as sent.
                            if (message == "No Records found") {
                                appUtils.showToastMessage(getString(R.string.No_Records_found))
                            } else {
                                appUtils.showToastMessage(message)
                            }
                            // On a non-success status the lists are not touched, so earlier
                            // results stay on screen.
                            dialog.dismiss()
                            swipe_to_refresh_pichart_details.setRefreshing(false)
                        }
                    },
                    { error ->
                        Log.e(TAG, "Show error message" + error)
                        // A transport or parsing error leaves the list as it was, ends both
                        // spinners and shows a generic server error.
                        dialog.dismiss()
                        swipe_to_refresh_pichart_details.setRefreshing(false)
                        appUtils.showToastMessage(getString(R.string.server_error))

                    }
                )
    }

    override fun onClick(v: View?) {
        // Only the back image is registered with this listener, so any other id does nothing.
        when (v?.id) {
            //back button click
            R.id.image_back -> {
                finish()
            }
        }
    }

    override fun onItemClick(position: Int, view: View) {
        //putting the serializable value and passing it to the locate vehicle screen
        var model = pichartFilterList.get(position)
        val intent = Intent(this, LocateVehicle::class.java)
        // Tags the request with "pichart" so the next screen knows where it was opened from.
        intent.putExtra("from","pichart")
        intent.putExtra("list", model)
        startActivity(intent)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending request so its callbacks do not touch views of a destroyed activity.
        disposable?.dispose()
    }

    //swipe refresh to get new data
    override fun onRefresh() {
        // The spinner is turned on here explicitly and turned off inside the response callbacks,
        // or at once when there is no connection and no request is made.
        swipe_to_refresh_pichart_details.setRefreshing(true)
        // Connectivity is checked again on each pull, since it may have changed since onCreate.
        isConnected=appUtils.checkInternetConnection(this)
        if (isConnected!!) {
            //api call to get the vehicle list
            getVehiclestatusList(userId, listType)
        } else {
            appUtils.showToastMessage(getString(R.string.nointernet))
            // With no request made, no callback would stop the spinner, so it is stopped here.
            swipe_to_refresh_pichart_details.setRefreshing(false)
        }
    }

}

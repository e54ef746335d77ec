/*
 * Shows one vehicle on a Google map with a details panel, for three kinds of input chosen by the
 * "from" intent extra: an alert (from the intent, or for "alertsFCM" parsed from JSON in the
 * session), a "dynamic" vehicle record, or a vehicle-status record. onCreate stores the record in
 * the matching field, setValues fills the panel and buttons from it, and getMapAsync later calls
 * onMapReady, which runs displayMarker to place the marker, pick its icon and move the camera. The
 * same "from" value is read again by displayMarker, the info-window adapter and, through which
 * listeners were set, by onClick, so it must be assigned before any of them run. All clicks go
 * through the one onClick handler.
 */
package com.pelvora.arrowdev

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.View.OnClickListener
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.pelvora.arrowdev.commonclasses.Encrypted
import com.pelvora.arrowdev.model.RequestVideoModel
import com.pelvora.arrowdev.services.SessionManager

import commonclasses.AppUtils

import callalia.MdvrApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_locate_vehicle.*

import model.AlertsModel
import model.DynamicModel
import model.VehicleStatus

/**
 * The activity is its own click listener, map-ready callback and marker-click listener, so the
 * view ids in onClick and the map callbacks all share the fields below.
 */
class LocateVehicle : AppCompatActivity(),OnMapReadyCallback,OnClickListener,OnMarkerClickListener {

    private val TAG = this.javaClass.simpleName
    /**
     * Looked up by initializeMap in onCreate and used only to request the map asynchronously.
     */
    private var mapFragment: SupportMapFragment? = null
    /**
     * Null until onMapReady runs, which is why every map call goes through the safe-call operator;
     * zoom and map-type taps before then do nothing.
     */
    private var mMap: GoogleMap? = null
    /**
     * Holds the last marker added by addMarker, so icon changes and showInfoWindow act on that one
     * marker only.
     */
    private var marker: Marker? = null
    /**
     * Position in the map-type cycle driven by btn_map_type_locatevehicle; it takes the values 0
     * to 3, as traced in onClick.
     */
    private var i: Int = 0
    /**
     * Filled only for "alerts" and "alertsFCM"; the other modes never assign it, so only code
     * guarded by those "from" values may read it.
     */
    private lateinit var alertlist: AlertsModel
    /**
     * Filled only in "dynamic" mode; the share, history and route handlers read it with !!, and
     * setValues attaches this activity as their listener only in that mode.
     */
    private var dynamiclist: DynamicModel? = null
    /**
     * Filled for any "from" value other than the alert and dynamic ones.
     */
    private lateinit var vehicleStatusList: VehicleStatus
    /**
     * Source selector copied from the intent; every later branch compares it against these literal
     * strings.
     */
    private var from: String = ""
    /**
     * Last resolved coordinates, written by displayMarker and read there to decide whether to move
     * the camera; a null in either skips the camera move.
     */
    private var lat: Double? = null
    private var lon: Double? = null;
    lateinit var session: SessionManager
    private lateinit var appUtils: AppUtils
    private lateinit var dialog: AlertDialog
    private var disposable: Disposable? = null
    lateinit var validation: Validation

    val mdvrApiServe: MdvrApiService by lazy {
        MdvrApiService.create(true, this, "")
    }


    /**
     * Order matters here: the layout must be set before the synthetic view properties are touched,
     * and the record field must be filled before setValues and the map callback read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_locate_vehicle)
        session = SessionManager(this)
        appUtils = AppUtils(this)
        validation = Validation()




        session.fcmNavigation = 0

        // Must run before getMapAsync below, since mapFragment stays null until this lookup
        // assigns it.
        initializeMap()
        image_back.setOnClickListener(this)
        btn_crescent_arrow_vehicle.setOnClickListener(this)
        btn_map_type_locatevehicle.setOnClickListener(this)
        btn_plus_locatevehicle.setOnClickListener(this)
        btn_minus_locatevehicle.setOnClickListener(this)
        // image_refresh shares the share branch of onClick, but it is given the share icon and
        // then hidden, so taps cannot reach it.
        image_refresh.setOnClickListener(this)
        image_refresh.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.ic_share
            )
        )
        image_refresh.visibility = View.GONE

        // A missing extra makes the safe call yield null, and null.toString() is the text "null",
        // which falls through to the final else branch as a vehicle-status record.
        from = intent.extras?.getString("from").toString()

        if (from.equals("alerts")) {

            alertlist = intent.extras?.getSerializable("list") as AlertsModel
            Log.d(TAG, alertlist.vehicleno)

            text_title.setText("" + alertlist!!.vehicleno)
        } else if (from.equals("alertsFCM")) {

            // The alert arrives as JSON stored in the session rather than as a Serializable extra;
            // Gson maps it into an AlertsModel.
            val alertDetails=Gson().fromJson(
                session.alertDetails.toString(),
                AlertsModel::class.java
            )

            alertlist = alertDetails

            Log.d(TAG, alertlist.vehicleno)

            text_title.setText("" + alertlist!!.vehicleno)
        } else if (from.equals("dynamic")) {

            // The safe cast turns a missing or wrongly typed "list" extra into a
            // NullPointerException here, before setValues can read the field.
            dynamiclist = intent.extras?.getSerializable("list") as? DynamicModel
                    ?: throw NullPointerException()
            Log.d(TAG, dynamiclist?.vehicleno.toString())

            text_title.setText("" + dynamiclist?.vehicleno)
        } else {

            // Covers "pichart" and any other unmatched source; a missing or non-VehicleStatus
            // extra fails here in the same way.
            vehicleStatusList =
                intent.extras?.getSerializable("list") as? VehicleStatus
                    ?: throw NullPointerException()

            Log.d(TAG, vehicleStatusList.vehicleno)

            text_title.setText("" + vehicleStatusList!!.vehicleno)
        }




        setValues()




        // The map arrives later through onMapReady, after setValues has already filled the panel.
        mapFragment?.getMapAsync(this)

    }


    /**
     * Fills the details panel and configures the three bottom buttons from whichever record
     * onCreate stored, choosing the branch by "from"; it runs once, before the map is ready.
     */
    private fun setValues() {



        // Alert mode hides share and history; the route button is reused as a video button and
        // only shown when the session says video is available.
        if (from.equals("alerts")||from.equals("alertsFCM")) {
            shareBtn.visibility=View.GONE
            historyBtn.visibility=View.GONE
            routeBtn.visibility=View.GONE
            routeBtn.setTextSize(9F)
            // Both session values must differ from the localized NA string; only isVideoAvailable
            // "1" shows the button, while "0" and "2" leave it hidden.
            if (session.unitNo!=getString(R.string.NA)
                && session.isVideoAvailable!=getString(R.string.NA)) {
                if (session.isVideoAvailable =="0") {

                } else if(session.isVideoAvailable =="1") {
                    routeBtn.visibility=View.VISIBLE
                    routeBtn.text = resources.getString(R.string.view_video)
                    routeBtn.setTextSize(13F)
                    // Clears the directions icon that the dynamic mode puts on this button,
                    // leaving only the text.
                    routeBtn.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        0
                    )
                    // This lambda replaces any click listener on routeBtn, so in alert mode the
                    // routeBtn case in onClick is not reached.
                    routeBtn.setOnClickListener {

                        val intent =
                            Intent(this, AlertVideoActivity::class.java)
                        intent.putExtra(
                            "vehicle",
                            ""
                        )
                        startActivity(intent)

                    }

                }else if (session.isVideoAvailable =="2") {

                }

            }
            // Japanese text is shown at 13 instead of the 9 set above.
            if (session.languageId == "ja") {// japanese
                routeBtn.setTextSize(13F)
            }
            distanceLinearLayout.visibility = View.GONE

            txtIgnitionVehicle.setText(alertlist!!.alerttype)
            txtTrackTimeVehicle.setText(alertlist!!.alertdatetime)
            txtSpeedVehicle.setText(alertlist!!.speed)

            // Null, empty, "-" and "NA" all show the localized NA text; anything else is shown as
            // given, e.g. "15 min" is displayed unchanged while "-" becomes NA.
            if (alertlist!!.duration!=null) {
                if (alertlist!!.duration != "") {
                    if (alertlist!!.duration != "-") {
                        if (alertlist!!.duration!!.equals("NA")) {
                            txtDurationLocate?.setText(getString(R.string.NA))
                        } else {
                            txtDurationLocate?.setText(alertlist!!.duration)
                        }
                    } else {
                        txtDurationLocate?.setText(getString(R.string.NA))
                    }
                } else {
                    txtDurationLocate?.setText(getString(R.string.NA))
                }
            }else {
                txtDurationLocate?.setText(getString(R.string.NA))
            }

            // Same four placeholder checks as duration: null, "", "-" and "NA" show NA, other text
            // such as "40%" is shown as is.
            if (alertlist!!.fuellevel!=null) {
                if (alertlist!!.fuellevel != "") {
                    if (alertlist!!.fuellevel != "-") {
                        if (alertlist!!.fuellevel!!.equals("NA")) {
                            txtFuelLevelLocate?.setText(getString(R.string.NA))
                        } else {
                            txtFuelLevelLocate?.setText(alertlist!!.fuellevel)
                        }
                    } else {
                        txtFuelLevelLocate?.setText(getString(R.string.NA))
                    }
                } else {
                    txtFuelLevelLocate?.setText(getString(R.string.NA))
                }
            }else {
                txtFuelLevelLocate?.setText(getString(R.string.NA))
            }

            txtAddressVehicle.setText(alertlist!!.location)

            // The name is appended only when it is a real value: vehicleno "KA01" with vehiclename
            // "Truck 7" shows "KA01::Truck 7", while a name of null, "", "NA" or "-" leaves just
            // "KA01".
            if (alertlist!!.vehiclename != null) {
                if (alertlist!!.vehiclename != "") {
                    if (alertlist!!.vehiclename != "NA") {
                        if (alertlist!!.vehiclename != "-") {
                            txtVehicleNOVehicle.setText(alertlist!!.vehicleno + "::" + alertlist!!.vehiclename)
                        } else {
                            txtVehicleNOVehicle.setText(alertlist!!.vehicleno)
                        }
                    } else {
                        txtVehicleNOVehicle.setText(alertlist!!.vehicleno)

                    }
                } else {
                    txtVehicleNOVehicle.setText(alertlist!!.vehicleno)

                }
            } else {
                txtVehicleNOVehicle.setText(alertlist!!.vehicleno)

            }

            imgIgnitionVehicle.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_alert_type1
                )
            )

            // Makes the number tappable; onClick dials whatever text the field ends up showing.
            txtMobileNoVehicle.setOnClickListener(this)

            // checkValidation runs first, and only an exact "ON" or "OFF" result is swapped for
            // the localized word; any other result is left as returned.
            txtACStatusVehicle.setText(validation.checkValidation(alertlist!!.acstatus,this))

            if (txtACStatusVehicle.text == "ON") {
                txtACStatusVehicle.text=getString(R.string.on)
            } else if (txtACStatusVehicle.text == "OFF") {
                txtACStatusVehicle.text=getString(R.string.off)
            }

            if (alertlist!!.temperature != null) {
                txtTemperatureVehicle.setText(
                    validation.checkValidation(
                        alertlist!!.temperature,
                        this
                    )
                )
            } else {
                txtTemperatureVehicle.setText(getString(R.string.NA))
            }

            // A non-null number is handed to checkMobileValidation along with the whole record; a
            // null one shows NA and drops the underline so it does not look like a link.
            if (alertlist!!.drivermobileno != null) {
                validation.checkMobileValidation(
                    txtMobileNoVehicle,
                    alertlist!!,
                    this
                )
            } else {
                txtMobileNoVehicle.setText(
                    getString(R.string.NA)
                )
                validation.removeUnderline(txtMobileNoVehicle)
            }

            if (alertlist!!.drivername != null) {
                txtDriverNameVehicle.setText(
                    validation.checkValidation(
                        alertlist!!.drivername,
                        this
                    )
                )
            } else {
                txtDriverNameVehicle.setText(getString(R.string.NA))
            }
        } else {


            // Dynamic mode shows history and route, attaches this activity as the listener for
            // share, history and route, and shows the distance row.
            if (from.equals("dynamic")) {

                historyBtn.visibility=View.VISIBLE

                routeBtn.visibility=View.VISIBLE

                // The directions icon sits on the left (start) side of the route button text.
                routeBtn.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_directions, 0, 0, 0
                )
                routeBtn.setTextSize(9F)
                if (session.languageId == "ja") {// japanese
                    routeBtn.setTextSize(13F)
                }

                distanceLinearLayout.visibility = View.VISIBLE

                shareBtn.setOnClickListener(this)
                historyBtn.setOnClickListener(this)
                routeBtn.setOnClickListener(this)

                // Same placeholder rule as the alert branch: vehicleno plus "::" and the name,
                // unless the name is null, "", "NA" or "-".
                if (dynamiclist!!.vehiclename != null) {
                    if (dynamiclist!!.vehiclename != "") {
                        if (dynamiclist!!.vehiclename != "NA") {
                            if (dynamiclist!!.vehiclename != "-") {

                                txtVehicleNOVehicle.setText(dynamiclist?.vehicleno.toString() + "::" + dynamiclist!!.vehiclename)
                            } else {
                                txtVehicleNOVehicle.setText(dynamiclist?.vehicleno)
                            }
                        } else {
                            txtVehicleNOVehicle.setText(dynamiclist?.vehicleno)

                        }
                    } else {
                        txtVehicleNOVehicle.setText(dynamiclist?.vehicleno)

                    }
                } else {
                    txtVehicleNOVehicle.setText(dynamiclist?.vehicleno)

                }

                txtMobileNoVehicle.setOnClickListener(this)

                imgIgnitionVehicle.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_ignition
                    )
                )
                if (dynamiclist!!.drivermobileno != null) {
                    validation.checkMobileValidation(
                        txtMobileNoVehicle,
                        dynamiclist!!,
                        this
                    )
                } else {
                    txtMobileNoVehicle.setText(getString(R.string.NA))
                    validation.removeUnderline(txtMobileNoVehicle)
                }

                if (dynamiclist!!.drivername != null) {
                    txtDriverNameVehicle.setText(
                        validation.checkValidation(
                            dynamiclist!!.drivername,
                            this
                        )
                    )
                } else {
                    txtDriverNameVehicle.setText(getString(R.string.NA))
                }

                // Distances are passed through checkValidation when present and fall back to NA
                // when null.
                if (dynamiclist!!.currentDistance != null) {
                    txtCurrentDistance.setText(
                        validation.checkValidation(
                            dynamiclist!!.currentDistance,
                            this
                        )
                    )
                } else {
                    txtCurrentDistance.setText(getString(R.string.NA))
                }

                if (dynamiclist!!.previousDistance != null) {
                    txtPreviousDistance.setText(
                        validation.checkValidation(
                            dynamiclist!!.previousDistance,
                            this
                        )
                    )
                } else {
                    txtPreviousDistance.setText(getString(R.string.NA))
                }

                txtACStatusVehicle.setText(validation.checkValidation(dynamiclist!!.acstatus,this))

                if (txtACStatusVehicle.text == "ON") {
                    txtACStatusVehicle.text=getString(R.string.on)
                } else if (txtACStatusVehicle.text == "OFF") {
                    txtACStatusVehicle.text=getString(R.string.off)
                }


                if (dynamiclist!!.temperature != null) {
                    txtTemperatureVehicle.setText(
                        validation.checkValidation(
                            dynamiclist!!.temperature,
                            this
                        )
                    )
                } else {
                    txtTemperatureVehicle.setText(getString(R.string.NA))
                }

                txtIgnitionVehicle.setText(dynamiclist?.ignition)

                // Only the trimmed value "ON" counts as on; every other value, including "NA" or
                // "", is shown as off, and a null ignition throws here.
                if (dynamiclist?.ignition!!.trim() == "ON") {
                    txtIgnitionVehicle.setText(resources.getString(R.string.on))
                } else {
                    txtIgnitionVehicle.setText(resources.getString(R.string.off))
                }
                txtTrackTimeVehicle.setText(dynamiclist?.tracktime)
                txtSpeedVehicle.setText(dynamiclist?.speed)


                // Duration and fuel level use the same null, "", "-" and "NA" rule as in the alert
                // branch.
                if (dynamiclist!!.duration != null) {
                    if (dynamiclist!!.duration != "") {
                        if (dynamiclist!!.duration != "-") {
                            if (dynamiclist!!.duration!!.equals("NA")) {
                                txtDurationLocate?.setText(getString(R.string.NA))
                            } else {
                                txtDurationLocate?.setText(dynamiclist!!.duration)
                            }
                        } else {
                            txtDurationLocate?.setText(getString(R.string.NA))
                        }
                    } else {
                        txtDurationLocate?.setText(getString(R.string.NA))
                    }
                } else {
                    txtDurationLocate?.setText(getString(R.string.NA))
                }

                if (dynamiclist!!.fuellevel != null) {
                    if (dynamiclist!!.fuellevel != "") {
                        if (dynamiclist!!.fuellevel != "-") {
                            if (dynamiclist!!.fuellevel!!.equals("NA")) {
                                txtFuelLevelLocate?.setText(getString(R.string.NA))
                            } else {
                                txtFuelLevelLocate?.setText(dynamiclist!!.fuellevel)

                            }
                        } else {
                            txtFuelLevelLocate?.setText(getString(R.string.NA))

                        }
                    } else {
                        txtFuelLevelLocate?.setText(getString(R.string.NA))

                    }
                } else {
                    txtFuelLevelLocate?.setText(getString(R.string.NA))

                }
                txtAddressVehicle.setText(dynamiclist?.location)


            } else {

                // Vehicle-status mode hides all three buttons and the distance row, so none of the
                // dynamiclist-based click handlers can be reached from here.
                shareBtn.visibility=View.GONE

                historyBtn.visibility=View.GONE

                routeBtn.visibility=View.GONE

                distanceLinearLayout.visibility = View.GONE


                // Trimmed "ON" shows the localized on word; anything else shows off.
                if (vehicleStatusList.ignition!!.trim() == "ON") {
                    txtIgnitionVehicle.text = resources.getString(R.string.on)
                } else {
                    txtIgnitionVehicle.text = resources.getString(R.string.off)
                }

                txtTrackTimeVehicle.setText(vehicleStatusList.datetime)
                // The unit is appended as a fixed English suffix, e.g. speed "42" shows "42
                // Km/hr".
                txtSpeedVehicle.setText(vehicleStatusList.speed + " Km/hr")


                if (vehicleStatusList.duration != null) {
                    if (vehicleStatusList.duration != "") {
                        if (vehicleStatusList.duration != "-") {
                            if (vehicleStatusList.duration!!.equals("NA")) {
                                txtDurationLocate?.setText(getString(R.string.NA))
                            } else {
                                txtDurationLocate?.setText(vehicleStatusList.duration)
                            }
                        } else {
                            txtDurationLocate?.setText(getString(R.string.NA))
                        }
                    } else {
                        txtDurationLocate?.setText(getString(R.string.NA))
                    }
                } else {
                    txtDurationLocate?.setText(getString(R.string.NA))
                }

                if (vehicleStatusList.fuellevel != null) {
                    if (vehicleStatusList.fuellevel != "") {
                        if (vehicleStatusList.fuellevel != "-") {
                            if (vehicleStatusList.fuellevel!!.equals("NA")) {
                                txtFuelLevelLocate?.setText(getString(R.string.NA))
                            } else {
                                txtFuelLevelLocate?.setText(vehicleStatusList.fuellevel)
                            }
                        } else {
                            txtFuelLevelLocate?.setText(getString(R.string.NA))

                        }
                    } else {
                        txtFuelLevelLocate?.setText(getString(R.string.NA))

                    }
                } else {
                    txtFuelLevelLocate?.setText(getString(R.string.NA))

                }

                txtAddressVehicle.setText(vehicleStatusList.location)


                if (vehicleStatusList.vehiclename != null) {
                    if (vehicleStatusList.vehiclename != "") {
                        if (vehicleStatusList.vehiclename != "NA") {
                            if (vehicleStatusList.vehiclename != "-") {
                                txtVehicleNOVehicle.setText(vehicleStatusList.vehicleno + "::" + vehicleStatusList.vehiclename)
                            } else {
                                txtVehicleNOVehicle.setText(vehicleStatusList.vehicleno)
                            }
                        } else {
                            txtVehicleNOVehicle.setText(vehicleStatusList.vehicleno)

                        }
                    } else {
                        txtVehicleNOVehicle.setText(vehicleStatusList.vehicleno)

                    }
                } else {
                    txtVehicleNOVehicle.setText(vehicleStatusList.vehicleno)

                }

                txtMobileNoVehicle.setOnClickListener(this)

                imgIgnitionVehicle.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_ignition
                    )
                )
                // This record keeps the number in mobileno rather than drivermobileno; the whole
                // record is passed so checkMobileValidation can read it.
                if (vehicleStatusList.mobileno != null) {
                    Log.v(TAG, "getInfoWindow: ${vehicleStatusList.mobileno}")
                    validation.checkMobileValidation(
                        txtMobileNoVehicle,
                        vehicleStatusList,
                        this
                    )
                } else {

                    txtMobileNoVehicle.setText(getString(R.string.NA))
                    validation.removeUnderline(txtMobileNoVehicle)
                }
                txtACStatusVehicle.setText(validation.checkValidation(vehicleStatusList.acstatus,this))

                if (txtACStatusVehicle.text == "ON") {
                    txtACStatusVehicle.text=getString(R.string.on)
                } else if (txtACStatusVehicle.text == "OFF") {
                    txtACStatusVehicle.text=getString(R.string.off)
                }

                if (vehicleStatusList.temperature != null) {
                    txtTemperatureVehicle.setText(
                        validation.checkValidation(
                            vehicleStatusList.temperature,
                            this
                        )
                    )
                } else {
                    txtTemperatureVehicle.setText(getString(R.string.NA))
                }

                // Prefers username for the driver line and falls back to drivername only when
                // username is null; both missing shows NA.
                if (vehicleStatusList.username != null) {
                    Log.v(TAG, "getInfoWindow: ${vehicleStatusList.username}")
                    txtDriverNameVehicle.setText(
                        validation.checkValidation(
                            vehicleStatusList.username,
                            this
                        )
                    )
                } else {
                    if (vehicleStatusList.drivername != null) {
                        Log.v(TAG, "getInfoWindow: ${vehicleStatusList.drivername}")
                        txtDriverNameVehicle.setText(
                            validation.checkValidation(
                                vehicleStatusList.drivername,
                                this
                            )
                        )
                    } else {
                        txtDriverNameVehicle.setText(getString(R.string.NA))
                    }
                }
            }
        }
    }

    private fun callDownloadVideoToServerApi() {
        dialog.show()
        val current = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        val requestVideoModel: RequestVideoModel =
            RequestVideoModel(
                Encrypted.encryptData("2"),
                Encrypted.encryptData(current), Encrypted.encryptData(session.alerttypeid.toString())
            )
        disposable = mdvrApiServe.requestAlertVideo(requestVideoModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    dialog.dismiss()
                    val success: String = Encrypted.decryptData(result.status)
                    val message: String = Encrypted.decryptData(result.message)
                    Log.d(TAG, "result of alert list = =   success == $success  message == $message")

                    if (success.equals("success")) {
                        routeBtn.text = resources.getString(R.string.in_progress)
                        routeBtn.setTextSize(13F)
                        routeBtn.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            0,
                            0
                        )
                        val alertDialog: androidx.appcompat.app.AlertDialog.Builder =
                            androidx.appcompat.app.AlertDialog.Builder(this)
                        alertDialog.setMessage(getString(R.string.request_video_done)).setCancelable(true).setNegativeButton(
                            "Ok",
                            null
                        ).show()
                    } else {
                        if (message.equals("No Records found")) {
                            appUtils.showToastMessage(getString(R.string.No_Records_found))
                        } else {
                            appUtils.showToastMessage(message)
                        }
                    }

                },
                { error ->
                    Log.e(TAG, "" + error.message)
                    dialog.dismiss()
                    findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_alert).setRefreshing(false)
                    appUtils.showToastMessage(getString(R.string.server_error))
                }
            )

    }

    /**
     * Dispatches on the clicked view id; views whose listener is not this activity, or that are
     * hidden, never arrive here.
     */
    override fun onClick(v: View?) {
        when (v?.getId()) {
            R.id.image_back -> {
                finish()
            }

            // Traced from i = 0: the first tap bumps i to 1, sets terrain and leaves i at 2; the
            // second sets hybrid and leaves 3; the third sets normal and resets to 0. The cycle is
            // terrain, hybrid, normal, repeating.
            R.id.btn_map_type_locatevehicle -> {
                if (i == 0) {
                    i += 1
                }
                if (i == 1) {
                    btn_map_type_locatevehicle.setBackgroundResource(R.drawable.maptype_normal)
                    mMap?.setMapType(GoogleMap.MAP_TYPE_TERRAIN)
                    i++
                } else if (i == 2) {
                    btn_map_type_locatevehicle.setBackgroundResource(R.drawable.maptype_hybrid)
                    mMap?.setMapType(GoogleMap.MAP_TYPE_HYBRID)
                    i++
                } else if (i == 3) {
                    btn_map_type_locatevehicle.setBackgroundResource(R.drawable.maptype_normal)
                    mMap?.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                    i = 0
                }
            }

            R.id.btn_plus_locatevehicle -> {
                mMap?.animateCamera(CameraUpdateFactory.zoomIn())

            }
            R.id.btn_minus_locatevehicle -> {
                mMap?.animateCamera(CameraUpdateFactory.zoomOut())

            }

            // Hides the details panel; onMarkerClick is what shows it again.
            R.id.btn_crescent_arrow_vehicle -> {

                layoutInfoVehicle.visibility=View.GONE
            }

            // Builds a plain-text summary of the dynamic record and offers it through the system
            // share chooser; it relies on dynamiclist, which is only set in dynamic mode, the only
            // mode where shareBtn gets this listener.
            R.id.image_refresh,R.id.shareBtn -> {

                val sendIntent: Intent = Intent()

                val dynamiccLat = dynamiclist!!.lat
                val dynamicLon = dynamiclist!!.lon

                // A Google Maps search link for the vehicle position, e.g. lat "12.97" and lon
                // "77.59" give ...query=12.97,77.59.
                var url = "https://www.google.com/maps/search/?api=1&query="+"$dynamiccLat"+","+"$dynamicLon"


                sendIntent.setAction(Intent.ACTION_SEND)
                val drivername: String
                drivername =
                    if (dynamiclist!!.drivername != null) {
                        validation.checkValidation(dynamiclist!!.drivername,this)
                    } else {
                        getString(R.string.NA)
                    }


                val vehicleName: String
                vehicleName =
                    if (dynamiclist!!.vehiclename != null) {
                        validation.checkValidation(dynamiclist!!.vehiclename,this)
                    } else {
                        getString(R.string.NA)
                    }

                val mobilenumber: String
                mobilenumber =
                    if (dynamiclist!!.drivermobileno != null) {
                        validation.checkValidation(dynamiclist!!.drivermobileno,this)
                    } else {
                        getString(R.string.NA)
                    }

                val temperature: String
                temperature =
                    if (dynamiclist!!.temperature != null) {
                        validation.checkValidation(dynamiclist!!.temperature,this)
                    } else {
                        getString(R.string.NA)
                    }

                // Three-way mapping: a checkValidation result equal to the localized NA stays NA,
                // "ON" becomes the localized on, and any other value becomes off; a null ignition
                // is NA.
                var ignition_status: String = ""
                if (dynamiclist!!.ignition!= null){
                    var ignition = validation.checkValidation(dynamiclist!!.ignition,this)
                    when (ignition) {

                        getString(R.string.NA) -> {
                            ignition_status=getString(R.string.NA)
                        }

                        "ON" -> {
                            ignition_status=getString(R.string.on)
                        }

                        else -> {
                            ignition_status=getString(R.string.off)
                        }

                    }

                }else{
                    ignition_status=getString(R.string.NA)
                }

                val address: String
                address =
                    if (dynamiclist!!.location != null) {
                        validation.checkValidation(dynamiclist!!.location,this)
                    } else {
                        getString(R.string.NA)
                    }

                val duration: String
                duration =
                    if (dynamiclist?.duration!= null) {
                        validation.checkValidation(dynamiclist!!.duration,this)
                    } else {
                        getString(R.string.NA)
                    }

                val trackTime: String
                trackTime =
                    if (dynamiclist?.tracktime!= null) {
                        validation.checkValidation(dynamiclist!!.tracktime,this)
                    } else {
                        getString(R.string.NA)
                    }

                val fuelLevel: String
                fuelLevel =
                    if (dynamiclist?.fuellevel!= null) {
                        validation.checkValidation(dynamiclist!!.fuellevel,this)
                    } else {
                        getString(R.string.NA)
                    }

                // Only exact "ON" or "OFF" are localized; any other checkValidation result is
                // shared unchanged, and a null status becomes NA.
                var acs: String = ""
                if (dynamiclist?.acstatus!= null ){

                    acs= validation.checkValidation(dynamiclist!!.acstatus,this)
                    when (acs) {

                        "ON" -> {
                            acs=getString(R.string.on)
                        }

                        "OFF" -> {
                            acs=getString(R.string.off)
                        }

                    }

                }else{
                    acs=getString(R.string.NA)
                }

                val previousDistance: String
                previousDistance =
                    if (dynamiclist?.previousDistance!= null) {
                        validation.checkValidation(dynamiclist!!.previousDistance,this)
                    } else {
                        getString(R.string.NA)
                    }

                val currentDistance: String
                currentDistance =
                    if (dynamiclist?.currentDistance!= null) {
                        validation.checkValidation(dynamiclist!!.currentDistance,this)
                    } else {
                        getString(R.string.NA)
                    }

                // One labelled line per field, separated by newlines, ending with the map link;
                // vehicle number and speed are inserted raw, without the null or placeholder
                // handling used for the other fields.
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT, getString(R.string.vehicle_number)+": "+dynamiclist!!.vehicleno + "\n"+getString(R.string.vehicle_name)+": "
                            + vehicleName + "\n"+getString(R.string.driver_name)+": "
                            + drivername + "\n"+getString(R.string.mobile_number)+": "+mobilenumber + "\n"+getString(R.string.temperature)+": "
                            + temperature + "\n"+getString(R.string.ignition_Status)+": "
                            + ignition_status+"\n"+getString(R.string.speed)+": "
                            + dynamiclist!!.speed+"\n"+getString(R.string.tracktime)+": "
                            + trackTime+"\n"+getString(R.string.fuellevel)+": "
                            + fuelLevel+"\n"+getString(R.string.acstatus)+": "
                            + acs+"\n"+getString(R.string.previousDistance)+": "
                            + previousDistance+"\n"+getString(R.string.currentDistance)+": "
                            + currentDistance+"\n"+getString(R.string.duration)+": "
                            + duration + "\n"+getString(R.string.location)+": "
                            + address+"\n"+getString(R.string.map)+": "
                            + url
                );

                sendIntent.setType("text/plain");
                // A null title lets the system use its default chooser heading.
                this.startActivity(Intent.createChooser(sendIntent, null));
            }

            // Hands the vehicle number to HistoryActivity; the "" prefix turns it into a String
            // even if the field is null.
            R.id.historyBtn -> {
                val intent = Intent(this,HistoryActivity::class.java)
                intent.putExtra("vehicleNo",""+dynamiclist!!.vehicleno)
                startActivity(intent)
            }

            // Opens Google Maps directions with the vehicle as the start point and an empty
            // destination, via a plain ACTION_VIEW so any app handling the URL can take it.
            R.id.routeBtn -> {
                var lat = dynamiclist!!.lat
                var lon = dynamiclist!!.lon

                // Create a Uri from an intent string. Use the result to create an Intent.
                val gmmIntentUri =
                    Uri.parse("http://maps.google.com/maps?saddr=$lat,$lon&daddr=")

                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)

                startActivity(mapIntent)

            }

            // ACTION_DIAL opens the dialer prefilled with the shown text and does not place the
            // call; if the field shows NA, that text is what gets passed.
            R.id.txtMobileNoVehicle -> {
                val uri =
                    Uri.parse("tel:" + txtMobileNoVehicle.text.toString())
                val intent = Intent(Intent.ACTION_DIAL, uri)
                startActivity(intent)
            }

        }

    }

    /**
     * mMap is always null when onCreate calls this, so the fragment lookup always runs; the cast
     * fails if the layout's locat_vehicle_map is not a SupportMapFragment.
     */
    private fun initializeMap() {
        if (mMap == null) {
            mapFragment = supportFragmentManager.findFragmentById(R.id.locat_vehicle_map) as SupportMapFragment
        }
    }

    /**
     * Called once the map is loaded; storing the map first lets displayMarker and addMarker reach
     * it, and the marker's info window is shown again after the icon has been set.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        displayMarker()
        marker?.showInfoWindow()
    }

    /**
     * Clears the map, resolves lat and lon from the stored record, adds one marker with an icon
     * for the mode and status, then centres the camera at zoom 13.
     */
    private fun displayMarker() {


        mMap?.clear()



        if (from.equals("alerts")||from.equals("alertsFCM")) {
            if (alertlist!!.lat != "") {
                if (alertlist!!.lat != null) {
                    if (alertlist!!.lat != "NA") {
                        lat = alertlist!!.lat?.toDouble()
                    } else {
                        lat = 00.000000
                    }
                } else {
                    lat = 00.000000
                }

            } else {
                lat = 00.000000
            }
            if (alertlist!!.lon != "") {
                if (alertlist!!.lon != null) {
                    if (alertlist!!.lon != "NA") {
                        lon = alertlist!!.lon?.toDouble()
                    } else {
                        lon = 00.000000
                    }
                } else {
                    lon = 00.000000
                }
            } else {
                lon = 00.000000
            }

            if (lat != null && lon != null) {
                addMarker(lat!!, lon!!)
            }

            // Alerts always use the plain marker icon, set after addMarker so it applies to the
            // new marker.
            marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker))

        }

        // A dynamic or vehicle-status coordinate that is missing or not a number, such as "NA",
        // skips the marker.
        if (from.equals("dynamic")) {
            lat = dynamiclist?.lat?.toDoubleOrNull()
            lon = dynamiclist?.lon?.toDoubleOrNull()

            if (lat != null && lon != null) {
                addMarker(lat!!,lon!!)
            }
            Log.d(TAG,"status of vehicle == "+dynamiclist?.vehiclestatus)

            // Status words are tested in the order Idle, Moving, Stop, Inactive with contains, so
            // the first match wins; a status containing none of them gets the fleet-inactive icon.
            if (dynamiclist!!.vehiclestatus!!.contains("Idle")) {
                marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_idle))
            }else{
                if (dynamiclist?.vehiclestatus!!.contains("Moving")) {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_moving))
                }else{
                    if (dynamiclist?.vehiclestatus!!.contains("Stop")) {
                        marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
                    }else{
                        if (dynamiclist?.vehiclestatus!!.contains("Inactive")) {
                            marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_inactive))
                        }else{
                            marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_fleet_inactive))

                        }
                    }
                }
            }

        }

        // Among the non-alert, non-dynamic sources only "pichart" places a marker; for any other
        // value lat and lon keep their previous values, so the camera is not moved on a first run.
        if (from.equals("pichart")) {
            lat = vehicleStatusList?.lat?.toDoubleOrNull()
            lon = vehicleStatusList?.lon?.toDoubleOrNull()

            if (lat != null && lon != null) {
                addMarker(lat!!,lon!!)
            }

            Log.d(TAG,"status of vehicle == "+vehicleStatusList.vehiclestatus)

            // Same ordered contains checks as the dynamic branch, e.g. "Stopped" matches Stop and
            // gets the plain marker, while "Idle Stop" matches Idle first.
            if (vehicleStatusList.vehiclestatus.contains("Idle")) {
                marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_idle))
            }else{
                if (vehicleStatusList.vehiclestatus.contains("Moving")) {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_moving))
                }else{
                    if (vehicleStatusList.vehiclestatus.contains("Stop")) {
                        marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
                    }else{
                        if (vehicleStatusList.vehiclestatus.contains("Inactive")) {
                            marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_inactive))
                        }else{
                            marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_fleet_inactive))

                        }
                    }
                }
            }

        }
        if (lat != null && lon != null) {
// To zoom at the position of Marker (location)
            mMap?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(lat!!, lon!!), 13F
                )
            )
        }
        // Registered after the marker exists, so taps on it reach onMarkerClick.
        mMap?.setOnMarkerClickListener(this)
    }

    /**
     * Each call adds a new marker and overwrites the marker field; displayMarker clears the map
     * first, so only one marker is kept.
     */
    fun addMarker(lat: Double, lon: Double) {

        marker = mMap?.addMarker(MarkerOptions().position(LatLng(lat, lon)))

        // The adapter is set again on every call; each time it replaces the previous one on the
        // map.
        createInfoWindow()
        marker?.showInfoWindow()

    }
    /**
     * Installs an adapter whose custom window shows only the vehicle number, chosen from the
     * record that matches "from".
     */
    fun createInfoWindow() {
        mMap?.setInfoWindowAdapter(object : InfoWindowAdapter {
            // Returning a non-null view here makes the map use it as the whole window, so
            // getInfoContents below is not called.
            override fun getInfoWindow(marker: Marker): View? {
                // Getting view from the layout file infowindow
                val infoWindow: View = layoutInflater.inflate(R.layout.infowindow, null)

                if (from.equals("alerts")||from.equals("alertsFCM")) {

                    infoWindow.findViewById<TextView>(R.id.txtVehicleNOInfoWindow)
                        .setText(alertlist.vehicleno)
                } else {
                    if (from.equals("dynamic")) {

                        infoWindow.findViewById<TextView>(R.id.txtVehicleNOInfoWindow)
                            .setText(dynamiclist!!.vehicleno)

                    } else {
                        infoWindow.findViewById<TextView>(R.id.txtVehicleNOInfoWindow)
                            .setText(vehicleStatusList.vehicleno)

                    }
                }
                return infoWindow
            }

            // Only used by the map when getInfoWindow returns null; it inflates the same layout
            // without filling in any text.
            override fun getInfoContents(marker: Marker): View? {
                // Getting view from the layout file infowindow
                val infoWindow: View = layoutInflater.inflate(R.layout.infowindow, null)

                infoWindow.findViewById<TextView>(R.id.txtVehicleNOInfoWindow)
                return infoWindow
            }

    })
    }

    /**
     * Returning true consumes the tap, so the map's default handling does not run; the panel and
     * info window are shown here instead.
     */
    override fun onMarkerClick(marker: Marker?):Boolean {

        layoutInfoVehicle.visibility=View.VISIBLE
        marker?.showInfoWindow()
        return true
    }

}

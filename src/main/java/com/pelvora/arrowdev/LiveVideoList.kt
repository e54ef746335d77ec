/*
 * Shows a swipe-refreshable list of vehicles from the MDVR service and opens a live video screen
 * for the row the user taps. onCreate sets up the navigation drawer, the RecyclerView and its
 * adapter over vehiclestatusList, and the refresh listener, then calls getMovingVehicle if a
 * connection is reported; onRefresh repeats that call. getMovingVehicle and callLogOutAPI both
 * encrypt their request fields, run the call on an io thread, and decrypt status and message on
 * the main thread. The shared progress dialog and the swipe spinner are reset in every result
 * branch. Logout either calls the service or clears local state at once, depending on
 * session.fcmEnabled, and both paths keep baseUrl.
 */
package com.pelvora.arrowdev

import adapter.VehicleListAdapter

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.navigation.NavigationView
import com.pelvora.arrowdev.commonclasses.Encrypted.decryptData
import com.pelvora.arrowdev.commonclasses.Encrypted.encryptData
import com.pelvora.arrowdev.model.UserIdModel
import com.pelvora.arrowdev.model.VehicleStatusListModel
import com.pelvora.arrowdev.services.SessionManager

import commonclasses.AppUtils

import callalia.MdvrApiService
import callalia.RecyclerViewOnItemClickListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import model.VehicleStatus

class LiveVideoList : AppCompatActivity(), RecyclerViewOnItemClickListener, View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener, NavigationView.OnNavigationItemSelectedListener {
    val TAG = javaClass.simpleName
    /**
     * Built on first access, which happens inside getMovingVehicle after onCreate has set up the
     * activity, so the context passed as this is ready.
     */
    val mdvrApiServe by lazy { MdvrApiService.create(true, this,"") }
    private val disposable = CompositeDisposable()
    /**
     * The adapter is given this exact list object in onCreate, and getMovingVehicle clears and
     * refills the same instance. Assigning a new list after onCreate would leave the adapter
     * showing the old one. onItemClick also indexes into it by adapter position.
     */
    private var vehiclestatusList = ArrayList<VehicleStatus>()
    private var mdvrUnitList = ArrayList<VehicleStatus>()
    private lateinit var adapter: VehicleListAdapter
    private lateinit var appUtils: AppUtils
    /**
     * Reset before each request from the result of appUtils.checkInternetConnection, in onCreate
     * and onRefresh.
     */
    private var isConnected: Boolean? = null
    /**
     * Created in onCreate and shown by getMovingVehicle, so that method must not run before
     * onCreate has reached this assignment.
     */
    private lateinit var dialog: AlertDialog
    /**
     * Sent, encrypted, as the second field of VehicleStatusListModel; nothing in this class
     * changes it.
     */
    private var listType = "m"
    /**
     * Read from shared preferences in onCreate and reused by every refresh; empty until then.
     */
    private var userId = ""
    lateinit var session: SessionManager

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_video_list)
        // Must exist before the menu setup below reads mdvrEnabled and isXTRAMIX from it.
        session = SessionManager(this)
        val toolbarText = findViewById<TextView>(R.id.toolbar_text)
        toolbarText.text = getString(R.string.Live_vehicle_list)
        appUtils = AppUtils(this@LiveVideoList)
        dialog = appUtils.showProgressDialog(this@LiveVideoList)
        dialog.setCanceledOnTouchOutside(false)
        val headerView = findViewById<NavigationView>(R.id.nav_view_video).inflateHeaderView(R.layout.nav_header_home)
        val menu = findViewById<NavigationView>(R.id.nav_view_video).menu
        var menuItem = menu.findItem(R.id.nav_video)
       // Only hides the video item; when mdvrEnabled is true the item keeps the visibility defined
       // in the menu.
       if(!session.mdvrEnabled){
           menuItem.isVisible = false
       }
        menuItem = menu.findItem(R.id.nav_tmstatus)
        // Unlike the video item, this visibility follows the session flag in both directions.
        menuItem.isVisible = session.isXTRAMIX
        var title = headerView.findViewById<TextView>(R.id.nav_header_title)
        title.text = getString(R.string.Welcome) + " " + appUtils.getSharedPrefernce("userName")
        // If the package lookup fails, the exception is only printed and the version text keeps
        // its layout value.
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            findViewById<TextView>(R.id.version_video).text =
                getString(R.string.Version) + ": " + pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // The toggle ties the toolbar's drawer icon to the drawer; syncState after
        // addDrawerListener makes the icon match the drawer's current open or closed state.
        val toggle: ActionBarDrawerToggle = ActionBarDrawerToggle(
            this,
            findViewById<DrawerLayout>(R.id.drawer_layout_video),
            findViewById<Toolbar>(R.id.toolbar_app),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout_video).addDrawerListener(toggle)
        // Raising the drawer and navigation view and asking for a new layout puts them above the
        // list content so they get touches.
        findViewById<DrawerLayout>(R.id.drawer_layout_video).bringToFront()
        findViewById<NavigationView>(R.id.nav_view_video).bringToFront()
        findViewById<NavigationView>(R.id.nav_view_video).requestLayout()
        findViewById<DrawerLayout>(R.id.drawer_layout_video).requestLayout()
        toggle.syncState()
        findViewById<NavigationView>(R.id.nav_view_video).setNavigationItemSelectedListener(this)

        findViewById<RecyclerView>(R.id.video_list).setLayoutManager(
            LinearLayoutManager(
                this@LiveVideoList,
                LinearLayoutManager.VERTICAL,
                false
            )
        )
        // A fresh list is made before the adapter is built so that the activity and adapter share
        // one instance from the start.
        vehiclestatusList= ArrayList<VehicleStatus>()
        adapter = VehicleListAdapter(this.vehiclestatusList)
        userId = appUtils.getSharedPrefernce("userId")
        Log.d(TAG, "userid ==>> $userId")
        findViewById<RecyclerView>(R.id.video_list).adapter = adapter

        adapter.setRecyclerViewItemClickLister(this)
        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_live_video_list).setOnRefreshListener(this)
        // api calling in background thread
        isConnected = appUtils.checkInternetConnection((this@LiveVideoList))
        // The first fetch runs only when a connection is reported; otherwise the list stays empty
        // until a later swipe refresh succeeds.
        if (isConnected!!) {
            getMovingVehicle(userId, listType)
        } else {
            appUtils.showToastMessage(getString(R.string.nointernet));
        }

    }

    /**
     * Loads the vehicle list for userid and listType, replaces the rows on success, and toggles
     * the no-video message by how many rows carry an MDVR unit number. The progress dialog is
     * shown first and dismissed in every outcome.
     */
    fun getMovingVehicle(userid:String, listType:String) {
        dialog.show()
        // Both request values are encrypted before they go into the model.
        val model = VehicleStatusListModel(encryptData(userid), encryptData(listType))
        Log.e(TAG, "getMovingVehicle: : GetVehicleStatusList $userid   $listType")
        // Each request is added to disposable, so onDestroy disposes every call still pending.
        disposable.add(mdvrApiServe.getVehicleStatusList(model)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    val status = decryptData(result.status)
                    val message = decryptData(result.message)
                    Log.d(TAG, "result of moving vehilce = = " + result.data.toString() + "  success == " + status + "  message == " + message)

                    // Only a decrypted status equal to "success" updates the list; any other value
                    // takes the else branch.
                    if (status == "success") {
                        // Clearing first makes each refresh replace the rows instead of appending
                        // to them.
                        vehiclestatusList.clear()
                        for(vehicle in result.data){
                            // Each field is decrypted in place on the response object before it is
                            // stored, so the adapter and onItemClick only ever see plain values.
                            vehicle.drivername = decryptData(vehicle.drivername)
                            vehicle.slno = decryptData(vehicle.slno)
                            vehicle.datetime = decryptData(vehicle.datetime)
                            vehicle.vehicleno = decryptData(vehicle.vehicleno)
                            vehicle.location = decryptData(vehicle.location)
                            vehicle.lat = decryptData(vehicle.lat)
                            vehicle.vehiclename = decryptData(vehicle.vehiclename)
                            vehicle.temperature = decryptData(vehicle.temperature)
                            vehicle.lon = decryptData(vehicle.lon)
                            vehicle.username = decryptData(vehicle.username)
                            vehicle.mobileno = decryptData(vehicle.mobileno)
                            vehicle.vehiclestatus = decryptData(vehicle.vehiclestatus)
                            vehicle.speed = decryptData(vehicle.speed)
                            vehicle.ignition = decryptData(vehicle.ignition)
                            vehicle.duration = decryptData(vehicle.duration)
                            vehicle.isActive = decryptData(vehicle.isActive)
                            vehicle.mdvrunitno = decryptData(vehicle.mdvrunitno)
                            vehiclestatusList.add(vehicle)
                        }

                        // The whole list was replaced, so the adapter is told that all of its data
                        // changed.
                        adapter.notifyDataSetChanged()
                        dialog.dismiss()
                        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_live_video_list).setRefreshing(false)
                        // Counts rows whose mdvrunitno is not null, "NA", "null" or empty. For
                        // example, with three rows holding "NA", "" and "123", unitCount is 1 and
                        // the message is hidden; if every row holds one of the four skipped
                        // values, the count is 0 and txt_novideo is shown.
                        var unitCount= 0
                        for(data in vehiclestatusList){
                            val unitNo = data.mdvrunitno
                            Log.e(TAG, "mdvrunit =====>>>$unitNo")
                            when(unitNo){
                                null -> {}
                                "NA" -> {}
                                "null" -> {}
                                "" -> {}
                                else -> {
                                    unitCount++
                                }
                            }
                        }
                        if(unitCount>0){
                            findViewById<TextView>(R.id.txt_novideo).visibility = View.GONE

                        }else{
                            findViewById<TextView>(R.id.txt_novideo).visibility = View.VISIBLE
                        }
                    } else {
                        // On a non-success status, the list keeps whatever the last successful
                        // load put in it.
                        dialog.dismiss()
                        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_live_video_list).setRefreshing(false)
                        // This exact server text is replaced by the localized string; any other
                        // message is shown as received.
                        if(message == "No Records found"){
                            appUtils.showToastMessage(getString(R.string.No_Records_found));
                        }else{
                            appUtils.showToastMessage(message);
                        }

                    }
                },
                { error ->
                    Log.e(TAG, "Show error message$error")
                    // Network or parsing errors get the same cleanup and a generic server error
                    // toast, and the list is left unchanged.
                    dialog.dismiss()
                    findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_live_video_list).setRefreshing(false)
                    appUtils.showToastMessage(getString(R.string.server_error));
                }
            ))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
        }
    }

    /**
     * The position indexes vehiclestatusList, which the adapter displays, so it matches as long as
     * the list changes only through getMovingVehicle followed by notifyDataSetChanged. The
     * decrypted vehicleno and mdvrunitno go to LiveVideo under the keys "vehicleNo" and
     * "mdvrunitno", including rows whose unit number is "NA".
     */
    override fun onItemClick(position: Int, view: View) {
        val mdvrUnit = vehiclestatusList[position].mdvrunitno
        val vehicleNo = vehiclestatusList[position].vehicleno
        val intent = Intent(this, LiveVideo::class.java)
        Log.d(TAG, "vehicleNo " + vehicleNo + mdvrUnit)
        intent.putExtra("vehicleNo", vehicleNo)
        intent.putExtra("mdvrunitno", mdvrUnit)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops pending requests from calling back into a destroyed activity.
        disposable.dispose()
    }

    /**
     * The spinner is set on explicitly. When offline, getMovingVehicle is not called, so the
     * spinner has to be turned off here as well.
     */
    override fun onRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_live_video_list).setRefreshing(true)
        isConnected = appUtils.checkInternetConnection((this@LiveVideoList))
        if (isConnected!!) {
            getMovingVehicle(userId, listType)
        } else {
            findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_live_video_list).setRefreshing(false)
            appUtils.showToastMessage(getString(R.string.nointernet));
        }

    }

    /**
     * Each item starts its target activity on top of this one; nav_video starts another instance
     * of this same activity. The drawer is closed for every item, including logout, whose dialog
     * then shows over the list. Returning true marks the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_logout -> {
                showConfirmationDialog()
            }
            R.id.nav_dashboard -> {
                val dashboard = Intent(this@LiveVideoList, HomeActivity::class.java)
                startActivity(dashboard)
            }
            R.id.nav_track -> {
                val track = Intent(this@LiveVideoList, TrackActivity::class.java)
                startActivity(track)
            }
            R.id.nav_dynamic -> {
                val dynamic = Intent(this@LiveVideoList, Dynamic::class.java)
                startActivity(dynamic)
            }
            R.id.nav_alerts -> {
                val alert = Intent(this@LiveVideoList, Alerts::class.java)
                startActivity(alert)
            }
            R.id.nav_tmstatus -> {
                val tmstatus = Intent(this@LiveVideoList, TMStatus::class.java)
                startActivity(tmstatus)
            }
            R.id.nav_setting -> {
                val setting = Intent(this@LiveVideoList, SettingActivity::class.java)
                startActivity(setting)
            }
            R.id.nav_video -> {
                val videoList = Intent(this@LiveVideoList, LiveVideoList::class.java)
                startActivity(videoList)
            }
        }
        findViewById<DrawerLayout>(R.id.drawer_layout_video).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Uses the framework AlertDialog builder. Yes either calls the logout service when
     * session.fcmEnabled is set, or clears local state and goes to UserLogin straight away; No
     * only dismisses.
     */
    private fun showConfirmationDialog() {
        val builder = android.app.AlertDialog.Builder(this@LiveVideoList)
        builder.setMessage(getString(R.string.Are_you_sure_want_to_Logout))
        builder.setPositiveButton(getString(R.string.yes)) {
                dialog, which ->
            if(session.fcmEnabled) {
                //Call API
                callLogOutAPI()
            } else {
                // baseUrl is read before the preferences are wiped and written back afterwards,
                // along with isClientLogin set to "true", so only these two keys survive the
                // logout.
                val baseUrl = appUtils.getSharedPrefernce("baseUrl")

                appUtils.clearSharedPreference()
                appUtils.setSharedPreference("baseUrl",baseUrl)
                appUtils.setSharedPreference("isClientLogin","true")

                //Clear the Xtramix session-key here.
                session.isXTRAMIX = false
                // isXTRAMIX is set to false before session.clear, so the flag is false after
                // logout either way.
                session.clear()

                // CLEAR_TOP and NEW_TASK, followed by finish, keep this screen from staying behind
                // the login screen.
                val usermdvr = Intent(this@LiveVideoList, UserLogin::class.java)
                usermdvr.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                usermdvr.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(usermdvr)
                finish()
            }
        }
        builder.setNegativeButton(getString(R.string.no)) { dialog, which -> dialog.dismiss() }
        builder.show()
    }

    /**
     * Sends the encrypted session.userId to the logout service. Local state is cleared only when
     * the decrypted status is "success". "failure" shows the server message and leaves the user
     * logged in, and an error shows the throwable's message.
     */
    private fun callLogOutAPI() {
        val mdvrApiServe by lazy { MdvrApiService.create(true, this,"") }
        val param = UserIdModel(encryptData(session.userId.toString()))
        disposable.add(
            mdvrApiServe.logOut(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        val status = decryptData(result.status)
                        val message = decryptData(result.message)
                        Log.d(
                            TAG,
                            "result of alert detail list FCM = =   success == $status  message == $message"
                        )

                        // Any status other than "success" or "failure" produces only the log line
                        // above, with no visible change.
                        if (status == "success") {
                            Log.e(TAG, "callLogOutAPI: Success")
                            //Clear the Session here.
                            //Clear the Xtramix session-key here.
                            val baseUrl = appUtils.getSharedPrefernce("baseUrl")

                            // This is the same clearing and navigation sequence as the non-FCM
                            // branch of showConfirmationDialog; a change to one should be matched
                            // in the other.
                            appUtils.clearSharedPreference()
                            appUtils.setSharedPreference("baseUrl", baseUrl)
                            appUtils.setSharedPreference("isClientLogin", "true")


                            session.isXTRAMIX = false
                            session.clear()

                            val usermdvr = Intent(this@LiveVideoList, UserLogin::class.java)
                            usermdvr.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            usermdvr.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(usermdvr)
                            finish()
                        } else if (status == "failure") {
                            Log.e(TAG, "callLogOutAPI: Failure")
                            Log.e(TAG, "callLogOutAPI: $message")
                            Toast.makeText(this@LiveVideoList, message, Toast.LENGTH_SHORT).show()
                            println(result)
                        }

                    },
                    { error ->
                        Log.e(TAG, "callLogOutAPI: " + error.message)
                        Toast.makeText(this@LiveVideoList, error.message, Toast.LENGTH_SHORT).show()

                    }))
    }

    /**
     * Back does not leave this screen directly. Yes calls finishAffinity, which finishes this
     * activity and the ones below it with the same affinity, and No passes a null listener so the
     * dialog just closes.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.exit))
            .setMessage(getString(R.string.Do_you_really_want_to_Exit_the_Application))
            .setIcon(R.drawable.ic_warning_dialog)
            .setPositiveButton(getString(R.string.yes), DialogInterface.OnClickListener { dialog, whichButton ->
                finishAffinity()
            })
            .setNegativeButton(getString(R.string.no), null).show()
    }
}

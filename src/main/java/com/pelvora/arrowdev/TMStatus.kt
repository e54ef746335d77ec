/*
 * Shows a fleet status screen. On create and on each swipe refresh it sends the encrypted stored
 * user id to the TM status endpoint, decrypts fourteen per-status counts, and shows them both as a
 * list of name, color and count rows and as a pie chart of the nonzero counts. A navigation drawer
 * opens other screens; its logout item asks for confirmation, then either calls a logout endpoint
 * or clears local preferences and session at once, depending on session.fcmEnabled. Replies are
 * observed on the main thread, and the two subscription handles are disposed in onDestroy.
 */
package com.pelvora.arrowdev

import adapter.VehicleStatusListAdapter
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.pelvora.arrowdev.commonclasses.Encrypted
import com.pelvora.arrowdev.model.UserIdModel
import com.pelvora.arrowdev.services.SessionManager
import commonclasses.AppUtils
import callalia.MdvrApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_tm_status.*
import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.model.CategorySeries
import org.achartengine.renderer.DefaultRenderer
import org.achartengine.renderer.SimpleSeriesRenderer

class TMStatus : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {

    val TAG = this@TMStatus::class.java.simpleName
    private lateinit var adapter: VehicleStatusListAdapter

    /**
     * Each count holds the decrypted string from the latest reply and starts at "0".
     * dashBoardRequest overwrites every one of them before it checks the reply status.
     */
    private var queing: String = "0"
    private var plant: String = "0"
    private var loading: String = "0"
    private var onroute: String = "0"
    private var checkpoint: String = "0"
    private var paused: String = "0"
    private var onsite: String = "0"
    private var unloading: String = "0"
    private var leftsite: String = "0"
    private var idle: String = "0"
    private var workshop: String = "0"
    private var washing: String = "0"
    private var tminactive: String = "0"
    private var statena: String = "0"
    private var total: String = "0"
    private var userId: String = ""

    private var notpolling: String = "0"

    //part for pie chart
    private lateinit var mChart: GraphicalView

    private lateinit var dialog: AlertDialog
    private lateinit var session: SessionManager
    private lateinit var appUtils: AppUtils
    private var disposable: Disposable? = null
    private var logoutDisposable: Disposable? = null

    /**
     * Indexed in parallel with vehicle_status and with the count list built in dashBoardRequest,
     * so index i of all three must describe the same status. Each entry must be a form
     * Color.parseColor accepts, because the chart parses it.
     */
    private var vehicle_status_color = arrayOf(
            "#0cc003", "#ffb848", "#e7191b", "#807D7D", "#852b99", "#f0ff00", "#27a9e3", "#ff814b", "#00ffb0", "#186b2e",
            "#005b96", "#ffc300", "#a52a2a", "#bfffff"
    )

    private var isConnected: Boolean? = null

    /**
     * The order here puts "Check Point" before "On Route", matching the order counts are added in
     * dashBoardRequest rather than the order the count fields are declared. Reordering one side
     * mislabels the rows and slices.
     */
    var vehicle_status = arrayOf("Queuing", "Plant", "Loading", "Check Point", "On Route", "Paused", "On Site",
            "Unloading", "Left Site", "Idle", "Workshop", "Washing", "TM Inactive", "State NA")

    private var vehicle_status_text = arrayOf("M", "I", "S", "IA", "IO", "NP")

    /**
     * Built on first access, which is the dashBoardRequest call made from onCreate, so later
     * refreshes reuse the same service instance.
     */
    val mdvrApiServe: MdvrApiService by lazy {
        MdvrApiService.create(true, this@TMStatus, "")
    }

    //=============  Vehicle Status List  =============
    private var vehicle_status_text_final: Array<String> = Array(10) { "" }
    private var vehicle_status_color_final: Array<String> = Array(10) { "" }
    private var vehicle_status_final: Array<String> = Array(10) { "" }
    var vehicleStatuslist = ArrayList<HashMap<String, String>>()

    companion object {
        var mSeletedListtype: String = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any synthetic view property such as toolbar or nav_view is read, since
        // those look views up in this layout.
        setContentView(R.layout.activity_tm_status)

        toolbar.title = "TM Status"

        appUtils = AppUtils(this@TMStatus)

        session = SessionManager(this@TMStatus)


        // The header is inflated here, so the welcome title below is written into this new header
        // view.
        val headerView: View = nav_view.inflateHeaderView(R.layout.nav_header_home)

        val menu = nav_view.menu
        //============  Drawer Mdvr Video ===============
        val menuItemVideo = menu.findItem(R.id.nav_video)
        // The video entry is hidden when MDVR is disabled, and the TM Status entry is shown only
        // while session.isXTRAMIX is true.
        if (!session.mdvrEnabled) {
            menuItemVideo.isVisible = false
        }

        //============  Drawer TMStatus ===============
        val menuItemTMStatus = menu.findItem(R.id.nav_tmstatus)
        menuItemTMStatus.isVisible = session.isXTRAMIX

        val username = headerView.findViewById<TextView>(R.id.nav_header_title)
        username.text = getString(R.string.Welcome)+" "+appUtils.getSharedPrefernce("userName")

        //================================  Version Code ====================================
        try {
            // The version name fills the drawer footer text, and the second lookup below stores
            // the same value in session.appVersion.
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val ver = pInfo.versionName
            val versiontext = findViewById<TextView>(R.id.version)
            val version = getString(R.string.Version) + ": " + ver
            versiontext.text = version
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val pInfo = packageManager.getPackageInfo(packageName, 0)
        session.appVersion = pInfo.versionName

        Log.d(TAG, "onCreate called")
        // The dialog must exist before dashBoardRequest runs a few lines below, because that
        // method calls dialog.show() on this lateinit field.
        dialog = appUtils.showProgressDialog(this@TMStatus)
        dialog.setCanceledOnTouchOutside(false)

        //=========   Vehicle Status Adapter  ==========
        recyclerviewVehicleStatus.layoutManager = LinearLayoutManager(this@TMStatus, LinearLayoutManager.VERTICAL, false)
        // The first adapter is bound to the empty vehicleStatuslist. Successful replies replace
        // the adapter with a new one instead of filling this list.
        adapter = VehicleStatusListAdapter(vehicleStatuslist)
        recyclerviewVehicleStatus.adapter = adapter

        val toggle = ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        // Raises the drawer and navigation view in z-order among their siblings and asks for a new
        // layout pass, so the drawer is drawn above the other content.
        drawer_layout.bringToFront()
        nav_view.bringToFront()
        nav_view.requestLayout()
        drawer_layout.requestLayout()
        toggle.syncState()

        // The request starts before the listeners are set and before userId is read below. Order
        // does not matter for userId, because dashBoardRequest reads it from preferences again
        // itself.
        dashBoardRequest()

        nav_view.setNavigationItemSelectedListener(this)
        swipe_to_refresh_tmstatus.setOnRefreshListener(this)

        userId = appUtils.getSharedPrefernce("userId")
        Log.d(TAG,"user id is ===> "+userId)

    }

    /**
     * Every branch only starts an activity or opens the logout dialog, and the drawer is then
     * closed for all items. Returning true marks the item as handled. Choosing TM Status starts
     * another instance of this same activity on top.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.nav_dashboard -> {
                startActivity(Intent(this@TMStatus, HomeActivity::class.java))
            }
            R.id.nav_track -> {
                startActivity(Intent(this@TMStatus, TrackActivity::class.java))
            }
            R.id.nav_video -> {
                startActivity(Intent(this@TMStatus, LiveVideoList::class.java))
            }
            R.id.nav_alerts -> {
                startActivity(Intent(this@TMStatus, Alerts::class.java))
            }
            R.id.nav_setting -> {
                startActivity(Intent(this@TMStatus, SettingActivity::class.java))
            }
            R.id.nav_dynamic -> {
                startActivity(Intent(this@TMStatus, Dynamic::class.java))
            }
            R.id.nav_logout -> {
                showConfirmationDialog()
            }
            R.id.nav_tmstatus -> {
                startActivity(Intent(this@TMStatus, TMStatus::class.java))
            }

        }
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * With FCM enabled the local logout happens only after the server replies "success". Otherwise
     * it happens at once: preferences are cleared but baseUrl is kept, isClientLogin is set to
     * "true", the session is cleared, and the login screen is started with CLEAR_TOP and NEW_TASK
     * before this activity finishes.
     */
    fun showConfirmationDialog() {
        val alertDialogBuilder = android.app.AlertDialog.Builder(this@TMStatus)
        alertDialogBuilder.setMessage(getString(R.string.Are_you_sure_want_to_Logout))

        alertDialogBuilder.setPositiveButton(getString(R.string.yes)) { dialog, which ->
            if (session.fcmEnabled) {
                callLogOutAPI()
            } else {
                // baseUrl has to be read before clearSharedPreference, or it would be lost and
                // could not be written back.
                val baseUrl = appUtils.getSharedPrefernce("baseUrl")
                appUtils.clearSharedPreference()
                appUtils.setSharedPreference("baseUrl", baseUrl)
                appUtils.setSharedPreference("isClientLogin", "true")
                session.isXTRAMIX = false
                session.clear()
                val intent = Intent(this@TMStatus, UserLogin::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
        }

        alertDialogBuilder.setNegativeButton(getString(R.string.no)) { dialog, which ->
            dialog.dismiss()
        }
        alertDialogBuilder.show()
    }

    //=================    Logout API  ===========================
    private fun callLogOutAPI() {
        // This local delegate shadows the class property, so each logout builds its own service
        // instance.
        val mdvrApiServe: MdvrApiService by lazy {
            MdvrApiService.create(true, this@TMStatus, "")
        }
        // The id comes from session.userId here, while dashBoardRequest reads it from the "userId"
        // preference.
        val encryptId = Encrypted.encryptData(session.userId.toString())
        val userIdModel = UserIdModel(encryptId)

        logoutDisposable = mdvrApiServe.logOut(userIdModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->

                            val status = Encrypted.decryptData(result.status)
                            val message = Encrypted.decryptData(result.message)
                            Log.d(TAG, "result of alert detail list FCM = =   success == " + status + "  message == " + message)

                            // Only "success" and "failure" are handled. Any other decrypted status
                            // leaves the user logged in, with nothing shown.
                            when (status) {
                                "success" -> {
                                    Log.e(TAG, "callLogOutAPI: Success")
                                    // This repeats the local logout steps from the non-FCM path.
                                    val baseUrl = appUtils.getSharedPrefernce("baseUrl")
                                    appUtils.clearSharedPreference()
                                    appUtils.setSharedPreference("baseUrl", baseUrl)
                                    appUtils.setSharedPreference("isClientLogin", "true")
                                    session.isXTRAMIX = false
                                    session.clear()
                                    val intent = Intent(this@TMStatus, UserLogin::class.java)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)
                                    finish()
                                }
                                "failure" -> {
                                    Log.e(TAG, "callLogOutAPI: Failure")
                                    Log.e(TAG, "callLogOutAPI: $message")
                                    Toast.makeText(this@TMStatus, message, Toast.LENGTH_SHORT).show()
                                    println(result)
                                }
                            }
                        },
                        { error ->
                            Log.e(TAG, "callLogOutAPI: ${error.message}")
                            Toast.makeText(this@TMStatus, error.message, Toast.LENGTH_SHORT).show()
                            ""
                        }
                )
    }

    override fun onResume() {
        super.onResume()

        // The check runs each time the screen comes to the front. It only warns the user and does
        // not retry the request.
        isConnected = appUtils.checkInternetConnection(this@TMStatus)
        if (!isConnected!!) {
            val message = getString(R.string.nointernet)
            appUtils.showToastMessage(message)
        }
    }

    override fun onRefresh() {
        // The spinner is forced on, and turned off again at once when there is no connection.
        swipe_to_refresh_tmstatus.isRefreshing = true
        // When connected, the spinner is turned off by dashBoardRequest's reply handlers, each of
        // which calls setRefreshing(false).
        isConnected = appUtils.checkInternetConnection(this@TMStatus)
        if (isConnected!!) {
            dashBoardRequest()

        } else {
            val message = getString(R.string.nointernet)
            appUtils.showToastMessage(message)
            swipe_to_refresh_tmstatus.isRefreshing = false
        }
    }

    private fun dashBoardRequest() {
        dialog.show()
        // A new list is built on each request, so each successful reply's rows replace the earlier
        // ones instead of adding to them.
        var tmstatusarraylist = ArrayList<HashMap<String, String>>()
        var map: HashMap<String, String>? = null

        // The user id is re-read from preferences on every request.
        userId = appUtils.getSharedPrefernce("userId")

        val encryptedUserId = Encrypted.encryptData(userId)
        val userIdModel = UserIdModel(encryptedUserId)

        // The handle is kept so onDestroy can dispose of the subscription. Each new request
        // overwrites it.
        disposable = mdvrApiServe.getTMStatusDetails(userIdModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->

                            val status = Encrypted.decryptData(result.status)
                            val totalFleet = Encrypted.decryptData(result.total)
                            val message = Encrypted.decryptData(result.message)
                            // These assignments run before the status check, so a non-success
                            // reply still replaces the stored counts with whatever it decrypts to.
                            queing = Encrypted.decryptData(result.queing)
                            plant = Encrypted.decryptData(result.plant)
                            loading = Encrypted.decryptData(result.loading)
                            onroute = Encrypted.decryptData(result.onroute)
                            checkpoint = Encrypted.decryptData(result.checkpoint)
                            paused = Encrypted.decryptData(result.paused)
                            onsite = Encrypted.decryptData(result.onsite)
                            unloading = Encrypted.decryptData(result.unloading)
                            leftsite = Encrypted.decryptData(result.leftsite)
                            idle = Encrypted.decryptData(result.idle)
                            workshop = Encrypted.decryptData(result.workshop)
                            washing = Encrypted.decryptData(result.washing)
                            tminactive = Encrypted.decryptData(result.tminactive)
                            statena = Encrypted.decryptData(result.statena)

                            if (status == "success") {
                                swipe_to_refresh_tmstatus.setRefreshing(false)

                                // Filled in the same order as vehicle_status and
                                // vehicle_status_color, so index i ties a count to its label and
                                // color.
                                val number_of_alert_value = ArrayList<String>()

                                number_of_alert_value.add(queing.toString())
                                number_of_alert_value.add(plant.toString())
                                number_of_alert_value.add(loading.toString())
                                number_of_alert_value.add(checkpoint.toString())
                                number_of_alert_value.add(onroute.toString())
                                number_of_alert_value.add(paused.toString())
                                number_of_alert_value.add(onsite.toString())
                                number_of_alert_value.add(unloading.toString())
                                number_of_alert_value.add(leftsite.toString())
                                number_of_alert_value.add(idle.toString())
                                number_of_alert_value.add(workshop.toString())
                                number_of_alert_value.add(washing.toString())
                                number_of_alert_value.add(tminactive.toString())
                                number_of_alert_value.add(statena.toString())

                                // The title shows the server's total field, not a sum of the
                                // fourteen counts.
                                toolbar.title = "TM Status ( Fleet Total- " + totalFleet + " )"

                                //===============  Start pie chart =============================
                                // Pie Chart Section Names
                                val values = CategorySeries("")

                                // Adding Circular Values, zero counts are left out of the chart
                                for (i in number_of_alert_value.indices) {
                                    // Every status gets a list row, zero or not. Only nonzero
                                    // counts become slices, for example counts 3, 0, 2 for
                                    // Queuing, Plant and Loading give three rows but two slices.
                                    map = HashMap<String, String>()
                                    map!!["statusNames"] = vehicle_status[i]
                                    map!!["color"] = vehicle_status_color[i]
                                    map!!["value"] = number_of_alert_value[i]

                                    tmstatusarraylist.add(map!!)
                                    if (number_of_alert_value[i] != "0") {
                                        // The slice label is the count followed by a space, and
                                        // its size is that count parsed as a Double. The zero test
                                        // compares text, so only the exact string "0" is skipped.
                                        values.add(number_of_alert_value[i] + " ", number_of_alert_value[i].toDouble())
                                    }
                                }

                                // Instantiating a renderer for the Pie Chart
                                val Renderer = DefaultRenderer()
                                // A series renderer is added only under the same "0" test used for
                                // the slices, so the k-th renderer colors the k-th slice. With
                                // counts 3, 0, 2 the slices "3 " and "2 " get #0cc003 and #e7191b.
                                // If every count is "0", no renderer and none of the settings
                                // inside this block are applied.
                                for (i in number_of_alert_value.indices) {

                                    val series = SimpleSeriesRenderer()

                                    if (number_of_alert_value[i] != "0") {
                                        series.setColor(Color.parseColor(vehicle_status_color[i]))
                                        series.setChartValuesTextSize(80f)
                                        Renderer.setLabelsTextSize(30f)
                                        Renderer.setLegendTextSize(0f)
                                        Renderer.setShowLegend(false)
                                        series.setDisplayChartValues(false)
                                        Renderer.setBackgroundColor(Color.parseColor("#ffffff"))
                                        Renderer.setApplyBackgroundColor(true)
                                        Renderer.addSeriesRenderer(series)
                                    }
                                }
                                Renderer.setLabelsColor(Color.parseColor("#666666"))
                                Renderer.setChartTitle(" ")
                                Renderer.setChartTitleTextSize(100f)

                                Renderer.setZoomButtonsVisible(false)
                                Renderer.setZoomEnabled(false)
                                Renderer.setPanEnabled(false)

                                Renderer.setClickEnabled(true)

                                // ======= Linearlayout is used to get and display the chart=============
                                chart.removeAllViews()
                                // A new adapter is created from this request's rows. The
                                // vehicleStatuslist passed to the first adapter in onCreate is
                                // never filled.
                                recyclerviewVehicleStatus.adapter = VehicleStatusListAdapter(tmstatusarraylist)

                                mChart = ChartFactory.getPieChartView(this@TMStatus, values, Renderer)
                                // This is the same chart layout cleared above, looked up by id, so
                                // the new chart takes the place of the removed one.
                                val layout = findViewById<LinearLayout>(R.id.chart)
                                layout.addView(mChart)
                                swipe_to_refresh_tmstatus.setRefreshing(false)
                                dialog!!.dismiss()

                            } else {
                                swipe_to_refresh_tmstatus.setRefreshing(false)
                                // The server's "No Records found" text is swapped for the
                                // localized string. Any other message is shown as received.
                                if (message == "No Records found") {
                                    appUtils.showToastMessage(getString(R.string.No_Records_found))
                                } else {
                                    appUtils.showToastMessage(message)
                                }

                                findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_tmstatus).setRefreshing(false)
                                dialog!!.dismiss()
                            }
                        },
                        { error ->
                            Log.e(TAG, "" + error.printStackTrace())
                            swipe_to_refresh_tmstatus.setRefreshing(false)
                            dialog!!.dismiss()
                            val message = getString(R.string.server_error)
                            appUtils.showToastMessage(message)
                            ""
                        }
                )

    }

    /**
     * Sets a fixed toolbar title and stops the spinner and dialog. It makes no request, and its
     * userId parameter is not read.
     */
    private fun getTMStatusDetail(userId:String) {

        toolbar.title = "DashBoard ( Fleet Total- 10 )"
        swipe_to_refresh_tmstatus.setRefreshing(false)
        dialog!!.dismiss()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a late reply from touching the views and dialog of this screen.
        disposable?.dispose()
        logoutDisposable?.dispose()
    }
}

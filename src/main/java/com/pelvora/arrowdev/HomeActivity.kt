/*
 * Shows the fleet dashboard and its navigation drawer. Each resume fetches per-status vehicle
 * counts through MdvrApiService, decrypts them into the string count fields, and on success calls
 * createChart. createChart rebuilds one list row per status and one pie slice per nonzero status.
 * Tapping a slice stores that status code in the companion field mSeletedListtype and opens
 * PieChartVehicleDetails. When session.fcmEnabled is set, the device token is sent once in
 * onCreate and the app version on every resume, and logout waits for a server call. onCreate must
 * run before onResume, because it sets up session, appUtils, dialog, adapter and userId, which the
 * later calls use.
 */
package com.pelvora.arrowdev

import adapter.VehicleStatusListAdapter
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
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
import com.pelvora.arrowdev.commonclasses.Encrypted
import com.pelvora.arrowdev.model.UpdateMobileAppVersionModel
import com.pelvora.arrowdev.model.UpdateTokenModel
import com.pelvora.arrowdev.model.UserIdModel
import com.pelvora.arrowdev.services.SessionManager
import commonclasses.AppUtils
import callalia.MdvrApiService
import callalia.RecyclerViewOnItemClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.model.CategorySeries
import org.achartengine.model.SeriesSelection
import org.achartengine.renderer.DefaultRenderer
import org.achartengine.renderer.SimpleSeriesRenderer

/**
 * The activity is its own listener for list row clicks, drawer item clicks and swipe-to-refresh;
 * onCreate registers it for all three.
 */
class HomeActivity : AppCompatActivity(),
    RecyclerViewOnItemClickListener,
    NavigationView.OnNavigationItemSelectedListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Filled in onCreate in the fixed order Moving, Idle, Stopped, Inactive, Out of Service, Not
     * Polling. vehicle_status_color, vehicle_status_text and the status_array built in createChart
     * use the same order, and createChart links all of them through the shared index i.
     */
    lateinit var vehicle_status: Array<String>
    val TAG = javaClass.simpleName
    private lateinit var appUtils: AppUtils
    /**
     * Stays null until onResume or onRefresh sets it, just before deciding whether to fetch.
     */
    private var isConnected: Boolean? = null
    /**
     * Holds the most recent dashboard subscription; the token, version and logout calls keep
     * their own. onDestroy disposes them all.
     */
    private var disposable: Disposable? = null
    private var tokenDisposable: Disposable? = null
    private var versionDisposable: Disposable? = null
    private var logoutDisposable: Disposable? = null
    private var userId: String = ""
    /**
     * Built the first time getDashBoardDetail runs and reused for every later refresh. The token,
     * version and logout calls create a fresh service each time.
     */
    val mdvrApiServe: MdvrApiService by lazy {
        MdvrApiService.create(
            true,
            this, ""
        )
    }
    /**
     * Holds the counts as text from the server. createChart parses each one with toInt, so each
     * must hold integer text by the time it runs.
     */
    private var idle: String = "0"
    private var stopped: String = "0"
    private var moving: String = "0"
    private var inactive: String = "0"
    private var outofservice: String = "0"
    private var notpolling: String = "0"
    /**
     * The colors and the short codes on the next line are parallel to vehicle_status: index 0 is
     * moving and index 5 is not polling.
     */
    private var vehicle_status_color: Array<String> =
        arrayOf("#0cc003", "#ffb848", "#e7191b", "#807D7D", "#852b99", "#27a9e3")
    private var vehicle_status_text: Array<String> = arrayOf("M", "I", "S", "IA", "IO", "NP")
    /**
     * These arrays are written by createChart in slice order and are overwritten but never
     * cleared. Only indices below the current slice count reflect the latest response.
     */
    private var vehicle_status_color_final: Array<String> = Array(10) { "" }
    private var vehicle_status_text_final: Array<String> = Array(10) { "" }
    /**
     * Collects, in status order, the codes of statuses whose count is zero.
     */
    private var vehicle_status_text_for_list_final: Array<String> = Array(10) { "" }
    private var vehicle_status_final: Array<String> = Array(10) { "" }
    private lateinit var mChart: GraphicalView
    private lateinit var adapter: VehicleStatusListAdapter
    private lateinit var session: SessionManager
    private lateinit var dialog: AlertDialog

    private var detailsView: RecyclerView? = null

    /**
     * Kept in the companion object so the value outlives this activity instance. The chart tap and
     * list clicks set it before another screen is opened.
     */
    companion object {
        var mSeletedListtype: String = ""
    }

    /**
     * The adapter holds this same list. createChart clears and refills it in place and then
     * notifies the adapter, so the field must keep pointing at the same object.
     */
    var vehicleStatuslist: ArrayList<HashMap<String, String>> = ArrayList()
    /**
     * Sets up views, session, drawer and list once per creation; the dashboard fetch itself waits
     * for onResume. The status names must be loaded from resources first, because createChart
     * indexes them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        vehicle_status =
            arrayOf(
                getString(R.string.Moving),
                getString(R.string.Idle),
                getString(R.string.Stopped),
                getString(R.string.Inactive),
                getString(R.string.Out_Of_Service),
                getString(R.string.Not_Polling)
            )
        findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.Dashboard)
        setSupportActionBar(findViewById(R.id.toolbar))
        appUtils = AppUtils(this)
        session = SessionManager(this)
        // The token upload runs only when the session has FCM enabled, so it happens once per
        // activity creation.
        if(session!!.fcmEnabled){
            callSendTokenAPI()
        }
        val headerView =
            findViewById<NavigationView>(R.id.nav_view)!!.inflateHeaderView(R.layout.nav_header_home)
        val navMenu =
            findViewById<NavigationView>(R.id.nav_view)!!.menu
        val nav_video =
            navMenu.findItem(R.id.nav_video)
        // The video entry is hidden unless MDVR is enabled, and the next lines show the TM status
        // entry only when session.isXTRAMIX is true.
        if (!session.mdvrEnabled) nav_video.setVisible(false)
        val nav_tmstatus: MenuItem = navMenu.findItem(R.id.nav_tmstatus)
        if (session.isXTRAMIX) nav_tmstatus.setVisible(true) else nav_tmstatus.setVisible(false)

        val nav_header_textView = headerView.findViewById<TextView>(R.id.nav_header_title)
        val welcomeText = StringBuilder()
        welcomeText.append(getString(R.string.Welcome)).append(" ")
            .append(appUtils.getSharedPrefernce("userName"))
        nav_header_textView.text = welcomeText.toString()

        // If the package lookup fails, the version label is left unset and the exception is only
        // printed.
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val version = findViewById<TextView>(R.id.version)
            version.text = getString(R.string.Version) + ": " + pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Stores the installed versionName in the session.
        val pInfo: PackageInfo = packageManager.getPackageInfo(this.packageName, 0)
        session.appVersion = pInfo.versionName

        Log.d(TAG, "onCreate called")
        // One progress dialog is created here and reused. getDashBoardDetail shows it, and every
        // result path dismisses it. Touches outside it do not close it while a request runs.
        dialog = appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)
        // Vertical, non-reversed list that shows one row per status.
        this.findViewById<RecyclerView>(R.id.recyclerviewVehicleStatus)
            .setLayoutManager(
                LinearLayoutManager(
                    this,
                    LinearLayoutManager.VERTICAL,
                    false
                )
            )
        adapter = VehicleStatusListAdapter(vehicleStatuslist)
        findViewById<RecyclerView>(R.id.recyclerviewVehicleStatus).adapter = (adapter)
        adapter!!.setRecyclerViewItemClickLister(this)

        // The toggle links the toolbar's drawer button to the DrawerLayout. syncState runs after
        // it is registered, so the icon matches the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
            this,
            findViewById<DrawerLayout>(R.id.drawer_layout)!!,
            findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout)!!.addDrawerListener(toggle)
        // bringToFront raises the drawer and navigation view in their parent's drawing and touch
        // order, and requestLayout makes the change take effect.
        findViewById<DrawerLayout>(R.id.drawer_layout)!!.bringToFront()
        findViewById<NavigationView>(R.id.nav_view)!!.bringToFront()
        findViewById<NavigationView>(R.id.nav_view)!!.requestLayout()
        findViewById<DrawerLayout>(R.id.drawer_layout)!!.requestLayout()
        toggle.syncState()
        findViewById<NavigationView>(R.id.nav_view)!!.setNavigationItemSelectedListener(this)
        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_home).setOnRefreshListener(this)
        // userId comes from shared preferences here. onResume and onRefresh pass it to
        // getDashBoardDetail, which is why this must run before the first resume.
        userId = appUtils.getSharedPrefernce("userId")
        Log.d(TAG, "user id is ===> $userId")
    }

    /**
     * Sends the user id, FCM token, fixed device type, fixed app version and installed
     * versionName, each passed through Encrypted.encryptData, as a field map. If the package
     * lookup fails, versionName stays an empty string. The result is only logged, and statuses
     * other than "success" or "failure" produce no extra log.
     */
    private fun callSendTokenAPI() {
        var versionName = ""
        try {
            versionName = packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        val ApiServe =
            MdvrApiService.create(true, this, "")
        Log.e(TAG, "callSendTokenAPI: ${session.fcmToken}")
        val updateTokenModel = UpdateTokenModel(
            Encrypted.encryptData(session.userId.toString()),
            Encrypted.encryptData(session.fcmToken.toString()),
            Encrypted.encryptData("57"),
            Encrypted.encryptData("3.0"),
            Encrypted.encryptData(versionName)
        )
        val fields: HashMap<String, Any> = HashMap()
        fields.put("userid", Encrypted.encryptData(session.userId.toString()))
        fields.put("deviceToken", Encrypted.encryptData(session.fcmToken.toString()))
        fields.put("deviceType", Encrypted.encryptData("57"))
        fields.put("appVersion", Encrypted.encryptData("3.0"))
        fields.put("appSubVersion", Encrypted.encryptData(versionName))
        // The request runs on the io scheduler and the handlers run on the main thread. The
        // Disposable is kept so onDestroy can cancel it.
        tokenDisposable =
            ApiServe.updateToken(
                fields
            )
                .subscribeOn(
                    Schedulers.io()
                ).observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribe(
                    { result ->
                        val serverStatus = Encrypted.decryptData(result.status)
                        val serverMessage = Encrypted.decryptData(result.message)
                        Log.e(
                            TAG,
                            "result of token update FCM = =   success == $serverStatus  message == $serverMessage"
                        )
                        if (serverStatus.equals("success")) {
                            Log.e(TAG, "callSendTokenAPI: Success")
                        } else if (serverStatus.equals("failure")) {
                            Log.e(TAG, "callSendTokenAPI: Failure")
                            Log.e(TAG, "callSendTokenAPI: $serverMessage")
                        }
                    },
                    { error ->
                        Log.e(TAG, "callSendTokenAPI: ${error.message}")
                    }
                )
    }

    /**
     * Runs each time the screen returns to the foreground, including after the detail or settings
     * screens. So the version upload and the dashboard fetch repeat on every return.
     */
    override fun onResume() {
        super.onResume()
        if(session!!.fcmEnabled){
            callSendMobileVersionAPI()
        }
        isConnected = appUtils.checkInternetConnection(this)
        // Offline, only a toast is shown; the progress dialog is never opened on this path.
        if (isConnected!!) {
            getDashBoardDetail(userId)
        } else {
            appUtils.showToastMessage("No Internet connction.")
        }
    }

    /**
     * Like callSendTokenAPI, but it sends a model object instead of a field map, and the result is
     * only logged.
     */
    private fun callSendMobileVersionAPI() {
        var versionName = ""
        try {
            versionName = packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        val ApiServe =
            MdvrApiService.create(true, this, "")
        val updateMobileAppVersionModel = UpdateMobileAppVersionModel(
            Encrypted.encryptData(session.userId.toString()),
            Encrypted.encryptData("3.0"),
            Encrypted.encryptData(versionName)
        )

        // Stored separately from the dashboard subscription so onDestroy can dispose it on its
        // own.
        versionDisposable = ApiServe.updateVersion(updateMobileAppVersionModel)
            .subscribeOn(
                Schedulers.io()
            ).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe(
                { result ->
                    val status = Encrypted.decryptData(result.status)
                    val message = Encrypted.decryptData(result.message)
                    Log.d(
                        TAG,
                        "result of alert detail list FCM = =   success == $status  message == $message"
                    )
                    if (status.equals("success")) {
                        Log.e(TAG, "callSendVersionAPI: Success")
                    } else if (status.equals("failure")) {
                        Log.e(TAG, "callSendVersionAPI: Failure")
                        Log.e(TAG, "callSendVersionAPI: $message")
                    }
                },
                { error ->
                    Log.e(TAG, "callSendVersionAPI: ${error.message}")
                }
            )
    }

    /**
     * Shows the dialog, encrypts userId into a UserIdModel and requests the counts. Each returned
     * field is decrypted before status is checked.
     */
    private fun getDashBoardDetail(userId: String) {
        dialog.show()
        val encryptedUserId = Encrypted.encryptData(userId)
        val userIdModel = UserIdModel(encryptedUserId)
        // Each call replaces the stored reference, so onDestroy reaches the most recent dashboard
        // subscription.
        disposable = mdvrApiServe.getDashboardDetail(userIdModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    val status = Encrypted.decryptData(response.status)
                    val total = Encrypted.decryptData(response.total)
                    val Inactive = Encrypted.decryptData(response.inactive)
                    val message = Encrypted.decryptData(response.message)
                    // The count fields are assigned before status is checked. A failure response
                    // still updates them, but only success redraws the chart.
                    idle = Encrypted.decryptData(response.idle)
                    stopped =
                        Encrypted.decryptData(response.stopped)
                    moving =
                        Encrypted.decryptData(response.moving)
                    inactive =
                        Encrypted.decryptData(response.inactive)
                    outofservice =
                        Encrypted.decryptData(response.outofservice)
                    notpolling =
                        Encrypted.decryptData(response.notpolling)
                    Log.d(
                        TAG,
                        "result of Dashboard = = $status" + "  total == $total" + "  idle == $idle" + "  stopped == $stopped" + "  moving == $moving" + "  inactive == $inactive" + "  outofservice == $outofservice" + "  notpolling == $notpolling" + " isactive = $Inactive"
                    )
                    // On success, the toolbar title appends the total to the dashboard text. For a
                    // total of "42" it reads Dashboard text, " ( ", fleet-total text, " - 42 )".
                    if (status.equals("success")) {
                        findViewById<Toolbar>(R.id.toolbar).title =
                            getString(R.string.Dashboard) + " ( " + getString(R.string.fleet_total) + " - " + total + " )"
                        createChart()
                        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_home).isRefreshing =
                            false
                        dialog.dismiss()
                    } else {
                        // The exact server text "No Records found" is replaced by the localized
                        // resource string; any other message is shown as received.
                        if (message.equals("No Records found")) {
                            appUtils.showToastMessage(getString(R.string.No_Records_found))
                        } else {
                            appUtils.showToastMessage(message)
                        }
                        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_home).isRefreshing =
                            false
                        dialog.dismiss()
                    }
                },
                { error ->
                    Log.e(TAG, "${error.printStackTrace()}")
                    // The success, failure and error paths all stop the refresh spinner and
                    // dismiss the dialog, so the screen is not left blocked.
                    findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_home).isRefreshing =
                        false
                    dialog.dismiss()
                }
            )
    }

    /**
     * Rebuilds the list rows and the pie chart from the six count fields, using a fresh series and
     * renderer on every call.
     */
    private fun createChart() {
        val series = CategorySeries("")
        val mRenderer = DefaultRenderer()
        val status_array = ArrayList<String>()
        status_array.clear()
        vehicleStatuslist.clear()
        var total = 0
        status_array.add(moving)
        status_array.add(idle)
        status_array.add(stopped)
        status_array.add(inactive)
        status_array.add(outofservice)
        // Not polling is added only when its text is non-empty. If it is empty, status_array has
        // five entries and not polling gets neither a list row nor a slice.
        if (notpolling != "") {
            status_array.add(notpolling)
        }
        var i = 0
        var sliceCount = 0
        var zeroCount = 0
        // Each status gets a list row, but only nonzero ones get a pie slice. sliceCount counts
        // slices and zeroCount counts zero entries, so the "_final" arrays are packed by slice order
        // rather than status order. Example: moving=5, idle=0, stopped=3, rest 0 gives slices 0 →
        // "M" and 1 → "S", while idle, inactive and out of service land in the zero list as "I",
        // "IA", "IO".
        for (value in status_array) {
            var mCalls: HashMap<String, String> =
                HashMap<String, String>()
            // Every value must parse as an integer, and the second loop below parses the same
            // strings again.
            val finalValue = value.toInt()
            if (finalValue != 0) {
                total += finalValue
                vehicle_status_color_final[sliceCount] = vehicle_status_color[i]
                vehicle_status_final[sliceCount] = vehicle_status[i]
                vehicle_status_text_final[sliceCount] = vehicle_status_text[i]
                // The slice's category name is the count text itself, so labels show counts rather
                // than status names.
                series.add(value, value.toDouble())
                sliceCount = sliceCount.inc()
            } else {
                vehicle_status_text_for_list_final[zeroCount] = vehicle_status_text[i]
                zeroCount = zeroCount.inc()
            }
            // Rows are added for every status, zero or not, in status order. So row position
            // equals the index into vehicle_status_text that onItemClick relies on.
            mCalls["color"] = vehicle_status_color[i]
            mCalls["statusNames"] = vehicle_status[i]
            mCalls["value"] = value
            vehicleStatuslist.add(mCalls)
            i = i.inc()
        }
        // Needed because vehicleStatuslist was mutated in place rather than replaced.
        adapter.notifyDataSetChanged()
        var count = 0
        // The renderers are paired with the series items by index. count advances only on nonzero
        // values, just as sliceCount did, so renderer k gets the color of slice k. For example,
        // moving=5 and stopped=3 give renderer 0 the moving color and renderer 1 the stopped
        // color.
        for (value in status_array) {
            if (value.toInt() != 0) {
                val renderer = SimpleSeriesRenderer()
                renderer.color = Color.parseColor(vehicle_status_color_final[count])
                renderer.setChartValuesTextSize(80F)
                renderer.isDisplayChartValues = false
                mRenderer.labelsTextSize = 30F
                mRenderer.legendTextSize = 0F
                mRenderer.setShowLegend(false)
                mRenderer.setBackgroundColor(Color.parseColor("#ffffff"))
                mRenderer.setApplyBackgroundColor(true)
                mRenderer.addSeriesRenderer(renderer)
                count = count.inc()
            }
        }
        mRenderer.setLabelsColor(Color.parseColor("#666666"))
        mRenderer.setChartTitle(" ")
        mRenderer.setChartTitleTextSize(100F)
        mRenderer.setZoomButtonsVisible(false)
        mRenderer.setZoomEnabled(false)
        mRenderer.setPanEnabled(false)
        mRenderer.setClickEnabled(true)
        // The old chart view is removed before the new one is added, so repeated refreshes do not
        // stack charts.
        findViewById<LinearLayout>(R.id.chart).removeAllViews()
        mChart = ChartFactory.getPieChartView(this, series, mRenderer)
        // When every count is zero, the series is empty. The chart is hidden and the no-data text
        // is shown in its place.
        if (total == 0) {
            mChart.visibility = View.GONE
            findViewById<TextView>(R.id.noDataText).visibility = View.VISIBLE
        } else {
            mChart.visibility = View.VISIBLE
            findViewById<TextView>(R.id.noDataText).visibility = View.GONE
        }
        // Because setClickEnabled is true, currentSeriesAndPoint gives the touched slice, or null
        // for a tap outside any slice, which is ignored.
        mChart.setOnClickListener { v ->
            val seriesSelection: SeriesSelection? = mChart!!.currentSeriesAndPoint
            if (seriesSelection != null) {
                val seriesIndex = seriesSelection.pointIndex
                // pointIndex follows slice order, so the lookup uses the packed
                // vehicle_status_text_final array. With slices M and S, tapping the second slice
                // gives "S", not the code at status index 1.
                mSeletedListtype = vehicle_status_text_final[seriesIndex]
                val intent = Intent(this, PieChartVehicleDetails::class.java)
                startActivity(intent)
            }
        }
        val layout: LinearLayout = findViewById<LinearLayout>(R.id.chart)
        layout.addView(mChart)
        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_home).isRefreshing = false
    }

    /**
     * position is a row index in status order, so it maps straight into vehicle_status_text.
     */
    override fun onItemClick(position: Int, view: View) {
        mSeletedListtype = vehicle_status_text[position]
    }

    /**
     * Asks before calling finishAffinity, which finishes this activity and the ones below it in
     * the same task. "No" has a null listener and only closes the dialog.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.exit))
            .setMessage(getString(R.string.Do_you_really_want_to_Exit_the_Application))
            .setIcon(R.drawable.ic_warning_dialog)
            .setPositiveButton(
                getString(R.string.yes)
            ) { _, _ -> finishAffinity() }
            .setNegativeButton(getString(R.string.no), null).show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.home, menu)
        return true
    }

    /**
     * Only the notification action is handled here; any other id is passed to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        return when (item.itemId) {
            R.id.action_notification -> {
                startActivity(Intent(this, NotificationActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Each entry starts its screen on top of this one; the dashboard entry starts another
     * HomeActivity instance. Logout first opens a confirmation dialog.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_dashboard -> startActivity(Intent(this, HomeActivity::class.java))
            R.id.nav_dynamic -> startActivity(Intent(this, Dynamic::class.java))
            R.id.nav_track -> startActivity(Intent(this, TrackActivity::class.java))
            R.id.nav_alerts -> startActivity(Intent(this, Alerts::class.java))
            R.id.nav_video -> startActivity(Intent(this, LiveVideoList::class.java))
            R.id.nav_tmstatus -> startActivity(Intent(this, TMStatus::class.java))
            R.id.nav_setting -> startActivity(Intent(this, SettingActivity::class.java))
            R.id.nav_logout -> showConfirmationDialog()
        }

        // The drawer closes after any selection, and returning true marks the item as selected.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * On "yes", with FCM enabled, local sign-out waits for callLogOutAPI to report success;
     * otherwise it happens at once. "No" only dismisses the dialog.
     */
    fun showConfirmationDialog() {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.Are_you_sure_want_to_Logout))
        builder.setPositiveButton(
            getString(R.string.yes)
        ) { dialog, which ->
            if(session!!.fcmEnabled){
                callLogOutAPI()
            } else {
                // baseUrl is read before the preferences are cleared and then written back, so it
                // survives logout; isClientLogin is set to "true" as well. CLEAR_TOP with
                // NEW_TASK, followed by finish, leaves UserLogin in place of this screen.
                val temp_baseUrl = appUtils.getSharedPrefernce("baseUrl")
                appUtils.clearSharedPreference()
                appUtils.setSharedPreference("baseUrl", temp_baseUrl)
                appUtils.setSharedPreference("isClientLogin", "true")
                session!!.isXTRAMIX = false
                session!!.clear()
                val intent = Intent(this, UserLogin::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }

        }
        builder.setNegativeButton(
            getString(R.string.no)
        ) { dialog, which -> dialog.dismiss() }

        builder.show()
    }

    /**
     * Sends the encrypted session user id to the logout endpoint. Local state is cleared only when
     * the decrypted status is "success".
     */
    private fun callLogOutAPI() {
        val ApiServe =
            MdvrApiService.create(true, this, "")
        val userIdModel = UserIdModel(Encrypted.encryptData(session.userId.toString()))
        logoutDisposable = ApiServe.logOut(userIdModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    val status = Encrypted.decryptData(result.status)
                    val message = Encrypted.decryptData(result.message)
                    Log.d(
                        TAG,
                        "result of alert detail list FCM = =   success == $status  message == $message"
                    )
                    // The success branch repeats the local sign-out from showConfirmationDialog:
                    // keep baseUrl, set isClientLogin, clear the session and go to UserLogin.
                    if (status.equals("success")) {
                        Log.e(TAG, "callLogOutAPI: Success")
                        val temp_baseUrl = appUtils.getSharedPrefernce("baseUrl")
                        appUtils.clearSharedPreference()
                        appUtils.setSharedPreference("baseUrl", temp_baseUrl)
                        appUtils.setSharedPreference("isClientLogin", "true")
                        session!!.isXTRAMIX = false
                        session!!.clear()
                        val intent = Intent(this, UserLogin::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        finish()
                    } else if (status.equals("failure")) {
                        Log.e(TAG, "callLogOutAPI: Failure")
                        Log.e(TAG, "callLogOutAPI: $message")
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                        println(result)
                    }
                },
                { error ->
                    Log.e(TAG, "callLogOutAPI: ${error.message}")
                    Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()

                }
            )
    }


    /**
     * Disposes all four subscriptions, so no result handler touches this activity's views after it
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.disposable?.dispose()
        tokenDisposable?.dispose()
        versionDisposable?.dispose()
        logoutDisposable?.dispose()
        Log.d(
            TAG,
            "onDestroy called"
        )
    }

    /**
     * The spinner is set here and turned off by createChart or by the result handlers, or at once
     * on the offline path.
     */
    override fun onRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_home).isRefreshing = true
        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected!!) {
            getDashBoardDetail(userId)
        } else {
            appUtils.showToastMessage("No Internet connection.")
            findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_home).isRefreshing = false
        }
    }
}

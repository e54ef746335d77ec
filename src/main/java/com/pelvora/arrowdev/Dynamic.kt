/*
 * Shows a searchable list of vehicle records fetched from the server for the stored user, with a
 * navigation drawer and a logout flow. onCreate wires up the recycler view, the drawer, the search
 * box and pull-to-refresh, then calls getDynamicList if a connection is reported; onRefresh
 * repeats that call. getDynamicList decrypts each returned record's fields in place, refills
 * dynamicList and points dynamicFilterList at it. Typing in the search box calls filter, which
 * hands a narrowed list to the adapter. A tap reads the record at that position in
 * dynamicFilterList and opens LocateVehicle with it.
 */
package com.pelvora.arrowdev

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.pelvora.arrowdev.adapter.DynamicListAdapter
import com.pelvora.arrowdev.commonclasses.Encrypted
import com.pelvora.arrowdev.model.UserIdModel
import com.pelvora.arrowdev.services.SessionManager
import commonclasses.AppUtils
import callalia.MdvrApiService
import callalia.RecyclerViewOnItemClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_dynamic.*
import model.DynamicModel

class Dynamic : AppCompatActivity(), RecyclerViewOnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, NavigationView.OnNavigationItemSelectedListener {
    private lateinit var session: SessionManager

    /**
     * Holds every record from the last successful response. The adapter is built over this same
     * list object, so refills show up after notifyDataSetChanged.
     */
    private var dynamicList: MutableList<DynamicModel> = ArrayList()
    /**
     * onItemClick indexes into this list by position. After a successful load or an empty search
     * it refers to dynamicList itself rather than a copy.
     */
    private var dynamicFilterList: MutableList<DynamicModel> = ArrayList()
    private lateinit var dialog: AlertDialog
    private lateinit var adapter: DynamicListAdapter
    /**
     * Nullable, but it is set from checkInternetConnection just before each !! read in onCreate
     * and onRefresh.
     */
    private var isConnected: Boolean? = null
    private lateinit var appUtils: AppUtils
    private var vehicleNo: String = ""
    private val TAG = this::class.java.simpleName
    private var userId = ""
    private var disposable: Disposable? = null
    private var logoutDisposable: Disposable? = null
    /**
     * Created lazily on first use in getDynamicList; callLogOutAPI builds its own local instance
     * instead.
     */
    val mdvrApiServe: MdvrApiService by lazy {
        MdvrApiService.create(true, this, "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic)

        session = SessionManager(this)
        appUtils = AppUtils(this)

        // The progress dialog is created once and reused: getDynamicList shows it, and each of its
        // result paths dismisses it.
        dialog = appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)

        adapter = DynamicListAdapter(this, dynamicList)
        dynamic_list_recyclerview.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        dynamic_list_recyclerview.adapter = adapter
        // Registers this activity so that row taps arrive in onItemClick.
        adapter.setRecyclerViewItemClickLister(this)
        // Read once here and reused by every later refresh.
        userId = appUtils.getSharedPrefernce("userId")

        swipe_to_refresh_dynamic.setOnRefreshListener(this)
        val headerView =
            nav_view_dynamic.inflateHeaderView(R.layout.nav_header_home)
        val menu: Menu = nav_view_dynamic.menu
        val menuItem: MenuItem = menu.findItem(R.id.nav_video)
        // The video entry is shown only when MDVR is enabled for the session. The TM status
        // entry follows the XTRAMIX flag.
        if (!session.mdvrEnabled)
            menuItem.setVisible(false)
        val tmStatusMenuItem: MenuItem = menu.findItem(R.id.nav_tmstatus)
        tmStatusMenuItem.setVisible(session.isXTRAMIX)
        val nav_header_title = headerView.findViewById<TextView>(R.id.nav_header_title)
        nav_header_title.text =
            getString(R.string.Welcome) + " " + appUtils.getSharedPrefernce("userName")
        try {
            // Looks up this app's own package with flags 0; on NameNotFoundException the version
            // label keeps its layout text.
            val packageInfo: PackageInfo = this.getPackageManager()
                .getPackageInfo(packageName, 0)

            val version = packageInfo.versionName
            version_dynamic.text = getString(R.string.Version) + ": " + version
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // The toggle links the toolbar's drawer icon to the drawer. The syncState call below sets
        // the icon to match the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
            this,
            drawer_layout_dynamic,
            toolbar_app,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer_layout_dynamic.addDrawerListener(toggle)
        // Raises the drawer and the navigation view in drawing order; the requestLayout calls ask
        // for a new layout pass after that reorder.
        drawer_layout_dynamic.bringToFront()
        nav_view_dynamic.bringToFront()
        nav_view_dynamic.requestLayout()
        drawer_layout_dynamic.requestLayout()
        toggle.syncState()

        nav_view_dynamic.setNavigationItemSelectedListener(this)

        edt_search_dynamic.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Filtering runs after each edit. The other two callbacks are left empty.
            override fun afterTextChanged(s: Editable?) {
                filter(s.toString())
            }
        })

        // With no connection only a toast is shown, and the list stays empty until a
        // pull-to-refresh succeeds.
        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected!!) {
            // call dynamic list API
            getDynamicList(userId)
        } else {
            //toast message no internet connection
            appUtils.showToastMessage(getString(R.string.nointernet))
        }
    }


    override fun onClick(v: View?) {
        val id = v?.id
        // Only the back_home id is handled; any other id, or a null view, does nothing.
        when (id) {
            R.id.back_home -> {
                finish()
            }
        }
    }


    /**
     * Keeps each record whose vehicleno or drivername contains the text, ignoring case. For
     * example, "ab" matches vehicleno "XAB12" because both sides are lowercased. For empty text
     * every record matches anyway, but the else branch hands the adapter dynamicList itself rather
     * than the new copy.
     */
    fun filter(text: String) {
        var filterList: MutableList<DynamicModel> = ArrayList()
        //looping through existing elements
        for (s in dynamicList) {

            // toLowerCase uses the default locale on both sides, so the comparison follows the
            // device's case rules.
            if (s.vehicleno.toLowerCase().contains(text.toLowerCase()) ||
                s.drivername.toLowerCase().contains(text.toLowerCase())) {
                filterList.add(s)
            }

        }
        if (text.length > 0) {
            dynamicFilterList = filterList
            adapter.filterList(dynamicFilterList)
        } else {
            dynamicFilterList = dynamicList
            adapter.filterList(dynamicFilterList)
        }
    }

    /**
     * Shows the progress dialog and sends the encrypted user id. On the main thread it either
     * rebuilds the list from the response or shows a message, and then updates the title count.
     */
    fun getDynamicList(userId: String) {

        dialog.show()

        Log.d(TAG, "result of dynamic list: " + userId)

        // The id is passed through Encrypted.encryptData before being wrapped. The status and
        // message of the response are run through decryptData before they are compared.
        val encryptedUID= Encrypted.encryptData(userId)

        val params = UserIdModel(encryptedUID)
        // The request runs on an io thread and the callbacks run on the main thread, because they
        // touch views and the adapter.
        disposable = mdvrApiServe.getDynamicList(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                // on Success
                val decryptSuccess = Encrypted.decryptData(result.status)
                val decryptMessage = Encrypted.decryptData(result.message)
                Log.d(TAG, "result of dynamic list = =   success == " + decryptSuccess + "  message == " + decryptMessage + "data ${result.data}")
                // Only an exact decrypted "success" is treated as data; any other status falls to
                // the message branch.
                if (decryptSuccess == "success") {

                    // Both lists are cleared before refilling, so a refresh replaces the records
                    // instead of appending to them.
                    dynamicList.clear()
                    dynamicFilterList.clear()

                    // Clearing the search text fires afterTextChanged, so filter("") runs and
                    // points the adapter back at dynamicList before the new records are added.
                    edt_search_dynamic.setText("")
                    // Each record is decrypted field by field in place. Fields guarded by a null
                    // check stay null when absent, while tracktime, location, speed, ignition,
                    // lat, lon, idletime, stoptime and acstatus are decrypted without a check.
                    result.data.forEach {
                        if (it.vehiclestatus != null){
                            it.vehiclestatus = Encrypted.decryptData(it.vehiclestatus!!)
                        }
                        if (it.gpsstatus != null){
                            it.gpsstatus = Encrypted.decryptData(it.gpsstatus)
                        }
                        if (it.vehicleno != null){
                            it.vehicleno = Encrypted.decryptData(it.vehicleno)
                        }
                        if (it.vehiclename != null){
                            it.vehiclename = Encrypted.decryptData(it.vehiclename)
                        }
                        if (it.drivermobileno != null){
                            it.drivermobileno = Encrypted.decryptData(it.drivermobileno)
                        }
                        if (it.username != null){
                            it.username = Encrypted.decryptData(it.username)
                        }
                        if (it.drivername != null) {

                            it.drivername = Encrypted.decryptData(it.drivername)
                        }
                        it.tracktime = Encrypted.decryptData(it.tracktime)
                        if (it.currentDistance != null){
                            it.currentDistance = Encrypted.decryptData(it.currentDistance)
                        }
                        if (it.previousDistance != null){
                            it.previousDistance = Encrypted.decryptData(it.previousDistance)
                        }
                        it.location = Encrypted.decryptData(it.location)
                        if (it.fuellevel != null){
                            it.fuellevel = Encrypted.decryptData(it.fuellevel)
                        }
                        if (it.duration != null){
                            it.duration = Encrypted.decryptData(it.duration)
                        }
                        if (it.temperature != null) {
                            it.temperature = Encrypted.decryptData(it.temperature!!)
                        }
                        it.speed = Encrypted.decryptData(it.speed)

                        it.ignition =  Encrypted.decryptData(it.ignition)
                        it.lat =  Encrypted.decryptData(it.lat)
                        it.lon =  Encrypted.decryptData(it.lon)
                        it.idletime =  Encrypted.decryptData(it.idletime)
                        it.stoptime =  Encrypted.decryptData(it.stoptime)

                        val validation=Validation()
                        // The decrypted acstatus goes through checkValidation. A resulting literal
                        // "ON" or "OFF" is then replaced by the localized on or off string, and
                        // any other value is kept as returned.
                        it.acstatus =validation.checkValidation(Encrypted.decryptData(it.acstatus),this)
                        if (it.acstatus == "ON") {
                            it.acstatus = getString(R.string.on)
                        } else if (it.acstatus == "OFF") {
                            it.acstatus = getString(R.string.off)
                        }

                        if (it.isActive != null){
                            it.isActive = Encrypted.decryptData(it.isActive)
                        }

                        dynamicList.add(it)
                    }
                    // Points the filter list at the full list so that onItemClick positions index
                    // the same records the adapter now shows.
                    dynamicFilterList = dynamicList
                    adapter.notifyDataSetChanged()
                    dialog.dismiss()
                    swipe_to_refresh_dynamic.isRefreshing = false
                } else {
                    // Both capitalisations of the no-records message map to the localized string;
                    // any other message is toasted exactly as received.
                    if (decryptMessage == "No Records found" ||
                        decryptMessage == "No records found"
                    ) {
                        val noRecordsFound=getString(R.string.No_Records_found)
                        appUtils.showToastMessage(noRecordsFound)
                    } else {
                        appUtils.showToastMessage(decryptMessage)
                    }
                    dialog.dismiss()
                    swipe_to_refresh_dynamic.isRefreshing = false
                }
                // Runs on both the success and non-success paths. On non-success dynamicList is
                // untouched, so the count still shows the previous load's size.
                toolbar_text.text =
                    getString(R.string.Dynamic_Status) + " ( " + dynamicList.size + " )"


            }, { error ->
                // on Failure
                Log.e(TAG, "" + error.printStackTrace())
                // On failure the previous records stay in place. Only the dialog and the refresh
                // spinner are reset, and a generic server error toast is shown.
                dialog.dismiss()
                swipe_to_refresh_dynamic.isRefreshing = false
                val errorMsg=getString(R.string.server_error)
                appUtils.showToastMessage(errorMsg)
            })

    }

    /**
     * The position indexes dynamicFilterList, so while a search is active the tapped row maps to
     * the filtered record. That record is passed under "list", with "from" set to "dynamic".
     */
    override fun onItemClick(position: Int, view: View) {
        Log.d(TAG, "dynamicList[position]" + position + "  " + dynamicFilterList[position].vehicleno)
        val selectedModule = dynamicFilterList[position]
        val intent = Intent(this, LocateVehicle::class.java)
        intent.putExtra("from", "dynamic")
        intent.putExtra("list",selectedModule)
        startActivity(intent)
    }

    /**
     * Disposing stops pending callbacks from dismissing dialogs or touching views after the
     * activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
        logoutDisposable?.dispose()
    }

    override fun onRefresh() {

        // The spinner is turned off inside getDynamicList on success, on non-success and on error,
        // and here when there is no connection.
        swipe_to_refresh_dynamic.isRefreshing = true
        // The connection check is repeated on each pull, so a device that was offline at start can
        // load the list later.
        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected!!) {
            // call Dynamic list API
            getDynamicList(userId)
        } else {
            //toast message no internet connection
            val nointernet=getString(R.string.nointernet)
            appUtils.showToastMessage(nointernet)
            swipe_to_refresh_dynamic.isRefreshing = false
        }

    }

    /**
     * Each drawer entry starts its activity without finishing this one, and nav_dynamic starts
     * another instance of this same activity. Logout first asks for confirmation. The drawer is
     * closed after every selection, and returning true marks the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_dashboard -> {
                startActivity(Intent(this, HomeActivity::class.java))
            }
            R.id.nav_dynamic -> {
                startActivity(Intent(this, Dynamic::class.java))
            }
            R.id.nav_video -> {
                startActivity(Intent(this, LiveVideoList::class.java))
            }
            R.id.nav_tmstatus -> {
                startActivity(Intent(this, TMStatus::class.java))
            }
            R.id.nav_track -> {
                startActivity(Intent(this, TrackActivity::class.java))
            }
            R.id.nav_setting -> {
                startActivity(Intent(this, SettingActivity::class.java))
            }
            R.id.nav_alerts -> {
                startActivity(Intent(this, Alerts::class.java))
            }
            R.id.nav_logout -> {
                showConfirmationDialog()
            }
        }
        //closing drawer
        drawer_layout_dynamic.closeDrawer(GravityCompat.START)
        return true
    }


    /**
     * On yes, when fcmEnabled is set, logout goes through callLogOutAPI, which clears local state
     * only after the server reports success. Otherwise local state is cleared here right away.
     */
    private fun showConfirmationDialog() {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.Are_you_sure_want_to_Logout))
        builder.setPositiveButton(getString(R.string.yes)) { dialogInterface: DialogInterface?, i: Int ->
            if (session.fcmEnabled) {
                callLogOutAPI()
            } else {
                // baseUrl is read before the preferences are cleared and written back afterwards,
                // so it survives logout, and isClientLogin is set to "true".
                val baseUrl = appUtils.getSharedPrefernce("baseUrl")
                appUtils.clearSharedPreference()
                appUtils.setSharedPreference("baseUrl", baseUrl)
                appUtils.setSharedPreference("isClientLogin", "true")
                session.isXTRAMIX = false
                session.clear()
                val intent = Intent(this, UserLogin::class.java)
                // UserLogin is started with CLEAR_TOP and NEW_TASK, and this activity finishes so
                // that back does not return to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
        }
        builder.setNegativeButton(getString(R.string.no)) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
        builder.show()
    }

    /**
     * Sends the session's user id, encrypted, to the logout endpoint. A decrypted "success" runs
     * the same local clearing and login redirect as the non-FCM path. On "failure" the server's
     * message is toasted and the user stays here. Any other status is only logged, and a network
     * error toasts the throwable's message.
     */
    private fun callLogOutAPI() {
        val mdvrApiServe = MdvrApiService.create(true, this, "")
        val encryptedUserID : String = Encrypted.encryptData(session.userId.toString())
        val params = UserIdModel(encryptedUserID)
        // Kept apart from the list request, which may still be in flight; onDestroy disposes both.
        logoutDisposable = mdvrApiServe.logOut(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val success = result.status
                val message = result.message
                val decryptSuccess = Encrypted.decryptData(success)
                val decryptMessage = Encrypted.decryptData(message)
                Log.d(TAG, "result of alert detail list FCM = =   success == " + decryptSuccess + "  message == " + decryptMessage)
                if (decryptSuccess == "success") {
                    Log.e(TAG, "callLogOutAPI: Success")
                    val baseUrl = appUtils.getSharedPrefernce("baseUrl")
                    appUtils.clearSharedPreference()
                    appUtils.setSharedPreference("baseUrl", baseUrl)
                    appUtils.setSharedPreference("isClientLogin", "true")
                    session.isXTRAMIX = false
                    session.clear()
                    val intent = Intent(this, UserLogin::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    finish()
                } else if (decryptSuccess == "failure") {
                    Log.e(TAG, "callLogOutAPI: Failure")
                    Log.e(TAG, "callLogOutAPI: $decryptMessage")
                    Toast.makeText(this, decryptMessage, Toast.LENGTH_SHORT).show()
                    println(result)
                }
            }) { error: Throwable ->
                Log.e(TAG, "callLogOutAPI: " + error.message)
                Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Onback press call the close alert box.
     */
    override fun onBackPressed() {
        // Replaces the default back behaviour with an exit prompt. Yes calls finishAffinity, which
        // finishes this activity and the ones below it in the task that share its affinity. No
        // passes a null listener, so the dialog just closes.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.exit))
            .setMessage(getString(R.string.Do_you_really_want_to_Exit_the_Application))
            .setIcon(R.drawable.ic_warning_dialog)
            .setPositiveButton(getString(R.string.yes)) { _, _ ->
                // we should finish all our activity, it will exit app
                finishAffinity()
            }
            .setNegativeButton(getString(R.string.no), null)
            .show()
    }
}

/*
 * Shows the signed-in user's alerts in a list with a side drawer, a search box and an alert-type
 * filter dialog. getAlertList fetches the alerts, decrypts each field into alertsList and
 * refreshes the adapter. filterValues then derives filteredalertlist from the checked types in
 * checkedItemList and the search text in changedText, and passes it to the adapter; onItemClick
 * indexes that same list. onResume runs onRefresh, which clears the type filter and fetches again.
 * Every network call is added to one CompositeDisposable, which onDestroy disposes.
 */
package com.pelvora.arrowdev

import adapter.AlertsAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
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
import callalia.RecyclerViewOnItemClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_alerts.*
import kotlinx.android.synthetic.main.nav_header_home.view.*
import model.AlertsModel

class Alerts : AppCompatActivity(), RecyclerViewOnItemClickListener, View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Built on alertsList itself, so refilling that list and calling notifyDataSetChanged redraws
     * the rows without a new adapter.
     */
    private lateinit var adapter: AlertsAdapter
    /**
     * Every decrypted alert from the last successful fetch, and the source for both the search and
     * the filter dialog's type names.
     */
    private var alertsList: MutableList<AlertsModel> = mutableListOf()
    /**
     * The list the adapter was last given and that onItemClick indexes, so the two must stay the
     * same list. After a fetch it is the very same object as alertsList.
     */
    private var filteredalertlist: MutableList<AlertsModel> = mutableListOf()
    private lateinit var appUtils: AppUtils
    private lateinit var dialog: AlertDialog
    private val disposable = CompositeDisposable()
    private lateinit var filterDialog: AlertDialog.Builder
    var filterList: MutableList<AlertsModel> = mutableListOf()
    /**
     * Rebuilt on each filterValues run with the alerts that match the search text.
     */
    var filteredList: MutableList<AlertsModel> = mutableListOf()
    /**
     * Alert types ticked in the filter dialog and applied with OK. The same types are kept under
     * the "checked" preference so the dialog can show them ticked again.
     */
    var checkedItemList: MutableList<String> = mutableListOf()
    /**
     * Last search text, kept so that pressing OK in the filter dialog applies the types and this
     * text together.
     */
    var changedText: String = ""
    var firstTime = true
    private var vehicleNo = ""
    private val TAG = javaClass.simpleName
    lateinit var session: SessionManager
    /**
     * Set from checkInternetConnection just before each `!!` read, so it is never null when read.
     */
    private var isConnected: Boolean? = null
    /**
     * Created on first use, which is the first getAlertList call.
     */
    val mdvrApiServe: MdvrApiService by lazy {
        MdvrApiService.create(
            true,
            this,
            ""
        )
    }
    private var userId = ""

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alerts)
        session = SessionManager(this)
        appUtils = AppUtils(this)
        dialog = appUtils.showProgressDialog(this)
        // Clears the saved ticks so the filter dialog opens with nothing ticked on a fresh screen.
        appUtils.clearIndividualSharedPrefreence("checked")
        dialog = appUtils.showProgressDialog(this@Alerts)
        dialog.setCanceledOnTouchOutside(false)
        filterDialog = AlertDialog.Builder(this@Alerts)
        swipe_to_refresh_alert.setOnRefreshListener(this)
        txt_filter.setOnClickListener(this)
        val headerView = nav_view_alert.inflateHeaderView(R.layout.nav_header_home)
        val menu = nav_view_alert.menu
        val nav_video = menu.findItem(R.id.nav_video)
        // The video entry shows only when the session has mdvrEnabled, and the status entry
        // follows isXTRAMIX.
        if (!session.mdvrEnabled) {
            nav_video.isVisible = false
        }
        val nav_tmstatus = menu.findItem(R.id.nav_tmstatus)
        nav_tmstatus.isVisible = session.isXTRAMIX
        headerView.nav_header_title.text = getString(R.string.Welcome) +  " " + appUtils.getSharedPrefernce("userName")
        // If the package lookup fails, the stack trace is printed and the version label stays as
        // the layout set it.
        try {
            val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            version_alerts.text = getString(R.string.Version) + ": " + pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        val toggle = ActionBarDrawerToggle(
            this,
            drawer_layout_alert,
            toolbar_app,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer_layout_alert.addDrawerListener(toggle)
        // Raises the drawer and its navigation view in drawing order and lays them out again, so
        // the drawer is drawn above the content.
        drawer_layout_alert.bringToFront()
        nav_view_alert.bringToFront()
        nav_view_alert.requestLayout()
        drawer_layout_alert.requestLayout()
        toggle.syncState()
        nav_view_alert.setNavigationItemSelectedListener(this)
        // The adapter keeps a reference to alertsList, the same object filteredalertlist points to
        // after a fetch.
        adapter = AlertsAdapter(this, alertsList)
        alerts_list_recyclerview.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )
        alerts_list_recyclerview.adapter = adapter
        adapter.setRecyclerViewItemClickLister(this)
        // Read before the first fetch; onRefresh reuses this value rather than reading the
        // preference again.
        userId = appUtils.getSharedPrefernce("userId")
        // Fetches here and again from onResume through onRefresh. Each subscription is kept in
        // disposable until onDestroy.
        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected!!) {
            getAlertList(userId)
        } else {
            appUtils.showToastMessage(getString(R.string.nointernet))
        }
        // Every edit of the search box runs filterValues again, so the list narrows as the user
        // types.
        edt_search_alert.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                filter(p0.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun onClick(v: View?) {
        // Only the filter label is handled; clicks from any other view do nothing.
        when (v?.id) {
            R.id.txt_filter -> {
                createFilterDialog()
            }
        }
    }

    fun filter(text: String) {
        // Stored first because filterValues reads changedText rather than taking a parameter.
        changedText = text
        filterValues()
    }

    /**
     * Sends the encrypted user id and handles the reply on the main thread. On "success" it
     * replaces alertsList with the decrypted alerts and enables the filter label. Any other status
     * shows the server message, leaves the old list and disables the filter.
     */
    fun getAlertList(userId: String) {
        dialog.show()
        // This shadows the parameter, so the request carries the encrypted id and not the plain
        // one.
        val userId = Encrypted.encryptData(userId)
        val model = UserIdModel(userId)
        disposable.add(
            mdvrApiServe.getAlertsDetail(model).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    swipe_to_refresh_alert.isRefreshing = false
                    val status = Encrypted.decryptData(result.status)
                    val message = Encrypted.decryptData(result.message)
                    Log.d(
                        TAG,
                        "result of alert list = =   success == " + status + "  message == " + message + "data " + result.data
                    )
                    // The status is compared only after decryption. Any text other than "success",
                    // including an empty one, goes to the else branch.
                    if (status.equals("success")) {
                        alertsList.clear()
                        filteredalertlist.clear()
                        // Clearing the search box also fires its TextWatcher, so filterValues runs
                        // while alertsList is empty. With no checked types it points
                        // filteredalertlist and the adapter back at alertsList, which this loop
                        // then fills.
                        edt_search_alert.setText("")
                        val valid = Validation()
                        // Each nullable field is decrypted and passed through
                        // Validation.checkValidation. A null field becomes the NA string instead,
                        // so later code can call string methods on it without a null check.
                        for (i in result.data) {
                            if (i.vehicleno != null) {
                                i.vehicleno = valid.checkValidation(Encrypted.decryptData(i.vehicleno), this)
                            }
                            else{
                                i.vehicleno = getString(R.string.NA)
                            }
                            if (i.vehiclename != null) {
                                i.vehiclename = valid.checkValidation(Encrypted.decryptData(i.vehiclename), this)
                            }
                            else{
                                i.vehiclename = getString(R.string.NA)
                            }
                            // Alert type, date, location, speed and coordinates are decrypted
                            // without a null check or validation.
                            i.alerttype = Encrypted.decryptData(i.alerttype)
                            if (i.drivername != null) {
                                i.drivername = valid.checkValidation(Encrypted.decryptData(i.drivername), this)
                            }
                            else{
                                i.drivername = getString(R.string.NA)
                            }
                            if (i.temperature!=null) {
                                i.temperature = valid.checkValidation(Encrypted.decryptData(i.temperature), this)
                            }
                            else{
                                i.temperature = getString(R.string.NA)
                            }
                            if( i.mobileno!=null) {
                                i.mobileno = valid.checkValidation(Encrypted.decryptData(i.mobileno), this)
                            }
                            else{
                                i.mobileno = getString(R.string.NA)
                            }
                            if( i.drivermobileno!=null) {
                                i.drivermobileno = valid.checkValidation(Encrypted.decryptData(i.drivermobileno), this)
                            }
                            else{
                                i.drivermobileno = getString(R.string.NA)
                            }
                            if( i.fuellevel != null) {
                                i.fuellevel = valid.checkValidation(Encrypted.decryptData(i.fuellevel), this)
                            }else{
                                i.fuellevel = getString(R.string.NA)
                            }
                            if(i.duration != null) {
                                i.duration = valid.checkValidation(Encrypted.decryptData(i.duration), this)
                            }else{
                                i.duration = getString(R.string.NA)
                            }
                            if(i.videopresent != null) {
                                i.videopresent = valid.checkValidation(Encrypted.decryptData(i.videopresent), this)
                            }else{
                                i.videopresent = getString(R.string.NA)
                            }
                            i.alertdatetime = Encrypted.decryptData(i.alertdatetime)
                            i.location = Encrypted.decryptData(i.location)
                            i.speed = Encrypted.decryptData(i.speed)
                            i.lat = Encrypted.decryptData(i.lat)
                            i.lon = Encrypted.decryptData(i.lon)
                            i.acstatus = valid.checkValidation(Encrypted.decryptData(i.acstatus), this)
                            // Only the exact values "ON" and "OFF" are swapped for localized
                            // words. Any other value is kept as checkValidation returned it.
                            if(i.acstatus.equals("ON")){
                                i.acstatus = getString(R.string.on)
                            }
                            else if(i.acstatus.equals("OFF")){
                                i.acstatus = getString(R.string.off)
                            }
                            if (i.isActive != null) {
                                // isActive is turned into a string before decryption, and the
                                // decrypted text replaces it.
                                i.isActive = Encrypted.decryptData(i.isActive.toString())
                            }
                            Log.e(TAG, "===" + i)
                            alertsList.add(i)
                        }
                        // Shares the object instead of copying it, so the full list is shown with
                        // no filter applied.
                        filteredalertlist = alertsList
                        adapter.notifyDataSetChanged()
                        txt_filter.isClickable = true
                        dialog.dismiss()
                        swipe_to_refresh_alert.isRefreshing = false
                    } else {
                        // Only this exact server text gets the localized message. Any other
                        // failure text is shown as the server sent it.
                        if(message == "No Records found"){
                            appUtils.showToastMessage(getString(R.string.No_Records_found))
                        }
                        else
                        appUtils.showToastMessage(message)
                        txt_filter.isClickable = false
                        dialog.dismiss()
                        swipe_to_refresh_alert.isRefreshing = false
                    }
                    // Counts alertsList, so after a failed status the title still shows the size
                    // of the previous list, for example "( 12 )" if twelve alerts were loaded
                    // before.
                    toolbar_text.text = getString(R.string.Recents_Alerts) + " ( " + alertsList.size + " )"
                }, { error ->
                    swipe_to_refresh_alert.isRefreshing = false
                    // A failed call leaves the list, the filter label and the title as they were,
                    // and only stops both spinners and shows the server-error toast.
                    Log.e(TAG, "" + error.message)
                    dialog.dismiss()
                    swipe_to_refresh_alert.isRefreshing = false
                    appUtils.showToastMessage(getString(R.string.server_error))
                }))
    }


    override fun onItemClick(position: Int, view: View) {
        // The position is taken from filteredalertlist, so it refers to the filtered row the user
        // sees and not to alertsList.
        val list = filteredalertlist[position]
        // Set from the raw field first and overwritten below with the decrypted value. Vehicle
        // number and video flag were already decrypted in getAlertList and are copied as they are.
        session.videobaseurl = list.videobaseurl
        val valid = Validation()
        Log.e(TAG, "videopresent ===" + list.videopresent)
        // These fields were not decrypted during the fetch, so they are decrypted here each time
        // an alert is opened.
        session.alerttypeid = valid.checkValidation(Encrypted.decryptData(list.alerttypeid), this)
        session.isVideoAvailable = list.videopresent
        session.videobaseurl = valid.checkValidation(Encrypted.decryptData(list.videobaseurl), this)
        session.unitNo = valid.checkValidation(Encrypted.decryptData(list.unitno), this)
        session.videofiles = valid.checkValidation(Encrypted.decryptData(list.videofiles), this)
        session.vehicleno = list.vehicleno
        Log.e(TAG, "===" + list)
        // Passing the whole model as an extra requires AlertsModel to be Parcelable or
        // Serializable. The "from" extra tells the next screen where the alert came from.
        startActivity(Intent(this, LocateVehicle::class.java)
            .putExtra("from", "alerts")
            .putExtra("list", list))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a fetch or logout still in flight. A disposed CompositeDisposable also disposes
        // anything added to it afterwards at once.
        disposable.dispose()
    }

    override fun onResume() {
        super.onResume()
        // This also runs right after onCreate, so opening the screen with a connection sends two
        // alert requests.
        onRefresh()
    }

    override fun onRefresh() {
        // Resets the type filter both in memory and in preferences. A successful fetch then also
        // empties the search box.
        checkedItemList.clear()
        appUtils.clearIndividualSharedPrefreence("checked")
        swipe_to_refresh_alert.isRefreshing = true
        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected!!) {
            getAlertList(userId)
        } else {
            // Turned on above, so it has to be turned off when no request is sent.
            swipe_to_refresh_alert.isRefreshing = false
            appUtils.showToastMessage(getString(R.string.nointernet))
        }
    }

    /**
     * Builds the filter dialog from the types in the current alertsList and ticks those saved
     * under "checked". The same builder is reused, so each call replaces the previous items and
     * buttons.
     */
    fun createFilterDialog() {
        // Sized to the number of alerts, not types, and filled in list order before duplicates are
        // removed.
        val types = arrayOfNulls<String>(alertsList.size)
        val selectedList = mutableSetOf<String>()
        filterDialog.setTitle("Filters")
        var i = 0
        for (item in alertsList) {
            types[i] = item.alerttype
            i++
        }
        // distinct keeps first-seen order. For example, types A, B, A give the two choices A and
        // B.
        val typesnew = types.distinct().toTypedArray()
        var savedList = appUtils.getSharedPrefernceList("checked")
        val checkedArray = BooleanArray(typesnew.size)
        for ((index, value) in typesnew.withIndex()) {
            checkedArray[index] = false
            // Ticks each type found in the saved list and seeds selectedList with it, so pressing
            // OK without changes keeps the same types.
            for (check in savedList) {
                if (value.equals(check)) {
                    checkedArray[index] = true
                    selectedList.add(value.toString())
                }
            }
        }
        // selectedList changes as boxes are ticked. Only OK copies it into checkedItemList, so
        // Cancel leaves the applied types as they were.
        filterDialog.setMultiChoiceItems(
            typesnew, checkedArray
        ) { _, which, checked ->
            checkedArray[which] = checked
            if (checked == true) {
                selectedList.add(typesnew.get(which).toString())
            } else {
                selectedList.remove(typesnew.get(which).toString())
            }

        }
        filterDialog.setPositiveButton("OK") { _, _ ->
            // The saved list is what this dialog shows ticked.
            checkedItemList = selectedList.toMutableList()
            appUtils.setSharedPreferenceList("checked", selectedList)
            // Only set here; nothing else in this class reads it.
            firstTime = false
            // Applies the new types together with the current search text.
            filterValues()
        }
        // With a null listener, Cancel only closes the dialog.
        filterDialog.setNegativeButton(getString(R.string.Cancel), null);
        val filterAlertDialog = filterDialog.create()
        filterAlertDialog.show()
    }

    // Narrows the shown alerts by the checked alert types and the search text
    private fun filterValues() {
        // Alerts whose type is checked, grouped in the order the types were checked.
        var filterList = mutableListOf<AlertsModel>()
        var filterCount = 0
        filteredList = mutableListOf()
        // Removing duplicate types keeps an alert from being added twice to filterList.
        checkedItemList = checkedItemList.toSet().toMutableList()
        for (selected in checkedItemList) {
            Log.d(TAG, "checkedItemList   %%%%%%%== " + selected)
            for (alert in alertsList) {
                if (alert.alerttype == selected) {
                    filterList.add(alert)
                }
            }
        }
        // With no types checked, the search runs over all alerts. Otherwise it runs only over the
        // type matches.
        if (checkedItemList.size == 0) {
            for (alert1 in alertsList) {
                // Matches when the vehicle number or the driver name contains the text, ignoring
                // case. For example, "ab" matches "KAB 12" but not "KA 12". The fetch replaces
                // null values with NA, so neither field is null here.
                if (alert1.vehicleno.toLowerCase().contains(changedText.toLowerCase()) ||
                    alert1.drivername.toLowerCase().contains(changedText.toLowerCase())
                ) {
                    filterCount++
                    filteredList.add(alert1)
                }
            }

        } else {
            for (alert1 in filterList) {
                if (alert1.vehicleno.toLowerCase().contains(changedText.toLowerCase()) ||
                    alert1.drivername.toLowerCase().contains(changedText.toLowerCase())
                ) {
                    filterCount++
                    filteredList.add(alert1)
                }
            }
        }
        // An empty search shows the type matches, or every alert if no type is checked. A search
        // with hits shows the hits, and a search with none shows an empty list.
        if (changedText.length == 0) {
            if (checkedItemList.size == 0) {
                filteredalertlist = alertsList
                adapter.filterList(filteredalertlist)
            } else {
                filteredalertlist = filterList
                adapter.filterList(filteredalertlist)
            }
        } else if (filteredList.size > 0) {
            filteredalertlist = filteredList
            adapter.filterList(filteredalertlist)
        } else if (changedText.length > 0 && filterCount == 0) {
            filteredList = mutableListOf()
            filteredalertlist = filteredList
            adapter.filterList(filteredalertlist)
        } else {
            filteredalertlist = alertsList
            adapter.filterList(filteredalertlist)
        }
        // The title shows the size of whatever list is now displayed.
        toolbar_text.text = getString(R.string.Recents_Alerts) + "( " + filteredalertlist.size + " )"
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // Each entry except logout opens its screen on top of this one. The drawer then closes,
        // and returning true marks the item as selected.
        when (item.itemId) {
            R.id.nav_dashboard ->

                startActivity(Intent(this, HomeActivity::class.java))

            // Opens a new instance of this same screen instead of reusing the current one.
            R.id.nav_alerts ->

                startActivity(Intent(this, Alerts::class.java))

            R.id.nav_track ->

                startActivity(Intent(this, TrackActivity::class.java))

            R.id.nav_dynamic ->

                startActivity(Intent(this, Dynamic::class.java))

            R.id.nav_video ->

                startActivity(Intent(this, LiveVideoList::class.java))

            R.id.nav_setting ->

                startActivity(Intent(this, SettingActivity::class.java))

            R.id.nav_logout -> {
                showConfirmationDialog()
            }
            R.id.nav_tmstatus ->
                startActivity(Intent(this, TMStatus::class.java))

        }
        drawer_layout_alert.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * With FCM enabled, the server is told about the logout first and local data is cleared only
     * if it reports success. Otherwise local data is cleared at once.
     */
    private fun showConfirmationDialog() {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.Are_you_sure_want_to_Logout))
        builder.setPositiveButton(getString(R.string.yes)) { dialog, which ->
            if(session.fcmEnabled){
                callLogOutAPI()
            }
            else {
                // Read before clearing so the server address survives the wipe and the login
                // screen can reuse it.
                val baseUrl = appUtils.getSharedPrefernce("baseUrl")
                appUtils!!.clearSharedPreference()
                appUtils!!.setSharedPreference("baseUrl", baseUrl)
                appUtils!!.setSharedPreference("isClientLogin", "true")
                session!!.isXTRAMIX = false
                session!!.clear()
                val i = Intent(this, UserLogin::class.java)
                // Together with finish, these flags open login as the new top screen and close
                // this one.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(i)
                finish()

            }
        }
        builder.setNegativeButton(getString(R.string.no)) { dialog, which ->
            dialog.dismiss()
        }
        val alert = builder.create()
        alert.show()
    }


    /**
     * Uses its own service instance, created the same way as the field. Adding the result to
     * disposable lets onDestroy cancel this call along with any pending fetch.
     */
    private fun callLogOutAPI(){

        val mdvrApiServe : MdvrApiService by  lazy {
            MdvrApiService.create(
                true,
                this,
                ""
            )
        }
        // Uses the id from the session, not the userId field that the fetch reads from
        // preferences.
        val userId = Encrypted.encryptData(session.userId.toString())
        val model = UserIdModel(userId)
        disposable.add(mdvrApiServe.logOut(model).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ result->
                val status =  Encrypted.decryptData(result.status)
                val message =  Encrypted.decryptData(result.message)
                Log.d(TAG, "result of alert detail list FCM = =   success == " + status + "  message == " + message)
                // Only "success" signs the user out. "failure" shows the server message, and any
                // other status is only logged.
                if (status.equals("success")) {
                    Log.e(TAG, "callLogOutAPI: Success")
                    val baseUrl = appUtils.getSharedPrefernce("baseUrl")
                    appUtils!!.clearSharedPreference()
                    appUtils!!.setSharedPreference("baseUrl",baseUrl)
                    appUtils!!.setSharedPreference("isClientLogin","true")
                    session!!.isXTRAMIX = false
                    session!!.clear()
                    val i = Intent(this, UserLogin::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(i)
                    finish()
                }
                else if (status.equals("failure")) {
                    Log.e(TAG, "callLogOutAPI: Failure")
                    Log.e(TAG, "callLogOutAPI: " + message )
                    Toast.makeText(this,message,Toast.LENGTH_SHORT).show()
                    println(result)
                }
            },{
                error->
                Log.e(TAG, "callLogOutAPI: " + error.message )
                Toast.makeText(this,error.message,Toast.LENGTH_SHORT).show()
            }))
    }

    /**
     * Asks before leaving. Yes calls finishAffinity, which closes this activity and those below it
     * in the task with the same affinity.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this).setTitle(getString(R.string.exit))
            .setMessage(getString(R.string.Do_you_really_want_to_Exit_the_Application))
            .setIcon(R.drawable.ic_warning_dialog)
            .setPositiveButton(getString(R.string.yes)) { _, _ ->
                finishAffinity()
            }
            .setNegativeButton(getString(R.string.no), null).show()
    }

}

/*
 * Launch screen that applies the saved language, asks for location, audio, network and storage
 * permissions, and then sends the user to a login screen, the home screen or a vehicle view. When
 * the launch intent's "message" extra carries an alert id, onCreate clears postExecute and fetches
 * that alert first, so the following onResume does not start the normal routing. The alert
 * response then opens LocateVehicle or HomeActivity. Otherwise onResume checks permissions; once
 * they are granted, callAPI checks connectivity and initApp reads stored login flags after 500 ms
 * to choose between re-login, UserLogin and ClientLogin. Every request field sent through
 * MdvrApiService on RxJava is encrypted, and every response field used is decrypted with
 * Encrypted.
 */
package com.pelvora.arrowdev

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.ContextCompat.startActivity

import com.google.gson.Gson
import com.pelvora.arrowdev.commonclasses.Encrypted
import com.pelvora.arrowdev.model.AlertDetailModel
import com.pelvora.arrowdev.model.CheckAppUpdateModel
import com.pelvora.arrowdev.model.UserLoginModel
import com.pelvora.arrowdev.parser.CheckUpdatesParser
import com.pelvora.arrowdev.services.SessionManager

import commonclasses.AppUtils

import callalia.MdvrApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

import parser.AlertParser
import parser.UserLoginParser

/**
 * Implements View.OnClickListener only for the try-again card, whose listener is attached in
 * onResume.
 */
class Splash : AppCompatActivity(),View.OnClickListener {

    private val TAG = this.javaClass.simpleName
    /**
     * Each API call overwrites this with its new subscription, so onDestroy disposes only the most
     * recent one.
     */
    private var disposable: Disposable? = null
    private lateinit var appUtils: AppUtils
    /**
     * Checked on every onResume; all entries not yet granted are requested together under
     * PERMISSION_REQUEST_CODE.
     */
    private val appPermission = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.INTERNET,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
    )
    var imageView: ImageView?=null
    /**
     * onRequestPermissionsResult ignores results that carry any other request code.
     */
    private val PERMISSION_REQUEST_CODE = 1240
    /**
     * True by default. It is set to false while an alert from the launch intent is being fetched,
     * so onResume skips callAPI, and set back to true when that fetch succeeds.
     */
    private var postExecute = true
    lateinit var session:SessionManager
     /**
      * Created on first use by requestForLogin with true and this activity; callAlertsAPI and
      * callForcedUpdatedAPI each build their own local instance instead.
      */
     val mdvrApiServe: MdvrApiService by lazy {
        MdvrApiService.create(true,this,"")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        session=SessionManager(this)
        appUtils = AppUtils(this)

        // Only "ja" and "en" change the locale; any other stored id leaves the current
        // configuration. The version label below calls getString after this switch, so it shows
        // the chosen language.
        if(session.languageId == "ja") {
            setLocale("ja")
        }else if (session.languageId == "en") {
            setLocale("en")
        }
        Log.e(TAG, "LanguageId: "+session.languageId)
        // The version number shown is fixed text, not read from the package info.
        findViewById<TextView>(R.id.version_name).text = getString(R.string.Version) + ": 1.0.1"

        // Expected payload: the "message" extra is a JSON object whose own "message" field is
        // split on "|", and the second piece is the alert id. For example, "a|42|b" yields "42". A
        // missing field throws JSONException and a text without "|" throws
        // IndexOutOfBoundsException. Both are caught before postExecute changes, so the normal
        // flow runs.
        if(intent!= null && intent.extras!= null) {
            val fcmNotification = intent.extras
            Log.d(TAG, "Alerts API: $fcmNotification")
            val messageString: String? = fcmNotification!!.getString("message")
            if(messageString!= null){
                    try {
                        val messageOBJ = JSONObject(messageString)
                        // The value is discarded, but the call throws when "title" is absent, so
                        // such payloads skip the alert path.
                        messageOBJ.getString("title")
                        val message: String = messageOBJ.getString("message")
                        val alertId = message.split("|")[1]
                        Log.e(TAG, "FCMResponse: alert $alertId")
                        // Set before the asynchronous call so the onResume that follows onCreate
                        // does not start login routing alongside the alert fetch.
                        postExecute = false
                        callAlertsAPI(alertId)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: IndexOutOfBoundsException) {
                        e.printStackTrace()
                    }
            }
        }
    }

    /**
     * Sends the encrypted user id and alert id. On "success" it decrypts the first alert, stores
     * it as JSON in session.alertDetails, sets fcmNavigation to 1 and opens LocateVehicle. On
     * "failure" it shows the server message and opens HomeActivity with fcmNavigation 0. Any other
     * status does nothing. A request error also opens HomeActivity.
     */
    private fun callAlertsAPI(alertId: String) {
        val mdvrApiServe: MdvrApiService by lazy {
            MdvrApiService.create(true,this,"")
        }
        val userid = Encrypted.encryptData(session.userId.toString())
        val alertDetailsId = Encrypted.encryptData(alertId)

        val requestAlertDetails = AlertDetailModel(userid,alertDetailsId)

        disposable = mdvrApiServe.getAlertDataFCM(requestAlertDetails).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: AlertParser.Model.Result ->
                val success = Encrypted.decryptData(result.status)
                val message = Encrypted.decryptData(result.message)
                Log.d(
                    TAG,
                    "result of alert detail list FCM = =   success == $success  message == $message data ${result.data}"
                )
                // The decrypted status is compared with literal strings, so it must match
                // "success" or "failure" exactly.
                if (success == "success") {
                    session.fcmNavigation = 1
                    val data = result.data
                    // Only the first alert in the returned list is used.
                    val single = data[0]
                    single.vehicleno = Encrypted.decryptData(single.vehicleno)
                    single.vehiclename = Encrypted.decryptData(single.vehiclename)
                    single.alerttype = Encrypted.decryptData(single.alerttype)
                    single.username = Encrypted.decryptData(single.username)
                    single.temperature = Encrypted.decryptData(single.temperature)
                    single.mobileno = Encrypted.decryptData(single.mobileno)
                    single.drivername = Encrypted.decryptData(single.drivername)
                    single.drivermobileno = Encrypted.decryptData(single.drivermobileno)
                    single.alertdatetime = Encrypted.decryptData(single.alertdatetime)
                    single.location = Encrypted.decryptData(single.location)
                    single.speed = Encrypted.decryptData(single.speed)
                    single.lat = Encrypted.decryptData(single.lat)
                    single.lon = Encrypted.decryptData(single.lon)
                    single.isActive = Encrypted.decryptData(single.isActive)
                    single.duration = Encrypted.decryptData(single.duration)
                    single.fuellevel = Encrypted.decryptData(single.fuellevel)
                    single.acstatus = Encrypted.decryptData(single.acstatus)

                    // The decrypted object is serialized so the next screen can read it back from
                    // session.alertDetails.
                    val gson = Gson()
                    val alertDetails: String = gson.toJson(single)
                    Log.d(TAG, "Alerts API Original: $single")
                    Log.d(TAG, "Alerts API String: $alertDetails")

                    session.alertDetails = alertDetails

                    postExecute = true
                    val locateVehicle = Intent(this, LocateVehicle::class.java)
                    // The "from" extra tells LocateVehicle that it was opened from an alert.
                    locateVehicle.putExtra("from","alertsFCM")

                    startActivity(locateVehicle)

                } else if(success == "failure"){
                    appUtils.showToastMessage(message)
                    val intent= Intent(applicationContext,HomeActivity::class.java )
                    startActivity(intent)
                    session.fcmNavigation = 0
                }

            }, { _ ->
                Log.e(TAG, "FCMResponseError: Response is null")
                val intent= Intent(applicationContext,HomeActivity::class.java )
                startActivity(intent)
                session.fcmNavigation = 0
            })
    }

    /**
     * checkAndRrequestPermission is evaluated first in the condition, so permissions are requested
     * even when postExecute is false. The click listener is reattached on every resume.
     */
    override fun onResume() {

        super.onResume()
        if (checkAndRrequestPermission() && postExecute) {
            callAPI()
        }
        findViewById<CardView>(R.id.card_try_again).setOnClickListener(this)
    }

    /**
     * When offline, this shows the no-connection layout and stops; the try-again card calls it
     * again.
     */
    fun callAPI() {
        if(appUtils.checkInternetConnection(this)){
            findViewById< View>(R.id.layout_no_internt_connection).visibility = View.GONE
            initApp(this)
        }else{
            findViewById<View>(R.id.layout_no_internt_connection).visibility = View.VISIBLE
        }
    }

    /**
     * Reads versionName and the version code (longVersionCode on API 28 and above), then sends
     * them encrypted with app name "V3" and device "ANDROID". If forceupdate decrypts to 1, it
     * shows the blocking update dialog and clears the session; otherwise it continues to initApp.
     * Failure status and errors are only logged.
     */
    private fun callForcedUpdatedAPI() {
        var appSubVersion = ""
        var appCode = ""
        val context = this
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            appSubVersion = pInfo.versionName
            try {
                appCode =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        pInfo.longVersionCode.toString()
                    } else {
                        pInfo.versionCode.toString()
                    }
                logError("TAG", "appSubVersion $appSubVersion")
                logError("TAG", "appCode $appCode")
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val mdvrApiServe: MdvrApiService by lazy {
            // Passes false as the first argument, unlike the other service instances in this
            // class.
            MdvrApiService.create(false,this,"")
        }
        val appName = Encrypted.encryptData("V3")
        val appVersion = Encrypted.encryptData(appSubVersion)
        val appVersionCode = Encrypted.encryptData(appCode)
        val updateDevice = Encrypted.encryptData("ANDROID")

        val requestAlertDetails = CheckAppUpdateModel(appName,appVersion,appVersionCode,updateDevice)

        disposable = mdvrApiServe.checkAppUpdate(requestAlertDetails).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: CheckUpdatesParser.Model.Result ->
                val success = Encrypted.decryptData(result.status)
                val message = Encrypted.decryptData(result.message)
                // The decrypted flag is parsed as an integer, and only the value 1 forces an
                // update.
                val forcedUpdate = Encrypted.decryptData(result.forceupdate).toInt()
                Log.d(
                    TAG,
                    "result of alert detail list FCM = =   success == $success  message == $message"
                )
                if (success == "success") {
                    Log.e(TAG, "callSendTokenAPI: Success")
                    if (forcedUpdate == 1) {
                        showDailog()
                        session.clear()
                    }else{
                        initApp(this)
                    }
                } else if (success == "failure") {
                    Log.e(TAG, "callSendTokenAPI: Failure")
                    Log.e(TAG, "callSendTokenAPI: $message")
                }
            }, { error ->
                Log.e(TAG, "callSendTokenAPI: " + error.message)
            })

    }

    /**
     * Only the try-again card is handled; clicks from any other view are ignored.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.card_try_again -> callAPI()
        }
    }

    /**
     * Collects every entry of appPermission that is not granted. If any remain, it requests them
     * all at once and returns false, so the caller waits for onRequestPermissionsResult. It
     * returns true only when all six are granted.
     */
    fun checkAndRrequestPermission(): Boolean {
        val listPermissionNeeded = ArrayList<String>()
        for (it in appPermission) {
            val res = ContextCompat.checkSelfPermission(this, it)
            if (res != PackageManager.PERMISSION_GRANTED) {
                listPermissionNeeded.add(it)

            }
        }
        if (listPermissionNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                listPermissionNeeded.toArray(Array(listPermissionNeeded.size) { "it = $it" }),
                PERMISSION_REQUEST_CODE
            )
            return false
        }
        return true

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray

    ) {
        // Only denied entries are stored, keyed by permission name, and deniedCount counts them.
        if ((requestCode == PERMISSION_REQUEST_CODE)) {
            val permissionResult = HashMap<String, Int>()
            var deniedCount = 0
            for (it in grantResults.indices) {

                if (grantResults[it] == PackageManager.PERMISSION_DENIED) {
                    permissionResult[permissions[it]] = grantResults[it]
                    deniedCount++
                }
            }
            // Exactly two denials are tolerated on API 33 and above
            if (deniedCount == 0 || (deniedCount==2&&Build.VERSION.SDK_INT >=Build.VERSION_CODES.TIRAMISU)) {
                // Routing starts straight from here; permissions are not checked again first.
                callAPI()
            } else {
//                a case if permission are denied
                for ((permissionName) in permissionResult) {

                    // The loop breaks after its first entry, so one denied permission, in HashMap
                    // iteration order, decides which dialog appears. If the system would show a
                    // rationale, the explanation dialog appears. Otherwise, as after a "don't ask
                    // again" denial, the settings dialog appears.
                    if ((ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            permissionName
                        ))
                    ) {
                        showPermissionDialog()

                    } else {

                        showManualSettingDialog()

                    }
                    break
                }
            }
        }
    }

    /**
     * "Yes" calls checkAndRrequestPermission again, whose outcome returns through
     * onRequestPermissionsResult. "No" finishes the activity.
     */
    fun showPermissionDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("This app required permission in ordre to work properly")
        builder.setPositiveButton("Yes") { dialog, _ ->
            dialog.dismiss()
            checkAndRrequestPermission()
        }
        builder.setNegativeButton("No EXit app") { dialog, _ ->
            dialog.dismiss()
            finish()
        }
        builder.show()
    }

    /**
     * "Yes" opens this app's system settings page in a new task and finishes the splash, so the
     * user must relaunch the app after granting. "No" only finishes.
     */
    fun showManualSettingDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("You have denied some permission allow all permission")
        builder.setPositiveButton("Yes") { dialog, _ ->
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            dialog.dismiss()
            finish()
        }
        builder.setNegativeButton("No EXit app") { dialog, _ ->
            dialog.dismiss()
            finish()
        }
        builder.show()
    }

    /**
     * Changes the locale on this activity's resource configuration in place. Only text read
     * afterwards uses the new language; views already inflated keep their text.
     */
    fun setLocale(lang: String?) {
        val locale = Locale(lang)
        val resources = resources
        val displayMetrics = resources.displayMetrics
        val configuration = resources.configuration
        configuration.locale = locale
        resources.updateConfiguration(configuration, displayMetrics)
    }

    /**
     * Waits 500 ms on a Handler bound to the calling thread's looper, then reads stored flags. If
     * both isClientLogin and isUserLogin are "true", it logs in again with the stored name and
     * decrypted password. If only the client flag is "true" and switchToClient is not, it opens
     * UserLogin. Any other combination opens ClientLogin. For example, client "true", user "false"
     * and switch "true" gives ClientLogin.
     */
    fun initApp(activity: Splash) {
        Handler().postDelayed({
            val isClientLogin: String = appUtils.getSharedPrefernce("isClientLogin")
            val isUserLogin: String = appUtils.getSharedPrefernce("isUserLogin")
            val switchToClient: String = appUtils.getSharedPrefernce("switchToClient")
            val userName = appUtils.getSharedPrefernce("userName")
            val userPassword = Encrypted.decryptData(appUtils.getSharedPrefernce("userPassword"))
            Log.d(TAG,"$isClientLogin $isUserLogin")

        if (isClientLogin == "true" && isUserLogin == "true") {
            requestForLogin(userName,userPassword,activity)
        }else if (isClientLogin == "true" && isUserLogin != "true" && switchToClient != "true"){
            val intent = Intent(activity.applicationContext, UserLogin::class.java)
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, not from an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(activity.applicationContext, intent, null)
            activity.finish()
        }else{
            val intent = Intent(activity.applicationContext, ClientLogin::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(activity.applicationContext, intent, null)
            activity.finish()
        }
    }, 500)
    }

    /**
     * A decrypted "failure" status sends the user to ClientLogin; every other status, including
     * unexpected values, opens HomeActivity. A request error keeps the splash open with a toast
     * and the no-connection layout, whose try-again card reruns callAPI.
     */
    fun requestForLogin(userName: String, password: String, activity: Splash) {

        val cryptoUname = Encrypted.encryptData(userName)
        val cryptoPwd = Encrypted.encryptData(password)
        val requestUserLogin = UserLoginModel(cryptoUname, cryptoPwd)
        Log.e(TAG, "USERLOGIN REQUEST USERNAME: $userName")
        Log.e(TAG, "USERLOGIN REQUEST USERNAME: ${Encrypted.encryptData(userName)}")

        disposable = mdvrApiServe.requestUserLogin(requestUserLogin).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: UserLoginParser.Model.Result ->
                val success = Encrypted.decryptData(result.status)
                val message = Encrypted.decryptData(result.message)
                // isGroupEnable, userId and the decrypted ctype are only logged and are not stored
                // here.
                val isGroupEnable = Encrypted.decryptData(result.isgroupenable)
                val userId: String? = Encrypted.decryptData(result.userid)
                Encrypted.decryptData(result.ctype)
                Log.d(
                    TAG,
                    "USERLOGIN RESPONSE: $userId  $success  $message $isGroupEnable"
                )

                if (success == "failure") {
                    val intent = Intent(activity.applicationContext, ClientLogin::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(activity.applicationContext, intent, null)
                    activity.finish()
                }else{
                    val intent = Intent(activity.applicationContext, HomeActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(activity.applicationContext, intent, null)
                    activity.finish()
                }
            }, { error ->
                Log.e(TAG, "error while  User login = $error")
                val message = getString(R.string.server_error)
                appUtils.showToastMessage(message)
                findViewById<View>(R.id.layout_no_internt_connection).visibility = View.VISIBLE
            })
    }

    /**
     * Stops the last subscription from delivering callbacks to this destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    /**
     * The dialog cannot be cancelled, so the user must pick Exit, which finishes, or Update.
     * Update opens this package's store page through the market URI. If no app can handle that
     * URI, it falls back to the web store page.
     */
    fun showDailog() {
        AlertDialog.Builder(this)
            .setTitle("Update Required!")
            .setCancelable(false)
            .setMessage("" + resources.getString(R.string.app_upto_date))
            .setNegativeButton("Exit") { dialog, which ->
                dialog.dismiss()
                finish()
            }
            .setPositiveButton("Update") { dialog, which ->
                val appPackageName = packageName // getPackageName() from Context or Activity object
                try {
                    ContextCompat.startActivity(
                        this,
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")),
                        null
                    )
                } catch (anfe: ActivityNotFoundException) {
                    ContextCompat.startActivity(
                        this, Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                        ), null
                    )
                }
            }
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show()
    }


}

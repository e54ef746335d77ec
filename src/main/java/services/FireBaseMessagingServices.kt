/*
 * Handles Firebase Cloud Messaging pushes and token refreshes. It reads a title and message from a
 * JSON string nested in the data payload and saves them to the local database. It then takes an
 * alert id from the message text and asks the server for that alert's details. The decrypted
 * details are stored in the session, and a notification is posted that opens either the vehicle
 * location screen or the home screen. The fields title, message and intent are shared between
 * onMessageReceived, callAlertsAPI and createNotification, so intent must be set before
 * createNotification runs.
 */
package services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.pelvora.arrowdev.HomeActivity
import com.pelvora.arrowdev.LocateVehicle
import com.pelvora.arrowdev.R
import com.pelvora.arrowdev.commonclasses.Encrypted
import com.pelvora.arrowdev.databases.MdvrDataBase
import com.pelvora.arrowdev.model.AlertDetailModel
import com.pelvora.arrowdev.services.SessionManager

import commonclasses.AppUtils

import callalia.MdvrApiService

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import model.Notifications

import org.json.JSONObject

class FireBaseMessagingServices : FirebaseMessagingService() {
    val TAG = "FirebaseMsgService"
    var count = 0
    val CHANNEL_ID = "com.google.firebase"
    lateinit var session: SessionManager
    lateinit var appUtils: AppUtils
    /**
     * Holds only the latest server subscription and is overwritten on each call to callAlertsAPI.
     */
    private var disposable: Disposable? = null
    /**
     * Each result branch in callAlertsAPI assigns this before calling createNotification; reading
     * it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var intent: Intent
    var title: String = ""
    var alertId: String = ""
    var message: String = ""


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Created on every message because the subscribe callbacks in callAlertsAPI use session
        // and appUtils after this method returns.
        session = SessionManager(this)
        appUtils = AppUtils(this)
        Log.d(TAG, remoteMessage.toString())
        val data: Map<String, String> = remoteMessage.data
        val obj = JSONObject(data)
        try {
            // The payload carries a JSON string whose message has the form "<text>|<alertId>|..."
            val jsMg = obj.getString("message")
            val js = JSONObject(jsMg)
            title = js.getString("title")
            message = js.getString("message")
            // Saved before the alert id is read, so a message with no usable id is still stored
            // locally even though the method returns at the catch.
            addNotification(title, message)

            val alert = message.split("|")
            // For example, "Overspeed|1234|x" splits into ["Overspeed", "1234", "x"], giving
            // alertId "1234". Text with no pipe makes alert[1] throw, and the catch then skips the
            // server call.
            alertId = alert[1]
            Log.e(TAG, "FCMResponse: alert " + alertId)
        } catch (e: Exception) {
            e.printStackTrace()
            // no alert id to look up
            return
        }
        callAlertsAPI(alertId)
        // The notification section is only logged; what the user sees is built by
        // createNotification from the data payload values.
        if (remoteMessage?.notification != null) {
            Log.d(
                TAG,
                "remoteMessage?.notification?.body =  " + remoteMessage?.notification?.body + "tittle is = " + remoteMessage?.notification?.title
            )
            val notificationTitle: String? = remoteMessage?.notification?.title
            var notificationBody: String? = remoteMessage?.notification?.body
        }
    }


    /**
     * Sends the encrypted user id and alert id, decrypts the reply and picks the notification
     * target. The request runs on an IO thread and the callbacks run on the main thread.
     */
    private fun callAlertsAPI(id: String) {
        // A local lazy delegate, so the service client is built on first use at the subscribe
        // chain below.
        val mdvrApiService: MdvrApiService by lazy {
            MdvrApiService.create(
                true,
                this@FireBaseMessagingServices,
                ""
            )
        }
        val encryptedUserID = Encrypted.encryptData(session.userId.toString())
        val encryptedAlertID = Encrypted.encryptData(id)

        val alerts = AlertDetailModel(
            encryptedUserID,
            encryptedAlertID
        )
        disposable = mdvrApiService.getAlertDataFCM(alerts)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    var status = Encrypted.decryptData(result.status)
                    var encMessage = Encrypted.decryptData(result.message)
                    var encData = result.data
                    Log.d(
                        TAG,
                        "result of alert detail list FCM = =   success == " + status + "  message == " + encMessage + "data " + encData
                    )

                    // A status other than "success" or "failure" posts no notification and leaves
                    // fcmNavigation as it was.
                    if (status == "success") {
                        // Set to 1 on the alert route and to 0 on the failure and error routes.
                        session.fcmNavigation = 1
                        // Only the first record of the returned list is used.
                        val obj = result.data[0]

                        // Each field is decrypted in place, so the JSON saved to the session holds
                        // plain values.
                        obj.vehicleno = Encrypted.decryptData(obj.vehicleno)
                        obj.vehiclename = Encrypted.decryptData(obj.vehiclename)
                        obj.alerttype = Encrypted.decryptData(obj.alerttype)
                        obj.username = Encrypted.decryptData(obj.username)
                        obj.temperature = Encrypted.decryptData(obj.temperature)
                        obj.mobileno = Encrypted.decryptData(obj.mobileno)
                        obj.drivername = Encrypted.decryptData(obj.drivername)
                        obj.drivermobileno = Encrypted.decryptData(obj.drivermobileno)
                        obj.alertdatetime = Encrypted.decryptData(obj.alertdatetime)
                        obj.location = Encrypted.decryptData(obj.location)
                        obj.speed = Encrypted.decryptData(obj.speed)
                        obj.lat = Encrypted.decryptData(obj.lat)
                        obj.lon = Encrypted.decryptData(obj.lon)
                        obj.isActive = Encrypted.decryptData(obj.isActive)
                        obj.alerttypeid = Encrypted.decryptData(obj.alerttypeid)
                        obj.duration = Encrypted.decryptData(obj.duration)
                        obj.videopresent = Encrypted.decryptData(obj.videopresent)
                        obj.unitno = Encrypted.decryptData(obj.unitno)
                        obj.videobaseurl = Encrypted.decryptData(obj.videobaseurl)
                        obj.acstatus = Encrypted.decryptData(obj.acstatus)
                        obj.videofiles = Encrypted.decryptData(obj.videofiles)
                        obj.fuellevel = Encrypted.decryptData(obj.fuellevel)


                        val jsonObj = Gson().toJson(obj)

                        Log.d(TAG, "Alerts API Original: " +obj)
                        Log.d(TAG, "Alerts API String: " +jsonObj)

                        // The full detail travels through the session; the intent carries only the
                        // "from" extra set to "alertsFCM".
                        session.alertDetails = jsonObj
                        intent = Intent(applicationContext, LocateVehicle::class.java)
                        intent.putExtra("from", "alertsFCM")
                        createNotification()
                    } else if (status == "failure") {
                        // A failure shows the server's decrypted message and points the
                        // notification at the home screen.
                        appUtils.showToastMessage(encMessage)
                        intent = Intent(applicationContext, HomeActivity::class.java)
                        session.fcmNavigation = 0
                        createNotification()

                    }
                },
                { error ->
                    Log.e(TAG, "FCMResponseError: Response is null")
                    // Request or parsing errors take the same route as a failure, but without a
                    // toast.
                    intent = Intent(applicationContext, HomeActivity::class.java)
                    session.fcmNavigation = 0
                    createNotification()

                }
            )
    }

    /**
     * Builds the notification from the current values of the fields title, message and intent.
     */
    private fun createNotification() {
        var mNotificationBuilder: NotificationCompat.Builder
        // Notification channels exist from API 26. Creating the channel again with the same id
        // does not reset an importance the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val name = "Notification message"
            val mChannel = NotificationChannel(CHANNEL_ID, name, importance)
            val notificationManager =
                getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(mChannel)
            mNotificationBuilder = NotificationCompat.Builder(applicationContext, CHANNEL_ID)

        } else {
            // On older versions the channel id passed to the builder is ignored.
            mNotificationBuilder = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
        }
        mNotificationBuilder.setSmallIcon(R.drawable.ic_alert_type)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new alert
        // replaces the extras of the previous one; FLAG_IMMUTABLE is required from Android 12.
        mNotificationBuilder.setContentIntent(
            PendingIntent.getActivity(
                applicationContext,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )
        mNotificationBuilder.setLargeIcon(
            BitmapFactory.decodeResource(
                resources, R.drawable.mdvricon
            )
        )
        // Prefixing with "" turns the fields into strings; they hold the most recent message's
        // values.
        mNotificationBuilder.setContentTitle("" + title)
        mNotificationBuilder.setContentText("" + message)
        mNotificationBuilder.setSubText("Tap to go to application.")
        mNotificationBuilder.setAutoCancel(true)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 1 makes each new alert replace the previous notification instead of adding
        // another.
        notificationManager.notify(
            1,
            mNotificationBuilder.build()
        )
    }

    override fun onNewToken(token: String) {

        // Stores the refreshed token in the session.
        session = SessionManager(this)
        appUtils = AppUtils(this)
        session.fcmToken = token
        Log.d(TAG, "FCMToken == " + token)
    }


    /**
     * Inserts the title and message on an IO thread through Single.fromCallable; the insert's
     * return value is not used.
     */
    fun addNotification(title: String, message: String) {
        val data = Notifications(0, title, message)

        Single.fromCallable {
            MdvrDataBase.getDataBase(this).notificationDao().insertAll(data)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }
}

/*
 * Runs the live-video screen. onCreate inflates the layout, shows a loading dialog, reads the
 * stored account and the decrypted password, and checks the launch extras before it dismisses the
 * dialog. onClick handles the back and notification buttons and toggles the sound and save flags,
 * swapping each button's icon to match. appUtils must be built before the dialog and the
 * preference reads. sessionManager must be assigned before updateServer runs.
 */
package com.pelvora.arrowdev

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.pelvora.arrowdev.commonclasses.Encrypted
import com.pelvora.arrowdev.services.SessionManager

import commonclasses.AppUtils

class WatchLiveVideo : AppCompatActivity(), View.OnClickListener {

    private val TAG = javaClass.simpleName
    private lateinit var appUtils: AppUtils
    lateinit var sessionManager: SessionManager
    private var context: Context? = null
    private var account = ""
    private var password = ""
    private var isSoundOn = false
    private var isCapture = false
    private var isSaving = false
    private var isFullScreen = false
    private var isVideooPlayed = true
    private var builder: AlertDialog.Builder? = null
    private lateinit var dialog: AlertDialog
    private var timer: CountDownTimer? = null
    private var millisInFuture: Long = 91000
    private var duration: Long = 1000
    var onBeginPlay = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_video)
        context = this@WatchLiveVideo
        // AppUtils is created first because the progress dialog and the stored-preference reads
        // below both go through it.
        appUtils = AppUtils(context!!)
        findViewById<ImageView>(R.id.image_refresh).visibility = View.GONE
        builder = AlertDialog.Builder(context!!).setCancelable(false)
        builder?.setView(R.layout.layout_loading_dialog)
        dialog = appUtils.showProgressDialog(context!!)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // sessionManager is lateinit and must be assigned here, before updateServer reads it;
        // reading it earlier would throw UninitializedPropertyAccessException.
        sessionManager = SessionManager(context!!)

        findViewById<TextView>(R.id.text_title)?.text = getString(R.string.live_video)
        findViewById<ImageView>(R.id.image_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.image_notification).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_sound_watchlive).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_strt_stop_watchlive).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_save_video_watchlive).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_capture_watchlive).setOnClickListener(this)

        // The !! throws a NullPointerException if the "account" preference is absent, which ends
        // onCreate while the loading dialog is still showing.
        account = appUtils.getSharedPrefernce("account")!!
        password = Encrypted.decryptData(appUtils.getSharedPrefernce("password"))
        if (!updateServer()) {
            return
        }
        // The launch extras must be present; the position must be a number
        intent.extras!!.getString("mdvrUnitNo")!!.trim()
        Integer.parseInt(intent.extras!!.getString("position")!!.trim())
        // Nothing on this screen loads after the extras are read, so the loading dialog closes here.
        dialog.dismiss()
    }

    /**
     * Reads mdvripaddress from the session and returns true, so the early return in onCreate is
     * not taken.
     */
    fun updateServer(): Boolean {
        sessionManager.mdvripaddress
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_back -> finish()
            R.id.image_notification -> startActivity(Intent(this, NotificationActivity::class.java))
            R.id.btn_sound_watchlive -> {
                // Each tap flips the flag and then picks the icon from the new value, so the icon
                // matches the current state.
                isSoundOn = !isSoundOn
                (v as ImageView).setImageResource(if (isSoundOn) R.drawable.ic_sound_active else R.drawable.ic_sound)
            }
            R.id.btn_save_video_watchlive -> {
                // The toast appears only when saving was already on before this tap, which means
                // it shows when the tap turns saving off.
                if (isSaving) {
                    appUtils.showToastMessage(getString(R.string.record_storage))
                }
                isSaving = !isSaving
                (v as ImageView).setImageResource(if (isSaving) R.drawable.ic_download_active else R.drawable.ic_download)
            }
        }
    }

    fun onDbClick(view: VideoView?, viewPosition: Int) {
    }

    fun onMoveLeft(view: VideoView?, dx: Int) {
    }

    fun onPtzCtrl(view: VideoView?, isShow: Int) {
    }
}

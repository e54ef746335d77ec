/*
 * Drives a live-video screen for one vehicle. onCreate reads the vehicle and unit numbers from the
 * Intent, shows a progress dialog, builds a channel list and hands it to a two-column grid through
 * VideoAdapter. Tapping a tile's video view opens WatchLiveVideo for that position. The save and
 * sound buttons only toggle local flags and icons, and saving is bounded by a 91-second countdown.
 * A companion reference to the live instance lets the static dismissDialog() close the progress
 * dialog.
 */
package com.pelvora.arrowdev

import adapter.VideoAdapter
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.pelvora.arrowdev.commonclasses.Encrypted
import com.pelvora.arrowdev.services.SessionManager
import commonclasses.AppUtils
import commonclasses.SpacesItemDecoration
import callalia.OnVideoClicklistner
import callalia.onDialogDismiss
import java.util.ArrayList
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.activity_live_video.*
import model.ChannelModel

class LiveVideo : AppCompatActivity(), View.OnClickListener, OnVideoClicklistner, onDialogDismiss {
    lateinit var sessionManager: SessionManager
    private var isSoundOn: Boolean = false
    private var isSaving: Boolean = false

    private var adapter: VideoAdapter?=null
    private var timer: CountDownTimer? = null
    private var vehicleNo: String = ""
    private var mdvrUnitNo: String = ""

    private lateinit var dialog: AlertDialog
    /**
     * Set only in onVideoClick, before it is read there. Delegates.notNull throws
     * IllegalStateException on any read before the first assignment.
     */
    private   var  clickedPosition:Int by Delegates.notNull()

    private var isVideooPlayed: Boolean = true
    private   var  millisInFuture: Long = 91000      // 91 seconds * 1000 ms/sec
    /**
     * Tick interval of the save countdown in milliseconds, so onTick fires about once per second.
     */
    private   var  duration: Long = 1000
    private lateinit var  appUtils: AppUtils
    private   val  TAG: String = this.javaClass.simpleName
    private   var  account: String=""
    private   var  password: String=""

  private   var  chanelList: MutableList<ChannelModel> =ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager= SessionManager(this)
        setContentView(R.layout.activity_live_video)
        image_refresh.visibility= View.GONE
        // A missing extra yields null, and toString() turns that into the text "null", so the
        // title would then read "( null )".
        vehicleNo= intent!!.extras?.getString("vehicleNo").toString()
        mdvrUnitNo= intent!!.extras?.getString("mdvrunitno").toString()
        text_title.text= getString(R.string.Live_video_for)+" ( $vehicleNo )"
        // updateServer as shown only logs and returns true, so setup always continues past this
        // check.
        if (!updateServer())
            return

        image_back.setOnClickListener(this)
        image_notification.setOnClickListener(this)
        btn_strt_stop.setOnClickListener(this)
        btn_save_video.setOnClickListener(this)
        btn_fullscreen.setOnClickListener(this)
        btn_capture.setOnClickListener(this)
        btn_sound.setOnClickListener(this)

        appUtils= AppUtils(this@LiveVideo)
        account= appUtils.getSharedPrefernce("account")
        password= Encrypted.decryptData(appUtils.getSharedPrefernce("password"))
       // The dialog is assigned before current is set, so the companion dismissDialog() can only
       // reach an instance whose lateinit dialog is already initialised.
       dialog= appUtils.showProgressDialog(this@LiveVideo)
       dialog.setCanceledOnTouchOutside(false)
       dialog.show()
       current = this
          // Japanese-language sessions get four channel tiles and all others get eight. Each
          // ChannelModel carries the unit number, the same count used for its list (4 or 8), a
          // zero-based index and a label.
          if (sessionManager.languageId.equals("ja")){
              chanelList.add(ChannelModel(mdvrUnitNo, 4, 0, "ch1"))
              chanelList.add(ChannelModel(mdvrUnitNo, 4, 1, "ch2"))
              chanelList.add(ChannelModel(mdvrUnitNo, 4, 2, "ch3"))
              chanelList.add(ChannelModel(mdvrUnitNo, 4, 3, "ch4"))
          }else{
              chanelList.add(ChannelModel(mdvrUnitNo, 8, 0, "ch1"))
              chanelList.add(ChannelModel(mdvrUnitNo, 8, 1, "ch2"))
              chanelList.add(ChannelModel(mdvrUnitNo, 8, 2, "ch3"))
              chanelList.add(ChannelModel(mdvrUnitNo, 8, 3, "ch4"))
              chanelList.add(ChannelModel(mdvrUnitNo, 8, 4, "ch5"))
              chanelList.add(ChannelModel(mdvrUnitNo, 8, 5, "ch6"))
              chanelList.add(ChannelModel(mdvrUnitNo, 8, 6, "ch7"))
              chanelList.add(ChannelModel(mdvrUnitNo, 8, 7, "ch8"))
          }

        // Two columns, so four channels form a 2x2 grid and eight form a 2x4 grid.
        recyclerview_video.layoutManager= GridLayoutManager(this@LiveVideo,2)
        recyclerview_video.addItemDecoration(SpacesItemDecoration(2))
        adapter = VideoAdapter(chanelList, this@LiveVideo)
        recyclerview_video.adapter = adapter

    }

    /**
     * Callback form of dismissal. Passing false leaves the progress dialog showing.
     */
    override fun dismissDialog(isDismiss: Boolean) {
        if (isDismiss) {
            dialog.dismiss()
        }
    }

   override fun onVideoClick(position: Int, view: View) {
        // Only taps on the tile's video view open the watch screen. Taps on any other view are
        // ignored.
        if (view.id==R.id.video_view) {
                 clickedPosition= position
                Log.d(TAG,"Onvideo play sound....."+position)
            val intent= Intent(this, WatchLiveVideo::class.java)
            // The position is sent as a String, so position 3 arrives as "3".
            intent.putExtra("position",""+clickedPosition)
            intent.putExtra("mdvrUnitNo",mdvrUnitNo)
            startActivity(intent)
        }

    }

    fun updateServer(): Boolean {
        Log.e("TAG", "api live vided url " + sessionManager.mdvripaddress)
        return true
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onClick(v: View?) {

        val id = v?.id
        if (id != null) {
            if (id == R.id.btn_strt_stop) {

            } else if (id == R.id.btn_save_video) {
                //   download video to storage
                if (isSaving) {

                    // Stopping cancels the countdown, clears and hides the timer text and returns
                    // the icon to idle. The toast appears only on this manual stop, not when the
                    // countdown runs out.
                    if (timer != null) {
                        timer?.cancel()
                    }
                    txt_timer.text = ""
                    txt_timer.visibility = View.GONE
                    appUtils.showToastMessage(getString(R.string.record_storage))
                    isSaving = false
                    Log.d(TAG, "saving stop_____________")
                    btn_save_video.setImageResource(R.drawable.ic_download)
                } else {
                    // Any earlier countdown is cancelled before a new one starts, so only one
                    // timer writes to txt_timer.
                    if (timer != null)
                        timer?.cancel()

                    isSaving = true
                    Log.d(TAG, "saving start______________")
                    timer = showTimer()
                    timer?.start()
                    txt_timer.visibility = View.VISIBLE

                    btn_save_video.setImageResource(R.drawable.ic_download_active)

                }

            }   else if (id == R.id.image_back) {
                finish()
            } else if (id == R.id.btn_sound) {
                //      sound on or not
                if (isSoundOn) {
                    isSoundOn = false
                    Log.d(TAG, "sound  not playing_____________")
                    btn_sound.setImageResource(R.drawable.ic_sound)
                } else {
                    isSoundOn = true
                    Log.d(TAG, "sound   playing______________")
                    btn_sound.setImageResource(R.drawable.ic_sound_active)
                }
            }

        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the reference only if it still points to this instance, so destroying an older
        // instance does not drop a newer one.
        if (current === this) current = null
    }

    override fun onRestart() {
        super.onRestart()
    }

    /**
     * Builds the countdown without starting it; the caller must call start().
     */
    fun showTimer(): CountDownTimer {
        return object : CountDownTimer(millisInFuture, duration) {

            override fun onTick(millisUntilFinished: Long) {
                // Shows whole seconds left using integer division. Shortly after start about 90990
                // ms remain, which shows as 90, and 1500 ms shows as 1.
                txt_timer.text = "" + millisUntilFinished / 1000
            }

            // On finish the save icon returns to idle and the save ends.
            override fun onFinish() {
                txt_timer.text = ""
                txt_timer.visibility = View.GONE
                isSaving = false
                btn_save_video.setImageResource(R.drawable.ic_download)

            }
        }
    }
    companion object {
        /** The last LiveVideo created and not yet destroyed; dismissDialog() closes its dialog. */
        private var current: LiveVideo? = null

        /**
         * Does nothing when no instance is alive.
         */
        fun dismissDialog(){
            val liveVideo = current ?: return
            liveVideo.dialog.dismiss()

        }

    }

}

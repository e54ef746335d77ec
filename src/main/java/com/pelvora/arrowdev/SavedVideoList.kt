/*
 * Shows the saved-video screen and handles its two header icons: back closes the activity and the
 * notification icon opens NotificationActivity. The API client is built lazily, so it is created
 * only when first read.
 */
package com.pelvora.arrowdev

import adapter.TripsAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import model.Trips
import callalia.MdvrApiService
import io.reactivex.disposables.Disposable

class SavedVideoList : AppCompatActivity(),View.OnClickListener {

    private val TAG = javaClass.simpleName
    /**
     * Lazy, so the client is built on first access with this activity as its context.
     */
    val mdvrApiServe by lazy {
        MdvrApiService.create(true,this,"")
    }
    private var disposable: Disposable? = null
    private var videoList: MutableList<Trips> = mutableListOf()
    private lateinit var adapter: TripsAdapter
    private var vehicleNo : String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saved_video)

        findViewById<ImageView>(R.id.image_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.image_notification).setOnClickListener(this)


    }

    /**
     * Matches on the clicked view's id, so a null view or any other id falls through and does
     * nothing.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.image_back) {
            finish()
        } else if (v?.id == R.id.image_notification) {
            val notificationList = Intent(this, NotificationActivity::class.java)
            startActivity(notificationList)
        }
    }


}

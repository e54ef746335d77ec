/*
 * Shows the notification screen, with a back button that finishes the activity. It also reads all
 * stored notifications from the local database and logs the list.
 */
package com.pelvora.arrowdev

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.pelvora.arrowdev.databases.MdvrDataBase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NotificationActivity : AppCompatActivity() {

 var imageBack: ImageView?=null

    val TAG="NotificationActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        imageBack=findViewById(R.id.image_back);

        imageBack?.setOnClickListener(){
            this.finish()
        }


        val db = MdvrDataBase.getDataBase(this)
        // The query is subscribed on the IO scheduler and observed on the main thread, so the
        // database read stays off the UI thread. The callback only logs each list that is emitted.
        db.notificationDao().getAll().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { list ->

                    Log.d(TAG,"list of message == "+list
                    )
                }



    }
}

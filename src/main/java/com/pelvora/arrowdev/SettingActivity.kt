/*
 * Shows the settings screen with its title set to Settings and the refresh icon hidden; the back
 * icon finishes the activity.
 */
package com.pelvora.arrowdev

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class SettingActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        findViewById<TextView>(R.id.text_title).text = "Settings"
        // action refresh button
        findViewById<ImageView>(R.id.image_refresh).visibility = View.GONE

        // set listener
        findViewById<ImageView>(R.id.image_back).setOnClickListener(this)

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Only the back icon is handled, so a null view or any other id does nothing.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.image_back) {
            finish()
        }

    }
}

package com.pelvora.arrowdev

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.navigation.NavigationView
import commonclasses.URLs
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.TrackingServer
import java.time.Duration

/**
 * Plays the phone for tests: launches activities, follows the activities they start and runs the
 * main looper while the app waits on the network.
 */
object AppHost {
    /**
     * The getter is re-read on every access because each test gets a fresh Application.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The tracking-server stand-in, started once; the app's first URL points at it. */
    val server: TrackingServer by lazy { TrackingServer.start() }

    fun useServer() {
        // URLs.PRODUCTION_URL is global, so it is set again before every sign-in.
        URLs.PRODUCTION_URL = server.authUrl
    }

    /** Signs in through ClientLogin and UserLogin as a user types and taps; returns the dashboard. */
    fun signIn(client: String, clientPassword: String, user: String, userPassword: String): HomeActivity {
        useServer()
        val clientLogin = launch(ClientLogin::class.java)
        clientLogin.findViewById<EditText>(R.id.edt_clinet_name_login).setText(client)
        clientLogin.findViewById<EditText>(R.id.edt_client_password_login).setText(clientPassword)
        clientLogin.findViewById<View>(R.id.btn_client_login).performClick()
        // Fails after the ten seconds that settle allows.
        check(settle { shadowOf(app).peekNextStartedActivity() != null }) { "client sign-in gave no screen" }
        val userLogin = follow()
        userLogin.findViewById<EditText>(R.id.edt_username_login).setText(user)
        userLogin.findViewById<EditText>(R.id.edt_user_password_login).setText(userPassword)
        userLogin.findViewById<View>(R.id.btn_user_login).performClick()
        check(settle { shadowOf(app).peekNextStartedActivity() != null }) { "user sign-in gave no screen" }
        return follow() as HomeActivity
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get()

    /** Starts the next activity of the app's that it asked for, as the system would. */
    fun follow(): Activity {
        // Takes the intent off the queue, so each started activity is followed at most once.
        val intent = shadowOf(app).nextStartedActivity ?: error("no activity was started")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return launch(cls, intent)
    }

    /** Answers the app's permission request as a user who grants them all. */
    fun grantRequestedPermissions(activity: Activity) {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // Drops activities queued before the result, so a later follow() sees only what the result
        // starts.
        shadowOf(app).clearNextStartedActivities()
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    /** Opens a screen from the dashboard's drawer as the user taps it. */
    fun fromDrawer(home: HomeActivity, item: Int): Activity {
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        return follow()
    }

    /** The map that a screen's map fragment hands over once it is ready. */
    fun map(activity: FragmentActivity, fragmentId: Int): GoogleMap {
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(fragmentId) as SupportMapFragment).getMapAsync { map = it }
        settle { map != null }
        // Throws if the map was not handed over within ten seconds.
        return map!!
    }

    /** Runs the main looper (and its clock) until the condition holds or ten seconds pass. */
    fun settle(until: () -> Boolean = { false }): Boolean {
        // The bound is wall-clock time. idleFor advances the looper clock 100 ms per pass, so
        // delayed posts also run.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (until()) return true
            // Gives network threads time to answer. With the default condition, this waits the
            // full ten seconds and returns false.
            Thread.sleep(20)
        }
        return false
    }

    /** The visible texts of a screen, in layout order. */
    fun texts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        // An empty field shows its hint in brackets, as a user would see it.
        if (view is EditText && view.text.isBlank()) return listOf("[" + view.hint + "]")
        // Blank labels are dropped.
        if (view is TextView) return listOf(view.text.toString()).filter { it.isNotBlank() }
        if (view !is ViewGroup) return emptyList()
        return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    }
}

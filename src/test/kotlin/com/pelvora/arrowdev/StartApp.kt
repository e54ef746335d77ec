package com.pelvora.arrowdev

import android.app.Activity
import commonclasses.URLs
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.TrackingServer

/**
 * Starts the app as a phone would (README: the start command): the tracking-server stand-in, the
 * launcher activity, the permissions granted when asked, then every screen the app opens, and
 * prints the screen it settles on. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        // The "port" system property chooses the port; 0 lets the system pick a free one.
        val server = TrackingServer.start(Integer.getInteger("port", 0))
        // The app must point at this server before the first screen starts.
        URLs.PRODUCTION_URL = server.authUrl
        val launch = AppHost.app.packageManager.getLaunchIntentForPackage(AppHost.app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        var screen: Activity = AppHost.launch(Class.forName(launch.component!!.className) as Class<Activity>, launch)
        AppHost.grantRequestedPermissions(screen)
        // Follows each screen the app starts until none comes within settle's wait; the last one
        // is where the app settles.
        while (AppHost.settle { shadowOf(AppHost.app).peekNextStartedActivity() != null }) {
            screen = AppHost.follow()
        }
        println("== " + screen.javaClass.simpleName + " (server " + server.authUrl + ")")
        AppHost.texts(screen.window.decorView).forEach { println("   " + it) }
        server.stop()
    }
}

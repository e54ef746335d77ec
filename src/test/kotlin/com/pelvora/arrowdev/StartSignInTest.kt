/*
 * Drives the start, client sign-in and user sign-in screens through their views, with AppHost
 * providing the server, launches and sign-in. It checks toasts, dialogs, stored preferences and
 * the next screen started. Server replies arrive asynchronously, so waits go through
 * AppHost.settle or the main looper, and nothingOpens idles for a second before asserting that
 * nothing started. State persists within a test: later startApp calls read what sign-in, logout or
 * a client switch left in the default preferences.
 */
package com.pelvora.arrowdev

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.pelvora.arrowdev.commonclasses.Encrypted
import com.pelvora.arrowdev.services.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import server.TrackingServer
import java.net.URI
import java.time.Duration

/** Start (Splash), client and user sign-in, logout from the drawer and exit on back. */
@RunWith(RobolectricTestRunner::class)
class StartSignInTest {
    /**
     * Both are getters, so each use reads the current default preferences and builds a new
     * SessionManager over them.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(AppHost.app)
    private val session get() = SessionManager(AppHost.app)

    /** Types into the fields (id to text) and taps the button. */
    private fun type(screen: Activity, button: Int, vararg fields: Pair<Int, String>) {
        fields.forEach { (id, text) -> screen.findViewById<EditText>(id).setText(text) }
        screen.findViewById<View>(button).performClick()
    }

    /** The text of the toast the action shows, waiting for it when it comes from the server. */
    private fun toastOf(action: () -> Unit): String {
        // Counting toasts before the action lets a repeated, identical message still be detected.
        // check throws "no toast" if the count never rises, and the latest toast's text is
        // returned.
        val shown = ShadowToast.shownToastCount()
        action()
        check(AppHost.settle { ShadowToast.shownToastCount() > shown }) { "no toast" }
        return ShadowToast.getTextOfLatestToast()
    }

    /** The class name of the screen the app opens next. */
    private fun nextScreen(): String? {
        // Waits for a started intent but ignores the wait's result, so it returns null when
        // nothing starts; it also consumes the intent it reads.
        AppHost.settle { shadowOf(AppHost.app).peekNextStartedActivity() != null }
        return shadowOf(AppHost.app).nextStartedActivity?.component?.className
    }

    private fun nothingOpens() {
        // Advances the main looper by a second so that delayed starts run before asserting that
        // none happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(shadowOf(AppHost.app).peekNextStartedActivity())
    }

    /** Checks that the last dialog shows the text, then taps one of its buttons. */
    private fun answer(text: String, button: Int) {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(AppHost.texts(dialog.window!!.decorView).contains(text))
        // Framework and AppCompat alert dialogs are each handled by their own getButton; any other
        // dialog gets no click.
        when (dialog) {
            is android.app.AlertDialog -> dialog.getButton(button).performClick()
            is androidx.appcompat.app.AlertDialog -> dialog.getButton(button).performClick()
        }
        // Runs the work the click posted, such as starting the next screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun startApp(intent: Intent? = null): Splash =
        AppHost.launch(Splash::class.java, intent).also { AppHost.grantRequestedPermissions(it) }

    private fun signInClient(client: String, password: String): UserLogin {
        AppHost.useServer()
        type(AppHost.launch(ClientLogin::class.java), R.id.btn_client_login,
            R.id.edt_clinet_name_login to client, R.id.edt_client_password_login to password)
        // check throws "client refused" if the login starts nothing, before follow is reached.
        check(AppHost.settle { shadowOf(AppHost.app).peekNextStartedActivity() != null }) { "client refused" }
        return AppHost.follow() as UserLogin
    }

    private fun network(connected: Boolean) {
        val manager = AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Replaces the active network with a Wi-Fi entry whose state and connected flag follow the
        // argument.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, connected,
            if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED))
    }

    private fun logoutFromDrawer(home: HomeActivity) {
        // performIdentifierAction runs the drawer's handling of the logout item, as a tap would.
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_logout, 0)
        answer("Are you sure you want to logout?", DialogInterface.BUTTON_POSITIVE)
    }

    // --- Splash ---

    @Test
    fun startWithTheClientSignedInOpensUserLogin() {
        // With only the client signed in, a later start skips ClientLogin.
        signInClient("northfleet", "North#2024")
        startApp()
        assertEquals(UserLogin::class.java.name, nextScreen())
    }

    @Test
    fun startWithBothSignedInSignsInAgainOrGoesToClientLoginWhenRefused() {
        AppHost.signIn("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        // Neither password is stored as plain text in any default preference value.
        assertFalse(prefs.all.values.any { it == "North#2024" || it == "Dispatch@2024" })
        startApp()
        assertEquals(HomeActivity::class.java.name, nextScreen())

        // the password was changed on the server since
        prefs.edit().putString("userPassword", Encrypted.encryptData("Dispatch@2023")).commit()
        startApp()
        assertEquals(ClientLogin::class.java.name, nextScreen())
    }

    @Test
    fun startWithoutConnectionShowsPanelAndTryAgainGoesOnOnceConnected() {
        // Offline, Try again starts nothing and the panel stays. Once online, the same button
        // hides the panel and, with nothing signed in, opens ClientLogin.
        network(false)
        val splash = startApp()
        val panel = splash.findViewById<View>(R.id.layout_no_internt_connection)
        assertTrue(AppHost.texts(panel).contains("No internet connection"))
        splash.findViewById<View>(R.id.card_try_again).performClick()
        nothingOpens()
        assertTrue(panel.isShown)

        network(true)
        splash.findViewById<View>(R.id.card_try_again).performClick()
        assertFalse(panel.isShown)
        assertEquals(ClientLogin::class.java.name, nextScreen())
    }

    @Test
    fun startFromAPushOpensTheAlertInLocateVehicle() {
        AppHost.signIn("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        // as on a phone where an earlier start had the permissions granted
        val app = AppHost.app
        shadowOf(app).grantPermissions(*app.packageManager
            .getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions)
        val push = Intent(AppHost.app, Splash::class.java)
            .putExtra("message", """{"title":"Overspeed","message":"Overspeed alert|5001"}""")
        AppHost.launch(Splash::class.java, push)
        // peek leaves the intent in place, so follow can still open it after the from extra is
        // checked.
        assertTrue(AppHost.settle { shadowOf(AppHost.app).peekNextStartedActivity() != null })
        assertEquals("alertsFCM", shadowOf(AppHost.app).peekNextStartedActivity().getStringExtra("from"))
        val locate = AppHost.follow() as LocateVehicle
        assertEquals("NF-1001", locate.findViewById<TextView>(R.id.text_title).text.toString())

        // a message with no alert id starts as usual
        AppHost.launch(Splash::class.java, push.putExtra("message", """{"title":"Notice","message":"Service at 5 pm"}"""))
        assertEquals(HomeActivity::class.java.name, nextScreen())
    }

    @Test
    fun startWhoseSignInCannotReachTheServerShowsTryAgain() {
        AppHost.signIn("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        // A server is started only to get a free port. baseUrl is pointed at it and the server is
        // stopped, so the start's sign-in cannot connect.
        val server = TrackingServer.start()
        val port = URI(server.baseUrl).port
        prefs.edit().putString("baseUrl", server.baseUrl + "northfleet/").commit()
        server.stop()
        val splash = startApp()
        val panel = splash.findViewById<View>(R.id.layout_no_internt_connection)
        assertTrue(AppHost.settle { panel.isShown })
        // A new server on the same port makes the stored baseUrl reachable again for Try again.
        TrackingServer.start(port)
        splash.findViewById<View>(R.id.card_try_again).performClick()
        assertEquals(HomeActivity::class.java.name, nextScreen())
    }

    // --- ClientLogin ---

    @Test
    fun clientLoginRefusesEmptyFieldsAndAWrongClient() {
        AppHost.useServer()
        val screen = AppHost.launch(ClientLogin::class.java)
        val name = R.id.edt_clinet_name_login
        val password = R.id.edt_client_password_login
        // Each empty field and a wrong password has its own toast. The client stays signed out,
        // since no isClientLogin flag is stored.
        assertEquals("Client name should not be empty",
            toastOf { type(screen, R.id.btn_client_login, name to "", password to "North#2024") })
        assertEquals("Password should not be empty",
            toastOf { type(screen, R.id.btn_client_login, name to "northfleet", password to "") })
        assertEquals("Please enter valid client name and password",
            toastOf { type(screen, R.id.btn_client_login, name to "northfleet", password to "North#2025") })
        nothingOpens()
        assertFalse(prefs.contains("isClientLogin"))
    }

    @Test
    fun rightClientStoresServerAndFlagsAndOpensUserLogin() {
        signInClient("tokyomix", "Tokyo#2024")
        // baseUrl is the server's base with the client name and a slash appended. The flags are
        // stored as the string true, and the client's settings are stored in SessionManager.
        assertEquals(AppHost.server.baseUrl + "tokyomix/", prefs.getString("baseUrl", null))
        assertEquals("true", prefs.getString("isClientLogin", null))
        assertEquals("ja", session.languageId)
        assertTrue(session.mdvrEnabled)
        assertFalse(session.fcmEnabled)
        assertFalse(session.passwordValidation)
    }

    // --- UserLogin ---

    @Test
    fun userLoginChecksEmptyFieldsAndThePasswordPolicy() {
        val screen = signInClient("northfleet", "North#2024")
        fun tapWith(user: String, password: String) = toastOf {
            type(screen, R.id.btn_user_login, R.id.edt_username_login to user, R.id.edt_user_password_login to password)
        }
        // These checks run for northfleet. tanaka of tokyomix, whose passwordValidation is false,
        // signs in elsewhere with mixer2024, which fails both rules.
        assertEquals("User name should not be empty", tapWith("", "Dispatch@2024"))
        assertEquals("Password should not be empty", tapWith("dispatch", ""))
        // Disp@24 has 7 characters and Dispatch@2024-2025 has 18, both outside 10 to 15.
        // dispatch@2024 (13) lacks an upper-case letter, and Dispatch2024 (12) lacks a special
        // character.
        val length = "Password must contain at least 10 to 15 characters"
        assertEquals(length, tapWith("dispatch", "Disp@24"))
        assertEquals(length, tapWith("dispatch", "Dispatch@2024-2025"))
        val rule = "Password must contain at least one upper case character, one lower case character, one digit and one special character"
        assertEquals(rule, tapWith("dispatch", "dispatch@2024"))
        assertEquals(rule, tapWith("dispatch", "Dispatch2024"))
        nothingOpens()
    }

    @Test
    fun userLoginRefusesAWrongUser() {
        val screen = signInClient("northfleet", "North#2024")
        // A wrong password for a real user gets a toast that does not say which field was wrong,
        // and leaves isUserLogin unset.
        assertEquals("Invalid username or password", toastOf {
            type(screen, R.id.btn_user_login, R.id.edt_username_login to "dispatch",
                R.id.edt_user_password_login to "Dispatch@2025")
        })
        nothingOpens()
        assertFalse(prefs.contains("isUserLogin"))
    }

    @Test
    fun rightUserMeetingThePolicyOpensTheDashboard() {
        val home = AppHost.signIn("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        // The drawer header greets the user by name, and the server's user id 101 is kept in the
        // session.
        assertEquals("Welcome dispatch", home.findViewById<TextView>(R.id.nav_header_title).text.toString())
        assertEquals("true", prefs.getString("isUserLogin", null))
        assertEquals("101", session.userId)
    }

    @Test
    fun switchClientAsksThenGoesBackToClientLogin() {
        val screen = signInClient("northfleet", "North#2024")
        screen.findViewById<View>(R.id.btn_swithch_to_client).performClick()
        // The negative button keeps the user on UserLogin. The positive one opens ClientLogin and
        // finishes UserLogin, and the next start also goes to ClientLogin, so the client sign-in
        // was cleared.
        answer("Are you sure to switch the client?", DialogInterface.BUTTON_NEGATIVE)
        nothingOpens()
        screen.findViewById<View>(R.id.btn_swithch_to_client).performClick()
        answer("Are you sure to switch the client?", DialogInterface.BUTTON_POSITIVE)
        assertEquals(ClientLogin::class.java.name, nextScreen())
        assertTrue(screen.isFinishing)

        startApp()
        assertEquals(ClientLogin::class.java.name, nextScreen())
    }

    // --- logout and exit ---

    @Test
    fun logoutWithoutPushIsAtOnceAndTheNextStartOpensUserLogin() {
        // tokyomix has fcmEnabled false, and here logout starts UserLogin at once, so the started
        // intent is read without waiting.
        val home = AppHost.signIn("tokyomix", "Tokyo#2024", "tanaka", "mixer2024")
        val baseUrl = prefs.getString("baseUrl", null)
        logoutFromDrawer(home)
        assertEquals(UserLogin::class.java.name, shadowOf(AppHost.app).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)
        assertFalse(prefs.contains("isUserLogin"))

        startApp()
        assertEquals(UserLogin::class.java.name, nextScreen())
        // Logout keeps baseUrl, so the next start goes to UserLogin for the same client.
        assertEquals(baseUrl, prefs.getString("baseUrl", null))
    }

    @Test
    fun logoutWithPushGoesThroughTheServerAndTheNextStartOpensUserLogin() {
        // The push token is set before sign-in so that the server records it for user 101. Logout
        // clears it on the server to an empty string, and nextScreen waits for the start that
        // follows.
        session.fcmToken = "push-token-101"
        val home = AppHost.signIn("northfleet", "North#2024", "dispatch", "Dispatch@2024")
        assertTrue(AppHost.settle { AppHost.server.getDeviceToken("101") == "push-token-101" })
        val baseUrl = prefs.getString("baseUrl", null)
        logoutFromDrawer(home)
        assertEquals(UserLogin::class.java.name, nextScreen())
        assertTrue(home.isFinishing)
        assertEquals("", AppHost.server.getDeviceToken("101"))
        assertFalse(prefs.contains("isUserLogin"))

        startApp()
        assertEquals(UserLogin::class.java.name, nextScreen())
        assertEquals(baseUrl, prefs.getString("baseUrl", null))
    }

    @Test
    fun backOnTheDashboardAsksBeforeLeaving() {
        val home = AppHost.signIn("tokyomix", "Tokyo#2024", "tanaka", "mixer2024")
        // Back asks first; the negative button leaves the dashboard running and the positive one
        // finishes it.
        home.onBackPressed()
        answer("Do you really want to exit the application?", DialogInterface.BUTTON_NEGATIVE)
        assertFalse(home.isFinishing)
        home.onBackPressed()
        answer("Do you really want to exit the application?", DialogInterface.BUTTON_POSITIVE)
        assertTrue(home.isFinishing)
    }

    @Test
    fun everyOtherDrawerScreenAsksOnBackAndLogsOutToUserLogin() {
        AppHost.signIn("tokyomix", "Tokyo#2024", "tanaka", "mixer2024")
        // Each drawer screen has its own NavigationView id, and TMStatus is left out of the back
        // check. The screen name is the assertion message, so a failure shows which screen it was.
        for ((screen, navId) in listOf(Dynamic::class.java to R.id.nav_view_dynamic, TrackActivity::class.java to R.id.nav_view_track,
                Alerts::class.java to R.id.nav_view_alert, LiveVideoList::class.java to R.id.nav_view_video, TMStatus::class.java to R.id.nav_view)) {
            val activity = AppHost.launch(screen)
            if (screen != TMStatus::class.java) {
                activity.onBackPressed()
                answer("Do you really want to exit the application?", DialogInterface.BUTTON_NEGATIVE)
            }
            activity.findViewById<NavigationView>(navId).menu.performIdentifierAction(R.id.nav_logout, 0)
            answer("Are you sure you want to logout?", DialogInterface.BUTTON_POSITIVE)
            // No wait is needed, since for tanaka the logout starts UserLogin at once, as in the
            // test above.
            assertEquals(screen.simpleName, UserLogin::class.java.name, shadowOf(AppHost.app).nextStartedActivity.component!!.className)
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun drawerScreensLogOutThroughTheServerWhenPushIsOnAndClose() {
        for ((screen, navId) in listOf(Dynamic::class.java to R.id.nav_view_dynamic, Alerts::class.java to R.id.nav_view_alert,
                LiveVideoList::class.java to R.id.nav_view_video)) {
            // Signs in again on each pass because the previous logout removed the user sign-in;
            // nextScreen then waits for the start, unlike the tanaka loop.
            AppHost.signIn("northfleet", "North#2024", "dispatch", "Dispatch@2024")
            val activity = AppHost.launch(screen)
            activity.findViewById<NavigationView>(navId).menu.performIdentifierAction(R.id.nav_logout, 0)
            answer("Are you sure you want to logout?", DialogInterface.BUTTON_POSITIVE)
            assertEquals(screen.simpleName, UserLogin::class.java.name, nextScreen())
            assertTrue(screen.simpleName, activity.isFinishing)
        }
    }
}

/*
 * Checks two Splash paths. A fresh install goes on to ClientLogin once its permission requests are
 * granted. The Update button of the forced-update dialog opens the app's store page.
 */
package com.pelvora.arrowdev

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import commonclasses.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    @Test
    fun freshInstallAsksForPermissionsThenOpensClientLogin() {
        val splash = AppHost.launch(Splash::class.java)
        AppHost.grantRequestedPermissions(splash)
        // The result of settle is ignored; if nothing starts, reading the component of the started
        // intent fails the test.
        AppHost.settle { shadowOf(AppHost.app).peekNextStartedActivity() != null }
        assertEquals(ClientLogin::class.java.name, shadowOf(AppHost.app).nextStartedActivity.component!!.className)
    }

    @Test
    fun updateInTheForcedUpdateDialogOpensTheStorePage() {
        val splash = AppHost.launch(Splash::class.java)
        AppUtils(splash).showDailog(splash)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the click posted to the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("market://details?id=com.pelvora.arrowdev", shadowOf(AppHost.app).nextStartedActivity.dataString)
    }
}

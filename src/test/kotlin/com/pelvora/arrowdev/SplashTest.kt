package com.pelvora.arrowdev

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    @Test
    fun freshInstallAsksForPermissionsThenOpensClientLogin() {
        val splash = AppHost.launch(Splash::class.java)
        AppHost.grantRequestedPermissions(splash)
        AppHost.settle { shadowOf(AppHost.app).peekNextStartedActivity() != null }
        assertEquals(ClientLogin::class.java.name, shadowOf(AppHost.app).nextStartedActivity.component!!.className)
    }
}

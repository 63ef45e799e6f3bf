/*
 * Builds SplashActivity under Robolectric with chosen runtime permissions and checks both
 * outcomes. With location, audio and camera granted, it shows the version and opens MainActivity
 * after a delay. With location denied, it asks for just that permission and, once it is refused,
 * shows a dialog instead.
 */
package net.dornevio.payment_lib_android.ui.activity

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import net.dornevio.payment_lib_android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = shadowOf(RuntimeEnvironment.getApplication())

    @Test
    fun grantedPermissionsOpenMainAfterSplash() {
        app.grantPermissions(ACCESS_FINE_LOCATION, RECORD_AUDIO, CAMERA)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals("版本：1.0", splash.findViewById<TextView>(R.id.tv_version).text.toString())

        // Nothing has started at 1400 ms, but MainActivity has started by 1500 ms, so the splash
        // delay lies within that span. Changing the delay means moving both steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun deniedLocationShowsPermissionDialog() {
        app.grantPermissions(RECORD_AUDIO, CAMERA)
        app.denyPermissions(ACCESS_FINE_LOCATION)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val request = shadowOf(splash).lastRequestedPermission
        // Only the missing permission is asked for; the two granted ones are not.
        assertEquals(listOf(ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        // Clears any earlier intent, so the final null check proves that nothing started after the
        // denial.
        shadowOf(splash).clearNextStartedActivities()

        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        // Two seconds passes the splash delay. The denial must show a dialog naming the location
        // permission and keep MainActivity from starting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(android.R.id.message).text.contains("定位权限"))
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}

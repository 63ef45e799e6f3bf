/*
 * Drives the real launch path in one test. launch builds whichever activity an intent names and
 * runs it through setup. The splash's permission request is then granted, and the activity it
 * starts is launched the same way.
 */
package net.dornevio.payment_lib_android

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.tencent.smtt.sdk.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's start command: starts the app as a device would, with Robolectric as the host, and
 * prints the screen that shows after the splash and the URL its web view loads.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val splash = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // The user grants what the splash asks for.
        val request = shadowOf(splash).lastRequestedPermission
        // Grants the permissions to the app before reporting the result, so later permission
        // checks also see them granted.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // Advances the main looper by 1.5 s, so tasks the splash posted with a delay up to that
        // long run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val screen = launch(shadowOf(splash).nextStartedActivity)
        println("screen: " + screen.javaClass.simpleName)
        val webView = screen.findViewById<WebView>(R.id.tbs_webview)
        // The cast expects the web view's inner view to be the platform WebView, whose shadow
        // records the last loaded URL.
        println("url: " + shadowOf(webView.view as android.webkit.WebView).lastLoadedUrl)
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}

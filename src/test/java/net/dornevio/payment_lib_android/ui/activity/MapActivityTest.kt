/*
 * Opens MapActivity with a JSON data extra like the one openMap passes, then checks what the AMap
 * 2D view shows. The tests cover the labels, a single marker with the camera on it at zoom 16, the
 * navigation dialog's hand-off to the AMap app, and the buttons when no data is given.
 */
package net.dornevio.payment_lib_android.ui.activity

import android.content.Intent
import android.widget.TextView
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.MapView
import net.dornevio.payment_lib_android.R
import net.dornevio.payment_lib_android.widget.dialog.MapDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MapActivityTest {
    private fun open(data: String?): MapActivity =
        Robolectric.buildActivity(MapActivity::class.java, Intent().putExtra("data", data)).setup().get()

    /**
     * data("西湖", 30.25, 120.15) gives
     * {"place":"西湖","address":"西湖·地址","latitude":"30.25","longitude":"120.15"}, with the
     * coordinates as strings.
     */
    private fun data(place: String, latitude: Double, longitude: Double) =
        """{"place":"$place","address":"$place·地址","latitude":"$latitude","longitude":"$longitude"}"""

    private val MapActivity.map: AMap get() = findViewById<MapView>(R.id.gd_map).map

    @Test
    fun showsEachPlaceWithMarkerAndCameraOnIt() {
        // Two places are used, so a marker or camera left at one fixed point would fail the second
        // round.
        for ((place, latitude, longitude) in listOf(Triple("西湖", 30.25, 120.15), Triple("外滩", 31.24, 121.49))) {
            val activity = open(data(place, latitude, longitude))
            assertEquals(place, activity.findViewById<TextView>(R.id.tv_poi).text.toString())
            assertEquals("$place·地址", activity.findViewById<TextView>(R.id.tv_location).text.toString())
            val marker = activity.map.mapScreenMarkers.single().position
            assertEquals(latitude to longitude, marker.latitude to marker.longitude)
            val camera = activity.map.cameraPosition
            // The marker must hold the exact coordinates, while the camera target is compared
            // within 1e-4 and the zoom within 0.01.
            assertEquals(latitude, camera.target.latitude, 1e-4)
            assertEquals(longitude, camera.target.longitude, 1e-4)
            assertEquals(16f, camera.zoom, 0.01f)
        }
    }

    @Test
    fun navigationDialogHandsThePointToAMap() {
        val activity = open(data("西湖", 30.25, 120.15))
        activity.findViewById<android.view.View>(R.id.iv_navigation).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MapDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<android.view.View>(R.id.tv_navigate).performClick()
        // The intent is read from the application's shadow. Its URI must carry the point's text
        // unchanged as dlat, dlon and dname, and the dialog must close afterwards.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.autonavi.minimap", intent.`package`)
        assertEquals("30.25" to "120.15", intent.data!!.getQueryParameter("dlat") to intent.data!!.getQueryParameter("dlon"))
        assertEquals("西湖", intent.data!!.getQueryParameter("dname"))
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun withoutDataNoMarkerAndButtonsStillWork() {
        // Without data no marker is placed, yet the position button still turns on the my-location
        // layer and the back button still finishes the activity.
        val activity = open(null)
        assertTrue(activity.map.mapScreenMarkers.isEmpty())
        activity.findViewById<android.view.View>(R.id.fab_position).performClick()
        assertTrue(activity.map.isMyLocationEnabled)
        activity.findViewById<android.view.View>(R.id.iv_back).performClick()
        assertTrue(activity.isFinishing)
    }
}

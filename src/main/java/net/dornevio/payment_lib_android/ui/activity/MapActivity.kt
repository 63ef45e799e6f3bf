/*
 * Shows one place on a 2D map from JSON passed in the intent extra "data". initView binds the map,
 * its three buttons and a bottom dialog. initData then fills two labels, drops a marker at the
 * coordinates, zooms the camera to them and hands the same values to the dialog. initData reads
 * aMap and mapDialog, which only initView assigns, so initView has to run first. The buttons turn
 * on the live location layer, open the dialog or finish the activity.
 */
package net.dornevio.payment_lib_android.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.google.android.material.floatingactionbutton.FloatingActionButton
import net.dornevio.payment_lib_android.MyApplication
import net.dornevio.payment_lib_android.R
import net.dornevio.payment_lib_android.base.BaseActivity
import net.dornevio.payment_lib_android.base.BasePresenter
import net.dornevio.payment_lib_android.widget.dialog.MapDialog

class MapActivity : BaseActivity<BasePresenter<*, *>>(), View.OnClickListener {
    private lateinit var aMap: AMap
    private lateinit var mapDialog: MapDialog
    private fun setupLocation() {
        val myLocationStyle = MyLocationStyle()
        // Asks for a location update every 2000 ms, and each tap of the position button applies
        // the style again.
        myLocationStyle.interval(2000)
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)
        aMap.setMyLocationStyle(myLocationStyle)
        aMap.setMyLocationEnabled(true)
    }

    override fun initData() {
        val data = intent.getStringExtra("data")
        logger!!.d("data:$data")
        // If the parse yields null, the labels, marker and dialog are all left unset.
        val jsonObject = JSON.parseObject(data)
        if (jsonObject != null) {
            val tvPoi = findViewById<TextView>(R.id.tv_poi)
            tvPoi.text = jsonObject.getString("place")
            val tvLocation = findViewById<TextView>(R.id.tv_location)
            tvLocation.text = jsonObject.getString("address")
            val latitude = jsonObject.getString("latitude")
            val longitude = jsonObject.getString("longitude")
            val latLng = LatLng(latitude.toDouble(), longitude.toDouble())
            aMap.addMarker(MarkerOptions().position(latLng)) //添加指定位置的点
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f)) // 设置地图比例尺

            val place = jsonObject.getString("place")
            val address = jsonObject.getString("address")
            // Parses the same strings again so that the dialog gets the same coordinates as the
            // marker.
            mapDialog.setLocation(place, address, latitude.toDouble(), longitude.toDouble())
        }
    }

    override fun initView() {
        // The MapView needs its lifecycle calls forwarded. Passing null gives it no saved state to
        // restore, and it is created here before its map is read.
        findViewById<MapView>(R.id.gd_map).onCreate(null)
        findViewById<FloatingActionButton>(R.id.fab_position).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_navigation).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        aMap = findViewById<MapView>(R.id.gd_map).map //获取地图对象
        val uiSettings = aMap.getUiSettings()
        uiSettings.setZoomControlsEnabled(false)
        mapDialog = MapDialog(this, R.style.bottomPopDialog)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fab_position -> setupLocation()
            R.id.iv_navigation -> mapDialog.show()
            R.id.iv_back -> {
                val myApplication = MyApplication.getInstance()
                myApplication.finishCurrentActivity()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Forwards the destroy call to the MapView, pairing the onCreate call in initView.
        findViewById<MapView>(R.id.gd_map).onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_location_layout
    }

    /**
     * The activity has no presenter.
     */
    override fun getPresenter(): BasePresenter<*, *>? {
        return null
    }
}

/*
 * Shows the app version. On Android 6.0 and later it asks for fine location, audio recording and
 * camera permissions through RxPermissions and counts each grant in permissionNum. Below API 23 it
 * goes straight to MainActivity. When the camera result arrives with the count at three, it
 * schedules MainActivity and finishes itself. A denial of any of the three shows a dialog telling
 * the user where in the system settings to enable it.
 */
package net.dornevio.payment_lib_android.ui.activity

import android.Manifest
import android.os.Build
import android.os.Handler
import android.widget.TextView
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import net.dornevio.payment_lib_android.MyApplication
import net.dornevio.payment_lib_android.R
import net.dornevio.payment_lib_android.base.BaseActivity
import net.dornevio.payment_lib_android.base.BasePresenter
import net.dornevio.payment_lib_android.helper.AppUtils
import net.dornevio.payment_lib_android.helper.NavigationHelper
import net.dornevio.payment_lib_android.helper.PermissionHelper

class SplashActivity : BaseActivity<BasePresenter<*, *>>() {
    /**
     * Counts the permissions granted so far. It is reset to 0 before navigating.
     */
    private var permissionNum = 0
    private fun navigateToMain() {
        // A Handler built with no arguments posts to the current thread's looper. The 1500 ms
        // delay keeps the splash screen on screen first.
        Handler().postDelayed({
            NavigationHelper.startActivity(this@SplashActivity, MainActivity::class.java)
            val myApplication = MyApplication.getInstance()
            myApplication.finishCurrentActivity()
        }, 1500)
    }

    private fun requestPermissions() {
        // API 23 (M) is the first level with runtime permissions. Below it, permissions are
        // granted at install, so no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // requestEach emits one Permission result for each requested name, and the consumer
            // handles them one at a time.
            RxPermissions(this)
                .requestEach(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA
                )
                .subscribe(object : Consumer<Permission> {
                    override fun accept(permission: Permission) {
                        if (logger != null) {
                            logger!!.i("permission.name:" + permission.name + ",permission.granted:" +
                                    permission.granted + ",permissionNum:" + permissionNum)
                        }
                        if (permission.granted) {
                            if (permission.name == Manifest.permission.ACCESS_FINE_LOCATION) {
                                permissionNum++
                            } else if (permission.name == Manifest.permission.RECORD_AUDIO) {
                                permissionNum++
                            } else if (permission.name == Manifest.permission.CAMERA) {
                                permissionNum++
                                if (permissionNum == 3) {
                                    permissionNum = 0
                                    navigateToMain()
                                }
                            }
                        } else if (permission.name == Manifest.permission.ACCESS_FINE_LOCATION) {
                            if (!permission.granted) {
                                // Location passes false as the third argument, while audio and
                                // camera pass true.
                                PermissionHelper.showPermissionDialog(
                                    this@SplashActivity,
                                    "在设置-应用-${getString(R.string.app_name)}-权限中开启定位权限，以正常使用App功能",
                                    false
                                )
                            }
                        } else if (permission.name == Manifest.permission.RECORD_AUDIO) {
                            if (!permission.granted) {
                                PermissionHelper.showPermissionDialog(
                                    this@SplashActivity,
                                    "在设置-应用-${getString(R.string.app_name)}-权限中开启访问语音权限，以正常使用App功能",
                                    true
                                )
                            }
                        } else if (permission.name == Manifest.permission.CAMERA) {
                            if (!permission.granted) {
                                PermissionHelper.showPermissionDialog(
                                    this@SplashActivity,
                                    "在设置-应用-${getString(R.string.app_name)}-权限中开启访问相机权限，以正常使用App功能",
                                    true
                                )
                            }
                        }
                    }
                })
        } else {
            // Older devices skip the permission flow and only wait out the delay.
            navigateToMain()
        }
    }

    override fun initData() {
        // Goes to MainActivity 1.5 s after all three permissions are granted.
        requestPermissions()
    }

    override fun initView() {
        val tvVersionInfo = findViewById<TextView>(R.id.tv_version)
        // The label reads the version name through AppUtils, prefixed with the Chinese word for
        // version.
        tvVersionInfo.text = "版本：" + AppUtils.getVersionName(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    /**
     * The activity has no presenter.
     */
    override fun getPresenter(): BasePresenter<*, *>? {
        return null
    }
}

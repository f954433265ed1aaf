/*
 * Shows a city picker as soon as data loads and hands the chosen city name back to the caller. The
 * caller gets result code 9999 with a "cityName" extra, and the activity then finishes; cancelling
 * finishes it with no result. Location permission is checked or requested first, and initLocation
 * builds a single AMap client either at once or after the grant. The picker's locate action
 * restarts that client, and a successful fix saves the district and city code and reports the
 * located city back to the picker. onStop halts any running request and onDestroy releases the
 * client.
 */
package com.valtavia.materials.ui.act

import android.Manifest
import android.os.Bundle
import android.util.Log

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.valtavia.library.utils.log.HHLog
import com.valtavia.materials.R
import com.valtavia.materials.app.Apps
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.utils.citypicker.CityPicker
import com.valtavia.materials.utils.citypicker.CityPickerDialogFragment
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City
import com.zaaach.citypicker.model.HotCity
import com.zaaach.citypicker.model.LocatedCity

import java.text.SimpleDateFormat
import java.util.Date

import pub.devrel.easypermissions.EasyPermissions

class CheckAddressAct : ProAct(), AMapLocationListener {

    override fun initListener() {
    }

    override fun init() {
        hideToolbar()
    }

    /**
     * Null until initLocation runs; every use checks for null, so calls made before permission is
     * granted do nothing.
     */
    var mLocationClient: AMapLocationClient? = null

    override fun initData() {
        // Without this permission no client is built here, so mLocationClient stays null and
        // onStartLocationAction does nothing until onPermissionsGranted builds it.
        if (hasLocationAndContactsPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            initLocation()
        } else {
            EasyPermissions.requestPermissions(
                this,
                "申请打开位置权限",
                9999,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }


        // Each HotCity is given a display name, a province and a code, and the picker lists these
        // as its hot cities.
        val HOT_CITIES = mutableListOf<HotCity>()
        HOT_CITIES.add(HotCity("北京", "北京", "101010100"))
        HOT_CITIES.add(HotCity("上海", "上海", "101020100"))
        HOT_CITIES.add(HotCity("广州", "广东", "101280101"))
        HOT_CITIES.add(HotCity("深圳", "广东", "101280601"))
        HOT_CITIES.add(HotCity("杭州", "浙江", "101210101"))
        HOT_CITIES.add(HotCity("重庆", "重庆", "101210101"))

        CityPicker.from(this) //activity or fragment
            .enableAnimation(true) //启用动画效果
            .setAnimationStyle(R.style.DefaultCityPickerAnimation) //自定义动画
            .setLocatedCity(null)  //APP自身已定位的城市
            .setHotCities(HOT_CITIES)             //指定热门城市
            .setOnPickListener(object : OnPickListener {
                // The name is stored on this activity's own launching intent, and that intent is
                // returned as the result data.
                override fun onPick(position: Int, data: City) {
                    val bundle = Bundle()
                    bundle.putString("cityName", data.name)
                    setResult(9999, intent.putExtras(bundle))
                    finish()
                }

                override fun onCancel() {
                    finish()
                }

                // Only starts a request when a client exists; the answer arrives later in
                // onLocationChanged.
                override fun onLocate() {
                    //定位接口，需要APP自身实现
                    onStartLocationAction()
                }
            })
            .show()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Only the request made in initData, with code 9999, builds the client; grants for other
        // request codes are ignored.
        if (requestCode == 9999) initLocation()
    }

    private fun initLocation() {
        // The null check keeps a second grant or call from creating another client and listener.
        if (mLocationClient == null) {
            // Built from the application object returned by Apps.getApp(), not from this activity.
            mLocationClient = AMapLocationClient(Apps.getApp())
            //设置定位回调监听
            mLocationClient!!.setLocationListener(this)
            //初始化定位参数
            val mLocationOption = AMapLocationClientOption()
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            // In once mode each startLocation delivers one fix, so the picker's locate action has
            // to start the client again every time.
            mLocationOption.isOnceLocation = true
            //设置定位参数
            mLocationClient!!.setLocationOption(mLocationOption)
        }
    }

    private fun onStartLocationAction() {
        if (mLocationClient != null) {
            // Stopping first restarts a request that may still be running, so each locate tap
            // begins a fresh single fix.
            mLocationClient!!.stopLocation()
            mLocationClient!!.startLocation()
        }
    }


    //定位回调
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            // Only a successful fix updates the stored values and the picker; a failure just logs
            // its code and info.
            if (amapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
                //可在其中解析amapLocation获取相应内容。
                val locationType: Int = amapLocation.getLocationType() //获取当前定位结果来源

                val accuracy: Float = amapLocation.getAccuracy() //获取精度信息

                val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val date = Date(amapLocation.getTime())
                df.format(date)

                //获取区县
                val district = amapLocation.district

                // The district, not amapLocation.city, is saved as the location city name, and the
                // same district is shown as the located name below.
                saveLocationCityName(district)


                val cityCode = amapLocation.cityCode//城市编码
                saveLocationCityCode(cityCode)

                // Passes district, city and adCode with SUCCESS so the picker can show this fix as
                // its located city.
                CityPicker.from(this) //activity or fragment
                    .locateComplete(
                        LocatedCity(
                            district,
                            amapLocation.city,
                            amapLocation.adCode
                        ), CityPickerDialogFragment.SUCCESS
                    )

                HHLog.e(
                    "切换位置，定位成功，当前城市：${district}"
                )

            } else {
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                Log.e(
                    "AmapError", "location Error, ErrCode:"
                            + amapLocation.errorCode + ", errInfo:"
                            + amapLocation.errorInfo
                )

            }
        }
    }

    /**
     * Stops requests while the screen is not visible; the client stays built, so a later locate
     * tap can start it again.
     */
    override fun onStop() {
        super.onStop()
        mLocationClient?.stopLocation();//停止定位
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the client once the activity is destroyed, so it must not be started after
        // this.
        mLocationClient?.onDestroy();//销毁定位客户端。
    }


    override fun getLayoutId() = R.layout.act_check_address
}

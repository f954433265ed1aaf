/*
 * Runs a four-tab home screen in which each tab is a fragment inside contentLayout, switched by
 * hiding the current one and then showing or adding the chosen one, tagged with its index as a
 * string. setCurrentItemIndex is the common path for a switch from startup, tab clicks and the
 * back key: it records currentIndex, runs showFragment, then repaints the tab bar through
 * onChangePageTabChecked. currentIndex is saved with the instance state and, on re-creation, used
 * to find the tagged fragments again and restore which one is visible. On load it asks the server
 * for the newest version and may prompt an update, and it can run a one-shot AMap location fix
 * that stores the district and city code.
 */
package com.valtavia.materials.ui.act.tab

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.app.Apps
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.ui.act.user.UserLoginAct
import com.valtavia.materials.ui.fragment.tab.TabBrandFragment
import com.valtavia.materials.ui.fragment.tab.TabCarFragment
import com.valtavia.materials.ui.fragment.tab.TabMemberFragment
import com.valtavia.materials.ui.fragment.tab.TabShopFragment
import com.valtavia.materials.utils.CommonUtil
import com.valtavia.materials.utils.dialog.TipsDialog
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

class HomeTabAct : ProAct(), AMapLocationListener {

    /**
     * Bundle key under which currentIndex is kept across re-creation of the activity.
     */
    private val CURRENT_FRAGMENT = "STATE_FRAGMENT_SHOW"
    /**
     * Fragments in tab order: position i is tab i and is added with tag i, so this list, the tags
     * and the two view lists must stay aligned.
     */
    private val mFragments = ArrayList<ProFragment>()
    /**
     * Icon views of the tabs, filled in initTabLayout in the same order as mFragments; the text
     * list below follows the same order.
     */
    private var mTabImgList: ArrayList<View>? = null
    private var mTabTextList: ArrayList<View>? = null
    private var currentIndex: Int = 0
    private var fragmentManager: FragmentManager? = null
    /**
     * The fragment the next showFragment hides; after every switch or restore it is set to the one
     * on screen.
     */
    private var currentFragment: Fragment = Fragment()
    /**
     * Time in ms of the last back press on tab 0 that showed the exit toast; 0 until the first
     * such press.
     */
    private var exitTime: Long = 0

    /**
     * Created lazily by initLocation and reused for later requests.
     */
    var mLocationClient: AMapLocationClient? = null


    /**
     * 保存当前的fragment状态
     */
    override fun onSaveInstanceState(outState: Bundle) {
        //记录fragment的位置,防止崩溃 activity被系统杀死时记录当前的fragment索引
        outState.putInt(CURRENT_FRAGMENT, currentIndex)
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //判断activity是否被系统杀死 重新启动处理
        if (null != savedInstanceState) {
            // Falls back to tab 0 when the bundle lacks the key.
            currentIndex = savedInstanceState.getInt(CURRENT_FRAGMENT, 0)
            // Empties the list so it ends up holding exactly the four entries below, in tab order,
            // whatever was put in it before.
            mFragments.clear()
            //fragment 恢复重启  和正常启动区分开
            // A tab never opened before was never added, so it gets a new fragment.
            mFragments.add(fragmentManager!!.findFragmentByTag("0") as ProFragment? ?: TabShopFragment())
            mFragments.add(fragmentManager!!.findFragmentByTag("1") as ProFragment? ?: TabBrandFragment())
            mFragments.add(fragmentManager!!.findFragmentByTag("2") as ProFragment? ?: TabCarFragment())
            mFragments.add(fragmentManager!!.findFragmentByTag("3") as ProFragment? ?: TabMemberFragment())
            // restoreFragment runs first so currentFragment points at the visible tab before the
            // bar is repainted or another switch hides it.
            restoreFragment()
            onChangePageTabChecked(currentIndex)
        }
    }

    override fun getLayoutId(): Int = R.layout.act_home_tab

    override fun init() {

        //更新隐私信息
        AMapLocationClient.updatePrivacyShow(context, true, true)
        AMapLocationClient.updatePrivacyAgree(context, true)

        hideToolbar()
        setBackExit(true)
        // initTabLayout must fill the view lists and mFragments before initContentViewPager, which
        // switches to tab 0 right away.
        initTabLayout()
        initContentViewPager()
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.tab_home).setOnClickListener { setCurrentItemIndex(0) }
        findViewById<LinearLayout>(R.id.tab_brand).setOnClickListener { setCurrentItemIndex(1) }
        // The car tab needs a logged-in user: without one the login screen opens and the current
        // tab and bar stay unchanged.
        findViewById<LinearLayout>(R.id.tab_car).setOnClickListener {
            //**************************需要登陆，进行登陆操作**************************
            if (!isLogin()) {
                onIntent(UserLoginAct::class.java)
                return@setOnClickListener
            }
            setCurrentItemIndex(2)
        }
        findViewById<LinearLayout>(R.id.tab_mine).setOnClickListener { setCurrentItemIndex(3) }
    }

    override fun initData() {
        //检查更新信息
        onCheckVersionAction()
    }

    /**
     * 初始化tab数据
     */
    private fun initTabLayout() {
        mTabImgList = ArrayList()
        mTabImgList!!.add(findViewById<ImageView>(R.id.img_home))
        mTabImgList!!.add(findViewById<ImageView>(R.id.img_brand))
        mTabImgList!!.add(findViewById<ImageView>(R.id.img_car))
        mTabImgList!!.add(findViewById<ImageView>(R.id.img_mine))

        mTabTextList = ArrayList()
        mTabTextList!!.add(findViewById<MediumTextView>(R.id.text_home))
        mTabTextList!!.add(findViewById<MediumTextView>(R.id.text_brand))
        mTabTextList!!.add(findViewById<MediumTextView>(R.id.text_car))
        mTabTextList!!.add(findViewById<MediumTextView>(R.id.text_mine))

        //设置需要切换的Fragment
        // After a re-creation the tabs the system restored are taken again, so tab 0 is not added twice.
        mFragments.add(supportFragmentManager.findFragmentByTag("0") as ProFragment? ?: TabShopFragment())
        mFragments.add(supportFragmentManager.findFragmentByTag("1") as ProFragment? ?: TabBrandFragment())
        mFragments.add(supportFragmentManager.findFragmentByTag("2") as ProFragment? ?: TabCarFragment())
        mFragments.add(supportFragmentManager.findFragmentByTag("3") as ProFragment? ?: TabMemberFragment())
    }

    /**
     * 初始化显示的内容部分
     */
    private fun initContentViewPager() {
        // Tab 0 is the default, so its fragment is added or shown and its tab highlighted.
        setCurrentItemIndex(0)
    }

    /**
     * Tab数据
     */
    fun getTabImgList(): List<View>? {
        return mTabImgList
    }

    fun getTabTextList(): List<View>? {
        return mTabTextList
    }

    /**
     * 切换fragment时选中效果的变化
     */
    fun setCurrentItemIndex(index: Int) {
        // showFragment reads currentIndex, so it has to be set before the call.
        currentIndex = index
        //切换显示fragment
        showFragment()
        //根据索引改变界面的切换
        onChangePageTabChecked(index)
    }

    /**
     * 切换Fragment
     */
    private fun showFragment() {
        fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager!!.beginTransaction()
        //获取需要切换的fragment
        val to = mFragments[currentIndex]

        // Fragments are added once and afterwards only hidden or shown, so each keeps its view and
        // state between switches.
        if (!to.isAdded) {
            //如果这个fragment 没有被add过 则隐藏当前，然后去add需要添加的
            fragmentTransaction
                    .hide(currentFragment)
                    .add(R.id.contentLayout, to, "" + currentIndex)
        } else {
            //这个fragment add过了 则隐藏当前 去show已经存在的to的fragment
            fragmentTransaction.hide(currentFragment).show(to)
            when (currentIndex) {
                0, 1, 3 -> {

                }
                // Only the car tab reloads when shown again; on its first add it is not asked to
                // refresh here.
                2 -> {
                    //进行刷新操作
                    (to as TabCarFragment).onRefreshData()
                }
            }
        }

        currentFragment = to
        fragmentTransaction.commit()
    }

    /**
     * 重启之后恢复fragment
     */
    private fun restoreFragment() {

        // Depends on fragmentManager already being set when this runs.
        val fragmentTransaction = fragmentManager!!.beginTransaction()

        // With currentIndex 1, fragment 1 is shown and fragments 0, 2 and 3 are hidden if they
        // were added.
        for (i in 0 until mFragments.size) {
            if (i == currentIndex) {
                fragmentTransaction.show(mFragments[i])
            } else if (mFragments[i].isAdded) {
                // A tab not added yet is left alone: hidden now, it would stay hidden once added.
                fragmentTransaction.hide(mFragments[i])
            }
        }

        fragmentTransaction.commit()
        currentFragment = mFragments[currentIndex]
    }

    /**
     * 当页面切换时Tab跟随变化
     */
    fun onChangePageTabChecked(position: Int) {
        // Every tab is reset first, then only position is highlighted; position must be 0 to 3 or
        // the list lookup throws.
        initTabNormal()
        var color = ContextCompat.getColor(context, R.color.theme_color)
        var drawable = 0
        if (position == 0) {
            drawable = R.mipmap.pic_tab_home_select
        } else if (position == 1) {
            drawable = R.mipmap.pic_tab_brand_select
        } else if (position == 2) {
            drawable = R.mipmap.pic_tab_cart_select
        } else if (position == 3) {
            drawable = R.mipmap.pic_tab_mine_select
        }

        (getTabImgList()!![position] as ImageView).setImageResource(drawable)
        (getTabTextList()!![position] as TextView).setTextColor(color)
    }

    /**
     * 初始化tabs，全部状态符位未选中状态
     */
    fun initTabNormal() {
        //初始化图片
        for (i in getTabImgList()!!.indices) {
            // Icons are chosen by index, so entry i of mTabImgList must be the tab whose images
            // are named in that branch.
            val imageView = getTabImgList()!![i] as ImageView
            if (i == 0) {
                imageView.setImageResource(R.mipmap.pic_tab_home_normal)
            } else if (i == 1) {
                imageView.setImageResource(R.mipmap.pic_tab_brand_normal)
            } else if (i == 2) {
                imageView.setImageResource(R.mipmap.pic_tab_cart_normal)
            } else if (i == 3) {
                imageView.setImageResource(R.mipmap.pic_tab_mine_normal)
            }
        }
        //初始化文字
        for (text in getTabTextList()!!) {
            (text as TextView).setTextColor(Color.parseColor("#626262"))
        }
    }

    /**
     * 定位Init
     */
    private fun initLocation() {
        // The client and its options are built only once; later calls just restart the request.
        if (null == mLocationClient) {
            mLocationClient = AMapLocationClient(Apps.getApp())
            //设置定位监听
            mLocationClient!!.setLocationListener(this)
            val mLocationOption: AMapLocationClientOption?
            //初始化定位参数
            mLocationOption = AMapLocationClientOption()
            //设置定位模式为高精度模式
            mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            //设置只定位一次
            mLocationOption.isOnceLocation = true
            //给定位客户端对象设置定位参数
            mLocationClient!!.setLocationOption(mLocationOption)
        }
        onStartLocationAction()
    }

    /**
     * 开始定位
     */
    private fun onStartLocationAction() {
        HHLog.w("HomeTabAct开始定位")
        if (null != mLocationClient) {
            // Stopping first makes each call begin a fresh request even if one is still running.
            mLocationClient?.stopLocation()
            //启动定位
            mLocationClient?.startLocation()
        }
    }

    /**
     * 定位回调
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (null != amapLocation) {
            // Only a successful fix is stored; on failure the SDK error code and message are
            // logged and nothing is saved.
            if (amapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
                //可在其中解析amapLocation获取相应内容。
                val loctionType = amapLocation.locationType //获取当前定位结果来源
                val accuracy = amapLocation.accuracy //获取精度信息

                val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val date = Date(amapLocation.time)
                val formatTime = df.format(date) //定位时间

                val district = amapLocation.district //区县

                // The district, not the city, is what goes to saveLocationCityName, and the city
                // code is stored alongside it.
                saveLocationCityName(district)
                val cityCode = amapLocation.cityCode
                saveLocationCityCode(cityCode)
                HHLog.w("HomeTabAct定位成功，当前城市：$district")
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.e("AmapError", "location Error, ErrCode:" + amapLocation.errorCode + ", errInfo:" + amapLocation.errorInfo)
            }
        }
    }

    /**
     * 获取版本信息
     */
    fun onCheckVersionAction() {
        // The loading indicator is cleared in onRequestFinish whether the request succeeds or
        // fails.
        showLoading("")
        val map = HashMap<String, String>()
        //1安卓
        map["platform"] = "1"
        // The body carries platform 1, which per the comment above marks the caller as Android.
        onRequestAction(HttpUrls.VERSION_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestFinish() {
                hideLoading()
            }

            // A failed check shows nothing to the user; only the loading indicator is removed.
            override fun onRequestError(response: String?) {

            }

            override fun onRequestSuccess(msg: String?, response: String?) {
                val responseObj = JSONObject(response)
                val dataObj = responseObj.getJSONObject("data")
                // optInt gives 0 when the field is missing, which is never greater than the
                // installed code, so no dialog is shown then.
                val newVersionCode = dataObj.optInt("vsersion_code")
                //更新内容
                val tips = dataObj.optString("content")
                //更新地址
                val fileUrl = dataObj.optString("file")
                //1强制更新
                val isGengxin = dataObj.optInt("is_gengxin") == 1

                //获取版本信息
                val versionName = CommonUtil.getVersionName(context)
                val versionCode = CommonUtil.getVersionCode(context)
                HHLog.w(">>>>versionName：$versionName>>>versionCode：$versionCode")
                //判断是否需要更新
                if (newVersionCode > versionCode) {
                    //需要更新
                    val dialog = TipsDialog(context, object : TipsDialog.OnClick {

                        // Confirm opens fileUrl with ACTION_VIEW, leaving the download to
                        // whichever app handles the link; cancel closes every activity only for a
                        // forced update and otherwise does nothing here.
                        override fun click(v: View) {
                            if (v.id == R.id.tv_confirm) {
                                val intent = Intent()
                                intent.action = Intent.ACTION_VIEW
                                intent.data = Uri.parse(fileUrl)
                                startActivity(intent)
                            } else if (v.id == R.id.tv_cancel) {
                                if (isGengxin) {
                                    closeAllactivity()
                                }
                            }
                        }

                    })
                    // The dialog is shown first and configured after; e.g. server code 12 against
                    // installed 11 shows it, 11 against 11 does not, and with is_gengxin 1 back
                    // and outside taps cannot dismiss it, so the user must update or quit.
                    dialog.show()
                    //强制更新时不允许取消
                    dialog.setCancelable(!isGengxin)
                    dialog.setCanceledOnTouchOutside(!isGengxin)
                    dialog.setTipsTitle("版本更新")
                    dialog.setTips(tips)
                    dialog.setConfirmText("立即更新")
                    dialog.setCancelText("暂不更新")
                }
            }
        })
    }

    /**
     * 退出程序
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // On tab 0 two back presses within 2000 ms quit: a press at 10000 ms shows the toast, one
        // at 11500 ms (1500 apart) closes all activities, while one at 12500 ms (2500 apart) shows
        // the toast again and resets the time; on any other tab back returns to tab 0.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                if (currentIndex == 0) {
                    if (System.currentTimeMillis() - exitTime > 2000) {
                        showToast("再按一次退出程序")
                        exitTime = System.currentTimeMillis()
                    } else {
                        closeAllactivity()
                    }
                } else {
                    setCurrentItemIndex(0)
                }
                // Both branches consume the press so the default handling does not finish the
                // activity.
                return true
            }
        }

        // Other keys and back events that are not ACTION_DOWN go to the default handling.
        return super.onKeyDown(keyCode, event)
    }

}

/*
 * Edits or creates a delivery address: when the intent carries a serialized AddressResp under
 * "address", the form is pre-filled from it, and saving posts the form to ADDRESS_ADD_URL. The
 * region tree is fetched on the first tap of text_zone. It is flattened into three parallel lists,
 * provinceItems, cityItems and areaItems, which share indexes and are reused on later taps. The
 * picker callback writes mProvinceId, mCityId and mCountyId, which btnCompleteIsClick and
 * addAddressAction then read. The four text watchers, the default toggle and each picker selection
 * re-run btnCompleteIsClick, so the save button's look follows whether the required fields are
 * filled.
 */
package com.valtavia.materials.ui.act.user

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.AddressInfoPO
import com.valtavia.materials.http.resp.AddressResp
import com.valtavia.materials.http.resp.PCACodePO
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.act_address_setting.*

import org.json.JSONObject

import java.util.ArrayList
import java.util.HashMap

class AddressSettingAct : ProAct() {

    /**
     * -1 means not chosen. A province or city of -1 keeps the save button greyed and blocks
     * saving, while a county of -1 only drops county_id from the request.
     */
    var mProvinceId = -1
    var mCityId = -1
    var mCountyId = -1

    // 地址信息
    var provinceItems: MutableList<AddressInfoPO> = ArrayList()
    /**
     * cityItems[i] holds the cities of provinceItems[i], and areaItems[i][j] holds the counties of
     * cityItems[i][j]. The picker selects by index, so the three lists must grow together.
     */
    var cityItems: MutableList<MutableList<AddressInfoPO>> = ArrayList()
    var areaItems: MutableList<MutableList<MutableList<AddressInfoPO>>> = ArrayList()

    // 是否默认，1：是；2：否
    var isDefult = 2
    // 是否有电梯：1：有；2：无
    var isElevator = 1

    /**
     * getAddressInfo is non-null only when editing; with no extras the form stays empty and all
     * ids stay -1.
     */
    override fun init() {
        setTitle("设置地址")

        initRefreshView()

        val addressInfo = getAddressInfo()
        if (addressInfo != null) {
            text_name.setText(addressInfo.username)
            text_phone.setText(addressInfo.mobile)
            text_zone.text = addressInfo.pro_zone
            text_address.setText(addressInfo.address)
            mProvinceId = addressInfo.province_id
            mCityId = addressInfo.city_id
            mCountyId = addressInfo.county_id
            // floor is numeric in the response, so it is turned into text for the edit field.
            text_floor.setText(addressInfo.floor.toString())
            isElevator = addressInfo.elevator
            checkElevatorStatus()
            isDefult = addressInfo.is_default
            // checkDefultAddress also re-runs btnCompleteIsClick, now with the ids copied from the
            // address, so an edited address can show an active button.
            checkDefultAddress()
        }
    }

    /**
     * Pull-to-refresh reloads nothing; it only stops the animation after 1000 ms. Load-more is
     * disabled.
     */
    private fun initRefreshView() {
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                Handler().postDelayed({
                    smartRefreshLayout.finishRefresh()
                }, 1000)
            }
        })
    }

    override fun initListener() {
        btn_save.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                addAddressAction()
            }
        })
        text_zone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // While provinceItems is empty, each tap requests the region tree, and the dialog
                // opens from the success callback. Once the lists are filled, taps open the dialog
                // straight from the cached lists.
                if (provinceItems.size == 0) {
                    getZoneListAction()
                } else {
                    showOptionsDialog(provinceItems, cityItems, areaItems)
                }
            }
        })
        img_defult.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Toggles between 1 and 2; any other value, e.g. 0, becomes 1 on the first tap.
                isDefult = if (isDefult == 2) 1 else 2
                checkDefultAddress()
            }
        })
        elevator_yes_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                isElevator = 1
                checkElevatorStatus()
            }
        })
        elevator_no_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                isElevator = 2
                checkElevatorStatus()
            }
        })
        // Each edit to these four fields re-checks the save button state via afterTextChanged.
        text_name.addTextChangedListener(onEditTextChangeListener)
        text_phone.addTextChangedListener(onEditTextChangeListener)
        text_address.addTextChangedListener(onEditTextChangeListener)
        text_floor.addTextChangedListener(onEditTextChangeListener)
    }

    /**
     * Sets the initial button state for a new address, where the fields are empty and ids are -1.
     */
    override fun initData() {
        btnCompleteIsClick()
    }

    fun checkDefultAddress() {
        if (isDefult == 1) {
            img_defult.setImageResource(R.mipmap.pic_address_defult_select)
        } else {
            img_defult.setImageResource(R.mipmap.pic_address_defult_normal)
        }
        btnCompleteIsClick()
    }

    /**
     * Both images are reset first so only one shows as selected; any value other than 1 marks
     * "no".
     */
    fun checkElevatorStatus() {
        img_elevator_yes.setImageResource(R.mipmap.pic_check_normal)
        img_elevator_no.setImageResource(R.mipmap.pic_check_normal)
        if (isElevator == 1) {
            img_elevator_yes.setImageResource(R.mipmap.pic_check_select)
        } else {
            img_elevator_no.setImageResource(R.mipmap.pic_check_select)
        }
    }

    /**
     * County is not required here, so a city without counties still enables the button. A
     * whitespace-only field counts as filled here, but addAddressAction trims it and shows a
     * toast.
     */
    private fun btnCompleteIsClick() {
        if (text_name.text.toString().isNullOrEmpty() ||
            text_phone.text.toString().isNullOrEmpty() ||
            text_address.text.toString().isNullOrEmpty() ||
            text_floor.text.toString().isNullOrEmpty() ||
            mProvinceId == -1 ||
            mCityId == -1
        ) {

            btn_save.isClickable = false
            btn_save.setBackgroundResource(R.drawable.base_radius_button_normal_fill_10)
        } else {
            btn_save.isClickable = true
            btn_save.setBackgroundResource(R.drawable.base_radius_button_theme_10)

        }
    }

    // 内容输入监听的服务
    private val onEditTextChangeListener = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            btnCompleteIsClick()
        }
    }

    /**
     * A non-null result marks edit mode: init pre-fills from it, and addAddressAction adds its id
     * to the request.
     */
    private fun getAddressInfo(): AddressResp? {
        val args: Bundle = intent.extras ?: return null
        return args.getSerializable("address") as AddressResp
    }

    // 展示城市选择Dialog
    private fun showOptionsDialog(
        provinceItems: MutableList<AddressInfoPO>,
        cityItems: MutableList<MutableList<AddressInfoPO>>,
        areaItems: MutableList<MutableList<MutableList<AddressInfoPO>>>
    ) {
        // options1, options2 and options3 are indexes into provinceItems, cityItems[options1] and
        // areaItems[options1][options2].
        val pvOptions = OptionsPickerBuilder(getContext(), OnOptionsSelectListener { options1, options2, options3, v ->
            // 返回的分别是三个级别的选中位置
            var addressValue = ""
            if (provinceItems.size > 0) {
                mProvinceId = provinceItems[options1].id
                addressValue = provinceItems[options1].title
            }
            // options1 indexes cityItems directly, which relies on the parallel layout built in
            // getZoneListAction.
            // A province without cities resets mCityId to -1, so a city from an earlier pick is not
            // saved with it.
            if (cityItems[options1].size > 0) {
                mCityId = cityItems[options1][options2].id
                addressValue += " " + cityItems[options1][options2].title
            } else {
                mCityId = -1
            }
            // When the chosen city has no counties (or the province no cities), mCountyId is reset
            // to -1. This keeps a county from an earlier pick from being saved, and county_id is
            // then left out of the request.
            if (cityItems[options1].size > 0 && areaItems[options1][options2].size > 0) {
                mCountyId = areaItems[options1][options2][options3].id
                addressValue += " " + areaItems[options1][options2][options3].title
            } else {
                mCountyId = -1
            }

            // Shows the chosen titles joined by single spaces, e.g. province and city only when
            // there is no county.
            text_zone.text = addressValue
            // 地址选择完成后需要进行按钮状态检测
            btnCompleteIsClick()
        })
            .setTitleText("城市选择")
            .setSubmitColor(resources.getColor(R.color.theme_color))
            .setCancelColor(resources.getColor(R.color.edit_hint))
            .setDividerColor(resources.getColor(R.color.line))
            .setTextColorCenter(resources.getColor(R.color.theme_color)) // 设置选中项文字颜色
            .setContentTextSize(20) // 滚轮文字大小
            .build<AddressInfoPO>()

        // Passing the three parallel lists lets the picker show the cities and counties of the
        // current province and city.
        pvOptions.setPicker(provinceItems, cityItems, areaItems)
        pvOptions.show()
    }

    // 新增地址
    private fun addAddressAction() {
        // Checks run in order: name, phone, region, street address, floor. The first failure shows
        // a toast and stops without sending anything.
        val name = text_name.text.toString().trim()
        if(name.length == 0){
            showToast("请输入收货人姓名")
            return
        }
        val phone = text_phone.text.toString().trim()
        if(phone.length == 0){
            showToast("请输入收货人手机号码")
            return
        }

        // Only province and city are required; county may stay -1.
        if(mProvinceId == -1 || mCityId == -1){
            showToast("请选择省市区(县)")
            return
        }

        val address = text_address.text.toString().trim()
        if(address.length == 0){
            showToast("请输入街道、门牌号")
            return
        }

        val floor = text_floor.text.toString().trim()
        if(floor.length == 0){
            showToast("请输入楼层")
            return
        }

        showLoading("")
        // Every value is sent as a string, so the numeric ids and flags are converted with
        // toString.
        val bodyMap = HashMap<String, String>()
        bodyMap["uid"] = getUId().toString()
        bodyMap["token"] = getToken()
        bodyMap["username"] = name
        bodyMap["mobile"] = phone
        bodyMap["province_id"] = mProvinceId.toString()
        bodyMap["city_id"] = mCityId.toString()
        if (mCountyId != -1) {
            bodyMap["county_id"] = mCountyId.toString()
        }
        bodyMap["address"] = address
        bodyMap["is_default"] = isDefult.toString()
        bodyMap["floor"] = floor
        bodyMap["elevator"] = isElevator.toString()
        // The same URL serves both cases; the existing id is added only when the screen was opened
        // with an address.
        val addressInfo = getAddressInfo()
        if (addressInfo != null) {
            bodyMap["id"] = addressInfo.id.toString()
        }

        onRequestAction(HttpUrls.ADDRESS_ADD_URL, HttpUrls.getRequestBody(bodyMap), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // Result code 9999 goes back to the caller, and finish runs 500 ms later.
                setResult(9999)
                Handler().postDelayed({
                    finish()
                }, 500)
            }

            override fun onRequestFinish() {
                hideLoading()
                // Also ends a refresh animation if one is running when the request completes.
                smartRefreshLayout.finishRefresh()
            }

            override fun onRequestError(response: String) {

            }
        })
    }

    // 获取地址列表
    private fun getZoneListAction() {
        showLoading("")
        // No body parameters are sent; the region list needs none.
        onRequestAction(HttpUrls.ZONE_LIST_URL, HttpUrls.getRequestBody(null), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // The list is under "data" in the response. Each PCACodePO province carries its
                // cities in two_list, and each city carries its counties in three_list.
                val jsonObject = JSONObject(response)
                val provinceItemList: MutableList<PCACodePO> = Gson().fromJson(
                    jsonObject.getString("data"), object:
                        TypeToken<MutableList<PCACodePO>>() {}.type)

                // Example: province P with cities C1 (counties A, B) and C2 (none) at index i
                // gives provinceItems[i]=P, cityItems[i]=[C1, C2] and areaItems[i]=[[A, B], []].
                // Provinces and cities are rebuilt as AddressInfoPO(id, title), while counties are
                // added as parsed.
                for (provinceItem in provinceItemList) {
                    val cityItemList: MutableList<AddressInfoPO> = ArrayList()
                    val areaItemList: MutableList<MutableList<AddressInfoPO>> = ArrayList()
                    for (cityItem in provinceItem.two_list) {
                        cityItemList.add(AddressInfoPO(cityItem.id, cityItem.title))
                        val cityAreaList: MutableList<AddressInfoPO> = ArrayList()
                        for (countyItem in cityItem.three_list) {
                            cityAreaList.add(countyItem)
                        }
                        areaItemList.add(cityAreaList)
                    }
                    provinceItems.add(AddressInfoPO(provinceItem.id, provinceItem.title))
                    cityItems.add(cityItemList)
                    areaItems.add(areaItemList)
                }
                // Opens the picker as soon as the lists are built, so the first tap needs no
                // second tap.
                showOptionsDialog(provinceItems, cityItems, areaItems)
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {

            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending requests are cancelled through onCancelRequest after the base class has run its
        // own onDestroy.
        onCancelRequest()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_address_setting
    }
}

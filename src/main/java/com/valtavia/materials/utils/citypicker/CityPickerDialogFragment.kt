package com.valtavia.materials.utils.citypicker

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City
import com.zaaach.citypicker.model.HotCity
import com.zaaach.citypicker.model.LocatedCity

/**
 * Full-screen city list: the located city, the hot cities, then all cities grouped by the first
 * letter of their pinyin. Picking reports onPick(position, city) and closes; the located row
 * reports onLocate when there is no located city yet or locating failed; "取消" and back report
 * onCancel.
 */
class CityPickerDialogFragment : DialogFragment() {

    companion object {
        const val LOCATING = 123
        const val SUCCESS = 132
        const val FAILURE = 321

        /**
         * Built-in city list: name, province, pinyin, administrative code.
         */
        private val ALL_CITIES = listOf(
            City("北京", "北京", "beijing", "110000"),
            City("长春", "吉林", "changchun", "220100"),
            City("长沙", "湖南", "changsha", "430100"),
            City("成都", "四川", "chengdu", "510100"),
            City("重庆", "重庆", "chongqing", "500000"),
            City("大连", "辽宁", "dalian", "210200"),
            City("福州", "福建", "fuzhou", "350100"),
            City("广州", "广东", "guangzhou", "440100"),
            City("贵阳", "贵州", "guiyang", "520100"),
            City("哈尔滨", "黑龙江", "haerbin", "230100"),
            City("海口", "海南", "haikou", "460100"),
            City("杭州", "浙江", "hangzhou", "330100"),
            City("合肥", "安徽", "hefei", "340100"),
            City("呼和浩特", "内蒙古", "huhehaote", "150100"),
            City("济南", "山东", "jinan", "370100"),
            City("昆明", "云南", "kunming", "530100"),
            City("拉萨", "西藏", "lasa", "540100"),
            City("兰州", "甘肃", "lanzhou", "620100"),
            City("乐山", "四川", "leshan", "511100"),
            City("绵阳", "四川", "mianyang", "510700"),
            City("南昌", "江西", "nanchang", "360100"),
            City("南京", "江苏", "nanjing", "320100"),
            City("南宁", "广西", "nanning", "450100"),
            City("宁波", "浙江", "ningbo", "330200"),
            City("攀枝花", "四川", "panzhihua", "510400"),
            City("青岛", "山东", "qingdao", "370200"),
            City("上海", "上海", "shanghai", "310000"),
            City("深圳", "广东", "shenzhen", "440300"),
            City("沈阳", "辽宁", "shenyang", "210100"),
            City("石家庄", "河北", "shijiazhuang", "130100"),
            City("苏州", "江苏", "suzhou", "320500"),
            City("太原", "山西", "taiyuan", "140100"),
            City("天津", "天津", "tianjin", "120000"),
            City("乌鲁木齐", "新疆", "wulumuqi", "650100"),
            City("武汉", "湖北", "wuhan", "420100"),
            City("西安", "陕西", "xian", "610100"),
            City("西昌", "四川", "xichang", "513401"),
            City("西宁", "青海", "xining", "630100"),
            City("厦门", "福建", "xiamen", "350200"),
            City("宜宾", "四川", "yibin", "511500"),
            City("银川", "宁夏", "yinchuan", "640100"),
            City("郑州", "河南", "zhengzhou", "410100")
        ).sortedBy { it.pinyin }
    }

    private var mAnimStyle = 0
    private var mLocatedCity: LocatedCity? = null
    private var mLocateState = FAILURE
    private var mHotCities: List<HotCity> = ArrayList()
    private var mOnPickListener: OnPickListener? = null
    private var mLocatedView: TextView? = null

    fun setup(animStyle: Int, locatedCity: LocatedCity?, hotCities: List<HotCity>?, listener: OnPickListener?) {
        mAnimStyle = animStyle
        mLocatedCity = locatedCity
        mLocateState = if (locatedCity == null) FAILURE else SUCCESS
        mHotCities = hotCities ?: ArrayList()
        mOnPickListener = listener
    }

    fun locationChanged(location: LocatedCity, state: Int) {
        mLocatedCity = location
        mLocateState = if (state == SUCCESS) SUCCESS else FAILURE
        updateLocatedView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        if (mAnimStyle != 0) {
            window.setWindowAnimations(mAnimStyle)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)

        // Title bar
        val bar = LinearLayout(context)
        bar.orientation = LinearLayout.HORIZONTAL
        bar.gravity = Gravity.CENTER_VERTICAL
        bar.setPadding(dp(15), dp(12), dp(15), dp(12))
        val cancel = TextView(context)
        cancel.text = "取消"
        cancel.setTextColor(Color.parseColor("#666666"))
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        cancel.setOnClickListener {
            dismiss()
            mOnPickListener?.onCancel()
        }
        bar.addView(cancel)
        val title = TextView(context)
        title.text = "选择城市"
        title.gravity = Gravity.CENTER
        title.setTextColor(Color.parseColor("#333333"))
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        bar.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        // Keeps the title centred against the cancel text.
        val spacer = TextView(context)
        spacer.text = "取消"
        spacer.visibility = View.INVISIBLE
        spacer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        bar.addView(spacer)
        root.addView(bar)
        root.addView(line())

        val scroll = ScrollView(context)
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        scroll.addView(list)
        root.addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        // Located city
        list.addView(header("当前定位"))
        val located = chip()
        located.setOnClickListener {
            val city = mLocatedCity
            if (mLocateState == SUCCESS && city != null) {
                pick(0, city)
            } else if (mLocateState != LOCATING) {
                mLocateState = LOCATING
                updateLocatedView()
                mOnPickListener?.onLocate()
            }
        }
        list.addView(chipRow(listOf(located)))
        mLocatedView = located
        updateLocatedView()

        // Hot cities, three a row
        if (mHotCities.isNotEmpty()) {
            list.addView(header("热门城市"))
            val chips = mHotCities.mapIndexed { index, city ->
                val chip = chip()
                chip.text = city.name
                chip.setOnClickListener { pick(index, city) }
                chip
            }
            chips.chunked(3).forEach { list.addView(chipRow(it)) }
        }

        // All cities by letter
        var letter = ""
        ALL_CITIES.forEachIndexed { index, city ->
            val first = city.pinyin.substring(0, 1).uppercase()
            if (first != letter) {
                letter = first
                list.addView(header(letter))
            }
            val item = TextView(context)
            item.text = city.name
            item.setTextColor(Color.parseColor("#333333"))
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            item.setPadding(dp(15), dp(12), dp(15), dp(12))
            item.setOnClickListener { pick(index, city) }
            list.addView(item)
            list.addView(line())
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mLocatedView = null
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        mOnPickListener?.onCancel()
    }

    private fun pick(position: Int, city: City) {
        dismiss()
        mOnPickListener?.onPick(position, city)
    }

    private fun updateLocatedView() {
        val view = mLocatedView ?: return
        val city = mLocatedCity
        view.text = when {
            mLocateState == LOCATING -> "正在定位…"
            mLocateState == SUCCESS && city != null -> city.name
            city == null -> "点击定位"
            else -> "定位失败，点击重试"
        }
    }

    private fun header(text: String): TextView {
        val view = TextView(requireContext())
        view.text = text
        view.setTextColor(Color.parseColor("#999999"))
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        view.setBackgroundColor(Color.parseColor("#F5F5F5"))
        view.setPadding(dp(15), dp(6), dp(15), dp(6))
        return view
    }

    private fun chip(): TextView {
        val view = TextView(requireContext())
        view.gravity = Gravity.CENTER
        view.setTextColor(Color.parseColor("#333333"))
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        view.setPadding(dp(4), dp(8), dp(4), dp(8))
        val bg = GradientDrawable()
        bg.setColor(Color.parseColor("#F7F7F7"))
        bg.cornerRadius = dp(4).toFloat()
        view.background = bg
        return view
    }

    /**
     * Up to three equal-width chips in a row.
     */
    private fun chipRow(chips: List<TextView>): LinearLayout {
        val row = LinearLayout(requireContext())
        row.orientation = LinearLayout.HORIZONTAL
        row.setPadding(dp(10), dp(5), dp(10), dp(5))
        for (i in 0 until 3) {
            val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            lp.setMargins(dp(5), 0, dp(5), 0)
            if (i < chips.size) {
                row.addView(chips[i], lp)
            } else {
                row.addView(View(requireContext()), lp)
            }
        }
        return row
    }

    private fun line(): View {
        val view = View(requireContext())
        view.setBackgroundColor(Color.parseColor("#EEEEEE"))
        view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
        return view
    }

    private fun dp(value: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
    }
}

/*
 * Implements a bottom-sheet filter for profit records: a four-column grid of status options plus
 * start and end date fields, collected into a JSONObject on confirm. Status options live as
 * JSONObjects in the adapter, and each carries an isSelect flag that the click listener, the reset
 * button and the confirm button all read or write. Tapping a grid cell clears every flag and sets
 * one, so at most one option is selected at a time. Date fields are filled only through the time
 * pickers, and confirm sends only the conditions that are set to the registered OnClick, then
 * closes.
 */
package com.valtavia.materials.utils.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.BasePickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.valtavia.library.utils.dialog.BaseDialog
import com.valtavia.materials.R
import com.valtavia.materials.app.Apps
import com.valtavia.materials.utils.recyclerview.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.dialog_user_profit_screening.*
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class UserProfitScreeningDialog(context: Context?) : BaseDialog(context) {
    /**
     * Each entry is an id and a label joined by a comma; the id, not the position, becomes the
     * "type" value sent on confirm, so the order here only affects display.
     */
    private val mTitleArray = arrayListOf("0,全部", "2,已到账", "1,未到账")
    private var mItemAdapter: ItemAdapter? = null
    /**
     * Nullable until setOnClickListener is called; confirm still dismisses when it is absent.
     */
    private var onClick: OnClick? = null

    override fun initLayoutId(): Int {
        return R.layout.dialog_user_profit_screening
    }

    override fun initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
        //一般弹出窗口，点击背景是否消失
    }

    fun setOnClickListener(click: OnClick) {
        this.onClick = click
    }

    /**
     * 监听
     */
    interface OnClick {
        fun click(obj: JSONObject)
    }

    override fun initView() {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration(
                4, Apps.dp2px(10f), false
            )
        )
        // Span count 4 matches the decoration above, so the three options fill one row with one
        // empty slot.
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        mItemAdapter = ItemAdapter(recyclerView)
        recyclerView.adapter = mItemAdapter!!
        recyclerView.itemAnimator = DefaultItemAnimator()
        mItemAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup, itemView: View, position: Int) {
                // The item is fetched before the id check, but it is only used when the tap was on
                // itemLayout.
                val `object` = mItemAdapter!!.getItem(position)
                if (itemView.id == R.id.itemLayout) {
                    // Clearing every flag before setting the tapped one keeps selection exclusive,
                    // which lets the confirm loop stop at the first selected item.
                    mItemAdapter!!.data.forEachIndexed { _, obj ->
                        obj.put("isSelect", false)
                    }
                    `object`.put("isSelect", true)
                    // A full refresh is needed because both the old and the new selected cell
                    // change colour in fillData.
                    mItemAdapter!!.notifyDataSetChanged()
                }
            }

        })

        val list = ArrayList<JSONObject>()
        mTitleArray.forEachIndexed { _, s ->
            val titS = s.split(",")
            val `object` = JSONObject()
            `object`.put("id", titS[0])
            `object`.put("title", titS[1])
            `object`.put("isSelect", false)
            list.add(`object`)
        }
        mItemAdapter!!.setData(list)
    }

    override fun initData() {
        // These are the ids that onViewClick branches on.
        setOnClickListener(R.id.img_close)
        setOnClickListener(R.id.text_start_date)
        setOnClickListener(R.id.text_end_date)
        setOnClickListener(R.id.text_reset)
        setOnClickListener(R.id.text_sure)
    }

    @SuppressLint("SimpleDateFormat", "SetTextI18n", "UseSwitchCompatOrMaterialCode")
    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.img_close -> {
                dismiss()
            }

            R.id.text_start_date -> {
                showStartDateDialog()
            }

            R.id.text_end_date -> {
                showEndDateDialog()
            }

            R.id.text_reset -> {
                // Reset clears the status flags and both date texts but leaves the dialog open and
                // sends nothing.
                mItemAdapter!!.data.forEachIndexed { _, obj ->
                    obj.put("isSelect", false)
                }
                mItemAdapter!!.notifyDataSetChanged()
                text_start_date.setText("")
                text_end_date.setText("")
            }

            R.id.text_sure -> {
                var id = ""
                for (obj in mItemAdapter!!.data) {
                    // Takes the first selected item; only one can be selected because of the
                    // exclusive click handling.
                    if (obj.optBoolean("isSelect")) {
                        id = obj.optString("id")
                        break
                    }
                }

                val startDate = text_start_date.text.toString()
                val endDate = text_end_date.text.toString()
                // With no status and no dates, a toast is shown and the method returns before the
                // callback and dismiss, so the dialog stays open.
                if (id.isEmpty() && startDate.isEmpty() && endDate.isEmpty()) {
                    showToast("请选择筛选条件")
                    return
                }

                val `object` = JSONObject()
                // The "all" option has id "0", which is non-empty, so choosing it still sends type
                // "0"; for example, picking the second option alone yields only {"type":"2"}.
                if (id.isNotEmpty()) `object`.put("type", id)
                if (startDate.isNotEmpty()) `object`.put("startDate", startDate)
                if (endDate.isNotEmpty()) `object`.put("endDate", endDate)

                // Keys that were not chosen are left out entirely rather than sent as empty
                // strings.
                onClick?.click(`object`)
                dismiss()
            }
        }
    }

    /**
     * 【开始日期选择】
     */
    private fun showStartDateDialog() {
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        // The indexed set maps to Calendar.set(year, month, day, hour, minute, second); months are
        // zero-based, so the lower bound is 1 February 1900 at midnight.
        startDate[1900, 1, 1, 0, 0] = 0
        // The callback runs only when the user submits the picker and writes the chosen day into
        // the start field.
        val pvDialog: TimePickerView = TimePickerBuilder(context) { date, _ ->
            text_start_date.text = getTime(date, "yyyy-MM-dd")
        }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isDialog(true)
            .setSubmitColor(context.resources.getColor(R.color.theme_color))
            .setCancelColor(context.resources.getColor(R.color.edit_hint))
            .setDividerColor(context.resources.getColor(R.color.line))
            .setTextColorCenter(context.resources.getColor(R.color.theme_color))
            .setDate(selectedDate)
            .setRangDate(startDate, Calendar.getInstance())
            .isAlphaGradient(true)
            .build()
        // The picker opens on today, and its upper bound is the current moment, so future days
        // cannot be picked.
        showDialog(pvDialog)
    }

    /**
     * 【结束日期选择】
     */
    private fun showEndDateDialog() {
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        // Same lower bound as the start picker; the two pickers are built the same way and differ
        // only in which text field the callback fills.
        startDate[1900, 1, 1, 0, 0] = 0
        // The type array shows year, month and day columns only, so the returned Date's time part
        // is not user-chosen and is dropped by the format.
        val pvDialog: TimePickerView = TimePickerBuilder(context) { date, _ ->
            text_end_date.text = getTime(date, "yyyy-MM-dd")
        }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isDialog(true)
            .setSubmitColor(context.resources.getColor(R.color.theme_color))
            .setCancelColor(context.resources.getColor(R.color.edit_hint))
            .setDividerColor(context.resources.getColor(R.color.line))
            .setTextColorCenter(context.resources.getColor(R.color.theme_color))
            .setDate(selectedDate)
            .setRangDate(startDate, Calendar.getInstance())
            .isAlphaGradient(true)
            .build()
        showDialog(pvDialog)
    }

    /**
     * Restyles the picker's own dialog so it spans the full width at the bottom with a light dim,
     * matching this dialog's placement.
     */
    private fun showDialog(pvDialog: BasePickerView) {
        val dialog: Dialog = pvDialog.dialog
        if (dialog != null) {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            // Zero side margins plus MATCH_PARENT width make the picker content span the whole
            // screen width.
            pvDialog.dialogContainerLayout.layoutParams = params
            val dialogWindow = dialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f) //dialog背景不是全黑
            }
        }
        pvDialog.show()
    }

    @SuppressLint("SimpleDateFormat")
    private fun getTime(date: Date, mFormat: String): String {
        // A new formatter per call, using the default locale and time zone; "yyyy-MM-dd" gives a
        // four-digit year and two-digit month and day separated by hyphens.
        return SimpleDateFormat(mFormat).format(date)
    }

    /**
     * Renders each option JSONObject as a text cell whose colour and background depend on its
     * isSelect flag.
     */
    class ItemAdapter(recyclerView: RecyclerView) :
        BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.dialog_user_profit_screening_item) {
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            // Registering itemLayout here is what routes cell taps to the dialog's
            // onItemChildClick.
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        @SuppressLint("SetTextI18n")
        override fun fillData(helper: BGAViewHolderHelper, position: Int, item: JSONObject) {
            val itemLayout = helper.getTextView(R.id.itemLayout)

            itemLayout.text = item.optString("title")
            // A missing flag counts as unselected, so items without isSelect get the plain style.
            if (item.optBoolean("isSelect", false)) {
                itemLayout.setTextColor(Color.parseColor("#5C8FED"))
                itemLayout.setBackgroundResource(R.drawable.base_radius_fill_dae7ff_5)
            } else {
                itemLayout.setTextColor(Color.parseColor("#424242"))
                itemLayout.setBackgroundResource(R.drawable.base_radius_frame_dcdcdc_5)
            }
        }
    }
}

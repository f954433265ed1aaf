/*
 * Shows a CityPicker screen configured by setup(), which must be called before the fragment is
 * shown, as CityPicker.show does. The located-city row runs a small state machine: FAILURE or
 * SUCCESS from setup, LOCATING after a tap that asks the listener to locate, and back to SUCCESS
 * or FAILURE through locationChanged. mLocatedView exists only between onCreateView and
 * onDestroyView. At other times state changes are only stored, and updateLocatedView shows them
 * when the view is next created.
 */
package com.valtavia.materials.utils.citypicker

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.materials.R
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City
import com.zaaach.citypicker.model.HotCity
import com.zaaach.citypicker.model.LocatedCity

/**
 * Full-screen city picker: the located city and the hot cities. Picking reports
 * onPick(position, city) and closes; the located city reports onLocate when there is no located
 * city yet or locating failed; "取消" and back report onCancel.
 */
class CityPickerDialogFragment : DialogFragment() {

    companion object {
        const val LOCATING = 123
        const val SUCCESS = 132
        const val FAILURE = 321
    }

    private var mAnimStyle = 0
    private var mLocatedCity: LocatedCity? = null
    /**
     * With no setup call, the state is FAILURE and the city is null, so the row reads "点击定位" and a
     * tap starts locating.
     */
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
        // Any state other than SUCCESS, LOCATING included, becomes FAILURE. For example, state
        // LOCATING with a city shows "定位失败，点击重试".
        mLocateState = if (state == SUCCESS) SUCCESS else FAILURE
        updateLocatedView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onStart() {
        super.onStart()
        // Without a dialog window there is nothing to resize or animate.
        val window = dialog?.window ?: return
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setBackgroundDrawableResource(R.color.white)
        if (mAnimStyle != 0) {
            window.setWindowAnimations(mAnimStyle)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_city_picker, container, false)
        // dismiss() does not trigger onCancel, so the cancel button reports onCancel once itself;
        // back press and outside taps reach the onCancel override instead.
        view.findViewById<View>(R.id.text_city_cancel).setOnClickListener {
            dismiss()
            mOnPickListener?.onCancel()
        }
        mLocatedView = view.findViewById(R.id.text_located_city)
        mLocatedView!!.setOnClickListener {
            val city = mLocatedCity
            // Only a successful location can be picked, and it is reported at position 0. While
            // LOCATING, taps do nothing, so onLocate is not requested twice.
            if (mLocateState == SUCCESS && city != null) {
                pick(0, city)
            } else if (mLocateState != LOCATING) {
                mLocateState = LOCATING
                updateLocatedView()
                mOnPickListener?.onLocate()
            }
        }
        updateLocatedView()

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        val adapter = CityAdapter(recyclerView)
        recyclerView.adapter = adapter
        // The position is the index into the hot cities, as handed to the adapter below.
        adapter.setOnItemChildClickListener { _, _, position -> pick(position, adapter.getItem(position)) }
        adapter.setData(mHotCities)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view so that a locationChanged arriving after teardown only updates the
        // fields.
        mLocatedView = null
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        mOnPickListener?.onCancel()
    }

    private fun pick(position: Int, city: City) {
        // Dismissed before the callback, so a listener that opens another picker with the same tag
        // does not have it removed by this dismissal.
        dismiss()
        mOnPickListener?.onPick(position, city)
    }

    private fun updateLocatedView() {
        val view = mLocatedView ?: return
        val city = mLocatedCity
        // Branch order matters: SUCCESS with a null city falls through to "点击定位".
        view.text = when {
            mLocateState == LOCATING -> "正在定位…"
            mLocateState == SUCCESS && city != null -> city.name
            city == null -> "点击定位"
            else -> "定位失败，点击重试"
        }
    }

    class CityAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<HotCity>(recyclerView, R.layout.item_city_picker) {
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.text_city)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: HotCity) {
            helper.setText(R.id.text_city, model.name)
        }
    }
}

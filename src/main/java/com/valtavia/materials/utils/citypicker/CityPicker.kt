package com.valtavia.materials.utils.citypicker

import androidx.annotation.StyleRes
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.HotCity
import com.zaaach.citypicker.model.LocatedCity
import java.lang.ref.WeakReference

/**
 * Builds and shows the city picker (CityPickerDialogFragment) over an activity. locateComplete
 * reaches the picker already shown there, so it works on a fresh CityPicker.from(activity).
 */
class CityPicker private constructor(activity: FragmentActivity) {
    private val mFragmentManager = WeakReference<FragmentManager>(activity.supportFragmentManager)
    private var mEnableAnim = false
    private var mAnimStyle = 0
    private var mLocatedCity: LocatedCity? = null
    private var mHotCities: List<HotCity>? = null
    private var mOnPickListener: OnPickListener? = null

    companion object {
        const val TAG = "CityPicker"

        @JvmStatic
        fun from(activity: FragmentActivity): CityPicker {
            return CityPicker(activity)
        }
    }

    fun enableAnimation(enable: Boolean): CityPicker {
        mEnableAnim = enable
        return this
    }

    fun setAnimationStyle(@StyleRes animStyle: Int): CityPicker {
        mAnimStyle = animStyle
        return this
    }

    /**
     * The city the app already knows; null shows "点击定位" until locateComplete is called.
     */
    fun setLocatedCity(location: LocatedCity?): CityPicker {
        mLocatedCity = location
        return this
    }

    fun setHotCities(data: List<HotCity>?): CityPicker {
        mHotCities = data
        return this
    }

    fun setOnPickListener(listener: OnPickListener?): CityPicker {
        mOnPickListener = listener
        return this
    }

    fun show() {
        val fm = mFragmentManager.get() ?: return
        val old = fm.findFragmentByTag(TAG)
        if (old != null) {
            fm.beginTransaction().remove(old).commitNowAllowingStateLoss()
        }
        val fragment = CityPickerDialogFragment()
        fragment.setup(if (mEnableAnim) mAnimStyle else 0, mLocatedCity, mHotCities, mOnPickListener)
        fragment.show(fm, TAG)
    }

    /**
     * Shows the result of locating in the picker that is open (state 132 = success, anything
     * else = failed).
     */
    fun locateComplete(location: LocatedCity, state: Int) {
        val fragment = mFragmentManager.get()?.findFragmentByTag(TAG) as? CityPickerDialogFragment ?: return
        fragment.locationChanged(location, state)
    }
}

/*
 * Bottom control layer for a player from the com.yc.video library. It inflates a fixed progress
 * layout into itself and keeps the ControlWrapper handed to it through attach. Of the control
 * callbacks it reacts only to play-state changes, where it asks the wrapper to start progress
 * updates; the others are left empty.
 */
package com.valtavia.materials.ui.act.video.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import com.valtavia.materials.R
import com.yc.video.controller.ControlWrapper
import com.yc.video.ui.view.InterControlView

class TieCustomBottomView : FrameLayout, InterControlView {
    /**
     * Stays null until attach runs, and onPlayStateChanged dereferences it with !!, so attach must
     * come before any play-state callback.
     */
    protected var mControlWrapper: ControlWrapper? = null
    private var mContext: Context? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        init(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        mContext = context
        // Inflating with attachToRoot true makes the layout's views direct children of this
        // FrameLayout, which getView then hands back as the control's view.
        LayoutInflater.from(this.context)
            .inflate(layoutId, this, true)

    }

    protected val layoutId: Int
        get() = R.layout.fragment_tie_details_video_progress

    override fun attach(controlWrapper: ControlWrapper) {
        mControlWrapper = controlWrapper
    }

    override fun getView(): View {
        return this
    }

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {

    }

    override fun onPlayStateChanged(playState: Int) {
        // Only state value 3 triggers progress updates; every other value is ignored.
        if (playState == 3) {
            mControlWrapper!!.startProgress()
        }

    }

    override fun onPlayerStateChanged(playerState: Int) {

    }

    override fun setProgress(duration: Int, position: Int) {

    }

    override fun onLockStateChanged(isLocked: Boolean) {

    }
}

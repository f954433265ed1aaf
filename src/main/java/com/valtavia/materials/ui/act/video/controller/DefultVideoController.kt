/*
 * Plays the video controller role by adding two built-in components and running a progress loop
 * driven by play state. Each play-state change reaches onPlayStateChanged, which cancels any
 * pending tick. In the playing state it schedules a runnable that requests progress every second
 * and reposts itself while playback lasts. The progress that arrives in setProgress goes to the
 * optional listener, while BottomView gets its own callbacks to update its bar and times.
 * BottomView drives playback through the ControlWrapper it is given in attach.
 */
package com.valtavia.materials.ui.act.video.controller

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.valtavia.materials.app.Apps
import com.yc.video.controller.BaseVideoController
import com.yc.video.controller.ControlWrapper
import com.yc.video.ui.view.InterControlView

/**
 * The app's video controller: a title bar (back) and a bottom bar (play/pause, progress, times).
 * Callers may swap these two components for their own and follow the playback progress through
 * setProgressListener.
 */
class DefultVideoController(context: Context) : BaseVideoController(context) {

    companion object {
        /**
         * Only this state counts as playing: any other state stops the loop here and shows 播放 in
         * BottomView.
         */
        private const val STATE_PLAYING = 3
        /**
         * Milliseconds between progress requests while playing.
         */
        private const val PROGRESS_INTERVAL = 1000L
    }

    /**
     * Declared as a fun interface so Kotlin callers can pass a lambda; it receives duration first,
     * then position, exactly as setProgress gets them.
     */
    fun interface IPlayProgressListener {
        fun setPlayProgress(maxProgress: Int, currentProgress: Int)
    }

    private val mTitleView = TitleView(context)
    private val mBottomView = BottomView(context)
    /**
     * While null, progress is not forwarded anywhere from this class.
     */
    private var mProgressListener: IPlayProgressListener? = null
    /**
     * True only when the last play state was STATE_PLAYING; the runnable reposts itself only while
     * this holds.
     */
    private var mPlaying = false

    // Progress is reported once per startProgress, so it is asked for again every second while
    // playing.
    private val mProgressRunnable = object : Runnable {
        override fun run() {
            // A tick requests progress only when the base class's mShowProgress is also set, yet
            // it keeps rescheduling while playing, so requests resume once that flag is set.
            if (mPlaying && mShowProgress) {
                startProgress()
            }
            if (mPlaying) {
                postDelayed(this, PROGRESS_INTERVAL)
            }
        }
    }

    init {
        // Registers both components with the base controller; BottomView needs the ControlWrapper
        // from attach before its button and startProgress call can act.
        addControlComponent(mTitleView, mBottomView)
    }

    fun getTitleView(): View {
        return mTitleView
    }

    fun getBottomView(): View {
        return mBottomView
    }

    fun setProgressListener(listener: IPlayProgressListener?) {
        mProgressListener = listener
    }

    override fun onPlayStateChanged(playState: Int) {
        // Removing first keeps at most one tick pending; two playing states in a row still leave a
        // single loop.
        removeCallbacks(mProgressRunnable)
        mPlaying = playState == STATE_PLAYING
        if (mPlaying) {
            // The first tick comes one second after play starts; BottomView already asks for
            // progress at once when it sees the playing state.
            postDelayed(mProgressRunnable, PROGRESS_INTERVAL)
        }
    }

    override fun setProgress(duration: Int, position: Int) {
        // Only forwards the values to the listener; BottomView updates itself through its own
        // setProgress.
        mProgressListener?.setPlayProgress(duration, position)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the self-reposting runnable once the view is detached.
        removeCallbacks(mProgressRunnable)
    }

    private fun formatTime(ms: Int): String {
        // Integer division drops the milliseconds, and minutes are not split into hours. For
        // example, 125000 ms gives 125 s and "02:05"; 3725000 ms gives "62:05".
        val seconds = ms / 1000
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
    }

    /**
     * Top bar with a back button that acts like the system back key of the hosting activity.
     */
    private inner class TitleView(context: Context) : FrameLayout(context), InterControlView {
        init {
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP)
            // A dark-to-transparent gradient behind the back button.
            background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.parseColor("#80000000"), Color.TRANSPARENT))
            val back = TextView(context)
            back.text = "‹"
            back.setTextColor(Color.WHITE)
            back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
            back.setPadding(Apps.dp2px(15f), Apps.dp2px(4f), Apps.dp2px(15f), Apps.dp2px(8f))
            // The safe cast means the button does nothing when the context is not an Activity.
            back.setOnClickListener { (context as? Activity)?.onBackPressed() }
            addView(back, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        override fun attach(controlWrapper: ControlWrapper) {}

        override fun getView(): View = this

        override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {}

        override fun onPlayStateChanged(playState: Int) {}

        override fun onPlayerStateChanged(playerState: Int) {}

        override fun setProgress(duration: Int, position: Int) {}

        override fun onLockStateChanged(isLocked: Boolean) {}
    }

    /**
     * Bottom bar: play/pause, elapsed time, progress and total time.
     */
    private inner class BottomView(context: Context) : LinearLayout(context), InterControlView {
        /**
         * Null until attach; before then, play-button taps are ignored.
         */
        private var mControlWrapper: ControlWrapper? = null
        private val mPlayButton = TextView(context)
        private val mCurrentTime = TextView(context)
        private val mTotalTime = TextView(context)
        private val mProgress = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

        init {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(Apps.dp2px(10f), Apps.dp2px(8f), Apps.dp2px(10f), Apps.dp2px(8f))
            background = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(Color.parseColor("#80000000"), Color.TRANSPARENT))

            mPlayButton.setTextColor(Color.WHITE)
            mPlayButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            mPlayButton.setPadding(Apps.dp2px(5f), Apps.dp2px(4f), Apps.dp2px(10f), Apps.dp2px(4f))
            mPlayButton.text = "播放"
            // The label is not changed here; it follows onPlayStateChanged once the player's state
            // changes.
            mPlayButton.setOnClickListener { mControlWrapper?.togglePlay() }
            addView(mPlayButton)

            // Both times start at "00:00".
            for (time in listOf(mCurrentTime, mTotalTime)) {
                time.setTextColor(Color.WHITE)
                time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                time.text = formatTime(0)
            }
            addView(mCurrentTime)
            // Width 0 with weight 1 lets the progress bar take all the space between the two
            // times.
            val lp = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            lp.setMargins(Apps.dp2px(8f), 0, Apps.dp2px(8f), 0)
            addView(mProgress, lp)
            addView(mTotalTime)
        }

        override fun attach(controlWrapper: ControlWrapper) {
            mControlWrapper = controlWrapper
        }

        override fun getView(): View = this

        override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {}

        override fun onPlayStateChanged(playState: Int) {
            if (playState == STATE_PLAYING) {
                mPlayButton.text = "暂停"
                // Asks for progress right away instead of waiting for the outer loop's first tick.
                mControlWrapper?.startProgress()
            } else {
                mPlayButton.text = "播放"
            }
        }

        override fun onPlayerStateChanged(playerState: Int) {}

        override fun setProgress(duration: Int, position: Int) {
            // A duration of 0, such as before it is known, leaves the bar untouched; the times
            // still update and show "00:00".
            if (duration > 0) {
                mProgress.max = duration
                mProgress.progress = position
            }
            mCurrentTime.text = formatTime(position)
            mTotalTime.text = formatTime(duration)
        }

        override fun onLockStateChanged(isLocked: Boolean) {}
    }
}

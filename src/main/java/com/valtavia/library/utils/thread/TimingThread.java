package com.valtavia.library.utils.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls the listener on the main thread every delay ms from startThread() until stopThread().
 * It can be started again after a stop, and stopThread() is safe at any time, also inside onLoading().
 */
public class TimingThread {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mDelayMillis = 1000;
    private ITimingThreadListener mListener;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) return;
            if (mListener != null) mListener.onLoading();
            if (mRunning) mHandler.postDelayed(this, mDelayMillis);
        }
    };

    public void setThreadDelayMillis(long delayMillis) {
        mDelayMillis = delayMillis;
    }

    public void setLoadListener(ITimingThreadListener listener) {
        mListener = listener;
    }

    public void startThread() {
        mHandler.removeCallbacks(mTick);
        mRunning = true;
        mHandler.postDelayed(mTick, mDelayMillis);
    }

    public void stopThread() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    public interface ITimingThreadListener {
        void onLoading();
    }
}

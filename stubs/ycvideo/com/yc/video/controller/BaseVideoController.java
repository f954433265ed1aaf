// Stand-in for YCVideoPlayer 3.0.x (not served): a controller layer over the player holding the
// control components; it passes play state, player state and progress on to them. Subclasses
// may give a layout (getLayoutId), set up views (initView) and follow the hooks below.
package com.yc.video.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.yc.video.player.VideoPlayer;
import com.yc.video.ui.view.InterControlView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseVideoController extends FrameLayout {
    protected ControlWrapper mControlWrapper;
    protected final List<InterControlView> mControlComponents = new ArrayList<InterControlView>();
    protected boolean mEnableOrientation;
    protected boolean mShowProgress;

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, this, true);
        }
        initView();
    }

    // 0 means no layout of its own.
    protected int getLayoutId() {
        return 0;
    }

    protected void initView() {
    }

    public void setEnableOrientation(boolean enableOrientation) {
        mEnableOrientation = enableOrientation;
    }

    // Called by VideoPlayer.setController.
    public void setMediaPlayer(VideoPlayer player) {
        mControlWrapper = new ControlWrapper(player, this);
        for (InterControlView component : mControlComponents) {
            component.attach(mControlWrapper);
        }
    }

    public void addControlComponent(InterControlView... components) {
        for (InterControlView component : components) {
            if (component == null || mControlComponents.contains(component)) {
                continue;
            }
            mControlComponents.add(component);
            if (mControlWrapper != null) {
                component.attach(mControlWrapper);
            }
            View view = component.getView();
            if (view != null && view.getParent() == null) {
                addView(view, 0);
            }
        }
    }

    public void removeControlComponent(InterControlView component) {
        mControlComponents.remove(component);
        View view = component.getView();
        if (view != null && view.getParent() == this) {
            removeView(view);
        }
    }

    // Called by the player when its play state changes.
    public void setPlayState(int playState) {
        for (InterControlView component : new ArrayList<InterControlView>(mControlComponents)) {
            component.onPlayStateChanged(playState);
        }
        onPlayStateChanged(playState);
    }

    // Called by the player when it changes between normal and full screen.
    public void setPlayerState(int playerState) {
        for (InterControlView component : new ArrayList<InterControlView>(mControlComponents)) {
            component.onPlayerStateChanged(playerState);
        }
        onPlayerStateChanged(playerState);
    }

    // Reports the player's current progress to the components and to setProgress(int, int).
    public void startProgress() {
        mShowProgress = true;
        if (mControlWrapper == null) {
            return;
        }
        int duration = (int) mControlWrapper.getDuration();
        int position = (int) mControlWrapper.getCurrentPosition();
        for (InterControlView component : new ArrayList<InterControlView>(mControlComponents)) {
            component.setProgress(duration, position);
        }
        setProgress(duration, position);
    }

    public void stopProgress() {
        mShowProgress = false;
    }

    protected void onPlayStateChanged(int playState) {
    }

    protected void onPlayerStateChanged(int playerState) {
    }

    protected void setProgress(int duration, int position) {
    }
}

// Stand-in for YCVideoPlayer 3.0.x (not served): a controller layer over the player holding the
// control components; it passes play state and progress on to them and to the hooks below.
package com.yc.video.controller;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.yc.video.player.VideoPlayer;
import com.yc.video.ui.view.InterControlView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseVideoController extends FrameLayout {
    protected ControlWrapper mControlWrapper;
    private final List<InterControlView> mControlComponents = new ArrayList<InterControlView>();
    protected boolean mShowProgress;

    public BaseVideoController(Context context) {
        super(context);
    }

    // No sensor here, so the screen never turns with the phone.
    public void setEnableOrientation(boolean enableOrientation) {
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

    protected void onPlayStateChanged(int playState) {
    }

    protected void setProgress(int duration, int position) {
    }
}

// Stand-in for YCVideoPlayer 3.0.x (not served): what components may ask of the player and the
// controller they are attached to.
package com.yc.video.controller;

import com.yc.video.player.VideoPlayer;

public class ControlWrapper {
    private final VideoPlayer mPlayer;
    private final BaseVideoController mController;

    public ControlWrapper(VideoPlayer player, BaseVideoController controller) {
        mPlayer = player;
        mController = controller;
    }

    public void togglePlay() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.resume();
        }
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public void startProgress() {
        mController.startProgress();
    }
}

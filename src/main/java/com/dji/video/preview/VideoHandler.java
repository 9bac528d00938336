/*
 * Main-thread dispatcher for the video screen. It maps each message code to activity actions:
 * connection state, status packets, the Full HD dialog, link hints, compass and RC layouts,
 * preview resizing, timeouts and disconnect tips. arg1, arg2 and obj mean different things per
 * code.
 */
package com.dji.video.preview;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dji.video.CtrlInfoSender;
import com.dji.video.GlobalState;
import com.dji.video.R;
import com.dji.video.auth.WarningTonePlayer;

class VideoHandler extends Handler {
    final VideoViewActivity activity;

    VideoHandler(VideoViewActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // ctrlVisible guards the post, so repeated 0 messages schedule postConnectTask
                // only once until it is set true again.
                if (this.activity.ctrlVisible && this.activity.fpgaVisible) {
                    this.activity.ctrlVisible = false;
                    // Hides the controls once, then reposts postConnectTask after 1400 ms.
                    postDelayed(this.activity.postConnectTask, 1400);
                }
                break;
            case 1:
                int nonVideoDataCount = msg.arg1;
                // arg1 is the byte count and arg2 the packet type (7 or 16). A count of zero is skipped.
                if (nonVideoDataCount != 0) {
                    this.activity.dispatchStatus((byte[]) msg.obj, msg.arg2, nonVideoDataCount);
                }
                break;
            case 2:
                int streamStatus = msg.arg1;
                // Stream lost: disabling the tone and clearing fpgaVisible also makes a pending
                // PostConnectTask do nothing.
                if (streamStatus == 0) {
                    WarningTonePlayer.getInstance(this.activity.context).disable();
                    this.activity.fpgaVisible = false;
                    this.activity.startCtrl();
                    this.activity.showToast(R.string.conn_err);
                    this.activity.mainCtrlLayout.setVisibility(View.VISIBLE);
                } else if (streamStatus == 1) {
                    this.activity.mainCtrlLayout.setVisibility(View.INVISIBLE);
                    this.activity.fpgaVisible = true;
                    this.activity.firstDataFlag = true;
                    this.activity.showToast(R.string.conn_got);
                    this.activity.dismissTimeoutDialog();
                    CtrlInfoSender.getInstance().sendStartupConfig();
                    CtrlInfoSender.getInstance().requestVersions();
                    CtrlInfoSender.getInstance().sendDisplayConfig();
                    this.activity.startPlayThread();
                }
                break;
            case 3:
                // arg1 0 clears the paused flag that AcceptFlagListener sets. arg1 1 shows the
                // dialog only while neither that flag nor the activity's own paused flag is set.
                if (msg.arg1 == 0) {
                    GlobalState.paused = false;
                    this.activity.dismissFullHdDialog();
                } else if (msg.arg1 == 1 && !GlobalState.paused && !this.activity.paused) {
                    this.activity.showFullHdDialog();
                }
                break;
            case 4:
                // The frequency value travels in arg2, not arg1.
                this.activity.updateFreqView(msg.arg2);
                break;
            case 5:
                int itlLinkState = msg.arg1;
                // 0 shows the camera-disconnected hint and 1 hides the layout; other values do
                // nothing.
                if (itlLinkState == 0) {
                    this.activity.showItlHint(R.string.camera_disconnected_err);
                } else if (itlLinkState == 1) {
                    this.activity.hideItlLayout();
                }
                break;
            case 6:
                // Only 0 shows the error hint; other values leave the layout as it is.
                if (msg.arg1 == 0) {
                    this.activity.showItlHint(R.string.itl_err);
                }
                break;
            case 7:
                this.activity.hideRcCtrlLayout();
                break;
            case 8:
                // The hint content is chosen by the activity from arg1.
                this.activity.showRcCtrlHint(msg.arg1);
                break;
            case 9:
                this.activity.onOsdNotDetected(R.string.osd_not_detech);
                break;
            case 10:
                this.activity.onResetHook();
                break;
            case 11:
                this.activity.showCompassHint();
                break;
            case 12:
                this.activity.hideCompassLayout();
                break;
            case 13:
                // obj must be a VideoSize.
                VideoSize videoSize = (VideoSize) msg.obj;
                this.activity.adjustPreviewSize(videoSize.width, videoSize.height);
                break;
            case 14:
                // Controls start only while the camera door animation is not showing.
                if (!this.activity.cameraAnimLayout.areDoorsVisible()) {
                    this.activity.startCtrl();
                }
                break;
            case 15:
                // The dialog is suppressed while the activity is paused. ResetTimerListener
                // dismisses it.
                if (!this.activity.paused) {
                    this.activity.showTimeoutDialog();
                }
                break;
            case 18:
                this.activity.showDisconnectTip(msg.arg1);
                break;
            // Codes 16, 17 and any other unlisted value are ignored.
            default:
                break;
        }
    }
}

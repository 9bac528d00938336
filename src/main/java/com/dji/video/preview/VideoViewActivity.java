/*
 * Full-screen video preview activity that receives decoded video and telemetry packets through the
 * DecoderCallback methods and turns them into view updates. Native callbacks (onFrame,
 * onStatusChanged, onVideoSizeChanged, onEnd) either parse packets into shared singleton beans or
 * post numbered messages to uiHandler or runnables through runOnUiThread, so view changes are made
 * by those receivers rather than by the callbacks themselves. onCreate schedules UiUpdateTimerTask
 * every 200 ms and RefreshTimerTask every 1000 ms, and the sendRcStateMessage, sendOsdMessage and
 * sendCompassMessage helpers use repeat counters so that a lasting fault raises its alert code
 * only every fifth check. The TextureView listener creates the VideoDecoder on the first surface
 * and rebinds it on later ones, while onStop releases the sensor and power receiver and, on KitKat
 * or later, restarts the decoder.
 */
package com.dji.video.preview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dji.video.CamController;
import com.dji.video.GlobalState;
import com.dji.video.R;
import com.dji.video.TipStep;
import com.dji.video.TipsOverlayActivity;
import com.dji.video.auth.Utils;
import com.dji.video.auth.ByteUtils;
import com.dji.video.auth.DimenUtil;
import com.dji.video.bean.AirInfoBean;
import com.dji.video.bean.ChannelConfigBean;
import com.dji.video.bean.ControlValueBean;
import com.dji.video.bean.FreqPropBean;
import com.dji.video.bean.OsdBean;
import com.dji.video.bean.OsdStatusBean;
import com.dji.video.bean.SpectrumBean;
import com.dji.video.bean.StreamConfig;
import com.dji.video.bean.VideoStatusBean;
import com.dji.video.dialog.McsPickerDialog;
import com.dji.video.dialog.McsPickerListener;
import com.dji.video.listener.DecoderCallback;
import com.dji.video.settings.PreferenceHolder;
import com.dji.video.settings.SettingsActivity;
import com.dji.video.widgets.BaseInfoStatusBar;
import com.dji.video.widgets.CameraAnimRL;
import com.dji.video.widgets.FlyStatusBar;
import com.dji.video.widgets.FreqSnrView;
import com.dji.video.widgets.SoftGLSurfaceView;

import java.io.IOException;
import java.util.Timer;

/**
 * Acts as its own listener for the orientation sensor, the preview surface, clicks, the MCS picker
 * and the decoder, so every callback path ends up in this one instance.
 */
public class VideoViewActivity extends TipsOverlayActivity implements
        SensorEventListener, TextureView.SurfaceTextureListener, View.OnClickListener, McsPickerListener, DecoderCallback
{
    final Runnable postConnectTask = new PostConnectTask(this);
    /**
     * Receives every numbered message posted by the callbacks and status helpers below; what each
     * code does is decided in VideoHandler.
     */
    final Handler uiHandler = new VideoHandler(this);
    /**
     * Static, so these are shared by every instance of the activity and are reset only when the
     * class is loaded.
     */
    static int sessionCount;
    static int retryCount;
    static long lastRetryTime;

    Context context;

    /**
     * After measureScreen these are always in landscape order, with screenWidth the longer side.
     */
    public int screenWidth;
    public int screenHeight;

    PopupWindow popupWindow = null;

    TextureView previewTexture;
    SoftGLSurfaceView softDecodeView;
    ImageButton settingsButton;
    GestureDetector gestureDetector;
    McsPickerDialog mcsPicker;

    BaseInfoStatusBar baseInfoStatusBar;
    FlyStatusBar flyStatusBar;
    FreqSnrView freqSnrView;
    RelativeLayout mainCtrlLayout;
    RelativeLayout itlLayout;
    RelativeLayout compassLayout;
    RelativeLayout rcCtrlLayout;

    TextView mainCtrlHint;
    TextView itlHint;
    TextView compassHint;
    TextView rcCtrlHint;

    CameraAnimRL cameraAnimLayout;
    ProgressBar connProgressBar;

    TextView osdHint;
    TextView osdHint2;

    /**
     * Stays null until the first SurfaceTexture becomes available, which is why restartDecoder and
     * onSurfaceTextureAvailable check it.
     */
    VideoDecoder videoDecoder = null;

    private SensorManager sensorManager = null;
    private Display display;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Degrees taken from the orientation sensor's first value, possibly offset by 180; see
     * onSensorChanged.
     */
    int screenRotation = 0;
    private boolean running = false;

    Timer uiTimer = null;
    Timer statusTimer = null;

    Dialog versionDialog = null;
    Dialog timeoutDialog = null;
    Dialog fullHdDialog = null;

    /**
     * Runs once when the class loads; a missing native library is only logged, so class loading
     * still succeeds.
     */
    static
    {

        try
        {
            System.loadLibrary("djivideo");
        }
        catch (UnsatisfiedLinkError e)
        {
            Log.d("VideoViewActivity", "Couldn't load lib");
        }

        sessionCount = 0;
        retryCount = 0;
        lastRetryTime = 0L;

    }

    /**
     * Acts on timeoutDialogRef, the dialog built by showTimeoutDialog, and does nothing if it was
     * never built or is already hidden.
     */
    final void dismissTimeoutDialog()
    {
        if (timeoutDialogRef != null && timeoutDialogRef.isShowing())
            timeoutDialogRef.dismiss();
    }

    /**
     * The dialog is built on first use and reused afterwards; nothing is shown while
     * GlobalState.paused is set, and a dialog already on screen is not shown twice.
     */
    final void showFullHdDialog()
    {
        if (!GlobalState.paused)
        {
            if (fullHdDialog == null)
                fullHdDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK).setCancelable(false).setIconAttribute(android.R.attr.alertDialogIcon).setMessage(getString(R.string.dlg_fullhd_title)).setPositiveButton(getString(R.string.dlg_ok), new AcceptFlagListener(this)).create();
            if (!fullHdDialog.isShowing())
                fullHdDialog.show();
        }
    }

    final void dismissFullHdDialog()
    {
        if (fullHdDialog != null && fullHdDialog.isShowing())
            fullHdDialog.dismiss();
    }

    /**
     * Same build-once pattern as the Full HD dialog, but without the pause check, so it can appear
     * while paused.
     */
    final void showVersionDialog()
    {
        if (versionDialog == null)
            versionDialog = (new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK).setCancelable(false).setTitle(getString(R.string.dlg_version_title)).setIconAttribute(android.R.attr.alertDialogIcon).setMessage(getString(R.string.dlg_version_msg)).setPositiveButton(getString(R.string.dlg_ok), new SkipFlagListener(this))).create();
        if (!versionDialog.isShowing())
            versionDialog.show();
    }

    /**
     * A healthy state (rcState not 3 and ctrlMode 0) resets the counter to 1 and posts code 7 on
     * every call. Otherwise the counter grows and only multiples of 5 set code 8; the ctrlMode
     * test runs after the rcState test, so for ctrlMode 2 arg1 ends as 2 even when rcState is 3.
     * Starting from 1, the fourth failing call gives 5 and raises the alert, then every fifth call
     * after that; calls in between still send a message with what left at 0.
     */
    final void sendRcStateMessage()
    {
        int rcState = OsdStatusBean.getInstance().getRcState();
        int ctrlMode = OsdStatusBean.getInstance().getCtrlMode();
        Message message = new Message();
        if (rcState != 3 && ctrlMode == 0)
        {
            rcStateRepeatCount = 1;
            message.what = 7;
        } else
        {
            rcStateRepeatCount = 1 + rcStateRepeatCount;
            if (rcStateRepeatCount % 5 == 0)
            {
                if (rcState == 3)
                {
                    message.what = 8;
                    message.arg1 = 1;
                }
                if (ctrlMode == 1)
                {
                    message.what = 8;
                    message.arg1 = 1;
                } else
                if (ctrlMode == 2)
                {
                    message.what = 8;
                    message.arg1 = 2;
                }
            }
        }
        uiHandler.sendMessage(message);
    }

    /**
     * A battery value of zero or below counts as missing: starting from 1, code 9 is posted on the
     * fourth such call and every fifth after. Any positive value posts code 10 at once and resets
     * the counter.
     */
    final void sendOsdMessage()
    {
        float batteryVal = OsdStatusBean.getInstance().getBatteryVal();
        if (batteryVal <= 0.0F)
        {
            osdRepeatCount = 1 + osdRepeatCount;
            if (osdRepeatCount % 5 == 0)
                uiHandler.sendEmptyMessage(9);
        } else
        {
            uiHandler.sendEmptyMessage(10);
            osdRepeatCount = 1;
        }
    }

    /**
     * The exact float comparison with -27 decides the alert; code 11 follows the same every-fifth
     * rule as the other helpers, any other value posts 12 and resets the counter, and skipped
     * calls send a message whose what is 0.
     */
    final void sendCompassMessage()
    {
        float f = OsdStatusBean.getInstance().getGlobalError();
        Message message = new Message();
        if (f == -27F)
        {
            compassRepeatCount = 1 + compassRepeatCount;
            if (compassRepeatCount % 5 == 0)
                message.what = 11;
        } else
        {
            compassRepeatCount = 1;
            message.what = 12;
        }
        uiHandler.sendMessage(message);
    }

    /**
     * A single full-screen tip image with zero offsets, handed to the overlay base class.
     */
    private void showTips2()
    {
        TipStep steps[] = new TipStep[1];
        steps[0] = new TipStep(this, R.drawable.videoactivity_tips_land1, DimenUtil.dpToPx(this, 0.0F), DimenUtil.dpToPx(this, 0.0F));
        setTips(steps, null);
    }

    private void onTipsShown()
    {
    }

    /**
     * Each timer is created only while its field is null, so calling this again does not schedule
     * a second copy. java.util.Timer runs its tasks on its own background thread, and both start
     * with no initial delay.
     */
    private void startTimers()
    {
        if (uiTimer == null)
        {
            uiTimer = new Timer();
            UiUpdateTimerTask uiUpdateTimerTask = new UiUpdateTimerTask(this);
            uiTimer.schedule(uiUpdateTimerTask, 0L, 200L);
        }
        if (statusTimer == null)
        {
            statusTimer = new Timer();
            RefreshTimerTask refreshTimerTask = new RefreshTimerTask(this);
            statusTimer.schedule(refreshTimerTask, 0L, 1000L);
        }
    }

    private Dialog exitDialog = null;
    /**
     * The dialog is built once from the activity's context field and reused; a dialog already on
     * screen is not shown again.
     */
    private void showExitDialog(Context context)
    {
        if (exitDialog == null)
            exitDialog = new AlertDialog.Builder(this.context, AlertDialog.THEME_HOLO_DARK).setTitle(R.string.dlg_exit_app).setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(false).setPositiveButton(getString(R.string.dlg_ok), new ConfirmDismissListener(this)).setNegativeButton(getString(R.string.dlg_cancel), new DismissListener(this)).create();
        if (!exitDialog.isShowing())
            exitDialog.show();
    }

    private void handleVersionData(byte[] data)
    {
        ByteUtils.toUnsigned(ByteUtils.copyRange(data, 0, 1)[0]);
    }

    Toast toast;
    /**
     * Type 16 refreshes photo info from VideoStatusBean; for type 7 the short at offset 2 selects
     * the update, and only value 2 is handled, all other values being ignored.
     */
    void dispatchStatus(byte[] data, int type, int length)
    {
        if (type == 16)
            baseInfoStatusBar.updatePhotoInfo(VideoStatusBean.getInstance());
        else
        if (type == 7)
            switch (ByteUtils.readShortAt(data, 2))
            {
                default:
                    break;

                case 2:
                    baseInfoStatusBar.updateFromState(OsdStatusBean.getInstance());
                    break;
            }
    }

    private int failCount = 0;
    /**
     * Only every tenth call reaches the screen: calls one to nine just count, the tenth shows the
     * toast and resets the counter to 0, so a steady stream of failures produces one toast per ten
     * reports.
     */
    private void showToastThrottled(String s)
    {
        failCount = 1 + failCount;
        if (failCount % 10 == 0)
        {
            if (toast != null)
                toast.cancel();
            GlobalState.showToast(getApplicationContext(), s, Toast.LENGTH_LONG);
            failCount = 0;
        }
    }

    /**
     * Passes length before type to the native sender, the reverse of this method's own parameter
     * order.
     */
    private void sendCtrlInfo(byte[] data, int length, int type)
    {
        CamController.native_sendCtrlInfo_async(data, length, type);
    }

    /**
     * Cancelling the previous toast first keeps rapid calls from queueing a backlog of toasts.
     */
    final void showToast(int i)
    {
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(getApplicationContext(), getString(i), Toast.LENGTH_LONG);
        toast.show();
    }

    private void setScreenRotation(int i)
    {
        screenRotation = i;
    }

    final void onOsdNotDetected(int i)
    {
        if (!cameraAnimLayout.areDoorsVisible())
            mainCtrlLayout.getVisibility();
    }

    /**
     * Hints are suppressed while the camera door animation is covering the view.
     */
    final void showItlHint(int i)
    {
        if (!cameraAnimLayout.areDoorsVisible())
        {
            itlHint.setText(i);
            itlLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing is shown in slave mode or while the doors are visible; codes 2 and 3 share the same
     * text, 1 has its own, and any other code leaves the layout as it is.
     */
    final void showRcCtrlHint(int i)
    {
        if (!cameraAnimLayout.areDoorsVisible() && !Utils.isSlaveMode())
            switch (i)
            {
                default:
                    break;

                case 3:
                    rcCtrlHint.setText(R.string.nav_back_tip);
                    rcCtrlLayout.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    rcCtrlHint.setText(R.string.err_out_of_control);
                    rcCtrlLayout.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    rcCtrlHint.setText(R.string.nav_back_tip);
                    rcCtrlLayout.setVisibility(View.VISIBLE);
                    break;
            }
    }

    /**
     * Refreshes only while the view is visible, so hidden data does not cost a redraw.
     */
    final void updateFreqView(int i)
    {
        if (freqSnrView.getVisibility() == View.VISIBLE)
            freqSnrView.refresh();
    }

    private long lastFrameTime = 0L;
    boolean linkOk = false;
    // The link counts as up while a frame was decoded within the last 3 seconds
    final void updateLinkState()
    {
        // The previous state is kept so that HideOverlayTask is posted only when the state flips.
        // For example, with the last frame at 10000 ms, a check at 12500 keeps the link up, while
        // one at 13001 marks it down and posts the task once.
        boolean flag = linkOk;
        if (Utils.getCurrentTime() - lastFrameTime > 3000L)
            linkOk = false;
        else
            linkOk = true;
        if (flag != linkOk)
            runOnUiThread(new HideOverlayTask(this));
    }

    final int getScreenRotation()
    {
        return screenRotation;
    }

    private void showProgress()
    {
        connProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the screen back into the waiting state: hides every hint layout and the frequency view,
     * drops the timeout dialog, brings the doors back through startCtrl and shows the progress
     * bar. onResume calls it when the device is not plugged in.
     */
    final void resetViews()
    {
        hideCompassLayout();
        hideRcCtrlLayout();
        hideFreqView();
        hideItlLayout();
        onResetHook();
        dismissTimeoutDialog();
        startCtrl();
        showProgress();
    }

    final void onResetHook()
    {
    }

    /**
     * INVISIBLE rather than GONE keeps the layout's space, so the other overlays do not shift.
     */
    final void hideItlLayout()
    {
        if (itlLayout.getVisibility() == View.VISIBLE)
            itlLayout.setVisibility(View.INVISIBLE);
    }

    Timer barTimer = null;
    /**
     * Set to 8 every time showBars runs.
     */
    int barHideDelay = 0;
    TextView hintView = null;
    int frameCounter = 0;
    long lastTouchTime = 0L;
    final void showCompassHint()
    {
        // The compass hint gives way to the remote-control hint: it appears only while the RC
        // layout is invisible and the doors are not showing.
        if (!cameraAnimLayout.areDoorsVisible() && rcCtrlLayout.getVisibility() == View.INVISIBLE)
        {
            compassHint.setText(R.string.err_compass_hint);
            compassLayout.setVisibility(View.VISIBLE);
        }
    }

    final void hideCompassLayout()
    {
        if (compassLayout.getVisibility() == View.VISIBLE)
            compassLayout.setVisibility(View.INVISIBLE);
    }

    final void hideRcCtrlLayout()
    {
        if (rcCtrlLayout.getVisibility() == View.VISIBLE)
            rcCtrlLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the doors only if they are currently visible, unlike startCtrl, which always shows
     * them.
     */
    final void resumeCtrl()
    {
        if (cameraAnimLayout.areDoorsVisible())
        {
            ctrlVisible = true;
            cameraAnimLayout.openDoors();
        }
    }

    final void startCtrl()
    {
        ctrlVisible = true;
        cameraAnimLayout.showDoors();
    }

    /**
     * The view is made visible before the refresh, because updateFreqView refreshes only visible
     * views.
     */
    final void showFreqView()
    {
        freqSnrView.setVisibility(View.VISIBLE);
        freqSnrView.refresh();
    }

    /**
     * Tolerates being called before onCreate has assigned the view.
     */
    final void hideFreqView()
    {
        if (freqSnrView != null)
            freqSnrView.setVisibility(View.INVISIBLE);
    }

    Dialog timeoutDialogRef = null;
    /**
     * Built once with two buttons, whose listeners either reset the wait timer or close the view;
     * a dialog already on screen is not shown again.
     */
    final void showTimeoutDialog()
    {
        if (timeoutDialogRef == null)
            timeoutDialogRef = (new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK).setCancelable(false).setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(false).setTitle(getString(R.string.dlg_timeout_title)).setMessage(getString(R.string.dlg_timeout_msg)).setPositiveButton(getString(R.string.dlg_timeout_wait), new ResetTimerListener(this))).setNegativeButton(getString(R.string.dlg_timeout_exit), new CloseViewListener(this)).create();
        if (!timeoutDialogRef.isShowing())
            timeoutDialogRef.show();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i)
    {
    }

    @Override
    public void onVideoSizeChanged(float width, float height)
    {
        android.os.Message message = new android.os.Message();
        message.what = 13;
        VideoSize videoSize = new VideoSize(this);
        videoSize.width = width;
        videoSize.height = height;
        message.obj = videoSize;
        uiHandler.sendMessage(message);
    }

    @Override
    public void onStatusChanged(int status)
    {
        if (status == 3)
        {
            lastFrameTime = Utils.getCurrentTime();
            return;
        }
        android.os.Message message = new android.os.Message();
        message.what = 2;
        message.arg1 = status;
        uiHandler.sendMessage(message);
    }

    @Override
    public void onSelected(int i, int j, int k)
    {
        if (CamController.native_setMSCChannel(i, j, k) < 0)
            GlobalState.showToast(context, getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT);
        else
            GlobalState.showToast(context, getString(R.string.send_mcs_succ), Toast.LENGTH_SHORT);
    }

    /**
     * The native layer is initialised before the decoder is built, and the decoder reports back to
     * this activity through the callback.
     */
    protected void initDecoder(Surface surface)
    {
        CamController.native_init();
        videoDecoder = new VideoDecoder(surface);
        videoDecoder.setRecvDataCallBack(this);
    }

    public void showMessage(String message)
    {
        this.runOnUiThread(new AppendLogTask(this, message));
    }

    boolean alertShown = false;
    int alertLevel = 0;
    private boolean alertPending = false;
    private int alertCount = 0;

    @Override
    public void onFrame(byte[] data, int size, int type, boolean isEnd)
    {
        short status;

        Utils.getCurrentTime();

        if (!isEnd)
            uiHandler.sendEmptyMessage(14);

        switch (type)
        {
            case 7:
                // The status comes from offset 0 and the event type from offset 2.
                status = ByteUtils.readShortAt(data, 0);
                short evtype = ByteUtils.readShortAt(data, 2);
                // Event type 1 is answered with the current air info
                if (evtype == 1)
                {
                    OsdBean.getInstance().parse(data, status);
                    try
                    {
                        // The reply is 9 bytes sent as type 21; a serialisation failure is only
                        // logged and nothing is sent.
                        sendCtrlInfo(AirInfoBean.getInstance().toBytes(), 9, 21);
                    }
                    catch (IOException ioexception)
                    {
                        ioexception.printStackTrace();
                    }
                }
                else if (evtype == 2)
                {
                    OsdStatusBean.getInstance().parse(data, status);
                }
                return;

            case 8:
                // Types 8 and 25 to 29 each store a version string in GlobalState and persist it
                // under its own key. Each one overwrites GlobalState.versionMatches, so the flag reflects
                // only the most recently received version.
                GlobalState.groundVersion = Utils.parseVersion(data);
                Utils.putStringAndCommit(prefsEditor, "ground_version", GlobalState.groundVersion);
                GlobalState.versionMatches = GlobalState.groundVersion.equals("1.3.0.26");
                return;

            case 16:
                // Cases 16, 18, 20 and 22 only fill their singleton beans; the widgets read them
                // later.
                VideoStatusBean.getInstance().parse(data, size);
                return;

            case 18:
                SpectrumBean.getInstance().parse(data, size);
                return;

            case 19:
                handleVersionData(data);
                return;

            case 20:
                FreqPropBean.getInstance().parse(data, size);
                return;

            case 22:
                ChannelConfigBean.getInstance().parse(data, size);
                return;

            case 23:
                // This needs at least two bytes: data[0] is the result and data[1] is the sequence.
                byte result = data[0];
                byte sequence = data[1];
                runOnUiThread(new SettingsResultTask(this, sequence, result));
                return;

            case 24:
                // firstDataFlag starts true, so the slave-mode toast appears at most once per
                // activity instance.
                StreamConfig.getInstance().dispatch(data, size, 24);
                if (firstDataFlag && StreamConfig.getInstance().isSlaveMode())
                {
                    firstDataFlag = false;
                    runOnUiThread(new AdvancedModeToastTask(this));
                }
                return;

            case 25:
                GlobalState.version1765 = Utils.parseVersion(data);
                Utils.putStringAndCommit(prefsEditor, "1765_version", GlobalState.version1765);
                GlobalState.versionMatches = GlobalState.version1765.equals("1.1.4.20");
                return;

            case 26:
                GlobalState.fpgaVersion = Utils.parseVersion(data);
                Utils.putStringAndCommit(prefsEditor, "fpga_version", GlobalState.fpgaVersion);
                GlobalState.versionMatches = GlobalState.fpgaVersion.equals("0.0.0.41");
                return;

            case 27:
                GlobalState.version68013 = Utils.parseVersion(data);
                Utils.putStringAndCommit(prefsEditor, "68013_version", GlobalState.version68013);
                GlobalState.versionMatches = GlobalState.version68013.equals("1.0.0.1");
                return;

            case 28:
                return;

            case 29:
                GlobalState.f330Version = Utils.parseVersion(data);
                Utils.putStringAndCommit(prefsEditor, "f330_version", GlobalState.f330Version);
                GlobalState.versionMatches = GlobalState.f330Version.equals("0.0.0.34");
                return;

            case 30:
                Log.d("VideoViewActivity", "DATA_TYPE_REQ_ANTENNA");
                // Counts each antenna request before the values are parsed into ControlValueBean.
                antennaRequests++;
                ControlValueBean.getInstance().parse(data, size);
                return;

            case 32:
                StreamConfig.getInstance().dispatch(data, size, 32);
                return;

            // Unknown packet types are logged and dropped.
            default:
                Log.e("VideoViewActivity", "no match snr type");
                return;
        }
    }

    private int antennaRequests = 0;

    @Override
    public void onEnd()
    {
        if (Utils.isPluggedIn(context))
        {
            uiHandler.sendEmptyMessage(15);
        }
    }

    @Override
    public void onError()
    {
    }

    /**
     * Fits the preview inside the screen while keeping the video's aspect ratio. On a 1920x1080
     * screen (1.78) a 640x480 video (1.33) is limited by height: 1080 high and 1440 wide. On a
     * 1280x800 screen (1.6) a 1920x1080 video (1.78) is limited by width: 1280 wide and 720 high.
     * A height of 0 makes the ratio infinite, giving full width and 0 height.
     */
    public void adjustPreviewSize(float width, float height)
    {
        float aspectRatio = width / height;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.previewTexture.getLayoutParams();
        this.measureScreen();
        if ((float) this.screenWidth / (float) this.screenHeight >= aspectRatio)
        {
            layoutParams.height = this.screenHeight;
            layoutParams.width = (int) ((float) this.screenHeight * aspectRatio);
        }
        else
        {
            layoutParams.width = this.screenWidth;
            layoutParams.height = (int) ((float) this.screenWidth / aspectRatio);
        }

        // Only an exact 1920x1080 size gets the negative bottom margin.
        if (width == 1920.0F && height == 1080.0F)
            layoutParams.bottomMargin = -8;

        this.previewTexture.setLayoutParams(layoutParams);
    }

    /**
     * Each reason code from 0 to 3 has its own fixed message, any other code shows nothing, and
     * all of them go through the one-in-ten throttle.
     */
    protected void showDisconnectTip(int disconnectReason)
    {
        switch (disconnectReason)
        {
            case 0:
                showToastThrottled("\u8FDE\u63A5\u65AD\u5F00");
                break;
            case 1:
                showToastThrottled("\u89C6\u9891\u65AD\u5F00");
                break;
            case 3:
                showToastThrottled("\u8BBE\u5907\u5E72\u6270");
                break;
            case 2:
                showToastThrottled("\u540C\u9891\u5E72\u6270");
                break;
            default:
                break;
        }
    }

    /**
     * The decoder restart runs on a new thread so the caller, often a lifecycle callback, is not
     * blocked; nothing happens before a decoder exists.
     */
    protected void restartDecoder()
    {
        if (videoDecoder != null)
        {
            PlayRunnable playRunnable = new PlayRunnable(this);
            new Thread(playRunnable).start();
        }
    }

    /**
     * Clears every singleton bean that onFrame fills and resets StreamConfig, so the next session
     * starts without old telemetry.
     */
    public void releaseModules()
    {
        AirInfoBean.getInstance().release();
        ChannelConfigBean.getInstance().release();
        FreqPropBean.getInstance().release();
        SpectrumBean.getInstance().release();
        OsdBean.getInstance().release();
        VideoStatusBean.getInstance().release();
        VideoStatusBean.getInstance().clearListener();
        OsdStatusBean.getInstance().release();
        StreamConfig.getInstance().onReset();
    }

    /**
     * Swaps the dimensions when the display is in portrait, so a 1080x1920 reading is stored as
     * 1920x1080.
     */
    public void measureScreen()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        if (this.screenWidth < this.screenHeight)
        {
            int tmp = this.screenWidth;
            this.screenWidth = this.screenHeight;
            this.screenHeight = tmp;
        }
    }

    /**
     * The view takes half of each landscape dimension, 960x540 on a 1920x1080 screen.
     */
    public void layoutFreqView()
    {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.freqSnrView.getLayoutParams();
        this.measureScreen();
        layoutParams.width = this.screenWidth / 2;
        layoutParams.height = this.screenHeight / 2;
        this.freqSnrView.setLayoutParams(layoutParams);
    }

    /**
     * Switches the visible surface to the hardware TextureView and hides the software GL view;
     * showSwDecodeTip does the reverse.
     */
    public void showHwDecodeTip()
    {
        GlobalState.showToast(context, getString(R.string.type_decode_hw), Toast.LENGTH_SHORT);
        softDecodeView.setVisibility(View.INVISIBLE);
        previewTexture.setVisibility(View.VISIBLE);
    }

    public void showSwDecodeTip()
    {
        GlobalState.showToast(context, getString(R.string.type_decode_sw), Toast.LENGTH_SHORT);
        previewTexture.setVisibility(View.INVISIBLE);
        softDecodeView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the bars only when both are hidden; if either one is visible, both are hidden.
     */
    protected void toggleBars()
    {
        if (this.baseInfoStatusBar.getVisibility() == View.INVISIBLE && this.flyStatusBar.getVisibility() == View.INVISIBLE)
        {
            this.showBars();
        }
        else
        {
            this.hideBars();
        }
    }

    /**
     * Both bars slide in together, and barHideDelay is reset to 8 on each show.
     */
    protected void showBars()
    {
        Animation top_anim = AnimationUtils.loadAnimation(context, R.anim.topbar_trans_in);
        this.baseInfoStatusBar.startAnimation(top_anim);
        this.baseInfoStatusBar.setVisibility(View.VISIBLE);
        Animation bottom_anim = AnimationUtils.loadAnimation(context, R.anim.bottombar_trans_in);
        this.flyStatusBar.startAnimation(bottom_anim);
        this.flyStatusBar.setVisibility(View.VISIBLE);
        this.barHideDelay = 8;
        this.onTipsShown();
    }

    protected void hideBars()
    {
        Animation top_anim = AnimationUtils.loadAnimation(context, R.anim.topbar_trans_out);
        this.baseInfoStatusBar.startAnimation(top_anim);
        this.baseInfoStatusBar.setVisibility(View.INVISIBLE);
        Animation bottom_anim = AnimationUtils.loadAnimation(context, R.anim.bottombar_trans_out);
        this.flyStatusBar.startAnimation(bottom_anim);
        this.flyStatusBar.setVisibility(View.INVISIBLE);
    }

    void startPlayThread()
    {
        PlayThread ptarget = new PlayThread(this);
        ptarget.start();
    }

    @Override
    public void onClick(View v)
    {
        // Any click closes the frequency view before the id is checked.
        this.hideFreqView();
        switch (v.getId())
        {
            case R.id.btn_fake_settings:
                // Settings opens only while the bottom bar is visible, so a tap on the button
                // while the bars are hidden does nothing.
                if (this.flyStatusBar.getVisibility() == View.VISIBLE)
                {
                    Intent intent = new Intent(this.context, SettingsActivity.class);
                    this.context.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // These flags let touches outside the window pass to windows behind it and report outside
        // touches to this one.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        context = this;

        // The layout must be set before any findViewById below, or they would return null.
        setContentView(R.layout.activity_preview_view);

        gestureDetector = new GestureDetector(this, new GestureListener(this));

        measureScreen();

        previewTexture = (TextureView) findViewById(R.id.video_previewer_surface);
        previewTexture.setDuplicateParentStateEnabled(true);
        previewTexture.setSurfaceTextureListener(this);

        softDecodeView = (SoftGLSurfaceView) findViewById(R.id.video_softdecode_view);
        softDecodeView.setRecvDataCallBack(this);

        cameraAnimLayout = (CameraAnimRL) findViewById(R.id.video_anim);
        baseInfoStatusBar = (BaseInfoStatusBar) findViewById(R.id.base_info_status_bar);
        flyStatusBar = (FlyStatusBar) findViewById(R.id.fly_status_view);
        freqSnrView = (FreqSnrView) findViewById(R.id.frequencyView);
        // Needs freqSnrView from the line above; it measures the screen again itself.
        layoutFreqView();

        connProgressBar = (ProgressBar) findViewById(R.id.conn_progressBar);

        settingsButton = (ImageButton) findViewById(R.id.btn_fake_settings);
        settingsButton.setOnClickListener(this);

        osdHint = (TextView) findViewById(R.id.osd_hint);
        osdHint2 = (TextView) findViewById(R.id.osd_hint2);

        mainCtrlLayout = (RelativeLayout) findViewById(R.id.mainCtrl);
        mainCtrlHint = (TextView) findViewById(R.id.mainCtrlHint);

        itlLayout = (RelativeLayout) findViewById(R.id.itl_layout);
        itlHint = (TextView) findViewById(R.id.itl_hint);

        compassLayout = (RelativeLayout) findViewById(R.id.compass_layout);
        compassHint = (TextView) findViewById(R.id.compass_hint);

        rcCtrlLayout = (RelativeLayout) findViewById(R.id.rc_ctrl_layout);
        rcCtrlHint = (TextView) findViewById(R.id.rc_ctrl_hint);
        mcsPicker = new McsPickerDialog(this, 0);
        mcsPicker.setListener(this);

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // onResume registers it again, and onStop unregisters it.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
        display = this.getWindowManager().getDefaultDisplay();

        // Must run before anything reads preferences through PreferenceHolder.
        PreferenceHolder.init(this.getBaseContext());

        showProgress();

        showTips2();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // onFrame's version cases write through this editor, so it has to be assigned before
        // decoding starts, which happens only once the surface is available.
        prefsEditor = prefs.edit();

        // Publishes this instance globally; onDestroy clears it only if it still points here.
        GlobalState.videoView = this;

        startTimers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        // Both timers are cancelled here, so their tasks stop calling back into a destroyed
        // activity.
        super.onDestroy();
        if (uiTimer != null)
            uiTimer.cancel();
        if (statusTimer != null)
            statusTimer.cancel();
        this.running = false;
        // A newer instance may already have registered itself, and this check keeps it from being
        // cleared.
        if (GlobalState.videoView == this)
            GlobalState.videoView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag;
        // Back opens the exit confirmation instead of finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            showExitDialog(context);
            flag = true;
        }
        else
        {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Menu ids 2 and 3 switch between hardware and software display; any other id goes to the
        // base class.
        switch (item.getItemId())
        {
        default:
            return super.onOptionsItemSelected(item);
        case 2:
            showHwDecodeTip();
            break;
        case 3:
            showSwDecodeTip();
            break;
        }
        return true;
    }

    boolean ctrlVisible = true;
    boolean fpgaVisible = true;
    /**
     * Cleared by the first slave-mode StreamConfig packet; see onFrame case 24.
     */
    boolean firstDataFlag = true;
    boolean skipFlag = false;

    /**
     * Set for this instance only and separate from GlobalState.paused, which showFullHdDialog
     * checks.
     */
    boolean paused = false;

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.i("VideoViewActivity", "onPause()");
        this.paused = true;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        Log.i("VideoViewActivity", "onRestart()");
    }

    private PowerReceiver powerReceiver = null;
    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i("VideoViewActivity", "onResume()");
        paused = false;
        // Without external power the screen goes back to its waiting state on every resume.
        if (!Utils.isPluggedIn(context))
        {
            resetViews();
        }
        if (sensorManager != null)
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
        // The receiver is registered only while the field is null, and onStop unregisters it and
        // clears the field, so each resume after a stop registers it exactly once.
        if (powerReceiver == null)
        {
            powerReceiver = new PowerReceiver(this);
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
            intentfilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
            registerReceiver(powerReceiver, intentfilter);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorevent)
    {
        switch (sensorevent.sensor.getType())
        {
        case Sensor.TYPE_ORIENTATION:
            // The first orientation value is the azimuth in degrees, truncated to an int.
            int i = (int) sensorevent.values[0];
            int j = display.getRotation();
            // At ROTATION_270 the azimuth is offset by 180. The result is not
            // wrapped, so it can exceed 360.
            if (j == Surface.ROTATION_270)
                setScreenRotation(i + 180);
            else
                setScreenRotation(i);
            break;
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.i("VideoViewActivity", "onStart()");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.i("VideoViewActivity", "onStop()");
        // Removes this listener from every sensor it was registered for, balancing the
        // registrations in onCreate and onResume.
        sensorManager.unregisterListener(this);
        if (powerReceiver != null)
        {
            unregisterReceiver(powerReceiver);
            powerReceiver = null;
        }
        // On KitKat or later the decoder is restarted when the activity stops, on a new thread.
        if (Utils.isKitKatOrLater())
            restartDecoder();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfacetexture, int i, int j)
    {
        Log.i("VideoViewActivity", "onSurfaceTextureAvailable()");
        // The decoder is created only once. A later surface replaces the Surface it holds, and
        // the codec is built again to render to it.
        if (videoDecoder == null)
        {
            Surface surface = new Surface(surfacetexture);
            initDecoder(surface);
        }
        else
        {
            // The new Surface is assigned to the decoder's field before restartDecoder, so the
            // restarted decoder renders to it.
            videoDecoder.surface = new Surface(surfacetexture);
            restartDecoder();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfacetexture)
    {
        Log.i("VideoViewActivity", "onSurfaceTextureDestroyed()");
        // Returning true tells TextureView it may release the SurfaceTexture itself once this
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfacetexture, int i, int j)
    { 
        Log.i("VideoViewActivity", "onSurfaceTextureSizeChanged()");
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfacetexture)
    {
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        // The gesture detector sees each event first, and only events it does not consume go to
        // the default handling.
        if (!gestureDetector.onTouchEvent(motionevent))
            return super.onTouchEvent(motionevent);
        return true;
    }

    /**
     * Each repeat counter starts at 1, which is why the first alert comes on the fourth failing
     * check.
     */
    private int statusRepeatCount = 1;
    private int linkRepeatCount = 1;
    private int rcStateRepeatCount = 1;
    private int osdRepeatCount = 1;
    private int compassRepeatCount = 1;
}

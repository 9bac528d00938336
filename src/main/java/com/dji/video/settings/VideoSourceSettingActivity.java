/*
 * Shows and changes the video source and the rotation setting. Clicking the gimbal or HDMI box
 * sends that source together with the current rotation flag. Clicking video_source_num sends a
 * mode derived from the rotation state and sets smooth mode, unless the device is in slave mode.
 * onResume registers this screen as StreamConfig's listener and redraws the boxes and summary from
 * StreamConfig. onChanged posts a refresh to the UI thread, and onStop calls onReset.
 */
package com.dji.video.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.dji.video.CamController;
import com.dji.video.CtrlInfoSender;
import com.dji.video.GlobalState;
import com.dji.video.R;
import com.dji.video.auth.Utils;
import com.dji.video.bean.StreamConfig;
import com.dji.video.bean.VideoStatusBean;
import com.dji.video.listener.UpdateListener;

/**
 * 视频源设置Activity
 */
public class VideoSourceSettingActivity extends BaseSettingsActivity implements UpdateListener {
    private CheckBoxPreference gimbalSourcePref;
    private CheckBoxPreference hdmiSourcePref;
    private SharedPreferences preferences;

    private SharedPreferences.Editor preferencesEditor;

    /**
     * Cast to PreferenceScreen when looked up, so video_source_num must be a nested screen in the
     * XML.
     */
    private PreferenceScreen sourceNumPref;

    private String tag = "VideoSourceSettingActivity";

    /**
     * Application context set in onCreate; the failure toasts use it.
     */
    public Context context;

    /**
     * 设置视频源选择状态
     * 
     * @param source 视频源编号（0=云台，1=HDMI）
     */
    private void setSourceChecked(int source) {
        // Source -1 clears both boxes, which sendVideoSource uses after a failed send; any other
        // value outside 0 and 1 leaves them unchanged.
        if (source == 0) {
            gimbalSourcePref.setChecked(true);
            hdmiSourcePref.setChecked(false);
        } else if (source == 1) {
            gimbalSourcePref.setChecked(false);
            hdmiSourcePref.setChecked(true);
        } else if (source == -1) {
            gimbalSourcePref.setChecked(false);
            hdmiSourcePref.setChecked(false);
        }
    }

    /**
     * 加载视频源设置偏好
     */
    private void loadPreferences() {
        addVideoSourcePreferences();
    }

    private void addVideoSourcePreferences() {
        addPreferencesFromResource(R.xml.pref_video_source);
    }

    /**
     * 发送视频源（0=云台，1=HDMI）
     */
    protected int sendVideoSource(int source) {
        // The current rotation flag goes out with the source, so picking a source keeps the
        // rotation StreamConfig reports. HDMI while rotated sends codes 18 and 16 with parameters
        // 1 and 1, with 23 as the last argument.
        int mRotateConfig = StreamConfig.getInstance().isRotated() ? 1 : 0;
        final int[] payload_cmd = {18, 16};
        final int[] payload_para = {source, mRotateConfig};
        final int ret = CtrlInfoSender.getInstance().sendCommand(payload_cmd,
                payload_para, 23);

        if (ret < 0) {
            GlobalState.showToast(context,
                    context.getResources().getString(R.string.send_mcs_failed),
                    Toast.LENGTH_SHORT);
            // After a failure both boxes are cleared rather than restored, so neither source shows
            // as selected until the next refresh.
            setSourceChecked(-1);
            
        } else {
            setSourceChecked(source);
        }
        return ret;
    }

    @Override
    public void onChanged() {
        runOnUiThread(new VideoSourceRefreshRunnable(this));
    }

    protected void applySourceMode() {
        int mMode = 0;
        // Rotated sends mode 0 and not rotated sends mode 1. This is the reverse of the current
        // state as updateSourceSummary maps it, where 1 shows the on text.
        if (StreamConfig.getInstance().isRotated()) {
            mMode = 0;
        } else {
            mMode = 1;
        }
        int ret = 0;
        if (mMode == 1) {
            // Mode 1 sends code 16 with the mode, and code 17 with the value that
            // Utils.packNibbles(5, 5) returns.
            int mTransmissionMode = Utils.packNibbles(5, 5);
            final int[] payload_cmd = {16, 17};
            final int[] payload_para = {mMode, mTransmissionMode};
            ret = CtrlInfoSender.getInstance().sendCommand(payload_cmd,
                    payload_para, 23);
            // Smooth mode is set whether or not the send succeeded.
            CamController.setSmoothMode(1);
        } else if (mMode == 0) {
            // Mode 0 sends the mode, GlobalState.streamType under code 10, and 1 under code 6.
            final int[] payload_cmd = {16, 10, 6};
            final int[] payload_para = {mMode, GlobalState.streamType, 1};
            ret = CtrlInfoSender.getInstance().sendCommand(payload_cmd,
                    payload_para, 23);

            // Smooth mode follows the stream type: 3 or 4 give 1, 2 gives 0, and any other type
            // leaves it unchanged.
            if (GlobalState.streamType == 3 || GlobalState.streamType == 4) {
                CamController.setSmoothMode(1);
            } else if (GlobalState.streamType == 2) {
                CamController.setSmoothMode(0);
            }
        }

        // On failure, the summary is set back to match the current rotation state; on success,
        // this method leaves the summary alone.
        if (ret < 0) {
            GlobalState.showToast(
                    context,
                    context.getResources().getString(R.string.send_mcs_failed),
                    Toast.LENGTH_SHORT);
            if (StreamConfig.getInstance().isRotated()) {
                sourceNumPref.setSummary(R.string.pref_advanced_mode_video_source_summary_on);
                
            } else {
                sourceNumPref.setSummary(R.string.pref_advanced_mode_video_source_summary_off);
            }
        }
    }

    /**
     * 更新视频源概要
     */
    protected void updateSourceSummary(int mMode) {
        // Values other than 0 and 1 leave the summary unchanged.
        if (mMode == 0) {
            sourceNumPref.setSummary(R.string.pref_advanced_mode_video_source_summary_off);
        } else if (mMode == 1) {
            sourceNumPref.setSummary(R.string.pref_advanced_mode_video_source_summary_on);
        }
    }

    /**
     * 刷新视频源状功能按钮状态
     */
    protected void refreshSourceState() {
        int mMode = 0;
        // Both values come from StreamConfig, and the rotation doubles as the summary mode, so
        // rotation 1 shows the on text.
        final int i = StreamConfig.getInstance().getVideoSource();
        mMode = StreamConfig.getInstance().getRotation() ;
        setSourceChecked(i);
        updateSourceSummary(mMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_video_source);

        loadPreferences();

        context = this.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesEditor = preferences.edit();

        // Looked up after loadPreferences inflates the XML; earlier lookups would return null.
        sourceNumPref = (PreferenceScreen) findPreference("video_source_num");
        gimbalSourcePref = (CheckBoxPreference) findPreference("gimbal_video_source");
        hdmiSourcePref = (CheckBoxPreference) findPreference("hdmi_video_source");
    }

    /**
     * Preference 点击事件处理器
     * 
     * @param paramPreferenceScreen
     *            单击元素的父节点
     * @param preference
     *            被点击的元素
     * @return 是否处理了该点击事件。
     */
    @Override
    @Deprecated
    public boolean onPreferenceTreeClick(
            PreferenceScreen paramPreferenceScreen, Preference preference) {
        final String key = preference.getKey();
        VideoStatusBean.getInstance().getFlagBits();

        if ("video_source_num".equals(key)) {
            // Slave mode blocks only the rotation toggle; the gimbal and HDMI clicks are sent in
            // any mode.
            if (StreamConfig.getInstance().isSlaveMode()) {
                GlobalState.showToast(this, getString(R.string.toast_slave_mode_hint), Toast.LENGTH_SHORT);
            } else {
                applySourceMode();
            }
        } else if ("gimbal_video_source".equals(key)) {
            sendVideoSource(0);
        } else if ("hdmi_video_source".equals(key)) {
            sendVideoSource(1);
        }
        return super.onPreferenceTreeClick(paramPreferenceScreen, preference);
    }

    protected void onResume() {
        super.onResume();
        // Registering in onResume rather than onCreate registers this screen again each time it
        // returns to the front, before the redraw.
        StreamConfig.getInstance().setListener(this);
        refreshSourceState();
    }

    protected void onStop() {
        super.onStop();
        // Resets the shared StreamConfig when the screen stops, as the other settings screens do.
        StreamConfig.getInstance().onReset();
    }
}

/*
 * A status strip showing control mode, remote-control state, craft battery, two link-quality
 * figures and satellite count. The two-argument constructor inflates the layout and loads the
 * Oswald fonts. initViews then looks up the text views, mode-name arrays and icons, and registers
 * the bar with the shared OsdStatusBean. updateFromState refreshes every field from a bean
 * snapshot. Low-battery errors and a weak remote signal make their text blink between red and
 * white and may play a warning tone, throttled by call counters and a one-second clock.
 */
package com.dji.video.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dji.video.R;
import com.dji.video.auth.Utils;
import com.dji.video.auth.WarningTonePlayer;
import com.dji.video.bean.OsdStatusBean;
import com.dji.video.bean.SpectrumBean;
import com.dji.video.bean.VideoStatusBean;
import com.dji.video.listener.OsdStatusListener;
import com.dji.video.settings.SettingsStore;

public class BaseInfoStatusBar extends LinearLayout implements
    SoundPool.OnLoadCompleteListener, OsdStatusListener {

  TextView ctrlModeView, batteryView, wifiPhotoView, wifiControlView,
      satelliteView, rcStateView;
  String[] nazaModes, a2Modes, ctrlModes, newCtrlModes, rcModes;
  Drawable chargingIcon, wifiIcon1, wifiIcon2;
  String offText;
  Context context;
  Typeface mainTypeface, lightTypeface;
  /**
   * Counts updateVideoInfo calls; the photo-link figure refreshes on every fifth call.
   */
  int tickCount = 0;

  /**
   * Shared by blinkBattery and blinkWifi, so a toggle by either one restarts the one-second wait
   * for both.
   */
  long lastBlinkTime;

  /**
   * The value wifiCounter must reach before a low-signal blink; counting from 1, that takes 49
   * weak readings in a row.
   */
  private final int blinkLimit = 50;
  private int wifiCounter = 1;
  private boolean batteryBlinkOn = false;
  private boolean wifiBlinkOn = false;
  Drawable lowBatteryIcon;
  /**
   * Counts onTick calls and is reset to 0 on each tenth.
   */
  int frameCount = 0;

  public BaseInfoStatusBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    LayoutInflater.from(context).inflate(R.layout.widget_base_info_status_bar,
        this, true);
    mainTypeface = Typeface.createFromAsset(context.getResources().getAssets(),
        "fonts/Oswald.otf");
    lightTypeface = Typeface.createFromAsset(context.getResources()
        .getAssets(), "fonts/Oswald-Light.otf");
    initViews();
  }

  /**
   * Builds no content: only the two-argument constructor inflates the layout and runs initViews,
   * so the text views stay null here.
   */
  public BaseInfoStatusBar(Context context) {
    super(context, null);
  }

  public BaseInfoStatusBar(Context paramContext, AttributeSet paramAttributeSet,
      int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
  }

  private void updateCtrlMode(int mode) {
    // Mode 0 shows the off text, other modes below the array length show their name, and larger
    // values leave the text as it was.
    if (mode < newCtrlModes.length) {
      if (mode == 0) {
        ctrlModeView.setText(offText);
      } else {
        ctrlModeView.setText(newCtrlModes[mode]);
      }
    }
  }

  private void initViews() {
    rcStateView = (TextView) findViewById(R.id.rc_state_view);
    rcStateView.setTypeface(mainTypeface);
    ctrlModeView = (TextView) findViewById(R.id.ctrl_mode_view);
    ctrlModeView.setTypeface(mainTypeface);
    batteryView = (TextView) findViewById(R.id.battery_craft_status_view);
    batteryView.setTypeface(mainTypeface);
    wifiPhotoView = (TextView) findViewById(R.id.wifi_photo_view);
    wifiPhotoView.setTypeface(mainTypeface);
    wifiControlView = (TextView) findViewById(R.id.wifi_conctrl_view);
    wifiControlView.setTypeface(mainTypeface);
    satelliteView = (TextView) findViewById(R.id.satellite_view);
    satelliteView.setTypeface(mainTypeface);

    nazaModes = getResources().getStringArray(R.array.naza_ctrl_mode_list);
    a2Modes = getResources().getStringArray(R.array.a2_ctrl_mode_list);
    ctrlModes = getResources().getStringArray(R.array.ctrl_mode_list);
    newCtrlModes = getResources().getStringArray(R.array.new_ctrl_mode_list);
    rcModes = getResources().getStringArray(R.array.rc_mode_list);

    lowBatteryIcon = context.getResources().getDrawable(
        R.drawable.icon_icon_battery_craft_low);
    lowBatteryIcon.setBounds(0, 0, lowBatteryIcon.getMinimumWidth(),
        lowBatteryIcon.getMinimumHeight());
    chargingIcon = context.getResources().getDrawable(
        R.drawable.icon_icon_battery_craft);
    chargingIcon.setBounds(0, 0, chargingIcon.getMinimumWidth(),
        chargingIcon.getMinimumHeight());

    wifiIcon2 = context.getResources().getDrawable(
        R.drawable.icon_wifi_conctrl);
    wifiIcon2.setBounds(0, 0, wifiIcon2.getMinimumWidth(),
        wifiIcon2.getMinimumHeight());
    wifiIcon1 = context.getResources().getDrawable(
        R.drawable.icon_wifi_conctrl);
    wifiIcon1.setBounds(0, 0, wifiIcon1.getMinimumWidth(),
        wifiIcon1.getMinimumHeight());

    offText = getResources().getString(R.string.str_off);

    OsdStatusBean stateBean = OsdStatusBean.getInstance();
    // The bar becomes the bean's listener here; onDetachedFromWindow clears it again.
    stateBean.setListener(this);
  }

  private void updateWifi(int rcSignal) {

    // In slave mode the remote signal is not shown; the field shows the error string in white.
    if (Utils.isSlaveMode()) {
      wifiControlView.setTextColor(Color.WHITE);
      wifiControlView.setText(context.getString(R.string.str_err));
    } else {
      wifiControlView.setText(String.valueOf(rcSignal));
      // A reading from 0 to 20 counts as weak. Every 49th weak reading in a row blinks the text
      // and may sound the warning, and any other reading resets both the count and the colour.
      if (rcSignal >= 0 && rcSignal <= 20) {
        wifiCounter++;
        if (wifiCounter % blinkLimit == 0) {
          blinkWifi();
          playWarning();
          wifiCounter = 1;
        }
      } else {
        wifiCounter = 1;
        wifiControlView.setTextColor(Color.WHITE);
      }
    }

  }

  private void updateBattery(OsdStatusBean stateBean) {
    double batteryVoltage = stateBean.getBatteryVal();
    // Example: 12600 becomes 12.6 and is shown through Utils.formatOneDecimal with a V suffix.
    // Values above 100 up to 1000 leave the previous text, 0 shows "0", and anything else,
    // negatives included, goes through Utils.formatInteger with a percent sign.
    if (batteryVoltage > 1000) {
      batteryVoltage /= 1000;
      batteryView.setText(Utils.formatOneDecimal(batteryVoltage) + "V");
    } else if (batteryVoltage > 100) {
      // values between 100 and 1000 are not shown
    } else if (batteryVoltage == 0){
      batteryView.setText("0");
    } else {
      batteryView.setText(Utils.formatInteger(batteryVoltage) + "%");
    }

  }

  private void updateVideoInfo() {
    tickCount++;
    if (tickCount % 5 == 0) {
      int quality = VideoStatusBean.getInstance().getCommQuality();
      // A negative quality shows the error string.
      if (quality < 0) {
        wifiPhotoView.setText(R.string.str_err);
      } else {
        // Scales quality by the mixed spectrum level, taken as a positive fraction: quality 80
        // with level -50 gives 80 * 0.5 = 40, and the int cast drops any fraction.
        float bandwidth = quality
            * (-SpectrumBean.getInstance().computeMixedLevel() / 100.0f);
        wifiPhotoView.setText(String.valueOf((int) bandwidth));
      }
    }
  }

  private void blinkBattery() {
    long end = System.currentTimeMillis();
    // Toggles at most once a second. Since batteryBlinkOn starts false, the first toggle sets
    // white and the next sets red.
    if (end - lastBlinkTime >= 1000) {// 1 seconds
      lastBlinkTime = end;
      if (batteryBlinkOn) {
        batteryView.setTextColor(Color.RED);
        batteryBlinkOn = false;
      } else {
        batteryView.setTextColor(Color.WHITE);
        batteryBlinkOn = true;
      }
    }
  }

  private void blinkWifi() {
    long end = System.currentTimeMillis();
    if (end - lastBlinkTime >= 1000) {// 1 seconds
      lastBlinkTime = end;
      if (wifiBlinkOn) {
        wifiControlView.setTextColor(Color.RED);
        wifiBlinkOn = false;
      } else {
        wifiControlView.setTextColor(Color.WHITE);
        wifiBlinkOn = true;
      }
    }
  }

  private void playWarning() {
    // Plays only when the low-battery warning setting is on; the weak-signal path checks this same
    // setting.
    if (SettingsStore.isLowBatteryWarningEnabled()) {
      WarningTonePlayer rcSender = WarningTonePlayer
          .getInstance(context);
      rcSender.playWarning();
    }
  }

  /**
   * Every tenth call toggles the battery colour and may play the warning.
   */
  public void onTick() {
    frameCount++;
    // Because the counter returns to 0 here, the test fires on every tenth call.
    if (frameCount % 10 == 0) {
      frameCount = 0;
      blinkBattery();
      playWarning();
    }
  }

  public void updatePhotoInfo(VideoStatusBean videoStatusBean) {
    if (videoStatusBean.getCommQuality() < 0) {
      wifiPhotoView.setText(R.string.str_err);
    } else {
      wifiPhotoView.setText(String.valueOf(videoStatusBean.getCommQuality()));
    }
  }

  @Override
  public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The shared bean lets go of the bar, and so of its screen, once the screen closes.
    OsdStatusBean.getInstance().setListener(null);
  }

  public void updateFromState(OsdStatusBean statsBean) {
    int ctrlMode = statsBean.getCtrlMode();
    int rcMode = statsBean.getRcState();
    float error = statsBean.getGlobalError();
    int rcSignal = statsBean.getRcSignalQuality();

    // Global errors -4, -6 and -13 make the battery text blink through onTick; any other value
    // sets it back to white.
    if (error != -4 && error != -6 && error != -13) {
      batteryView.setTextColor(Color.WHITE);
    } else {
      onTick();
    }

    // update rc mode
    if (rcMode != -1 && rcMode < rcModes.length) {
      // Reached only for an rcMode other than -1 that is below the array length; other values
      // leave the text unchanged.
      rcStateView.setText(rcModes[rcMode]);
    }

    // update ctrl mode
    updateCtrlMode(ctrlMode);
    // update batt value
    updateBattery(statsBean);
    // update wifi and photo value
    updateVideoInfo();
    // update wifi
    updateWifi(rcSignal);

    satelliteView.setText(String.valueOf(statsBean.getGpsNum()));
  }
}

/*
 * Shows flight telemetry over the video: height, distance, and horizontal and vertical speed as
 * text, a vertical-speed direction icon, an attitude indicator, and a rotating target with an
 * arrow whose offset follows distance. The AttributeSet constructor inflates the layout, and
 * initViews binds the child views and sets placeholder text and units from SettingsStore. Each
 * updateStatus call takes one status sample and one flight-controller sample. The icon, arrow
 * margin and rotations change on every call, while the text fields and units change only on
 * even-numbered calls. The settings button opens SettingsActivity.
 */
package com.dji.video.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dji.video.R;
import com.dji.video.bean.OsdBean;
import com.dji.video.bean.OsdStatusBean;
import com.dji.video.auth.Utils;
import com.dji.video.dialog.AppSettingsDialog;
import com.dji.video.settings.SettingsActivity;
import com.dji.video.settings.SettingsStore;

public class FlyStatusBar extends RelativeLayout implements View.OnClickListener {
	OsdInfoView heightView;
	OsdInfoView distanceView;
	OsdInfoView horizonSpeedView;
	OsdInfoView verticalSpeedView;
	ImageButton settingsButton;
	AppSettingsDialog settingsDialog;
	String errorText;
	Context context;
	AttitudeView attitudeView;
	RelativeLayout targetLayout;
	ImageView viewingView;
	ImageView arrowView;
	ImageView directionView;
	/**
	 * Above this distance the arrow is pinned at its largest left margin; at or below it the
	 * margin scales linearly.
	 */
	private long distanceLimit = 200;
	/**
	 * Unit setting last applied by updateUnits; -1 means none has been applied yet.
	 */
	int unitMode = -1;
	/**
	 * Counts updateStatus calls so the text fields can be refreshed on alternate calls.
	 */
	int frameCount = 0;

	public FlyStatusBar(Context context) {
		super(context, null);
	}

	public FlyStatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.widget_fly_status_bar, this, true);
		initViews();
		this.settingsDialog = new AppSettingsDialog(context, 0);
	}

	public FlyStatusBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initViews() {
		// Placeholder shown until the first text refresh, and afterwards whenever distance is zero
		// or negative.
		errorText = context.getString(R.string.str_err);

		heightView = (OsdInfoView) findViewById(R.id.fly_height_view);
		heightView.setValue("H:  " + errorText);

		distanceView = (OsdInfoView) findViewById(R.id.fly_distance_view);
		distanceView.setValue("D:  " + errorText);

		horizonSpeedView = (OsdInfoView) findViewById(R.id.fly_horizonspeed_view);
		horizonSpeedView.setValue("H.S:  " + errorText);

		verticalSpeedView = (OsdInfoView) findViewById(R.id.fly_verticalspeed_view);
		verticalSpeedView.setValue("V.S:  " + errorText);

		directionView = (ImageView) findViewById(R.id.fly_direction);

		attitudeView = (AttitudeView) findViewById(R.id.attitude_view);
		// A unit setting of 0 selects the imperial unit strings; any other value selects metric.
		if (SettingsStore.getUnit() == 0) {
			heightView.setUnit(context.getString(R.string.osd_distance_imperial_unit));
			distanceView.setUnit(context.getString(R.string.osd_distance_imperial_unit));
			horizonSpeedView.setUnit(context.getString(R.string.osd_speed_imperial_unit));
			verticalSpeedView.setUnit(context.getString(R.string.osd_speed_imperial_unit));
		} else {
			heightView.setUnit(context.getString(R.string.osd_distance_metric_unit));
			distanceView.setUnit(context.getString(R.string.osd_distance_metric_unit));
			horizonSpeedView.setUnit(context.getString(R.string.osd_speed_metric_unit));
			verticalSpeedView.setUnit(context.getString(R.string.osd_speed_metric_unit));
		}
		viewingView = (ImageView) findViewById(R.id.viewing_view);
		arrowView = (ImageView) findViewById(R.id.arrow_view);
		targetLayout = (RelativeLayout) findViewById(R.id.layout_target);
		settingsButton = (ImageButton) findViewById(R.id.preview_settings);
		settingsButton.setOnClickListener(this);
	}

	/**
	 * Re-applies the unit suffixes only when the stored setting differs from unitMode, which
	 * avoids resource lookups on every refresh. unitMode starts at -1, so the first call applies
	 * them unless the store itself returns -1. The new suffixes become visible once setValue runs,
	 * which updateStatus does right after this call.
	 */
	private void updateUnits() {
		if (unitMode != SettingsStore.getUnit()) {
			if (SettingsStore.getUnit() == 0) {
				heightView.setUnit(context.getString(R.string.osd_distance_imperial_unit));
				distanceView.setUnit(context.getString(R.string.osd_distance_imperial_unit));
				horizonSpeedView.setUnit(context.getString(R.string.osd_speed_imperial_unit));
				verticalSpeedView.setUnit(context.getString(R.string.osd_speed_imperial_unit));
			} else {
				heightView.setUnit(context.getString(R.string.osd_distance_metric_unit));
				distanceView.setUnit(context.getString(R.string.osd_distance_metric_unit));
				horizonSpeedView.setUnit(context.getString(R.string.osd_speed_metric_unit));
				verticalSpeedView.setUnit(context.getString(R.string.osd_speed_metric_unit));
			}
			unitMode = SettingsStore.getUnit();
		}
	}

	public void updateStatus(OsdStatusBean status, OsdBean fcStatus, int zeroPosition) {
		double distance = status.getDistance();
		double verticalSpeed = fcStatus.getVerticalSpeed();

		// The icon carries the sign of vertical speed, because the text shows only its absolute
		// value; exactly zero clears the icon through resource id 0.
		if (verticalSpeed > 0.0D) {
			directionView.setImageResource(R.drawable.arrow_up);
		} else if (verticalSpeed < 0.0D) {
			directionView.setImageResource(R.drawable.arrow_down);
		} else {
			directionView.setImageResource(0);
		}
		this.frameCount += 1;
		// Text values are refreshed only on every second update
		if (this.frameCount % 2 == 0) {

			// The first call raises frameCount to 1 and skips this block, so the placeholders stay
			// until the second call.
			updateUnits();

			this.heightView.setValue("H:  " + Utils.formatOneDecimal(Float.valueOf(fcStatus.getHeight())));
			// A distance of zero or less shows the error placeholder instead of a number.
			this.distanceView.setValue("D:  " + (distance <= 0.0D ? this.errorText : Utils.formatOneDecimal(Double.valueOf(distance))));
			this.horizonSpeedView.setValue("H.S:  " + Utils.formatOneDecimal(Double.valueOf(fcStatus.getHorizontalSpeed())));
			this.verticalSpeedView.setValue("V.S:  " + Utils.formatOneDecimal(Double.valueOf(Math.abs(verticalSpeed))));
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.arrowView.getLayoutParams();
		// Both terms equal half the target's free width, so the left margin runs from centred
		// (distance 0) to the far edge (above distanceLimit). For a 300 px target and a 40 px
		// arrow, both are 130, giving 260 when pinned.
		int halfTarget = (targetLayout.getWidth() - arrowView.getWidth()) / 2;
		int arrowCorrect = (targetLayout.getWidth() - arrowView.getWidth()) / 2;
		if (distance > distanceLimit) {
			params.leftMargin = halfTarget + arrowCorrect;
		} else {
			// The fraction is status.distanceMeters over distanceLimit; with the widths above, a
			// fraction of 0.5 gives 130 + 65 = 195.
			double leftPartial = halfTarget + arrowCorrect * (status.distanceMeters / distanceLimit);
			params.leftMargin = (int) leftPartial;
		}
		// The params are set again so the changed margin is applied in the next layout pass.
		this.arrowView.setLayoutParams(params);

		attitudeView.setAngles(fcStatus.pitch, fcStatus.roll);
		targetLayout.setRotation(360 - zeroPosition);
		arrowView.setRotation(status.getHeading() + fcStatus.yaw);
		// The target ends up rotated by heading minus zeroPosition; for example, heading 30 and
		// zeroPosition 10 give 20 degrees.
		targetLayout.setRotation(status.getHeading() - zeroPosition);
		// The arrow ends up at minus heading plus yaw plus a quarter turn; heading 30 and yaw 50
		// give 110 degrees.
		arrowView.setRotation(-status.getHeading() + fcStatus.yaw + 90.0F);
	}

	@Override
	public void onClick(View view) {
		// Only the settings button is handled; clicks from any other view id are ignored.
		switch (view.getId()) {
			case R.id.preview_settings:
				Intent intent = new Intent(context, SettingsActivity.class);
				context.startActivity(intent);
				break;

			default:
				break;
		}
	}
}

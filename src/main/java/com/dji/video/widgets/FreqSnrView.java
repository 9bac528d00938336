/*
 * Draws a chart of ten channels read from the shared SpectrumBean samples. Each channel gets a
 * yellow bar for its latest level, and a red line joins each channel's minimum level, on a dB
 * scale whose floor is minDb. The constructor fills both arrays with -100, then refresh calls
 * updateChannel, which copies sample keys 11 to 20 into the arrays, sets hasData and schedules a
 * redraw. onDraw recomputes the plot geometry from the canvas size each time, then draws either
 * the grid, bars, line and labels in that order or a no-data message. Touches go to a
 * GestureDetector whose callbacks only consume them.
 */
package com.dji.video.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dji.video.R;
import com.dji.video.bean.SignalTrackBean;
import com.dji.video.bean.SpectrumBean;
import com.dji.video.bean.VideoStatusBean;

public class FreqSnrView extends ImageView implements GestureDetector.OnGestureListener, View.OnTouchListener {
	private final String tag = "FreqSnrView";
	private GestureDetector gestureDetector;
	private String channelLabel;
	private String rssiLabel;
	private int maxRssi = -60;
	private int minDb = -100;
	/**
	 * These layout values are static, so every instance shares them and each onDraw overwrites
	 * them.
	 */
	private static int plotHeight;
	private static int barWidth = 0;
	private static int dbStep = 0;
	private static int halfBarWidth = 0;
	private float pixelsPerDb;
	private int plotWidth;
	private int plotAreaHeight;
	private int zeroOffset = 0;
	private int selectedChannel;
	/**
	 * Indexed by sample key; only indexes 11 to 20 are filled and drawn, with index 11 as the
	 * first bar.
	 */
	float rssiValues[] = new float[32];
	float snrValues[] = new float[32];
	private int lastChannel = -1;
	/**
	 * Used only to number the channel labels, as i + channel * 10.
	 */
	private int channel = 0;
	private int offset = 0;
	private int scale = 1;
	private boolean hasData = false;
	SparseArray samples;
	Context context;
	int viewWidth;
	int viewHeight;

	public FreqSnrView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.samples = SpectrumBean.getInstance().getSamples();
		this.context = context;
		this.gestureDetector = new GestureDetector(this);
		setOnTouchListener(this);
		this.channelLabel = getResources().getString(R.string.str_channel);
		this.rssiLabel = getResources().getString(R.string.str_rssi);
		VideoStatusBean.getInstance().getChannel();
		resetData();
		refresh();
	}

	/**
	 * Bar height is (value - minDb) * pixelsPerDb above the baseline plotHeight, so -100 dB gives
	 * zero height. Each bar spans a quarter column on either side of x = barWidth * i + 100; with
	 * barWidth 90, the first bar runs from 168 to 212. The bar at index selectedChannel - 1 is
	 * drawn green.
	 */
	private void drawRssiBars(Canvas canvas, Paint paint) {
		paint.setColor(Color.YELLOW);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 1; i <= 10; i++) {
			if (selectedChannel == i + 11) {
				paint.setColor(Color.GREEN);
			} else {
				paint.setColor(Color.YELLOW);
			}
			paint.setTextSize(20.0F);
			Rect rect = new Rect(barWidth * i - halfBarWidth / 2 + 100, (int) (plotHeight - (rssiValues[(i - 1 + 11)] - minDb) * pixelsPerDb),
					barWidth * i + 100 + halfBarWidth / 2, plotHeight);
			canvas.drawRect(rect, paint);
			canvas.drawText(String.valueOf(rssiValues[(i - 1 + 11)]), barWidth * i + 100, plotHeight - (rssiValues[(i - 1 + 11)] - minDb) * pixelsPerDb - 15.0F, paint);
		}
	}

	/**
	 * Plots each channel's minimum value as a radius-10 circle at the bar's centre x on the same
	 * dB scale. Neighbouring points are joined by nine segments, and each point is labelled 20 px
	 * left of centre. The circles are filled because the paint keeps the FILL style from
	 * drawRssiBars, which onDraw calls first.
	 */
	private void drawSnrLine(Canvas canvas, Paint paint) {
		for (int i = 1; i <= 10; i++) {
			paint.setColor(Color.RED);
			canvas.drawCircle(barWidth * i + 100, plotHeight - (snrValues[(i - 1 + 11)] - minDb) * pixelsPerDb, 10.0F, paint);
			paint.setTextSize(20.0F);

			if (i < 10) {
				canvas.drawLine(barWidth * i + 100, plotHeight - (snrValues[(i - 1 + 11)] - minDb) * pixelsPerDb, (i + 1) * barWidth + 100, plotHeight - (snrValues[(i + 11)] - minDb)
						* pixelsPerDb, paint);
			}

			canvas.drawText(String.valueOf(snrValues[(i - 1 + 11)]), barWidth * i + 100 - 20, plotHeight - (snrValues[(i - 1 + 11)] - minDb) * pixelsPerDb - 15.0F, paint);
		}
	}

	private void drawAxisLabels(Canvas canvas, Paint paint) {
		// The canvas is rotated to draw the vertical label and then rotated back, but around a
		// different pivot (y 60 instead of 100), so the canvas is left shifted 40 px left and up
		// for the text drawn after it; the positions below allow for that shift.
		canvas.rotate(-90.0F, 98.0F, 100.0F);
		paint.setColor(Color.WHITE);
		paint.setTextSize(26.0F);
		canvas.drawText(rssiLabel, 100.0F, 40.0F, paint);
		canvas.rotate(90.0F, 98.0F, 60.0F);
		int ChannelLabelXOffset = plotWidth + 100;

		canvas.drawText(channelLabel, ChannelLabelXOffset - 35, plotHeight + 40, paint);

		// Channel numbers sit beside each bar, for example 11 to 20 when channel is 1; dB labels
		// rise from minDb + 10 in 10 dB steps spaced dbStep apart.
		for (int i = 1; i <= 10; i++) {
			canvas.drawText(String.valueOf(i + channel * 10), barWidth * i + 100 + 30, plotHeight + 10, paint);
			canvas.drawText(String.valueOf(minDb + i * 10), 92.0F, plotHeight - dbStep * i - 35, paint);
		}
	}

	private void drawGrid(Canvas canvas, Paint paint) {
		paint.setStrokeWidth(2.0F);

		// Four horizontal lines at dbStep spacing mark minDb + 10 through minDb + 40, since
		// pixelsPerDb is dbStep / 10; with minDb at -100 that gives -90 green, -80 yellow, -70 red
		// and -60 white.
		for (int i = 1; i <= 4; i++) {
			switch (i) {
				case 1:
					paint.setColor(Color.GREEN);
					break;
				case 2:
					paint.setColor(Color.YELLOW);
					break;
				case 3:
					paint.setColor(Color.RED);
					break;
				case 4:
					paint.setColor(Color.WHITE);
					break;
				default:
					paint.setColor(Color.WHITE);
			}
			canvas.drawLine(96.0F, plotHeight - dbStep * i, viewWidth, plotHeight - dbStep * i, paint);

		}
		paint.setColor(Color.WHITE);
		// The vertical lines fall on each bar's centre x and run from just below the baseline up
		// to the axis top at y 40.
		for (int i = 1; i < 17; i++) {
			canvas.drawLine(barWidth * i + 100, plotHeight + 4, barWidth * i + 100, 40.0F, paint);
		}
	}

	/**
	 * Every entry is set to -100, equal to minDb, so bars and points sit on the baseline until
	 * real data arrives.
	 */
	public void resetData() {
		for (int i = 0; i < rssiValues.length; i++) {
			rssiValues[i] = -100.0F;
			snrValues[i] = -100.0F;
		}
	}

	/**
	 * Reads the selected channel from VideoStatusBean, fetches the samples if the constructor got
	 * none, then copies the latest and minimum values for keys 11 to 20. A key whose two values
	 * are both 0 clears hasData and stops the copy, leaving later entries unchanged; onDraw then
	 * shows the no-data message. postInvalidate lets this method run off the UI thread.
	 */
	public void updateChannel(int channel) {
		this.channel = channel;
		selectedChannel = VideoStatusBean.getInstance().getChannel();

		if (this.samples == null) {
			this.samples = SpectrumBean.getInstance().getSamples();
		}
		this.samples.size();
		hasData = true;
		for (int i = 11; i <= 20; i++) {
			rssiValues[i] = (float) ((SignalTrackBean) this.samples.get(i)).getLatest();
			snrValues[i] = (float) ((SignalTrackBean) this.samples.get(i)).getMinimum();
			if ((rssiValues[i] == 0.0F) && (snrValues[i] == 0.0F)) {
				hasData = false;
				break;
			}
		}
		postInvalidate();
	}

	public void refresh() {
		updateChannel(channel);
	}

	/**
	 * Returning true lets the detector keep receiving the rest of the gesture.
	 */
	@Override
	public boolean onDown(MotionEvent event) {
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		viewWidth = canvas.getWidth();
		viewHeight = canvas.getHeight();
		// The geometry derives from the canvas: the baseline sits 140 px above the bottom, the
		// axis top is at y 40, and the left axis is at x 100. For a 1100 x 640 canvas this gives
		// plotHeight 500, plotAreaHeight 460, plotWidth 1000, dbStep 115, barWidth 90 (1000
		// rounded down to a multiple of 11, then divided by 11) and pixelsPerDb 11.5. At that
		// scale -60 dB reaches the axis top.
		plotHeight = viewHeight - 40 - 100;
		plotAreaHeight = plotHeight - 40;
		plotWidth = viewWidth - 100;
		dbStep = (plotAreaHeight - plotAreaHeight % 4) / 4;
		barWidth = (plotWidth - plotWidth % 11) / 11;
		halfBarWidth = barWidth / 2;
		this.pixelsPerDb = (dbStep / 10.0F);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(3.0F);

		canvas.drawLine(100, 40.0F, 100, plotHeight, paint);
		canvas.drawLine(100, plotHeight, plotWidth + 100, plotHeight, paint);
		// The axes are drawn in both cases; the chart contents are drawn only when the last update
		// found data.
		if (!hasData) {
			paint.setColor(Color.RED);
			paint.setTextSize(48.0F);
			canvas.drawText(getResources().getString(R.string.no_frequency_data), plotWidth / 2, plotAreaHeight / 2 + 40, paint);
		} else {
			drawGrid(canvas, paint);
			drawRssiBars(canvas, paint);
			drawSnrLine(canvas, paint);
			drawAxisLabels(canvas, paint);
		}
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return this.gestureDetector.onTouchEvent(event);
	}
}

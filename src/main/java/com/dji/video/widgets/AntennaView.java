package com.dji.video.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dji.video.R;
import com.dji.video.bean.ControlValueBean;
import com.dji.video.bean.ControlValueListener;

/*
 * The green when above -40. 
 * The yellow when between -40 and -60. 
 * The red when bellow -60. 
 * Red is low level signal.
 */
public class AntennaView extends ImageView implements ControlValueListener {

	Context context;
	int canvasWidth, canvasHeight, centerX, quarterWidth, leftBarTop,
			rightBarTop, baselineY, leftBarLeft, rightBarLeft;
	private int barWidth;
	String label1, label2;
	private Paint paint;
	private double scale;
	private final String tag = "AntennaView";
	/**
	 * Levels start at -100, which draws a full-height red bar until values arrive.
	 */
	private int c5Level = -100, c6Level = -100;

	public AntennaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.label1 = getResources().getString(R.string.antenna_one);
		this.label2 = getResources().getString(R.string.antenna_two);
		ControlValueBean controlValues = ControlValueBean.getInstance();
		// Registers itself with the shared bean, so the most recently built view receives updates.
		controlValues.setListener(this);
	}

	private int measureTextWidth(Paint p, String text) {
		return (int) p.measureText(text);
	}

	private void computeLayout(Canvas canvas){

		paint = new Paint();
		paint.setAntiAlias(true);
		canvasWidth = canvas.getWidth();
		canvasHeight = canvas.getHeight();
		centerX = canvasWidth / 2;
		quarterWidth = canvasWidth / 4;
		barWidth = canvasWidth / 20;
		leftBarLeft = quarterWidth - barWidth;
		rightBarLeft = canvasWidth - quarterWidth - barWidth;

		// Base line of the graph, leaving room for the labels below it
		baselineY = canvasHeight - 60;
		
		// Maps a level of 0 to -100 onto the bar height; for example, baselineY 540 gives scale
		// 5.4.
		scale = baselineY / 100.0;

		// The bar top is proportional to the magnitude: -20 with scale 5.4 gives top 108, a tall
		// bar, while -100 gives 540, which is the baseline and so an empty bar.
		leftBarTop = (int) (scale* Math.abs(getC5()));
		rightBarTop = (int) (scale* Math.abs(getC6()));

		
	}
	
	private void drawBars(Canvas canvas){
		// draw values
		paint.setTextSize(48);
		int c5 = this.getC5();
		int c6 = this.getC6();
		// left bar
		if (c5 >= -40) {
			paint.setColor(Color.GREEN);
		} else if (c5 >= -60 && c5 < -40) {
			paint.setColor(Color.YELLOW);
		} else if (c5 < -60) {
			paint.setColor(Color.RED);
		}
		Rect r1 = new Rect(leftBarLeft, leftBarTop, leftBarLeft + barWidth,
				baselineY);
		canvas.drawRect(r1, paint);
		canvas.drawText(String.valueOf(c5), leftBarLeft, leftBarTop - 10, paint);

		// draw right bar
		if (c6 >= -40) {
			paint.setColor(Color.GREEN);
		} else if (c6 >= -60 && c6 < -40) {
			paint.setColor(Color.YELLOW);
		} else if (c6 < -60) {
			paint.setColor(Color.RED);
		}
		Rect r2 = new Rect(rightBarLeft, rightBarTop, rightBarLeft + barWidth,
				baselineY);
		canvas.drawRect(r2, paint);
		canvas.drawText(String.valueOf(c6), rightBarLeft, rightBarTop - 10,
				paint);
	}
	

	private void drawLabels(Canvas canvas){
		paint.setTextSize(40);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		int textWidthLeft = measureTextWidth(paint, label1);
		int textWidthRight = measureTextWidth(paint, label2);
		// The paint is left-aligned and half the text width is subtracted, so the label is centred
		// on the quarter point.
		canvas.drawText(label1, quarterWidth - textWidthLeft / 2, baselineY + 40,
				paint);
		canvas.drawText(label2, canvasWidth - quarterWidth - textWidthRight / 2,
				baselineY + 40, paint);
	}

	private void drawBaseline(Canvas canvas){
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(3);
		canvas.drawLine(0, baselineY, canvasWidth, baselineY, paint);
	}
	@Override
	public void onValuesChanged(int c5, int c6) {
		this.setValues(c5, c6);
		// postInvalidate is used so values may arrive on a non-UI thread.
		postInvalidate();
	}

	public void setValues(int c5, int c6) {
		this.setC5(c5);
		this.setC6(c6);
	}

	public int getC5() {
		return c5Level;
	}

	public int getC6() {
		return c6Level;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers again, so a view that is attached anew receives updates.
		ControlValueBean.getInstance().setListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears the bean's listener, unless a newer view holds it, so it stops notifying a
		// detached view.
		ControlValueBean.getInstance().clearListener(this);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		computeLayout(canvas);
		drawBaseline(canvas);
		drawBars(canvas);
		drawLabels(canvas);
	}

	public void setC5(int leftStr) {

		this.c5Level = leftStr;
	}

	public void setC6(int rightStr) {

		this.c6Level = rightStr;
	}
}

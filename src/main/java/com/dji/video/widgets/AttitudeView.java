/*
 * Draws a translucent blue disc and, over it, a filled blue segment whose start and sweep come
 * from the roll and pitch given to setAngles. setAngles uses postInvalidate, so it may be called
 * from any thread.
 */
package com.dji.video.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AttitudeView extends View {
	
	int rollAngle = 180, pitchAngle = 180, sweepAngle = -180, startAngle = 0;

	Bitmap bitmapA = null;
	Bitmap bitmapB = null;

	ImageView imageView = null;

	int offsetX = 0;
	int offsetY = 0;

	public AttitudeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAngles(int roll, int pitch) {
		rollAngle = roll;
		pitchAngle = pitch;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setColor(Color.argb(102, 48, 127, 240));
		canvas.drawCircle(getWidth()/2, getHeight()/2, getHeight()/2, paint);

		paint.setColor(Color.rgb(48, 127, 240));
		// Example: roll 180 and pitch 180 give a start of 360 and a sweep of -180, a half disc
		// drawn counterclockwise. Roll 90 gives a sweep of 0, so nothing is drawn. With the
		// default fill style and no centre point, the arc is closed by its chord.
		startAngle = rollAngle + pitchAngle;
		sweepAngle = -(rollAngle + rollAngle - 180);
		canvas.drawArc(new RectF(0, 0, getWidth(), getHeight()), startAngle, sweepAngle, false, paint);

	}

}

/*
 * Steps through the tips each time the overlay is tapped. Once the last tip has been passed, it
 * removes the cover and records the guide under the activity's class name, so showTips skips it
 * from then on.
 */
package com.dji.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dji.video.auth.GuidePrefs;

class TipsClickListener implements View.OnClickListener {

	final TipsOverlayActivity activity;
	private final ImageView  imageView;
	
	TipsClickListener(TipsOverlayActivity activity, ImageView imageView) {
		this.activity = activity;
		this.imageView = imageView;
	}
	
	@Override
	public void onClick(View view) {
		// The index moves up before the check, so with 3 tips the taps go 0→1→2, and the third tap
		// reaches 3 and closes the overlay.
		activity.tipIndex ++;
		if(activity.tipIndex < activity.tips.length)
		{
			// Only the tip image changes; the optional overlay image added by showTips keeps its
			// first picture.
			imageView.setImageBitmap(TipsOverlayActivity.decodeResource(activity, activity.tips[activity.tipIndex].resId));
			RelativeLayout.LayoutParams plp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			plp.topMargin = activity.tips[activity.tipIndex].topMargin;
			plp.leftMargin = activity.tips[activity.tipIndex].leftMargin;
			imageView.setLayoutParams(plp);
		}else
		{
			activity.parentLayout.removeView(activity.overlayLayout);
			// Clearing both references stops onStop from trying to remove a view that is already
			// detached.
			activity.parentLayout = null;
			activity.overlayLayout = null;
			GuidePrefs.addGuide(activity.getApplicationContext(), activity.getClass().getName());
		}
	} 
}

/*
 * Base activity that shows a one-time tutorial overlay above a subclass's content. The subclass
 * supplies the steps through setTips. onResume resets the index, finds the view with id
 * my_content_view and calls showTips. showTips stacks a darkened RelativeLayout over the parent
 * FrameLayout with the first tip image and an optional companion image, and attaches a
 * TipsClickListener that advances the tips through the shared tipIndex, parentLayout and
 * overlayLayout fields. onStop takes the cover down.
 */
package com.dji.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.dji.video.auth.GuidePrefs;
import com.dji.video.settings.SettingsStore;

import java.io.IOException;
import java.io.InputStream;

public class TipsOverlayActivity extends Activity {
    
	private TipStep[] overlays;
	TipStep[] tips;
	public int tipIndex;
	private  View contentView  = null;
	FrameLayout parentLayout  = null;
	RelativeLayout overlayLayout = null;
	
	/**
	 * decode the bitmap by  specify resource
	 * 
	 * @param context : Context used to obtain the resources.
	 * @param id : raw resource id
	 */
	public static Bitmap decodeResource(Context context, int id) {
		Bitmap mBitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		final Resources r = context.getResources();
		InputStream is = r.openRawResource(id);
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = 1;
		// On OutOfMemoryError the method requests a GC and returns null, which callers pass
		// straight to setImageBitmap.
		try {
			mBitmap = BitmapFactory.decodeStream(is, null, opt);
		} catch (OutOfMemoryError e) {
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
			}
			System.gc();
		}
		// A failure to close the stream is ignored, and the decoded bitmap is still returned.
		try {
			is.close();
		} catch (IOException e) {
		}
		return mBitmap;
	}    
    
    /*
     *  show tips 
     */
    public void showTips() {
    	
    	// Once the guide has been recorded for this class, nothing is shown.
    	if(GuidePrefs.hasGuide(this, this.getClass().getName())){
    		return;
    	}
    	
    	ViewParent pare = contentView.getParent();
    	// The cover can only be layered over the content when the content's parent is a
    	// FrameLayout; any other parent means no tips.
    	if(pare instanceof FrameLayout){
    		parentLayout = (FrameLayout)pare; 
    		
    	}else{
    		return;
    	}
    	
    	
    	// setTips must have been called first, or tips is null here.
    	if(tips.length > 0){
    		
			ImageView mTipOverlayImage = new ImageView(this);
			FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
    		overlayLayout = new RelativeLayout(this);
    		overlayLayout.setBackgroundResource(R.drawable.tips_cover_bg);
    		overlayLayout.setLayoutParams(pp);    		
    		parentLayout.addView(overlayLayout);    		
    		
    		// tipIndex is 0 here because onResume resets it before calling showTips.
    		mTipOverlayImage.setImageBitmap(decodeResource(this, tips[tipIndex].resId));
    		overlayLayout.addView(mTipOverlayImage);    		
    		mTipOverlayImage.setScaleType(ScaleType.FIT_XY);
    		// addView without params gives the child RelativeLayout.LayoutParams, which is why
    		// this cast holds.
    		RelativeLayout.LayoutParams plp = (RelativeLayout.LayoutParams) mTipOverlayImage.getLayoutParams();
    		plp.topMargin = tips[tipIndex].topMargin;
    		plp.leftMargin = tips[tipIndex].leftMargin;
    		mTipOverlayImage.setLayoutParams(plp);
    		    		
    		// The companion image uses the same index, so overlays needs at least as many entries
    		// as the first tip index shown.
    		if((overlays != null ) && (overlays.length > 0)){
    			ImageView overImg  = new ImageView(this);
    			overImg.setImageBitmap(decodeResource(this, overlays[tipIndex].resId));
    			overlayLayout.addView(overImg);
    			overImg.setScaleType(ScaleType.FIT_XY);
    			RelativeLayout.LayoutParams olp = (RelativeLayout.LayoutParams) overImg.getLayoutParams();
    			olp.topMargin = overlays[tipIndex].topMargin;
    			olp.leftMargin = overlays[tipIndex].leftMargin;
    			overImg.setLayoutParams(olp);
    		}

    		// The listener sits on the whole cover, so a tap anywhere advances the tips.
    		overlayLayout.setOnClickListener(new TipsClickListener(this, mTipOverlayImage));
    		
    	}
    }
    
    protected void setTips(TipStep[] tipSteps, TipStep[] overlaySteps){
    	tips  = tipSteps;
		overlays = overlaySteps;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	 tipIndex = 0;
    	// When the tutorial flag is set, it is consumed and every recorded guide is cleared, so
    	// the tips appear again on this and later screens.
    	if(SettingsStore.isTutorialShown()){
    		GlobalState.streaming = true;
    		SettingsStore.setTutorialShown(false);
    		GuidePrefs.clearGuides(this);
    	}
 
		// Clears the references from any earlier resume before the lookup, so a missing content
		// view leaves no stale cover behind.
		contentView = null;
		parentLayout = null;
		overlayLayout = null;
		contentView  = getWindow().getDecorView().findViewById(R.id.my_content_view);
		if(contentView != null){
			showTips();
		}		

    }
    
    @Override
    protected void onStart() {
    	super.onStart();

    }
    
    
    @Override
    protected void onStop() {
    	// Removing the cover here does not record the guide, so the next onResume shows the tips
    	// again from the first one.
    	if(parentLayout != null){
    		if(overlayLayout != null){
    			parentLayout.removeView(overlayLayout);
    		}
    	}	
    	super.onStop();
    }
    
}

/*
 * Runs a three-page picture tour with a dot indicator. Next advances the pager, and
 * WelcomeTipPageListener mirrors each page change into currentPage, the dots and the button
 * visibility. On the last page, a user who is not logged in gets register and login buttons, which
 * open account screens for a result; a logged-in user goes straight to LightbrigeActivity. The
 * login flag is static, is read in onResume from the default preferences and is also checked by
 * the listener. onCreate also copies the bundled config.xml asset to GlobalState.configFile.
 */
package com.dji.video.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dji.video.GlobalState;
import com.dji.video.LightbrigeActivity;
import com.dji.video.R;
import com.dji.video.settings.NewAccoutRegisterActivity;
import com.dji.video.settings.NewAccoutsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WelcomeTipActivity extends Activity implements View.OnClickListener
{
	private static final String TIP = "WelcomeTipActivity";

	private SharedPreferences preferences;

	/**
	 * Static so that WelcomeTipPageListener can read it; it is refreshed from the "PhantomLogined"
	 * preference on every onResume, including after returning from the account screens.
	 */
	public static boolean mPrefLogined; // default false

	/**
	 * Application context held statically; onResume reads the preferences through it.
	 */
	public static Context appContext;

	private ViewPager viewPager; 
	/**
	 * Both lists are rebuilt in each onCreate with one view and one decoded bitmap per entry of
	 * pictureResIds, at the same index.
	 */
	private static List pageViews;
    private static List pageBitmaps;
    private ArrayList dotViews = new ArrayList();

    private ImageView dotView1, dotView2, dotView3;

    /**
     * Page index from 0 to 2, written by onClick and by the page listener; Next compares it only
     * against the last index, 2.
     */
    public int currentPage =0;

	/**
	 * Three pictures, matching the three dots and the last-page index 2 used in onClick and in the
	 * listener.
	 */
	private int[] pictureResIds = new int[] { R.drawable.welcome_pic_1, R.drawable.welcome_pic_2, R.drawable.welcome3};

    private Button nextButton, registerButton, loginButton;

	/**
	 * Decodes a raw resource at full size, since the sample size is 1. If decoding runs out of
	 * memory it returns null, which leaves that page's ImageView empty; the stream is closed in
	 * both cases.
	 */
	private Bitmap loadBitmap(int resId) {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		Bitmap bitmap = null;
		InputStream inputStream = null;
		inputStream = getResources().openRawResource(resId);
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = 1;

		try {
			bitmap = BitmapFactory.decodeStream(inputStream, null, opt);
		}
		catch (OutOfMemoryError e) {
			if (bitmap != null) {
				bitmap.recycle();
			}
			System.gc();
		}
		try {
			inputStream.close();
		} catch (IOException e) {
		}
		System.out.printf("getBitmap resId = %d \n", resId);

		return bitmap;
	}
	
	/**
	 * Replaces any existing file at filePath with a copy of the config.xml asset, creating
	 * GlobalState.dataDir first. If the asset cannot be opened, it logs and returns, and by then
	 * the old file is already deleted and no new one is written. Errors creating the output
	 * stream, or reading and writing, go to the caller; both streams are closed in the finally
	 * block.
	 */
	private void copyConfigFile(String filePath)throws IOException{
		
		 File parentDir = new File(GlobalState.dataDir);
		 if(!parentDir.exists()){
			 parentDir.mkdirs();
		 }
		 File targetFile = new File(filePath);
		 if(targetFile.exists()){
			 if(targetFile.isFile())
				 targetFile.delete();
		 }
		 InputStream associatedAsset = null;
		 try {
			 associatedAsset = getAssets().open("config.xml");
			 if(associatedAsset==null){
				 return;
			 }
		 } catch (IOException e) {
				e.printStackTrace();
				return;
		 }
		 
		 // Copied in reads of up to 1024 bytes until the end of the asset.
		 byte[] buffer = new byte[1024];
		 int byteCount;
		 
		 FileOutputStream fout;
		 fout = new FileOutputStream(filePath);
		 try {
			 while ((byteCount = associatedAsset.read(buffer)) > 0) {
				 fout.write(buffer, 0, byteCount);
			 }
		 } finally {
			 associatedAsset.close();
			 fout.close();
		 }
		 
	}
   
	/**
	 * INVISIBLE rather than GONE keeps the buttons' space in the layout, so the surrounding views
	 * do not shift.
	 */
	void setButtonsVisible(boolean visible){
		
        if(visible){
        	registerButton.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
        }else{
        	registerButton.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
        }
        
	}
    /**
     * Disables the dot at index and enables all the others; an index outside the list leaves every
     * dot enabled.
     */
    void selectDot(int index)
    {
    	for(int i = 0; i < dotViews.size(); i++){
    		if(i == index){
    			((ImageView)dotViews.get(i)).setEnabled(false);
    		}else{
    			((ImageView)dotViews.get(i)).setEnabled(true);
    		}
    	}
    	
    }
    void setNextVisible(boolean visible){
    	
    	if(visible){
            nextButton.setVisibility(View.VISIBLE);
    	}else{
            nextButton.setVisibility(View.INVISIBLE);
    	}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// The register and login screens both use request code 1.
		if (requestCode == 1) { // from Settings
			if(resultCode == RESULT_CANCELED){
				Log.d(TIP, " onActivityResult RESULT_CANCELED !" );
			}else if(resultCode == RESULT_OK){
				Log.d(TIP, " onActivityResult RESULT_OK !" );
				// On success the tour closes and the main screen opens; a cancel only logs and
				// stays on the tour.
				finish();
				startActivity(new Intent(WelcomeTipActivity.this, LightbrigeActivity.class));
			}

		} 
		
	}

	@Override
	public void onClick(View view) {
		 switch (view.getId()){
		 case R.id.WelcomeNextTip:
			 // Pages 0 and 1 advance; the page listener then sets the same currentPage again and
			 // updates the dots and buttons.
			 if(currentPage < 2){
				 currentPage++;
				 viewPager.setCurrentItem(currentPage);
			 }else{
				 // On the last page without a login, Next gives way to the register and login
				 // buttons.
				 if(!mPrefLogined){
					 setNextVisible(false);
					 setButtonsVisible(true);
					 
				 }else{
					 finish();
						startActivity(new Intent(WelcomeTipActivity.this, LightbrigeActivity.class));
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				 }
				 
			 }
			 break;
		 case R.id.WelcomeRegister:

				Intent intent = new Intent(WelcomeTipActivity.this, NewAccoutRegisterActivity.class);
				// Marks the account screen as opened from the tour; its result returns to
				// onActivityResult with request code 1.
				intent.putExtra("WelcomeKey", "welcome_tip");
				startActivityForResult(intent, 1); 
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			 break;
		 case R.id.WelcomeLogin:

				Intent intentLogin = new Intent(WelcomeTipActivity.this, NewAccoutsActivity.class);
				intentLogin.putExtra("WelcomeKey", "welcome_tip");
				startActivityForResult(intentLogin,1); 
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			 break;
		 default:
			 break;
		 }
		 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(R.layout.activity_welcome_tip);
        dotView1 = (ImageView) findViewById(R.id.iv_1);  
        dotView2 = (ImageView) findViewById(R.id.iv_2);    
        dotView3 = (ImageView) findViewById(R.id.iv_3);   
        dotViews.add(dotView1);
        dotViews.add(dotView2);
        dotViews.add(dotView3);
        
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pageViews = new ArrayList();
		pageBitmaps = new ArrayList();
		// Each ImageView shares its index with its bitmap, which onDestroy recycles.
		for(int i = 0; i < pictureResIds.length; i++){
			ImageView imageView = new ImageView(this);
			pageBitmaps.add(loadBitmap(pictureResIds[i]));
			imageView.setImageBitmap((Bitmap) pageBitmaps.get(i));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);  
			pageViews.add(imageView);
		}

		// The adapter holds this same list, so pages are not rebuilt while the activity lives.
		viewPager.setAdapter(new WelcomeTipPagerAdapter(pageViews));
		viewPager.setCurrentItem(0);
		// The listener is attached after the initial setCurrentItem(0), so dot 0 is disabled by
		// hand below rather than by selectDot.
		viewPager.setOnPageChangeListener(new WelcomeTipPageListener(this));

		nextButton = (Button)findViewById(R.id.WelcomeNextTip);
		nextButton.setOnClickListener(this);
		
		registerButton = (Button)findViewById(R.id.WelcomeRegister);
		registerButton.setOnClickListener(this);
		
		loginButton = (Button)findViewById(R.id.WelcomeLogin);
		loginButton.setOnClickListener(this);

        ((ImageView) dotViews.get(0)).setEnabled(false);
        setNextVisible(true);
        setButtonsVisible(false);
        
        // A failed copy is only logged, and the tour carries on.
        try {
			copyConfigFile(GlobalState.configFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
        

	}

	@Override
	protected void onDestroy() {
		Log.e(TIP, "onDestroy ");

		// Recycles each decoded page bitmap; null entries from failed decodes are skipped.
		if(pageBitmaps != null){
			for(int i = 0; i < pageBitmaps.size(); i++){
				if(pageBitmaps.get(i) != null){
					((Bitmap)pageBitmaps.get(i)).recycle();
				}
				System.gc();
			}
		}

		super.onDestroy();
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Read on every resume, so a login made in the account screens is seen when the tour comes
		// back to the front.
		preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		mPrefLogined = preferences.getBoolean("PhantomLogined", false);
	    Log.d(TIP, "mPrefLogined = " + mPrefLogined);
		
	}

}

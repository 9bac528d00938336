/*
 * Entry screen that gates access to the video view. On every resume it checks that the SDK is at
 * least Jelly Bean; otherwise it shows a dialog whose OK button finishes the activity. Next it
 * reads the ADB setting: when ADB is on, it toasts the USB plug state, starts VideoViewActivity
 * and finishes itself; when ADB is off, it shows a dialog that either opens developer settings or
 * closes the app. Because the checks run in onResume, coming back from the settings screen runs
 * them again.
 */
package com.dji.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.dji.video.auth.Utils;
import com.dji.video.preview.VideoViewActivity;

public class LightbrigeActivity extends Activity {	
	
	WifiManager wifiManager;
	
    private boolean initialized = false;
    
    private void checkAdbState() {			
        if (isAdbEnabled()) {
            showUsbStatus();
            openVideoView();
        } else {
            showAdbDisabledDialog();
        }
        		
	}
    
    private void showUsbStatus() {
        boolean usb_plugged = Utils.isPluggedIn(this);
        if(usb_plugged)
        {
        	Toast.makeText(this, getString(R.string.str_usd_plugged), Toast.LENGTH_LONG).show();
        }
        else
        {
        	Toast.makeText(this, getString(R.string.str_usd_unplugged), Toast.LENGTH_LONG).show();
        }
    }
	
	private  boolean isAdbEnabled()
	{
		boolean enabled = false;
		 // Defaults to 0 so a missing setting counts as disabled; any positive value counts as
		 // enabled.
		 int setting = Settings.Secure.getInt(getContentResolver(), 
                 Settings.Secure.ADB_ENABLED, 0);
		 if (setting > 0)
		 {
		     enabled = true;
		 }
		 
		 return enabled;
	}
	
    private void showAdbDisabledDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        
        alert.setTitle(R.string.dlg_adb_disabled_title);
        alert.setIconAttribute(android.R.attr.alertDialogIcon);
        alert.setMessage(getString(R.string.dlg_adb_disabled));
        // Not cancelable, so the back key cannot dismiss it and the user must choose settings or
        // cancel.
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.dlg_go_settings,  new GoSettingsListener(this));
        alert.setNegativeButton(getString(R.string.dlg_cancel), new CancelDialogListener(this));
        alert.show();
    }   
    
    private void showVersionNotSupportedDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        alert.setIconAttribute(android.R.attr.alertDialogIcon);
        alert.setTitle(R.string.dlg_version_not_support_title);
        alert.setMessage(getString(R.string.dlg_version_not_support));
        alert.setPositiveButton(getString(R.string.dlg_ok), new VersionDialogListener(this));
        alert.show();
    }
	
	private void openVideoView() {        
        Intent intent = new Intent(this,VideoViewActivity.class);
        startActivity(intent);    
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
      	// Finishing here keeps this gate screen off the back stack once the video view is open.
      	finish();
	}
	
	 final void openDevSettings() {
		 
	       // When the user returns, onResume repeats the SDK and ADB checks.
	       startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS), 1);
	       overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
	 
   private boolean isSdkSupported()
   {
	   return  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
   }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lightbridge);
        wifiManager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE); 
    }

    @Override
    protected void onResume() {
    	super.onResume();

    	// The SDK check comes first, so on an older SDK the ADB state is never examined.
    	if(!isSdkSupported()){
    		showVersionNotSupportedDialog();
    	}else{
    		checkAdbState();
    	}
    }
}

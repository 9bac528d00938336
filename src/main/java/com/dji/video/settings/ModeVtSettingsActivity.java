/*
 * Shows 32 channel checkboxes in a window that passes outside touches through. Tapping one sends
 * its index to CamController.native_setMSCChannel and, on success, stores mode 2 as the saved
 * advanced mode. Leaving by back, by the return button or by a touch outside the window opens
 * ModeSettingsActivity and finishes this screen. onResume creates the preferences, editor and
 * static pMgr that the click handling relies on.
 */
package com.dji.video.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dji.video.CamController;
import com.dji.video.R;

public class ModeVtSettingsActivity extends PreferenceActivity {
	
	
    /**
     * Keys are in channel order; a key's array index is the value sent as fun, so the first key
     * sends 0.
     */
    private static final  String[] checkboxKeys = {
    	"mode_vt_chanel1","mode_vt_chanel2","mode_vt_chanel3","mode_vt_chanel4",
    	"mode_vt_chanel5","mode_vt_chanel6","mode_vt_chanel7","mode_vt_chanel8",
    	"mode_vt_chanel9","mode_vt_chanel10","mode_vt_chanel11","mode_vt_chanel12",
    	"mode_vt_chanel13","mode_vt_chanel14","mode_vt_chanel15","mode_vt_chanel16",
    	"mode_vt_chanel17","mode_vt_chanel18","mode_vt_chanel19","mode_vt_chanel20",
    	"mode_vt_chanel21","mode_vt_chanel22","mode_vt_chanel23","mode_vt_chanel24",
    	"mode_vt_chanel25","mode_vt_chanel26","mode_vt_chanel27","mode_vt_chanel28",
    	"mode_vt_chanel29","mode_vt_chanel30","mode_vt_chanel31","mode_vt_chanel32",
    	};
    
    /**
     * Static, so it holds the manager of whichever instance resumed last.
     */
    private static PreferenceManager pMgr;

	public  Context  context  ;
	private SharedPreferences preferences;
	private SharedPreferences.Editor prefEditor;

	
	private static Preference.OnPreferenceChangeListener changeListener = new ModeVtSummaryListener();
	
	private  void openModeSettings(){
        Intent intent = new Intent(this, ModeSettingsActivity.class);
        startActivity(intent);
        finish();
	}
	private void clearOtherChannels(int index){
		
        // Unticks every channel except index; the bound of 32 matches the length of checkboxKeys.
        for(int j = 0 ; j < 32 ; j++ ){//将其他屏幕状态置false
        	if(j != index){
	            CheckBoxPreference cb = (CheckBoxPreference)pMgr.findPreference(checkboxKeys[j]);
	            cb.setChecked(false);
        	}
        }
	}
	private void sendChannel(int vidChannel, int fun){
		 // The third argument is always 4. On success the saved mode becomes 2, which
		 // ModeSettingsActivity falls back to after a later failed send.
		 int ret = CamController.native_setMSCChannel(vidChannel,fun,4) ;
		if(ret < 0 ) {
			Toast.makeText(context, getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT).show();
		}
		else{
			Toast.makeText(context, getString(R.string.send_mcs_succ), Toast.LENGTH_SHORT).show();
			prefEditor.putInt("advanced_mode_store", 2);
			prefEditor.commit();
		}

	}
	
	@Override
	public void onBackPressed() {
		openModeSettings();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	       // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it, and
	       // FLAG_WATCH_OUTSIDE_TOUCH delivers them as ACTION_OUTSIDE to onTouchEvent.
	       getWindow().setFlags (
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags (
                	WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, 
                	WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);  
        setContentView(R.layout.layout_setting_mode_vt);
        setupPreferences();
        context = getApplicationContext();
	}

	private  void setupPreferences(){
		addPreferences();
		setupListeners();
	}

	private void addPreferences() {
        addPreferencesFromResource(R.xml.pref_mode_vt);
	}
	
	private void setupListeners(){

	}
	
	@Deprecated
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		Log.d("ModeVtSettingsActivity", "onPreferenceTreeClick");
		String ckKey = preference.getKey();
		for(int i = 0; i < 32 ; i++){
			if(checkboxKeys[i].equals(ckKey)){
				// CheckBoxPreference has already toggled and saved its value when this runs. A
				// stored false means the tap unticked the box, so it is ticked again. A true
				// clears every other box. Either way exactly the tapped channel stays ticked, and
				// it is sent with vidChannel 7.
				if(!preferences.getBoolean(checkboxKeys[i], false)){//如果check是false则设置为true
		            CheckBoxPreference cb = (CheckBoxPreference)pMgr.findPreference(checkboxKeys[i]);
		            cb.setChecked(true);
				}else{
					clearOtherChannels(i);
				}
				
				sendChannel(7, i);
				
			}

		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	

	@Override
	protected void onResume() {

		// All three are set before super.onResume, so they exist before any preference click can
		// arrive.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		prefEditor = preferences.edit();
		pMgr = this.getPreferenceManager();
		super.onResume();
	}



    public void onReturn(View  view){
      openModeSettings();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent  event){
        // An outside touch leaves the screen the same way the back button does.
        if(MotionEvent.ACTION_OUTSIDE ==  event.getAction()){
            openModeSettings();
            return  true;
        }

        return super.onTouchEvent(event);
    }

	

	
}

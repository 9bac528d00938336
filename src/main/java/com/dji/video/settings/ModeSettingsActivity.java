/*
 * Shows four checkbox modes, of which only one is ticked at a time, and keeps them in line with a
 * command code read from ChannelConfigBean. Clicks on three of them call
 * CamController.native_setMSCChannel through applyAdvancedMode; the fourth opens a dialog that
 * packs typed hex text into an 8-byte command for native_sendCtrlInfo_async. After each send a
 * toast reports the result and refreshStatus re-reads the code and redraws the boxes. onResume
 * must run before any click, since it creates the preferences and editor that store the chosen
 * mode and typed id, and it registers the activity with VideoStatusBean so onChanged can refresh;
 * onStop removes that registration.
 */
package com.dji.video.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dji.video.CamController;
import com.dji.video.R;
import com.dji.video.bean.ChannelConfigBean;
import com.dji.video.bean.VideoStatusBean;
import com.dji.video.listener.UpdateListener;
import com.dji.video.auth.ByteUtils;

public class ModeSettingsActivity  extends BaseSettingsActivity implements View.OnClickListener,UpdateListener {
    private static final String KEY_MODE_AUTO = "mode_atuo";
    private static final String KEY_MODE_VT = "mode_vt";
    private static final String KEY_MODE_ROM = "mode_rom";
    private static final String KEY_MODE_BS = "mode_bs";
    
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefEditor;

    public  Context  context  ;

    private  CheckBoxPreference autoModePref ;
    private  CheckBoxPreference vtModePref;
    private  CheckBoxPreference romModePref;
    private  CheckBoxPreference bsModePref;

    private  long  lastRomClickTime ;

	private Dialog  slaveDialog = null ;
    EditText slaveIdInput;

    Button sendButton ;

    Button cancelButton ;


    /**
     * Sends the block built by buildSlaveCommand through the native control call with the fixed
     * arguments 8 and 9 and returns its result unchanged; onClick treats a negative value as
     * failure.
     */
    private int updateUservidStatus(byte[] data)
    {
    	return CamController.native_sendCtrlInfo_async(data,8,9);
    }

    private static Preference.OnPreferenceChangeListener preferenceChangeListener = new ModeSummaryListener();

	//更新界面
    private void updateModeCheckboxes(int advancedMode) {
        // Modes 1 to 4 tick exactly one box, in the order auto, vt, rom, bs. Any other value, such
        // as the -1 from setModeFromCode's default, leaves every box as it was.
        if(advancedMode == 1){
            autoModePref.setChecked(true);
            vtModePref.setChecked(false);
            romModePref.setChecked(false);
            bsModePref.setChecked(false);
            
        	 
        }else if(advancedMode == 2){
        	autoModePref.setChecked(false);
            vtModePref.setChecked(true);
            romModePref.setChecked(false);
            bsModePref.setChecked(false);
        }
        else if(advancedMode == 3){
        	 autoModePref.setChecked(false);
             vtModePref.setChecked(false);
             romModePref.setChecked(true);
             bsModePref.setChecked(false);
        }
        else if(advancedMode == 4){
        	 autoModePref.setChecked(false);
             vtModePref.setChecked(false);
             romModePref.setChecked(false);
             bsModePref.setChecked(true);
        }
    }
    


    //刷新状态
    final void refreshStatus(){	
    	// The code and the display name both come from shared singletons, so the view reflects
    	// whatever state they currently hold.
    	int code  = ChannelConfigBean.getInstance().getCmd() ;
    	setModeFromCode(code);
    	String rcName = VideoStatusBean.getInstance().getDisplayName();
    	// A null name is shown as an empty summary rather than being passed to setSummary.
    	romModePref.setSummary(rcName == null? "":rcName);
    }
    
    private void setModeFromCode(int code ) {
    	// Several command codes map to each mode, e.g. 4 or 10 give mode 2 and 6 or 9 give mode 4.
    	// Unlisted codes keep -1, so the checkboxes stay unchanged.
    	int mode = -1 ;
		switch (code) {
		case 4: case 10:
			mode = 2 ;
			break;
		case 5: case 8:
			mode = 3;
			break;
		case 6: case 9:
			mode= 4 ;
			break;
		case 1:case 2:case 3:
			mode = 1 ;
			break;
		default:
			
		}
		updateModeCheckboxes(mode);
	}

    /*********************************************************************************
     *
     * settings initializations
     */
    private void initPreferences() {
        addPreferences();
        setupExtras();
    }
    private void addPreferences() {
        addPreferencesFromResource(R.xml.pref_mode);
    }

 
    private void setupExtras() {

    }

    private void openSlaveDialog(){
    	showSlaveDialog() ;
    }

    private void showSlaveDialog(){

    	// The id from the last successful send is prefilled each time the dialog opens, defaulting
    	// to empty text.
    	String hostId = preferences.getString("slave_mode_id", "");
    	// The dialog and its views are built once and reused. Both buttons route back to this
    	// activity's onClick.
    	if(slaveDialog == null){
	
			LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.widget_slave_input ,null, false);
			slaveIdInput = (EditText) layout.findViewById(R.id.et_hostid_input);
			sendButton = (Button) layout.findViewById(R.id.btn_slave_send) ;
			cancelButton = (Button) layout.findViewById(R.id.btn_slave_cancel);
			sendButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
    		slaveDialog = new AlertDialog.Builder(context)
    		.setTitle(getString(R.string.dlg_slave_title))
    		.setView(layout)
    		.create();
    	
    	}
    	slaveIdInput.setText(hostId);
    	// The isShowing check skips a second show when the item is clicked while the dialog is
    	// already up.
    	if(!slaveDialog.isShowing()){
    		slaveDialog.show() ;
    	}
    	
    }

    
    /**
     * Toasts success or failure based on the sign of the native result. It then refreshes the
     * boxes from the command code whatever the outcome, and returns the native result unchanged.
     */
    public int setMscChannel(int vidChannel, int fun, int p1){
        int ret = CamController.native_setMSCChannel(vidChannel,fun,p1) ;
        if(ret < 0) {
            Toast.makeText(context, getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(context, getString(R.string.send_mcs_succ), Toast.LENGTH_SHORT).show();
        }
        refreshStatus();
        return ret ;
    }

    @Override
    public void onChanged() {
    	// runOnUiThread keeps the work of ModeSettingsRunnable on the UI thread, whichever thread
    	// calls onChanged.
    	runOnUiThread(new ModeSettingsRunnable(this));

    }

    /**
     * 高级模式相关操作
     * */
    public void  applyAdvancedMode(int vidChannel, int fun, int p1, int advancedMode){
        //更新界面
        if(setMscChannel(vidChannel, fun, p1)  >= 0){
        	// setMscChannel has just redrawn the boxes from the stored code. This step then maps
        	// the chosen mode to a code that setModeFromCode maps back to the same mode (2→4, 3→5,
        	// 4→6, 1→1), so the new choice shows at once, and the mode is saved for later
        	// failures.
        	switch (advancedMode) {
			case 2:
				setModeFromCode(4);
				break;
        	case 4:
        		setModeFromCode(6);
        		break;
			case 3:
				setModeFromCode(5);
				break;
			case 1:
				setModeFromCode(1);
				break;
			default:
				
			}
            prefEditor.putInt("advanced_mode_store", advancedMode);
            prefEditor.commit();
        }else{
            // On failure the boxes return to the last saved mode, or to mode 1 when none has been
            // stored.
            updateModeCheckboxes(preferences.getInt("advanced_mode_store", 1));
        }
    }

    
    public  byte[] buildSlaveCommand(String validFlags , String hostId){
    	// Byte 0 comes from the two hex digits of validFlags, and bytes 1 and 2 from the first
    	// byte of ByteUtils.toBytes(4) and toBytes(9). Bytes 3 to 7 come from the ten hex digits
    	// of hostId. arraycopy throws if a source is shorter than the length copied.
    	byte[] data = new byte[8] ;
    	System.arraycopy(ByteUtils.hexToBytes(validFlags), 0, data, 0,1);
    	System.arraycopy(ByteUtils.toBytes(4) , 0,data,1,1);
    	System.arraycopy(ByteUtils.toBytes(9) , 0,data,2,1);
    	System.arraycopy(ByteUtils.hexToBytes(hostId), 0, data, 3, 5);
    	return data ;
    	
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_slave_send:
		{
			int ret = -1 ;
			String inputString = slaveIdInput.getText().toString();
			// Input under 12 characters gets an error on the field. Longer input is accepted, but
			// only its first 12 characters are packed, e.g. "0123456789AB" gives id "0123456789"
			// and flags "AB". The full typed text is what gets saved.
			if(TextUtils.isEmpty(inputString) || inputString.length() < 12){
				slaveIdInput.setError(getString(R.string.dlg_slave_id_hint));
			}else{
				String hostId = inputString.substring(0,10);
				String validFlags = inputString.substring(10,12) ;
				byte[] slaveData = buildSlaveCommand(validFlags ,hostId) ;
				ret = updateUservidStatus(slaveData);
				if(ret < 0 ) {
					Toast.makeText(context, getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT).show();
					// A failed send unticks the bs box and keeps the dialog open for another try.
					bsModePref.setChecked(false) ;
				}
	            else
	            {
	                Toast.makeText(context, getString(R.string.send_mcs_succ), Toast.LENGTH_SHORT).show();
	                prefEditor.putString("slave_mode_id", inputString);
	                prefEditor.commit() ;
		            slaveDialog.dismiss(); 
	            }
				refreshStatus() ;	
			}
		}
			break;
		case R.id.btn_slave_cancel:
			// Cancelling also unticks bs, then redraws from the command code so the previously
			// active mode shows again.
			slaveDialog.dismiss() ;
			bsModePref.setChecked(false) ;
			refreshStatus() ;
			break;
		default:
			break;
		}
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_mode);
        initPreferences();
        // The four lookups assume pref_mode declares these keys as CheckBoxPreference items; a
        // missing key would leave the field null.
        context = this;
        autoModePref = (CheckBoxPreference) findPreference(KEY_MODE_AUTO);
        vtModePref = (CheckBoxPreference) findPreference(KEY_MODE_VT);
        romModePref = (CheckBoxPreference) findPreference(KEY_MODE_ROM);
        bsModePref = (CheckBoxPreference) findPreference(KEY_MODE_BS);
	}




	@Deprecated
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		String ckKey = preference.getKey();
         if( KEY_MODE_AUTO.equals(ckKey)){//自动切换
        	 applyAdvancedMode(6, 2, 2, 1);
         }else if(KEY_MODE_VT.equals(ckKey)){//VT模式
        	 applyAdvancedMode(6, 2, 10, 2);
         }else if(KEY_MODE_ROM.equals(ckKey)){
        	 // Rom clicks within 2000 ms of the last accepted one send nothing, though super is
        	 // still called below.
        	 if(System.currentTimeMillis() - lastRomClickTime > 2000){
        		 lastRomClickTime = System.currentTimeMillis() ;
            	 applyAdvancedMode(5, 8, 8, 3);
        	 }
         } else if(KEY_MODE_BS.equals(ckKey)){
        	 // Nothing is sent here for bs; it is sent only when the dialog's send button
        	 // succeeds.
        	 openSlaveDialog() ;
         }
         return super.onPreferenceTreeClick(preferenceScreen, preference);             
	}


    @Override
    protected void onResume() {
        super.onResume();
        // The preferences and editor are fetched on every resume, so click handlers that use them
        // depend on onResume having run.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        prefEditor = preferences.edit();
        VideoStatusBean.getInstance().setListener(this);
        refreshStatus() ;
    	
    }

	@Override
	protected void onStop() {
		super.onStop();
		VideoStatusBean.getInstance().clearListener();
	}

	@Override
	protected void onDestroy() {
		// The reused dialog is dismissed before the activity goes away.
		if (slaveDialog != null) {
			slaveDialog.dismiss();
		}
		super.onDestroy();
	}
	


	

}

/*
 * Registers a new account from an email and password typed by the user. onRegisterFinish checks
 * the network and both fields, keeps the values in userName and password, and starts
 * NewAccoutRegisterTask. handleResultCode turns a result code into a saved login for 0, or into a
 * warning dialog for the other codes. onResume creates the preferences editor and registers a
 * receiver for the cloud result action, which onStop removes. When started with WelcomeKey
 * "welcome_tip", a successful result closes the screen with RESULT_OK instead of showing a dialog.
 */
package com.dji.video.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.dji.video.R;
import com.dji.video.auth.AuthRequester;
import com.dji.video.auth.CommonUtils;

public class NewAccoutRegisterActivity extends Activity {
	
    private SharedPreferences preferences = null;
    private SharedPreferences.Editor prefEditor = null;
    private EditText emailEdit, passwordEdit;
	private AlertDialog alertDialog;
	ProgressDialog progressDialog;
    private boolean welcomeMode ;

    public Context context;

    String userName;
    String password;

    AuthRequester accountService ;
    
    NewAccoutRegisterReceiver resultReceiver;
    
	
    /**
     * Stores the values that onRegisterFinish kept and marks the user as logged in. prefEditor
     * exists only after onResume has run.
     */
    private void saveLoginToPrefs() {
        Log.d("AccoutRegisterActivity", "SaveToPref");
        prefEditor.putString("PhantomUserName", userName);
        prefEditor.putString("PhantomPassword", password);
        prefEditor.putBoolean("PhantomLogined", true);
        prefEditor.commit();
    }
    
	final void handleResultCode(int resultCode) {
        switch(resultCode){
        
        // Code 0 saves the login first. In welcome mode it sets RESULT_OK, finishes and plays the
        // push-left transition, and the break leaves the switch before the info dialog. Otherwise
        // it shows the success dialog.
        case 0:{saveLoginToPrefs(); if(welcomeMode){setResult(RESULT_OK, new Intent());finish();overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);break;} showInfoDialog(R.string.info, R.string.Successful);}break;
        case 1000:showWarningDialog(R.string.Warning,R.string.Authentication_failure);break;
        case 1001:showWarningDialog(R.string.Warning,R.string.Request_timed_out);break;
        case 1002:showWarningDialog(R.string.Warning,R.string.Parameters_are_incomplete_or_illegal);break;
        case 1003:showWarningDialog(R.string.Warning,R.string.Duplicate_nonce);break;
        case 2000:showWarningDialog(R.string.Warning,R.string.The_email_is_used);break;
        case 3000:showWarningDialog(R.string.Warning,R.string.User_name_or_password_error);break;
        // -1 is reported as a timeout, the same as 1001. Any unlisted code shows the generic
        // registration failure.
        case -1:showWarningDialog(R.string.Warning,R.string.Request_timed_out);break;
        default:showWarningDialog(R.string.Warning,R.string.Register_Failed);
		}
	}
	
	private void showWarningDialog(int title, int massage){
		// Only one alert is kept in the field, so one that is showing is dismissed before it is
		// replaced.
		if(alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		// setCancelable(false) means the back key cannot close the warning; only its OK button
		// can.
		alertDialog = new AlertDialog.Builder(this)
							.setCancelable(false)
							.setTitle(title)
							.setMessage(massage)
							.setPositiveButton(R.string.OK, new NewAccoutRegisterDismissListener(this))
							.create();
		alertDialog.show();
	}
	
	private boolean checkNotEmpty(String editString,int title, int massage){
		// Null and empty text both fail and show the given warning. Text made only of spaces
		// passes this check.
		if ((editString == null) || (editString.isEmpty())) {
			showWarningDialog(title, massage);
			return false;
		}
		return true;
	}
	
	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.Data_is_being_submitted));
		progressDialog.setCanceledOnTouchOutside(false);
	}
	
	private void showInfoDialog(int title, int massage){
		if(alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		// Same setup as the warning dialog, except the OK button uses the close listener.
		alertDialog = new AlertDialog.Builder(this)
							.setCancelable(false)
							.setTitle(title)
							.setMessage(massage)
							.setPositiveButton(R.string.OK, new NewAccoutRegisterCloseListener(this))
							.create();
		alertDialog.show();
	}
	
	@Override
	public void finish(){
		super.finish();
		// Every finish, including the one from onReturn, plays the push-right transition after the
		// activity closes.
		overridePendingTransition(R.anim.push_right_out,R.anim.push_right_in);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String mode = intent.getStringExtra("WelcomeKey");
        // Only "welcome_tip", in any letter case, turns welcome mode on; a missing or different
        // extra leaves it off.
        if(mode != null){
            if(mode.equalsIgnoreCase("welcome_tip")){
                welcomeMode = true;
            }else{
                welcomeMode = false;
            }
        }else{
            welcomeMode = false;
            
        }

		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_accout_register);
		context = getApplicationContext();
		emailEdit = (EditText)findViewById(R.id.accounts_register_email_edit);
		passwordEdit = (EditText)findViewById(R.id.accounts_register_password_edit);
		
		CommonUtils.limitLines(passwordEdit,1);
		CommonUtils.applyInputFilters(emailEdit, true, true);
		CommonUtils.applyInputFilters(passwordEdit, true, true);
		
		accountService = new AuthRequester(context);
		
        initProgressDialog();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	public void onRegisterFinish(View view) {
		Log.d("AccoutRegisterActivity", "onRegisterFinish");
		
		// Checks run in this order: network, email present, email format, password present,
		// password format. The first one that fails shows its warning and stops the submission.
		if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
			showWarningDialog(R.string.Warning, R.string.The_network_is_not_connected);
			return;
		}
		
		String email = emailEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		
		if(!checkNotEmpty(email,  R.string.Warning, R.string.The_email_is_required)){
			return;
		}
		if (!CommonUtils.isValidEmail(email)) {
			showWarningDialog(R.string.Warning, R.string.The_email_is_illegal);
			return;
		}
		if(!checkNotEmpty(password, R.string.Warning, R.string.The_password_is_required)){
			return; 
		}
		if (!CommonUtils.isValidPassword(password)) {
			showWarningDialog(R.string.Warning, R.string.The_password_is_illegal);
			return;
		}
        // Copied into fields so that saveLoginToPrefs can use them later, once a result code of 0
        // arrives.
        userName = email;
        this.password = password;
		Log.d("AccoutRegisterActivity", "mUserName=" + this.userName);
		
		new NewAccoutRegisterTask(this).execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        prefEditor = preferences.edit();
        // The null check stops a second registration on repeated resumes, and onStop resets the
        // field so the next resume registers the receiver again.
        if (resultReceiver == null) {
            resultReceiver = new NewAccoutRegisterReceiver(this);
            IntentFilter filter = new IntentFilter();  
            filter.addAction("android.intent.action.cloundreslut");
            registerReceiver(resultReceiver , filter);
        }
	}


	public void onReturn(View view) {
		Log.d("AccoutRegisterActivity", "onReturn");
		finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Removing the receiver here means a result broadcast sent while the activity is stopped
		// is not handled by this screen.
		unregisterReceiver(resultReceiver);
		resultReceiver = null;
	}

}

/*
 * Drives a login screen: the user enters an email and password, login() checks the network and the
 * field rules and then starts a NewAccoutLoginTask bound to this activity, and handleResultCode
 * turns a numeric result into saved preferences plus either a closing step or a dialog. onCreate
 * reads whether the screen was opened with the welcome extra. That decides whether success and
 * registration return RESULT_OK to the caller or only show a message here. onResume loads the
 * preferences, refills the fields from a stored login and registers a broadcast receiver that
 * onStop unregisters, so the receiver exists only between those two callbacks. Warning and info
 * dialogs share the alertDialog field, so at most one of them is tracked at a time.
 */
package com.dji.video.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dji.video.R;
import com.dji.video.auth.AuthRequester;
import com.dji.video.auth.CommonUtils;

public class NewAccoutsActivity extends Activity implements View.OnClickListener {

	private ImageButton loginButton;
	private AlertDialog alertDialog;
	private TextView forgotPasswordView;
	private TextView createUserView;
	private EditText emailEdit;
	private EditText passwordEdit;
	public Context context;
	
	/**
	 * Read from the PhantomLogined preference in onResume; when true, the stored user name and
	 * password are copied into the input fields.
	 */
	private boolean logined;
	private String savedUserName;
	private String savedPassword;

	/**
	 * Set by login() only after every check passes, and written to preferences by saveToPref once
	 * a result of 0 is handled.
	 */
	String userName;
	String password;

	/**
	 * True only when the launching intent carries WelcomeKey equal to welcome_tip, ignoring case;
	 * it makes success and registration finish with RESULT_OK instead of staying on this screen.
	 */
	private boolean fromWelcome;

	AuthRequester accountHelper;
	private SharedPreferences prefs = null;
	/**
	 * Stays null until onResume runs, so saveToPref depends on onResume having happened before a
	 * result is handled.
	 */
	private SharedPreferences.Editor prefsEditor = null;

	ProgressDialog progressDialog;
	
	NewAccoutLoginReceiver loginReceiver;

	/**
	 * Stores the credentials from the last accepted login() call and marks the account as logged
	 * in; commit writes synchronously, so the values are stored before the screen may finish.
	 */
	private void saveToPref() {
		Log.d("AccoutsActivity", "SaveToPref");
		prefsEditor.putString("PhantomUserName", userName);
		prefsEditor.putString("PhantomPassword", password);
		prefsEditor.putBoolean("PhantomLogined", true);
		prefsEditor.commit();		
	}

	/**
	 * Not called within this class; -1 and 1001 share the timeout text, and any value not listed,
	 * for example 5000, falls to the unknown-error dialog.
	 */
	final void handleResultCode(int resultCode)
	{
		
	    switch (resultCode) {
	      case  0://Login succeeded
	    	  saveToPref();
	    	  // A welcome-flow caller gets RESULT_OK and this screen closes; otherwise the user
	    	  // stays here and sees a success dialog.
	    	  if (fromWelcome) {  			        	
	    		  setResult(RESULT_OK, new Intent());
	    		  finish();
	    		  overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    	  } else {
				  showInfoDialog(R.string.info, R.string.Successful);	    		  
	    	  }
	    	  break;
	      case 1000:// The authentication failure
				showWarningDialog(R.string.Warning,R.string.Authentication_failure);		
	    	  break;
	      case 1001:// Request timed out
				showWarningDialog(R.string.Warning,R.string.Request_timed_out);
	    	  break;
	      case 1002://Parameters are incomplete or illegal
				showWarningDialog(R.string.Warning,R.string.Parameters_are_incomplete_or_illegal);
	    	  break;
	      case 1003://Duplicate nonce
				showWarningDialog(R.string.Warning,R.string.Duplicate_nonce);
	    	  break;
	      case 2000://The email is used
				showWarningDialog(R.string.Warning,R.string.The_email_is_used);
	    	  break;
	      case 3000:// User name or password error
			 	showWarningDialog(R.string.Warning,R.string.User_name_or_password_error);
	    	  break;
	      case -1: //request error (timeout etc.)
				 showWarningDialog(R.string.Warning,R.string.Request_timed_out);
	    	  break;
	       default:
				 showWarningDialog(R.string.Warning,R.string.Unknown_error);
	    	 
	    	 }
	  }
	 
	/**
	 * Dismisses any dialog still shown before replacing the field, so a new warning never stacks
	 * over an older one; the dialog is not cancelable, so only the OK button with
	 * NewAccoutDismissListener closes it.
	 */
	private void showWarningDialog(int titleId, int msgId){
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		
		alertDialog = new AlertDialog.Builder(NewAccoutsActivity.this)
		.setCancelable(false)
		.setTitle(titleId)
		.setMessage(msgId)				         
		.setPositiveButton(R.string.OK, new NewAccoutDismissListener(this))
		.create();
		alertDialog.show();		
	}
	
	/**
	 * Returns false and shows the given warning when the value is null or empty; a value made only
	 * of spaces counts as filled.
	 */
	private boolean checkRequiredField(String value, int titleId, int msdId){
		boolean check = true;
		if (value == null || value.isEmpty()){
			check = false;
			showWarningDialog(titleId, msdId);

		}
		return check;
	}
	
	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.Data_is_being_submitted));
		progressDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Same as showWarningDialog except that the OK button gets NewAccoutCloseListener instead of
	 * NewAccoutDismissListener.
	 */
	private void showInfoDialog(int titleId, int msgId){
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		
		alertDialog = new AlertDialog.Builder(NewAccoutsActivity.this)
		.setCancelable(false)
		.setTitle(titleId)
		.setMessage(msgId)				         
		.setPositiveButton(R.string.OK, new NewAccoutCloseListener(this))
		.create();
		alertDialog.show();		
	}

	private void openForgotPasswordPage() {
		Uri uri = Uri.parse(getString(R.string.forgotPasswordURL));
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
    
	/**
	 * Request code 1 is what onActivityResult checks for, so only the welcome flow waits for the
	 * registration result; the extra passes the welcome mode on to the registration screen.
	 */
	private void openRegister() {
    	if (fromWelcome) {
        	Intent intent = new Intent(this, NewAccoutRegisterActivity.class);
        	intent.putExtra("WelcomeKey", "welcome_tip");
        	startActivityForResult(intent, 1);
    	} else {
    		startActivity(new Intent(this, NewAccoutRegisterActivity.class));    		
    	}
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
	
	/**
	 * Checks run in a fixed order: network, email present, email format, password present,
	 * password format. The first failing check shows its warning and stops. The fields are copied
	 * into userName and password only when every check passes.
	 */
	private void login() {
		Log.d("AccoutsActivity", "ToLogin");
		
		String email =  emailEdit.getText().toString();
        String pwd =  passwordEdit.getText().toString();  
		
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())){
			showWarningDialog(R.string.Warning,R.string.The_network_is_not_connected);
		} else if (checkRequiredField(email, R.string.Warning, R.string.The_email_is_required)){
			if (!CommonUtils.isValidEmail(email)){
				showWarningDialog(R.string.Warning,R.string.The_email_is_illegal);
			} else if (checkRequiredField(pwd, R.string.Warning, R.string.The_password_is_required)){
				if (!CommonUtils.isValidPassword(pwd)) {
					showWarningDialog(R.string.Warning,R.string.The_password_is_incorrect);
				} else {
					userName = email;
					password = pwd;
					Log.d("AccoutsActivity", "mUserName="+userName);
					Log.d("AccoutsActivity", "mPassword=***");
					new NewAccoutLoginTask(NewAccoutsActivity.this).execute();
				}
			}
		}						
	}
	
	private void exitActivity() {
		finish();
	}
	
	/**
	 * Every finish plays the push_right animation pair, including finishes from back, from the
	 * return button and from a successful welcome login.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	
	@Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		 // A RESULT_OK from the registration started with code 1 is passed on to this activity's
		 // own caller and this screen closes; a cancel leaves the user here.
		 switch (requestCode) {
	       case 1:	
	            if (resultCode == RESULT_CANCELED) {	        
	            	Log.d("AccoutsActivity", " onActivityResult RESULT_CANCELED !");
	            } else if (resultCode == RESULT_OK) {
	            	Log.d("AccoutsActivity", " onActivityResult RESULT_OK !");
	            	setResult(RESULT_OK, new Intent());
	            	finish();
	            }
	            break;
	       default:
	    	 
	    	 }	
	}
	
	@Override	
	public void onBackPressed() {		
		// Intercept the Back key		
		exitActivity();
	}
	

	@Override
	public void onClick(View view) {
		switch(view.getId()){		
			case R.id.accounts_login:
				login();
				break;
			case R.id.forgotPassword_textview:
				openForgotPasswordPage();
				break;
			case R.id.create_user_textview:
				openRegister();
				break;
			default:				
		}			
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		Intent commandIntent = getIntent();
	    String refer = commandIntent.getStringExtra("WelcomeKey");

	    // Example: an extra of WELCOME_TIP sets fromWelcome to true; a missing extra or any other
	    // text leaves it false.
	    if (refer != null) {
	    	if (refer.equalsIgnoreCase("welcome_tip")) {
	    		fromWelcome = true;
	    	} else {
	    		fromWelcome = false;
	    	}
	    } else {
	    	fromWelcome = false;	    	
	    }
			      
		setContentView(R.layout.activity_accouts);
		forgotPasswordView = (TextView) findViewById(R.id.forgotPassword_textview);
		forgotPasswordView.setOnClickListener(this);
		createUserView = (TextView) findViewById(R.id.create_user_textview);
		createUserView.setOnClickListener(this);
		emailEdit = (EditText)findViewById(R.id.accounts_email_edit);
        passwordEdit = (EditText)findViewById(R.id.accounts_password_edit); 
		loginButton = (ImageButton) findViewById(R.id.accounts_login);
		loginButton.setOnClickListener(this);
		// Application context, used for the preferences in onResume and for AuthRequester.
		context = getApplicationContext();
		
        // Configure the input fields
        CommonUtils.limitLines(passwordEdit, 1);
        CommonUtils.applyInputFilters(emailEdit, true, true);
        CommonUtils.applyInputFilters(passwordEdit, true, true);
        
		accountHelper = new AuthRequester(context);
		
		initProgressDialog();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	

	@Override
	protected void onResume() {
		super.onResume();

		// Preferences are reloaded on each resume, so a login saved while the screen was away
		// shows up when it returns.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();

		logined = prefs.getBoolean("PhantomLogined", false);
		Log.d("AccoutsActivity", "mPrefLogined = " + logined);
		if (logined) {
			savedUserName = prefs.getString("PhantomUserName", "");
			savedPassword = prefs.getString("PhantomPassword", "");
			emailEdit.setText(savedUserName);
			passwordEdit.setText(savedPassword);
		}
				
		// The null check keeps repeated resumes from registering a second receiver; onStop sets
		// the field back to null so the next onResume registers again.
		if (loginReceiver == null) {
			loginReceiver = new NewAccoutLoginReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.cloundreslut");

			registerReceiver(loginReceiver, filter);
		}
	}

    public void onReturn(View view) {
		exitActivity();
    }
    
	/**
	 * Pairs with the registration in onResume, which runs again when the screen comes back.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(loginReceiver);
		loginReceiver = null;
	}
}

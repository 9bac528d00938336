/*
 * Shows an About screen with the app version, the ground and sky versions, and links to a website
 * and an email address taken from the layout's own text views. The version check follows the same
 * path as the preference-based About screen. onCheckAppVersion sets the static needCheckFlag and
 * starts a SettingAboutVersionCheckTask, fetchVersionInfo fills the latest code and name, and
 * onCheckVersionResult picks a failure, update or up-to-date dialog. onPause clears the flag, so a
 * result that arrives after the screen leaves the foreground shows no dialog. Tapping the logo
 * counts down toward turning on a debug preference stored in the default shared preferences.
 */
package com.dji.video.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dji.video.GlobalState;
import com.dji.video.R;
import com.dji.video.auth.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingAboutActivity extends Activity implements DialogInterface.OnDismissListener, View.OnClickListener {

	private TextView appVerView;
	private TextView groundVerView;
	private String appVersion;
	private TextView skyVerView;
	private TextView websiteView;
	private TextView emailView;
	private ImageView arrowView1;
	private ImageView arrowView2;
	private ImageView logoView;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	private SettingAboutVersionCheckTask checkVersionTask;

	public ProgressDialog progressDialog;
	/**
	 * Static and separate from the flag of the same name in NewSettingsAboutActivity; onPause and
	 * dismissal of the progress dialog both clear it.
	 */
	public static boolean needCheckFlag = false;
    private Handler handler = new Handler();
	final Handler uiHandler = new Handler();
	final Runnable checkRunnable = new SettingAboutRefreshRunnable(this);
	
	/**
	 * Filled by fetchVersionInfo; -1 with an empty name marks a failed check.
	 */
	private int latestVersionCode = 0;
	private String latestVersionName = "";


	/**
	 * Kept so each new logo-tap toast can cancel the previous one instead of queueing behind it.
	 */
	@SuppressLint("ShowToast")
    Toast toast;
    /**
     * Number of logo taps left before the debug preference is switched on.
     */
    int debugCountdown = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about);
		// Read once here and shown by onResume on each return to the screen.
		appVersion = AppVersionUtil.getVersionName(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
	    initViews();
	}
	
	private void backToSettings() {
		Intent intent = new Intent(SettingAboutActivity.this, SettingsActivity.class);
		startActivity(intent);
        finish();		
	}
	
    /**
     * Without a network only the error dialog shows and no task is created.
     */
    private void checkVersion() {
    	if (!CommonUtils.isNetworkAvailable(this.getApplicationContext())) {
    		showNetworkError();
    	} else {
    		checkVersionTask = new SettingAboutVersionCheckTask(this);
    		checkVersionTask.execute();
    	}
    }

    /**
     * Does nothing unless needCheckFlag is still true. A code of -1 or a null or empty name shows
     * the failure dialog. Otherwise only a fetched code strictly above the installed one offers
     * the update: with installed code 7, a fetched 8 offers it and a fetched 7 reports up to date.
     */
    final void onCheckVersionResult() {
    	Log.d("SettingAboutActivity", "CheckVersionResult mNeedCheckFlag = " + needCheckFlag);
    	if (needCheckFlag) {
    		if (progressDialog != null && progressDialog.isShowing()) {
    			progressDialog.dismiss();
    		}
    		
    		if (this.latestVersionCode == -1 || this.latestVersionName == null || "".equalsIgnoreCase(this.latestVersionName)){
    			showCheckFailDialog();
     	    } else {
     	       	int oldVersionCode = AppVersionUtil.getVersionCode(this);
     		    if (this.latestVersionCode > oldVersionCode) {
     		       showUpdateDialog();
     	        } else {
     	        	showUpToDateDialog();
     	        }
     	    }
    	}
    }

    private void initViews(){
		logoView = (ImageView) findViewById(R.id.img_logo);
		logoView.setOnClickListener(this);
    	appVerView = (TextView) findViewById(R.id.AppVerTextView);
    	groundVerView = (TextView) findViewById(R.id.GroundVerTextView);
    	skyVerView = (TextView) findViewById(R.id.SkyVerTextView);
    	websiteView = (TextView) findViewById(R.id.WebsiteTextView);
    	emailView = (TextView) findViewById(R.id.EmailTextView);
    	arrowView1 = (ImageView) findViewById(R.id.arrow_imageView1);
    	arrowView2 = (ImageView) findViewById(R.id.arrow_imageView2);
		// This activity listens for the progress dialog's dismissal so onDismiss can cancel a
		// running check.
		progressDialog = new ProgressDialog(this);    	
		progressDialog.setOnDismissListener(this);    	
    } 
    
    /**
     * Waits for the HTTP response text and reads only the first element of the JSON array, parsing
     * verCode from a string; a non-numeric code, a missing key, an empty array or a failed request
     * all end with -1 and an empty name.
     */
    final void fetchVersionInfo() {
		try {
		    String verjson = com.dji.video.auth.HttpUtils.httpGet("http://updates.example/redirect/links/app_ver.json");
		    Log.d("SettingAboutActivity", "verjson =" + verjson);
		    JSONArray jsonArray = new JSONArray(verjson);            
		    if (jsonArray.length() > 0){
		    	JSONObject jsonObject = jsonArray.getJSONObject(0);
		    	try {
		    		this.latestVersionCode = Integer.parseInt(jsonObject.getString("verCode")); 	
		    		this.latestVersionName = jsonObject.getString("verName");  	    		
		    	} catch (Exception e) {
		    		this.latestVersionCode = -1;
			    	this.latestVersionName = "";
	    		}
		    		
		    } else {
		    	this.latestVersionCode = -1;
		    	this.latestVersionName = "";
	    	}

		} catch (Exception exception) {
			this.latestVersionCode = -1;
	    	this.latestVersionName = "";
		}  
    }
	
	private void showCheckFailDialog() {
		new AlertDialog.Builder(SettingAboutActivity.this)
		         .setCancelable(false)
		         .setTitle(R.string.about_check_new_version)
		         .setMessage(R.string.about_check_version_fail)				         
		         .setPositiveButton(R.string.cancel, new SettingAboutDialogDismissListener(this))
		         .create().show();		
	}
	
	private void showNetworkError() {
		new AlertDialog.Builder(SettingAboutActivity.this)
		         .setCancelable(false)
		         .setTitle(R.string.about_check_new_version)
		         .setMessage(R.string.The_network_is_not_connected)				         
		         .setPositiveButton(R.string.cancel, new SettingAboutNetworkErrorDismissListener(this))
		         .create().show();		
	}
	
	private void showUpToDateDialog() {
		AppVersionUtil.getVersionCode(this);
		String versionname = AppVersionUtil.getVersionName(this);
		StringBuffer message = new StringBuffer();
		message.append(getResources().getString(R.string.about_current_version) + versionname);
		message.append("\n" + getResources().getString(R.string.about_is_newest_version));
		
		new AlertDialog.Builder(this)
		.setTitle(R.string.about_check_new_version)
		.setMessage(message.toString())
		.setCancelable(false)
		.setPositiveButton(R.string.OK, new SettingAboutNoticeDismissListener(this))
		.create().show();
	}
	
	private void showUpdateDialog() {
		AppVersionUtil.getVersionCode(this);
		String oldVersionName = AppVersionUtil.getVersionName(this);
			
		StringBuffer message = new StringBuffer();
		message.append(getResources().getString(R.string.about_current_version) + oldVersionName);
		message.append("," + getResources().getString(R.string.about_newest_version) + this.latestVersionName);
		message.append("\n" + getResources().getString(R.string.about_update_or_not));		
	
		new AlertDialog.Builder(this)
		           .setCancelable(false)
		           .setTitle(R.string.about_check_new_version)
		           .setMessage(message.toString())
			       .setPositiveButton(R.string.about_update, new SettingAboutConfirmListener(this))
			       .setNegativeButton(R.string.cancel, new SettingAboutCancelListener(this))
			       .create().show();
	}
	
	/**
	 * The address is read from the text view at click time, so changing that text changes the
	 * recipient; without an app for ACTION_SENDTO a long toast shows instead.
	 */
	public void sendEmail() {
		TextView emailTextView = (TextView) findViewById(R.id.EmailTextView);
		String email = emailTextView.getText().toString();
		Uri uri = Uri.parse("mailto:" + email);	
		Intent intent=new Intent(Intent.ACTION_SENDTO, uri);
		//Only start it if an email app can handle it
		if (intent.resolveActivity(getPackageManager()) != null) {			
			startActivity(intent);
		} else {
			CharSequence textNoReminderRingtones = getText(R.string.about_no_email_app_tip);			   		
			Toast.makeText(SettingAboutActivity.this, textNoReminderRingtones, Toast.LENGTH_LONG).show();
		}
		
	}
	
	public void openWebsite() {		
		TextView websiteTextView = (TextView) findViewById(R.id.WebsiteTextView);
		String website = websiteTextView.getText().toString();
		Uri uri = Uri.parse("http://" + website);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));		  
	}
	
    public void openUpgradePage() {                    
		Uri uri = Uri.parse("http://updates.example/redirect/links/app_download");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));             
    }
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	
	/**
	 * Back leads explicitly to SettingsActivity rather than popping to whatever screen came
	 * before.
	 */
	@Override
	public void onBackPressed() { //Intercept the Back key
		backToSettings();
	}
	
	
    @Override
    protected void onPause() {
    	// Cleared before the superclass call so a check finishing while the screen is paused shows
    	// no dialog.
    	needCheckFlag = false;
        super.onPause();        
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		appVerView.setText(appVersion);
		// Falls back to the str_err text while GlobalState.groundVersion is null; the same string
		// fills both the ground and sky fields.
		String string = getResources().getString(R.string.str_err);
		if (GlobalState.groundVersion != null)
			string = GlobalState.groundVersion;
		groundVerView.setText(string);
		skyVerView.setText(string);		
	}
	
	/**
	 * Takes a View so it can serve as a click handler; setting the flag first lets
	 * onCheckVersionResult show the outcome.
	 */
	public void onCheckAppVersion(View view) {
    	needCheckFlag = true;
    	checkVersion();
    }
	
	public void onOpenWeb(View view) {
    	openWebsite();
    }
	
	public void onOpenEmail(View view) {
    	sendEmail();
    }
    
	/**
	 * When the return button is clicked
	 * @param view Return button
	 */
	public void onReturn(View view) {
		backToSettings();
    }

	/**
	 * Only the progress dialog is handled; dismissing it while the task runs cancels the task and
	 * clears the flag.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(dialog.equals(progressDialog)){
			Log.d("SettingAboutActivity", " pBar dismiss");
			if ((checkVersionTask != null) && (checkVersionTask.getStatus() == AsyncTask.Status.RUNNING)) {
				checkVersionTask.cancel(true);
				needCheckFlag = false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_logo:
		    // While SettingsStore.isDebugEnabled() reports false, each tap lowers the count from
		    // 7. The first two taps (to 6 and 5) are silent, and taps leaving 4, 3, 2 or 1 show a
		    // plural countdown toast. The seventh tap reaches 0, writes debug=true and shows the
		    // enabled toast. After that the count stays at 0 and further taps show nothing.
		    if (!SettingsStore.isDebugEnabled()){
    		    if(debugCountdown > 0){
    		        debugCountdown--;
    		        if(debugCountdown == 0){
    		            if(toast != null)
    		                toast.cancel();
    		            prefsEditor.putBoolean("debug", true);
    		            prefsEditor.commit();
    		            toast = Toast.makeText(this, getString(R.string.show_debugging_on), Toast.LENGTH_LONG);
    		            toast.show();
    		        }else if(debugCountdown > 0 && debugCountdown < 5){
                        if(toast != null)
                            toast.cancel();
                        toast = Toast.makeText(this, 
                                    getResources().getQuantityString(R.plurals.show_debugging_countdown, debugCountdown, debugCountdown),
                                    Toast.LENGTH_SHORT);
                        toast.show();
    		        }
    		    }else if(debugCountdown < 0){
    		        if(toast != null)
    		            toast.cancel();
                    toast = Toast.makeText(this, getString(R.string.show_debugging_already), Toast.LENGTH_LONG);
                    toast.show();
    		    }
		    }
			break;
		}
	}
}

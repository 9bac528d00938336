/*
 * Builds the About preferences screen from pref_about and reacts to taps by key: the website and
 * email entries open outside apps, and the update checker starts a version check. A check sets the
 * static needCheckFlag, verifies the network and runs a NewSettingsVersionCheckTask bound to this
 * activity. fetchVersionInfo fills latestVersionCode and latestVersionName from a JSON array
 * fetched over HTTP, and onCheckVersionResult compares them with the installed version to choose
 * one of three dialogs. Dismissing the progress dialog cancels a running task and clears the flag,
 * so a later onCheckVersionResult does nothing. Neither fetchVersionInfo nor onCheckVersionResult
 * is called within this class.
 */
package com.dji.video.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dji.video.R;
import com.dji.video.auth.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewSettingsAboutActivity extends BaseSettingsActivity implements DialogInterface.OnDismissListener {

	private SharedPreferences prefs = null;
	private SharedPreferences.Editor prefsEditor = null;
	private PreferenceManager preferenceManager;
	public Context context;
	/**
	 * Static, so it is shared by every instance of this class; onCheckVersionResult checks it
	 * before showing anything.
	 */
	public static boolean needCheckFlag = false;
    private Handler handler = new Handler();
	public ProgressDialog progressDialog;
	private NewSettingsVersionCheckTask checkVersionTask;
	
	final Handler uiHandler = new Handler();
	final Runnable checkRunnable = new NewSettingsAboutRunnable(this);
	
	/**
	 * Set by fetchVersionInfo; -1 together with an empty name marks a failed check.
	 */
	private int latestVersionCode = 0;
	private String latestVersionName = "";
	
    private static Preference.OnPreferenceChangeListener changeListener = new NewSettingsAboutSummaryListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);
		
		TextView settingTitle = (TextView) findViewById(R.id.setting_title_textview);
		settingTitle.setText(getString(R.string.title_activity_setting_about));
		
		initPreferences();
		context = NewSettingsAboutActivity.this;
		
		getApplicationContext().getContentResolver();
		preferenceManager = getPreferenceManager();

	}
	
	/**
	 * Initialize all preferences
	 */
	@SuppressWarnings("deprecation")
	private void initPreferences() {	
		addPreferences();
		setOnPreferenceChangeListener();
	}
	
	
	/**
	 * Add all the preferences to the screen
	 */
	private void addPreferences() {
		addPreferencesFromResource(R.xml.pref_about);
		
	}

	private void setOnPreferenceChangeListener() {	
	}	

	/**
	 * Only the progress dialog matters here; a task still running when it is dismissed is
	 * cancelled and the flag cleared, so its result will not open a dialog.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(dialog.equals(progressDialog)){
			Log.d("NewSettingsAboutActivity", " pBar dismiss");
			if ((checkVersionTask != null) && (checkVersionTask.getStatus() == AsyncTask.Status.RUNNING)) {
				checkVersionTask.cancel(true);
				needCheckFlag = false;
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}	
	
	private void showCheckFailDialog() {
		new AlertDialog.Builder(NewSettingsAboutActivity.this)
		         .setCancelable(false)
		         .setTitle(R.string.about_check_new_version)
		         .setMessage(R.string.about_check_version_fail)				         
		         .setPositiveButton(R.string.cancel, new AboutCheckFailDismissListener(this))
		         .create().show();		

	}
	
	
	private void showUpToDateDialog() {
		AppVersionUtil.getVersionCode(NewSettingsAboutActivity.this);
		String versionname = AppVersionUtil.getVersionName(NewSettingsAboutActivity.this);
		
		StringBuffer message = new StringBuffer();
		message.append(getResources().getString(R.string.about_current_version) + versionname);
		message.append("\n" + getResources().getString(R.string.about_is_newest_version));
		
		new AlertDialog.Builder(context).setTitle(R.string.about_check_new_version).setMessage(message.toString()).setCancelable(false)
		.setPositiveButton(R.string.OK, new AboutUpToDateDismissListener(this)).create().show();
	}
	
	/**
	 * Builds a message from the installed version name, the fetched latestVersionName and a
	 * question; the positive button goes to AboutUpdateConfirmListener and the negative to
	 * AboutUpdateCancelListener.
	 */
	private void showUpdateDialog() {
		AppVersionUtil.getVersionCode(NewSettingsAboutActivity.this);
		String oldVersionName = AppVersionUtil.getVersionName(NewSettingsAboutActivity.this);
			
		StringBuffer message = new StringBuffer();
		message.append(getResources().getString(R.string.about_current_version) + oldVersionName);
		message.append("," + getResources().getString(R.string.about_newest_version) + latestVersionName);
		message.append("\n" + getResources().getString(R.string.about_update_or_not));		
	
		new AlertDialog.Builder(context).setCancelable(false).setTitle(R.string.about_check_new_version).setMessage(message.toString()).
		setPositiveButton(R.string.about_update, new AboutUpdateConfirmListener(this)).setNegativeButton(R.string.cancel, new AboutUpdateCancelListener(this)).create().show();
	}
	
	@Override
	@Deprecated
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		Log.d("NewSettingsAboutActivity", "onPreferenceTreeClick");		
		String key = preference.getKey();
		if ("about_website".equals(key)) {
			openWebsite();
		} else if ("about_e_mail".equals(key)) {
			sendEmail();			
	    } else if ("app_update_checker".equals(key)) {	
	    	onCheckAppVersion();
	    }		
		return super.onPreferenceTreeClick(preferenceScreen, preference);	
	}
	
	
    /**
     * Without a network the task is never created and only the error dialog shows; needCheckFlag
     * stays true in that case.
     */
    private void checkVersion() {
  	    if (!CommonUtils.isNetworkAvailable(this.getApplicationContext())) {
  	    	showNetworkError();
  	    } else {
            checkVersionTask = new NewSettingsVersionCheckTask(NewSettingsAboutActivity.this);
            checkVersionTask.execute();
  	    }
    }
    
	private void showNetworkError() {
		new AlertDialog.Builder(NewSettingsAboutActivity.this)
		         .setCancelable(false)
		         .setTitle(R.string.about_check_new_version)
		         .setMessage(R.string.The_network_is_not_connected)				         
		         .setPositiveButton(R.string.cancel, new NewSettingsAboutDismissListener(this))
		         .create().show();		
	}

    private void onCheckAppVersion() {
    	needCheckFlag = true;
    	checkVersion();
    }

    /**
     * A code of -1, a null name or an empty name counts as failure. Otherwise only a strictly
     * larger code means an update: with an installed code of 10, a fetched 12 shows the update
     * dialog, while a fetched 10 or 9 shows the up-to-date dialog.
     */
    protected void onCheckVersionResult() {
 	    Log.d("NewSettingsAboutActivity", "CheckVersionResult mNeedCheckFlag = " + needCheckFlag);
 	   if (needCheckFlag) {
		   if (progressDialog != null && progressDialog.isShowing()) {
			   progressDialog.dismiss();
		   }
		       
    	   if (latestVersionCode == -1 || latestVersionName == null || "".equalsIgnoreCase(latestVersionName)) {
    		   showCheckFailDialog();
    	   } else {
         	   int oldVersionCode = AppVersionUtil.getVersionCode(NewSettingsAboutActivity.this);
     		   if (latestVersionCode > oldVersionCode) {
     		       showUpdateDialog();
     	       } else {
     	    	   showUpToDateDialog();
     	       }
     	   }     	   
 	   }
    }
	
    protected void openUpgradePage() {                    
			Uri uri = Uri.parse("http://updates.example/redirect/links/app_download");
	        startActivity(new Intent(Intent.ACTION_VIEW, uri));             
    }
    
    protected void initProgressDialog() {
    	progressDialog = new ProgressDialog(this);    	
		progressDialog.setOnDismissListener(this);    	
    } 
	
	protected void openWebsite() {
		Uri uri = Uri.parse("http://" + getString(R.string.about_website_notice));
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        finish();		  
	}
	
	/**
	 * resolveActivity guards startActivity, which would throw if no app handled ACTION_SENDTO;
	 * without a handler a toast shows and the screen stays open.
	 */
	protected void sendEmail() {
		Uri uri = Uri.parse("mailto:" + getString(R.string.about_e_mail));	
		Intent intent=new Intent(Intent.ACTION_SENDTO, uri);
		//Only start it if an email app can handle it
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
			finish();
		} else {
			CharSequence textNoReminderRingtones = getText(R.string.about_no_email_app_tip);			   		
			Toast.makeText(context, textNoReminderRingtones, Toast.LENGTH_LONG).show();
		}   
	}
	
	/**
	 * Opens SettingsActivity explicitly and then closes this screen instead of relying on the back
	 * stack.
	 */
	@Override
	public void onReturn(View view) {
		Intent intent = new Intent(NewSettingsAboutActivity.this, SettingsActivity.class);
		startActivity(intent);
        finish();
    }
	
	/**
	 * Waits for the response text from HttpUtils.httpGet and reads only the first array element:
	 * verCode is parsed from a string to an int and verName is taken as is. Example: a first
	 * object with verCode "12" and verName "1.2" gives 12 and "1.2", while a non-numeric verCode,
	 * a missing key, an empty array or any request or parse error leaves -1 and an empty name.
	 */
	public void fetchVersionInfo() {
		try {
		    String verjson = com.dji.video.auth.HttpUtils.httpGet("http://updates.example/redirect/links/app_ver.json");
		    Log.d("NewSettingsAboutActivity", "verjson =" + verjson);
		    JSONArray jsonArray = new JSONArray(verjson);            
		    if(jsonArray.length() > 0){
		    	JSONObject jsonObject = jsonArray.getJSONObject(0);
		    	
		    	// The inner catch covers a bad first element; the outer one covers a failed
		    	// request or text that is not a JSON array.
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

	
    @Override
    protected void onResume() {
        super.onResume();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();
		// Created once, on the first resume, with this activity as its dismiss listener, so
		// onDismiss can cancel a running check.
		if (progressDialog == null)
			initProgressDialog();
    }
    
}

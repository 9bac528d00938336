/*
 * Login screen that checks an email and password, starts a login task, and turns a numeric result
 * code into a warning, an info dialog or a return to its caller. A "WelcomeKey" extra equal to
 * "welcome_tip", in any case, switches on a welcome flow. In that flow, success and registration
 * hand RESULT_OK back to the caller instead of opening SettingsActivity. On success the
 * credentials and a logged-in flag go into default shared preferences, and each resume prefills
 * the form from them. A broadcast receiver for the "android.intent.action.cloundreslut" action is
 * live from onResume until onStop.
 */
package com.dji.video.settings;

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

public class AccoutsActivityDialog extends BaseSettingsActivity implements View.OnClickListener {

	private TextView forgotPasswordText;
	private TextView createUserText;
	private AlertDialog alertDialog;
	/**
	 * Copy of the stored logged-in flag, read again in each onResume and used there only to decide
	 * whether to prefill the two fields.
	 */
	private boolean isLogined;
	private ImageButton loginButton;
	private EditText emailEdit;
	private EditText passwordEdit;
	/**
	 * Set to the activity at the start of onCreate, then replaced by the application context; the
	 * preference reads and AuthRequester get that later value.
	 */
	public Context context;
	private String savedUserName;
	private String savedPassword;

	private SharedPreferences prefs = null;
	private SharedPreferences.Editor prefsEditor = null;
	AuthRequester accountManager;
	/**
	 * Written by login only after every check passes, so saveToPrefs stores exactly the
	 * credentials that were submitted.
	 */
	String userName;
	String password;

	ProgressDialog progressDialog;
	/**
	 * True only when the starting intent carried "WelcomeKey" equal to "welcome_tip" ignoring
	 * case; it chooses between returning a result to the caller and navigating to settings.
	 */
	private boolean fromWelcome = false;
	
    /**
     * Non-null exactly while registered: onResume registers only when it is null, and onStop
     * unregisters and clears it, so a resume never adds a second registration.
     */
    AccoutsDialogResultReceiver loginReceiver;


	/**
	 * Needs onResume to have run first, because prefsEditor is created there; commit writes
	 * synchronously and also sets the flag that later resumes use to prefill the form.
	 */
	private void saveToPrefs() {
		Log.d("AccoutsActivity", "SaveToPref");
		prefsEditor.putString("PhantomUserName", userName);
		prefsEditor.putString("PhantomPassword", password);

		prefsEditor.putBoolean("PhantomLogined", true);
		prefsEditor.commit();
	}
	


	/**
	 * Maps a login result code to the UI: 0 is success, -1 and 1001 both show the timeout message,
	 * 3000, 2000, 1002, 1000 and 1003 each have their own warning, and any other code gets the
	 * unknown-error warning.
	 */
	final void handleLoginResult(int result) {

		switch (result) {
		case -1:
			showWarningDialog(R.string.Warning, R.string.Request_timed_out);
			break;
		case 0:
			// Credentials are stored before either success path, so they persist even when the
			// welcome flow finishes the activity right after.
			saveToPrefs();

			if (fromWelcome) {
				Intent intent = new Intent();
				this.setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				showInfoDialog(R.string.info, R.string.Successful);
			}
			break;
		case 3000:
			showWarningDialog(R.string.Warning, R.string.User_name_or_password_error);
			break;

		case 2000:
			showWarningDialog(R.string.Warning, R.string.The_email_is_used);
			break;
		case 1001:
			showWarningDialog(R.string.Warning, R.string.Request_timed_out);
			break;
		case 1002:
			showWarningDialog(R.string.Warning,
					R.string.Parameters_are_incomplete_or_illegal);
			break;
		case 1000:
			showWarningDialog(R.string.Warning, R.string.Authentication_failure);
			break;
		case 1003:
			showWarningDialog(R.string.Warning, R.string.Duplicate_nonce);
			break;
		default:
			showWarningDialog(R.string.Warning, R.string.Unknown_error);
			break;

		}
	}

	/**
	 * Dismisses any alert still showing so at most one is on screen; the dialog is not cancelable,
	 * so its OK button, wired to AccoutsDialogDismissListener, is the only way out.
	 */
	private void showWarningDialog(int title, int content) {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		alertDialog = new AlertDialog.Builder(this).setCancelable(false)
				.setTitle(title).setMessage(content)
				.setPositiveButton(R.string.OK, new AccoutsDialogDismissListener(this)).create();
		alertDialog.show();
	}
	
	/**
	 * Shows the given warning and returns false for null or empty input, so callers nest each
	 * further check inside the true branch.
	 */
	private boolean validateNotEmpty(String value, int titleID, int contentID) {
		if (value == null || value.isEmpty()) {
			showWarningDialog(titleID, contentID);
			return false;
		}
		return true;
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(
				R.string.Data_is_being_submitted));
		progressDialog.setCanceledOnTouchOutside(false);

	}

	/**
	 * Same single-dialog rule as showWarningDialog, but OK goes to AccoutsDialogExitListener
	 * instead of the dismiss listener.
	 */
	private void showInfoDialog(int title, int content) {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		alertDialog = new AlertDialog.Builder(this).setCancelable(false)
				.setTitle(title).setMessage(content)
				.setPositiveButton(R.string.OK, new AccoutsDialogExitListener(this)).create();
		alertDialog.show();
	}

	private void openForgotPassword() {
		Uri uri = Uri.parse(getString(R.string.forgotPasswordURL));
		startActivity(new Intent(Intent.ACTION_VIEW, uri));

	}

	private void openRegister() {

		// In the welcome flow, registration starts for a result with request code 1 and receives
		// the welcome extra, so onActivityResult can pass its RESULT_OK on; otherwise this screen
		// just closes and hands over.
		if (fromWelcome) {
			Intent intent = new Intent(AccoutsActivityDialog.this,
					NewAccoutRegisterActivity.class);
			intent.putExtra("WelcomeKey", "welcome_tip");

			startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent(AccoutsActivityDialog.this,
					NewAccoutRegisterActivity.class);
			startActivity(intent);
			finish();
		}
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	
	private void login() {
		Log.d("AccoutsActivity", "ToLogin");
		// These locals shadow the userName and password fields; the fields are written only once
		// every check below has passed.
		String userName = emailEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		
		// Checks run in a fixed order and stop at the first failure, each with its own warning:
		// network, email present, email format, password present, password format.
		if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
			showWarningDialog(R.string.Warning, R.string.The_network_is_not_connected);
			return;
		}

		if (validateNotEmpty(userName, R.string.Warning,
				R.string.The_email_is_required)) {
			if (!CommonUtils.isValidEmail(userName)) {
				showWarningDialog(R.string.Warning,
						R.string.The_email_is_illegal);
			} else if (validateNotEmpty(password, R.string.Warning,
					R.string.The_password_is_required)) {
				if (!CommonUtils.isValidPassword(password)) {
					showWarningDialog(R.string.Warning,
							R.string.The_password_is_incorrect);
				} else {

					this.userName = userName;
					this.password = password;

					Log.d("AccoutsActivity", "mUserName=" + this.userName);
					new AccoutsDialogLoginTask(this).execute();
				}
			}
		}
	}



	/**
	 * In the welcome flow it only finishes, returning to whatever started this screen; otherwise
	 * it opens SettingsActivity first. Both back and onReturn use it, replacing the base class
	 * routing.
	 */
	private void returnToSettings() {
		if (!fromWelcome) {
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 1, the registration started in the welcome flow, is handled; RESULT_OK
		// is forwarded to this screen's caller, while a cancel leaves the login form open.
		if (requestCode == 1) {

			if (resultCode == RESULT_CANCELED) {
				Log.d("AccoutsActivity", " onActivityResult RESULT_CANCELED !");
			} else if (resultCode == RESULT_OK) {
				Log.d("AccoutsActivity", " onActivityResult RESULT_OK !");
				
				Intent intent = new Intent();
				this.setResult(RESULT_OK, intent);
				finish();
			}

		}
	}

	@Override
	public void onBackPressed() {
		returnToSettings();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.forgotPassword_textview:
			openForgotPassword();
			break;
		case R.id.create_user_textview:
			openRegister();
			break;
		case R.id.accounts_login:
			login();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		String mComeIntentExtra = getIntent().getStringExtra("WelcomeKey");
		if (mComeIntentExtra != null) {
			if (mComeIntentExtra.equalsIgnoreCase("welcome_tip")) {
				Log.d("AccoutsActivity",
						"mIntentStr.equalsIgnoreCase(\"welcome_tip\")");
				fromWelcome = true;

			} else {
				Log.d("AccoutsActivity", "not equal!!!!");
				fromWelcome = false;

			}
		} else {
			Log.d("AccoutsActivity", "mIntentStr === null");
			fromWelcome = false;
		}

		setContentView(R.layout.activity_accouts);

		forgotPasswordText = (TextView) findViewById(R.id.forgotPassword_textview);
		forgotPasswordText.setOnClickListener(this);
		createUserText = (TextView) findViewById(R.id.create_user_textview);
		createUserText.setOnClickListener(this);
		emailEdit = (EditText) findViewById(R.id.accounts_email_edit);
		passwordEdit = (EditText) findViewById(R.id.accounts_password_edit);
		loginButton = (ImageButton) findViewById(R.id.accounts_login);
		loginButton.setOnClickListener(this);

		// From here on, context is the application context, so the preference reads in onResume do
		// not use the activity itself.
		context = getApplicationContext();
		CommonUtils.limitLines(passwordEdit, 1);
		CommonUtils.applyInputFilters(emailEdit, true, true);
		CommonUtils.applyInputFilters(passwordEdit, true, true);
		accountManager = new AuthRequester(context);
		initProgressDialog();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Preferences and their editor are fetched again on every resume, which is what
		// saveToPrefs later writes through.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();
		isLogined = prefs.getBoolean("PhantomLogined", false);
		Log.d("AccoutsActivity", "mPrefLogined = " + isLogined);

		if (isLogined) {

			savedUserName = prefs.getString("PhantomUserName", "");
			savedPassword = prefs.getString("PhantomPassword", "");

			emailEdit.setText(savedUserName);
			passwordEdit.setText(savedPassword);
		}
		
		if (loginReceiver == null) {
			loginReceiver = new AccoutsDialogResultReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.cloundreslut");
			registerReceiver(loginReceiver, filter);
		}
	}

	@Override
	public void onReturn(View view) {
		returnToSettings();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registration in onResume; clearing the field lets the next onResume
		// register again.
		unregisterReceiver(loginReceiver);
		loginReceiver = null;
	}

}

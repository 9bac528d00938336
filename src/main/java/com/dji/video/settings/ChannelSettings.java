/*
 * Channel mode screen with an auto and a manual checkbox whose checks follow the data mode
 * StreamConfig reports. Before building the UI it loads channel ids into static fields that
 * AllChannelSettingsActivity reads. A missing config file is first filled from the bundled
 * config.xml, and a failed load falls back to ten channels numbered 1 to 10. Tapping auto sends a
 * command only if more than two seconds have passed since the last send, tapping manual opens
 * AllChannelSettingsActivity, and a slave-id entry builds an eight-byte command from a
 * 12-character hex string.
 */
package com.dji.video.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dji.video.CamController;
import com.dji.video.CtrlInfoSender;
import com.dji.video.GlobalState;
import com.dji.video.R;
import com.dji.video.auth.ByteUtils;
import com.dji.video.bean.StreamConfig;
import com.dji.video.listener.UpdateListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ChannelSettings extends BaseSettingsActivity implements View.OnClickListener, UpdateListener {

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	public Context context;
	private CheckBoxPreference autoChannelPref;
	private CheckBoxPreference manualChannelPref;

	private static Preference.OnPreferenceChangeListener changeListener = new ChannelSummaryListener();
	
	private Dialog slaveDialog = null;
	EditText slaveIdEt;
	
	/**
	 * Passes the command to the native sender with the fixed arguments 8 and 9 and returns its
	 * code unchanged; callers treat a negative value as failure.
	 */
	private int sendCommand(byte[] commands) {
		int rc = CamController.native_sendCtrlInfo_async(commands, 8, 9);
		return rc;
	}
	
	/**
	 * Mode 1 checks only auto, mode 0 only manual, and any other value clears both.
	 */
	private void updateChannelCheckboxes(int mode) {
		if (mode == 1) {
			autoChannelPref.setChecked(true);
			manualChannelPref.setChecked(false);
		} else if (mode == 0) {
			autoChannelPref.setChecked(false);
			manualChannelPref.setChecked(true);
		} else {
			autoChannelPref.setChecked(false);
			manualChannelPref.setChecked(false);
		}	
	}
	
	/**
	 * Called after each user action and on resume, so the boxes end up matching the mode
	 * StreamConfig holds even after an optimistic update.
	 */
	final void refreshChannelState() {
		StreamConfig config = StreamConfig.getInstance();	
		int mode = config.getDataMode();
		updateChannelCheckboxes(mode);	
	}

	private void setupPreferences() {
		loadPreferencesXml();
		setupListeners();
	}

	private void loadPreferencesXml() {
		addPreferencesFromResource(R.xml.pref_channel);
	}

	private void setupListeners() {
	}

	/**
	 * Static and shared with AllChannelSettingsActivity; true when the list has exactly 10 entries
	 * or the ten-channel default was used.
	 */
	public static boolean isTenChannels = false;
	/**
	 * Integer channel numbers, 1-based to match the "man_chanelN" keys; set by loadChannels and
	 * read by the manual screen.
	 */
	static List channelIds;
	
	/**
	 * Returns the id attribute of every channel start tag, in document order, as Integers; any
	 * parse error, including a missing or non-numeric id, makes it return null. The list is
	 * created on START_DOCUMENT, so a document with no channel tags gives an empty list.
	 */
	public List loadChannelList(String configFile) throws IOException {
		InputStream inStream;
		List list = null;
		
		File file = new File(configFile);
		if (!file.exists()) {
			// copy the bundled config to the data file, then parse the bundled copy
            inStream = getAssets().open("config.xml");        
            byte[] buffer = new byte[1024];
            int len;

            FileOutputStream fos = new FileOutputStream(configFile);  
            while ((len = inStream.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            inStream.reset();
            fos.close();
		} else {
			inStream = new FileInputStream(file);
		}
			
		
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		try {
			parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList();
					break;
				case XmlPullParser.START_TAG:
					if ("channel".equals(parser.getName())) {
						System.out.println(parser.getAttributeValue(null, "id"));
						list.add(Integer.valueOf(parser
								.getAttributeValue(null, "id")));
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		} finally {
			// Runs on both the success and the failure path, so the stream is closed either way.
			inStream.close();
		}
		return list;
	}
	
	@Override
	public void onChanged() {
		ChannelSettingsRefreshRunnable runnable = new ChannelSettingsRefreshRunnable(this);
		runOnUiThread(runnable);
	}
	
	/**
	 * Byte 0 is the first byte of the hex mac, bytes 1 and 2 are 0x04 and 0x09, and bytes 3 to 7
	 * are the first five bytes of the hex slave id, so slaveId must decode to at least five bytes
	 * and mac to at least one.
	 */
	public byte[] buildSlaveCommand(String mac, String slaveId) {
		byte[] cmd = new byte[8];
		byte[] macBytes = ByteUtils.hexToBytes(mac);
		System.arraycopy(macBytes, 0, cmd, 0, 1);
		byte cmd0 = (byte) 0x04;
		System.arraycopy(ByteUtils.toBytes(cmd0), 0, cmd, 1, 1);
		byte cmd1 = (byte) 0x09;
		System.arraycopy(ByteUtils.toBytes(cmd1), 0, cmd, 2, 1);
		byte[] idBytes = ByteUtils.hexToBytes(slaveId);
		// 只保留组网的五个ID
		System.arraycopy(idBytes, 0, cmd, 3, 5);
		return cmd;
	}
	
	public void loadChannels() {
		
		// 检查配置文件是否存在，如果不存在，读取asset文件
		File file = new File(GlobalState.dataDir);
		// Creating the data directory first gives loadChannelList a place to write its copy of the
		// config.
		if (!file.exists()) {
			file.mkdirs();
		}
		
		try {
			channelIds = loadChannelList(GlobalState.configFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// With no list obtained, ten-channel mode with ids 1 to 10 is used; a parsed list counts
		// as ten-channel only at exactly 10 entries, so 9 or 11 entries mean the other mode.
		if (channelIds == null) {
			// 缺省为10解10			
			isTenChannels = true;
			channelIds = new ArrayList();
			for (int i = 0; i < 10; i++) {
				channelIds.add(i + 1);
			}
		} else {
			if (channelIds.size() == 10) {
				isTenChannels = true;
			} else {
				isTenChannels = false;
			}
		}
	}
	
	/**
	 * Key 2 is 0 in ten-channel mode and 1 otherwise, the same rule as the manual command, and key
	 * 3 is 1; both go out with code 23.
	 */
	protected int sendAutoChannelCommand() {
		int[] keys = {2, 3};
		int value = 1;
		
		if (isTenChannels == true) {
			value = 0;
		} else {
			value = 1;
		}
		int[] values = {value, 1};
		
		CtrlInfoSender defaultSender = CtrlInfoSender.getInstance();		
		return defaultSender.sendCommand(keys, values, 23);		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_slave_send:
			String slaveId = slaveIdEt.getText().toString();
			if (TextUtils.isEmpty(slaveId) || slaveId.length() < 12) {
				// 应该为12个字符，包括MAC的前两位
				slaveIdEt.setError(this.getString(R.string.dlg_slave_id_hint));
			} else {
				// Example split: "0123456789AB" gives slave "0123456789" (five bytes) and mac "AB"
				// (one byte); characters after the twelfth are ignored.
				String mac = slaveId.substring(10, 12);
				String slave = slaveId.substring(0, 10);
				byte[] command = buildSlaveCommand(mac, slave);
				
				int ret = sendCommand(command);
				// On failure the manual box is unchecked and the dialog stays open; on success the
				// full input is saved under "advanced_channel" and the dialog closes. Either way
				// the boxes are then synced again from StreamConfig.
				if (ret < 0) {
					String title = this.getString(R.string.send_mcs_failed);
					GlobalState.showToast(context, title, Toast.LENGTH_SHORT);
					manualChannelPref.setChecked(false);
				} else {
					String title = this.getString(R.string.send_mcs_succ);
					GlobalState.showToast(context, title, Toast.LENGTH_SHORT);
					prefsEditor.putString("advanced_channel", slaveId);
					prefsEditor.commit();
					slaveDialog.dismiss();
				}
				refreshChannelState();
			}			
			break;
		case R.id.btn_slave_cancel:
			slaveDialog.dismiss();
			manualChannelPref.setChecked(false);
			refreshChannelState();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the static channel fields are set before any UI is built.
		loadChannels();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_channel);
		setupPreferences();
		context = this;
		
		autoChannelPref = (CheckBoxPreference)findPreference("auto_channel");
		manualChannelPref = (CheckBoxPreference)findPreference("man_channel");
		
		StreamConfig config = StreamConfig.getInstance();
		config.setListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	/**
	 * Time of the last auto click that sent a command; it starts at 0, so the first click always
	 * passes.
	 */
	private long lastClickTime;
	
	@Deprecated
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		
		String clickedKey = preference.getKey();
		if ("auto_channel".equals(clickedKey)) {
			long currentClickTime = System.currentTimeMillis();
			// A click within 2000 ms of the last accepted one sends nothing, yet the refresh below
			// still syncs the boxes again.
			if ((currentClickTime - lastClickTime) > 2000L) {
				lastClickTime = currentClickTime;
				if (sendAutoChannelCommand() < 0) {
					GlobalState.showToast(context, context.getString(R.string.send_mcs_failed), Toast.LENGTH_SHORT);
				} else {
					updateChannelCheckboxes(1);
				}
			} 
			
			refreshChannelState();
		} else if ("man_channel".equals(clickedKey)) {
			// Hands over to the per-channel screen and finishes; that screen opens this one again
			// on back.
			startActivity(new Intent(this, AllChannelSettingsActivity.class));
			finish();			
		} 
		
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The editor is recreated on each resume, and onClick's save of the slave id goes through
		// it.
		prefsEditor = prefs.edit();		
		refreshChannelState();
	}	
	
	@Override
	protected void onStop() {
		super.onStop();		
		StreamConfig config = StreamConfig.getInstance();
		config.onReset();
	}
}

/*
 * Process-wide static state shared between screens: storage paths, the active video view, device
 * version strings, and flags such as syncMode, which CamController.setBandWidth_sync reads, and
 * streaming, which TipsOverlayActivity sets. showToast keeps at most one toast visible, and
 * logMessage forwards text to the registered video view.
 */
package com.dji.video;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.dji.video.preview.VideoViewActivity;

public class GlobalState {
	public static String dataDir = Environment.getExternalStorageDirectory()
			.getPath() + "/data/com.dji";

	public static String configFile = dataDir +"/config.xml";
	

	public static VideoViewActivity videoView = null;

	private static boolean logEnabled = true;
	static Toast toast = null;
	public static boolean versionMatches = true;
	public static int streamType = 2;
	
	public static boolean streaming = false;
	public static String groundVersion = null;
	public static String version1765 = null;
	public static String fpgaVersion = null;
	public static String version68013 = null;
	public static String f330Version = null;
	
	public static boolean syncMode = false;
	
	public static boolean paused = false;
	
	public static void showToast(Context context,
			CharSequence text, int duration) {
		// Cancelling the previous toast makes a quick second call replace the first message rather
		// than queue behind it.
		if (toast != null) {
			toast.cancel();
		}

		toast = Toast.makeText(context, text, duration);
		toast.show();

	}


	public static void logMessage(String message) {
		if (logEnabled) {

			// With no video view registered, the message is dropped.
			if (videoView != null) {
				// forward the message to the video view
				videoView.showMessage(message);
			}
		}

	}
}

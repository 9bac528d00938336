/*
 * Runnable that makes the debug definition activity reload its settings when it runs.
 */
package com.dji.video.settings;

class DebugDefinitionRunnable implements Runnable{
	final DebugDefinitionSettingActivity activity;
	DebugDefinitionRunnable(DebugDefinitionSettingActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void run() {	
		activity.loadSettings();
	}
}

/*
 * Runnable that appends one line to the activity's osdHint text, showing the view if it is hidden.
 * It touches a view, so it has to run on the UI thread.
 */
package com.dji.video.preview;

import android.view.View;

class AppendLogTask implements Runnable {
    final VideoViewActivity activity;
    private final String line;

    AppendLogTask(VideoViewActivity activity, String line) {
        this.activity = activity;
        this.line = line;
    }

    public void run() {
        if (this.activity.osdHint.getVisibility() == View.INVISIBLE) {
            this.activity.osdHint.setVisibility(View.VISIBLE);
        }
        String newText = ((String) this.activity.osdHint.getText()) + this.line + "\n";
        // keep only the last 130 characters
        if (newText.length() > 130) {
            // Example: 125 existing characters plus a 10-character line and "\n" make 136, so the
            // first 6 are cut.
            newText = newText.substring(newText.length() - 130);
        }
        this.activity.osdHint.setText(newText);
    }
}

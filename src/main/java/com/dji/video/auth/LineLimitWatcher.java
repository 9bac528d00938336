/*
 * TextWatcher that keeps an EditText within maxLines by deleting one character whenever the line
 * count is exceeded; only afterTextChanged does any work.
 */
package com.dji.video.auth;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class LineLimitWatcher implements TextWatcher {
    private final EditText editText;
    private final int maxLines;

    LineLimitWatcher(EditText editText, int maxLines) {
        this.editText = editText;
        this.maxLines = maxLines;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int after) {
    }

    public void afterTextChanged(Editable editable) {
        // The check reads the view's current line count, so it takes effect only after the edit
        // has already been applied.
        if (this.editText.getLineCount() > this.maxLines) {
            int selectionStart = this.editText.getSelectionStart();
            String text = editable.toString();
            // drop the character before the cursor, or the last one if the cursor is not usable
            String newText = selectionStart == this.editText.getSelectionEnd() && selectionStart < text.length() && selectionStart >= 1
                    ? text.substring(0, selectionStart - 1) + text.substring(selectionStart)
                    : text.substring(0, editable.length() - 1);
            // setText notifies this watcher again, so the method runs once more on the shortened
            // text.
            this.editText.setText(newText);
            // Puts the cursor at the end, wherever the deletion happened.
            this.editText.setSelection(this.editText.getText().length());
        }
    }
}

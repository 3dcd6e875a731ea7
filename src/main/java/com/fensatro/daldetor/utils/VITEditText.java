/*
 * EditText whose input connection sends a KEYCODE_BUTTON_X key-down event each time the keyboard
 * asks to delete surrounding text, and then performs the deletion.
 */
package com.fensatro.daldetor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class VITEditText extends EditText {
    public VITEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wraps the connection the EditText would normally create; passing true lets the wrapper's
        // target be replaced later.
        return new DeleteKeyConnection(super.onCreateInputConnection(outAttrs), true);
    }

    /**
     * Only deleteSurroundingText adds behaviour; every other call, sendKeyEvent included, goes on
     * to the wrapped connection.
     */
    private class DeleteKeyConnection extends InputConnectionWrapper {

        public DeleteKeyConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Signal the deletion with a key event before performing it
            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X));
            // The result reported to the keyboard is the wrapped connection's, not that of the
            // extra key event.
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override public boolean sendKeyEvent(KeyEvent event) {
            return super.sendKeyEvent(event);
        }
    }
}

/*
 * Asks the input method to show the soft keyboard for a view, posting the request 200 milliseconds
 * later on that view's message queue.
 */
package app.daldetor.core;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {

    public static void showKeyboard(final View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Show the soft keyboard after a short delay
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            }
        }, 200);
    }
}

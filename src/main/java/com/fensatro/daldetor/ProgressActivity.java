/*
 * Shows the progress layout, keeps the most recently created instance in a static field, locks the
 * screen to portrait on most API levels, and ignores the back button.
 */
package com.fensatro.daldetor;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

public class ProgressActivity extends Activity {

    public static ProgressActivity instance;

    public static ProgressActivity getInstance() { return instance; }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);

        // Set on each creation and not cleared in this class, so getInstance returns null until
        // the activity has first been created.
        instance = this;

        // API level 26 (O) is left with its default orientation; every other level is forced to
        // portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override protected void onResume() {
        super.onResume();
    }

    /**
     * An empty body means back presses never finish this screen.
     */
    @Override public void onBackPressed() {}
}

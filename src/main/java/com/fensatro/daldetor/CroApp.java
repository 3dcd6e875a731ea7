/*
 * Application subclass whose onCreate only runs the platform's default startup.
 */
package com.fensatro.daldetor;

import android.app.Application;

public class CroApp extends Application{



    @Override public void onCreate() {
        super.onCreate();
    }


}

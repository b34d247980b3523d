/*
 * Application subclass whose startup runs only the platform's default onCreate.
 */
package com.sec.android.widget.samsungapps;

import android.app.Application;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

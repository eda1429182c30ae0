/*
 * Bare application subclass; onCreate only defers to the platform.
 */
package com.lanvaro.tolimolishop;

import android.app.Application;

public class ApplicationClass extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

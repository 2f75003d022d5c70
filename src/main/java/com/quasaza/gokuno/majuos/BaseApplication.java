/*
 * Application subclass that calls MultiDex.install as soon as the base context is attached, so the
 * app's secondary dex files can be loaded.
 */
package com.quasaza.gokuno.majuos;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class BaseApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}

/*
 * Application that installs MultiDex on creation and stores itself in a static field, so
 * getInstance() returns it, or null before onCreate has run.
 */
package com.valrovex.spinwheel.playquiz;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class App extends MultiDexApplication {

    public static final String TAG = App.class.getSimpleName();
    public static App mInstance;


    public static App getInstance() {
        return mInstance;
    }

    public final void setInstance() {
        mInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        mInstance = this;
        setInstance();
    }


}

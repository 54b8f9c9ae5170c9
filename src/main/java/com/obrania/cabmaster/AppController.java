/*
 * Application class that installs MultiDex right after the base context is attached, then on
 * process start builds a SessionManager with itself and keeps no reference.
 */
package com.obrania.cabmaster;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.obrania.cabmaster.helpers.SessionManager;

public class AppController extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        new SessionManager(this);

    }

}

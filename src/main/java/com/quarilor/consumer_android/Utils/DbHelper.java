/*
 * Opens "search.db" on first use and caches its DaoSession in static fields for later calls.
 */
package com.quarilor.consumer_android.Utils;

import android.content.Context;

import com.quarilor.consumer_android.Entity.DaoMaster;
import com.quarilor.consumer_android.Entity.DaoSession;

/**
 * The app's one greenDAO database ("search.db") and its session, opened once per application.
 */
public class DbHelper {
    private static Context appContext;
    private static DaoSession daoSession;

    public static synchronized DaoSession getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The session is rebuilt when none exists or another application context arrives.
        // synchronized keeps two first calls from opening the database twice.
        if (daoSession == null || appContext != app) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(app, "search.db");
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
            appContext = app;
        }
        return daoSession;
    }
}

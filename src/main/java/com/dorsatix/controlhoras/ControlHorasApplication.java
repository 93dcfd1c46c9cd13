package com.dorsatix.controlhoras;

import android.app.Application;

/**
 * The program's start: Android creates it before any screen, so the database name, its folder and
 * the working folders are set once before a DAO or file job uses them.
 */
public class ControlHorasApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AlbaranesSQLiteHelper.inicializar(this);
    }
}

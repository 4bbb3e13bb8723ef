package com.gallero.tivivv.app;

import android.app.Application;

import com.google.gson.Gson;

public final class App extends Application {
    public Gson gson;
    public static App instance;

    public static App self() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set before gson is built, so App.instance is already readable inside
        // Gson's constructor. gson stays null until onCreate runs.
        instance = this;
        gson = new Gson();
    }
}

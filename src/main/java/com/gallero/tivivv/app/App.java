package com.gallero.tivivv.app;

import android.app.Application;

import q6.h_2;

public final class App extends Application {
    public h_2 container;
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set before container is built, so App.instance is already readable inside
        // the container's constructor. container stays null until onCreate runs.
        instance = this;
        container = new h_2();
    }
}

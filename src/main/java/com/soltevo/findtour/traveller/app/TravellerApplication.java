package com.soltevo.findtour.traveller.app;

import android.app.Application;

import io.rong.imkit.RongIM;

/**
 * The application: starts the IM kit, which the screens then reach through RongIM.getInstance().
 */
public class TravellerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RongIM.init(this);
    }

    /** Connects the IM kit with the traveller's IM token, after login or a stored login. */
    public void connect(String rytoken) {
        RongIM.getInstance().connect(rytoken);
    }
}

package com.torremex.www.gw;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command, not a test (surefire's default includes skip it): runs the app from its
 * launcher against the stub shop server and prints what the screen shows.
 * mvn -q test -Dtest=RunApp [-Dgw.signedIn=true]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() {
        AppHost.prepare(Boolean.getBoolean("gw.signedIn"));
        Activity master = AppHost.launch();
        AppHost.settle();
        System.out.println(master.getClass().getSimpleName() + " at " + AppHost.server.baseUrl());
        AppHost.dump(master.getWindow().getDecorView(), "");
    }
}

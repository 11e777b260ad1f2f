package com.torremex.www.gw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.torremex.www.gw.restful.RetrofitClient;
import com.torremex.www.gw.stub.ShopServer;
import com.torremex.www.gw.stub.StubSignIn;
import com.torremex.www.gw.utils.GlobalConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests and the start command: the stub shop server on a free port of this
 * machine, the manifest's Picasso provider (Robolectric creates none), the stand-in sign-in, and
 * launching the app from its launcher as Android would.
 */
public final class AppHost {

    public static ShopServer server;

    /** A fresh server and a signed-out (or signed-in) app, as after installing it. */
    public static void prepare(boolean signedIn) {
        if (server != null)
            server.close();
        server = ShopServer.start();
        System.setProperty("gw.baseUrl", server.baseUrl());
        RetrofitClient.BASE_URL = server.baseUrl();
        GlobalConstants.AccessToken = null;
        GlobalConstants.SessionToken = null;
        GlobalConstants.canOrder = true;
        Robolectric.setupContentProvider(PicassoProvider.class, "com.torremex.www.gw.com.squareup.picasso");
        if (signedIn)
            StubSignIn.signIn(RuntimeEnvironment.getApplication());
    }

    /** Opens the launcher and then the activity it starts, as Android would. */
    public static Activity launch() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        return next(launcher);
    }

    /** Builds and shows the activity that {@code from} started last. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            throw new AssertionError("no activity was started from " + from);
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until cond holds: network answers come back on it. */
    public static void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            idle(10);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until the server has answered every request the app has sent so far. */
    public static void settle() {
        int seen;
        do {
            seen = server.requests().size();
            idle(300);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(300);
        } while (server.requests().size() != seen);
    }

    /** Waits, without running the app's looper, until the server has answered n requests containing request. */
    public static void answered(String request, int n) {
        try {
            for (int i = 0; i < 500 && server.requests().stream().filter(r -> r.contains(request)).count() < n; i++)
                Thread.sleep(10);
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Prints the view tree with texts and visibility. */
    public static void dump(View v, String indent) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String id = v.getId() == View.NO_ID || v.getId() >>> 24 == 0 ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        System.out.println(indent + v.getClass().getSimpleName() + id + text + (v.isShown() ? "" : " (hidden)"));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}

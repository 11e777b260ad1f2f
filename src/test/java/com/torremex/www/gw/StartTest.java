/*
 * Tests what Master does on start. The checks cover the drawer and tabs, the timed slider, the
 * access token and push id, the launch counter that asks for a rating, the language switch, and
 * the sign-up prompts for signed-out users. The helpers share stub-server request counts and the
 * latest showing MaterialDialog. frames advances animations by drawing the window in 16 ms steps,
 * and drawerRow uses it to open the drawer through the toolbar before it returns a row.
 * resetLocale puts the default locale back after each test, because the language switch changes
 * it.
 */
package com.torremex.www.gw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.onesignal.OneSignal;
import com.torremex.www.gw.database.ApiHelper;
import com.torremex.www.gw.home.ScrollingLinearLayoutManager;
import com.torremex.www.gw.utils.GlobalConstants;
import com.torremex.www.gw.utils.UtilityHelper;
import java.util.Locale;
import java.util.Objects;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static Master launch(boolean signedIn) {
        AppHost.prepare(signedIn);
        Master m = (Master) AppHost.launch();
        AppHost.settle();
        return m;
    }

    static MaterialDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is a MaterialDialog that is still showing, so a
        // dismissed dialog reads as none.
        return d instanceof MaterialDialog && d.isShowing() ? (MaterialDialog) d : null;
    }

    static String shown() {
        MaterialDialog d = dialog();
        // Joins title and content as "title|content". A dialog with no content view gives
        // "title|".
        return d == null ? null : d.getTitleView().getText() + "|" + (d.getContentView() == null ? "" : d.getContentView().getText());
    }

    static void offline() {
        // Without an active network the app treats the device as offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    static long count(String prefix) {
        return AppHost.server.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void frames(Activity a) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Sixty frames at 16 ms each is about a second of drawing, enough for the drawer to finish
        // opening or closing.
        for (int i = 0; i < 60; i++) {
            AppHost.idle(16);
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    static View drawerRow(Activity a, int pos) {
        DrawerLayout dl = a.findViewById(R.id.material_drawer_layout);
        frames(a);
        Toolbar t = a.findViewById(R.id.toolbar);
        // Clicks toolbar image buttons until the drawer is open. The loop stops early once it
        // opens, so a second button is not clicked.
        for (int i = 0; i < t.getChildCount() && !dl.isDrawerOpen(Gravity.START); i++)
            if (t.getChildAt(i) instanceof ImageButton)
                t.getChildAt(i).performClick();
        frames(a);
        assertTrue(dl.isDrawerOpen(Gravity.START));
        // The row must be bound at that adapter position, so the drawer is drawn open first.
        return ((RecyclerView) a.findViewById(R.id.material_drawer_recycler_view)).findViewHolderForAdapterPosition(pos).itemView;
    }

    @After
    public void resetLocale() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void startSignedOut() {
        Master m = launch(false);
        assertTrue(m.findViewById(R.id.toolbar).isShown());
        assertTrue(m.findViewById(R.id.notification).isShown());
        assertNotNull(m.findViewById(R.id.basket));
        StringBuilder menu = new StringBuilder();
        for (int i = 0; i < 6; i++)
            menu.append(((TextView) drawerRow(m, i).findViewById(R.id.material_drawer_name)).getText()).append(',');
        assertEquals("Home,My points,Rewards,Orders,Notifications,العربية,", menu.toString());
        assertEquals("Home", text(m.viewPagerTab.getTabAt(0).getCustomView(), R.id.tab));
        assertEquals("Branches", text(m.viewPagerTab.getTabAt(1).getCustomView(), R.id.tab));
        RecyclerView slider = m.findViewById(R.id.rvSlider);
        assertTrue(slider.isShown());
        assertEquals(3, slider.getAdapter().getItemCount());
        assertNull(GlobalConstants.AccessToken);
        // the slider moves on every 2.5 s and wraps from the last slide to the first
        StringBuilder shown = new StringBuilder();
        // Seven 2.5 s ticks, with Master finished before the fifth. Each tick the slider is laid
        // out and its first fully visible slide recorded.
        for (int tick = 0; tick < 7; tick++) {
            // and stops once Master has gone
            if (tick == 4)
                m.finish();
            AppHost.idle(2500);
            slider.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            slider.layout(0, 0, 480, 200);
            shown.append(((LinearLayoutManager) slider.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        }
        String s = shown.toString();
        // The first four positions must follow the wrapping cycle 0,1,2, and the last three must
        // repeat the fourth. For example, "1201111" passes, showing the slider stopped once Master
        // finished.
        assertTrue(s, "01201201".contains(s.substring(0, 4)) && s.substring(4).equals(s.substring(3, 4).repeat(3)));
    }

    @Test
    public void sliderHiddenWhenEmptyOrOffline() {
        AppHost.prepare(false);
        AppHost.server.data().getAsJsonObject("Merchant").add("Sliders", new JsonArray());
        Master m = (Master) AppHost.launch();
        AppHost.settle();
        // An empty Sliders list still costs exactly one request, and the slider stays hidden.
        assertEquals(1, count("GET /Slider/GetSliderItems"));
        assertFalse(m.findViewById(R.id.rvSlider).isShown());
        // a smooth scroll of the empty slider's layout manager asks for nothing
        RecyclerView empty = m.findViewById(R.id.rvSlider);
        // A smooth scroll of an empty slider with the scrolling layout manager must complete
        // without error.
        empty.setLayoutManager(new ScrollingLinearLayoutManager(m, RecyclerView.HORIZONTAL, false, 3000));
        empty.smoothScrollToPosition(0);
        AppHost.idle(100);
        AppHost.prepare(false);
        offline();
        m = (Master) AppHost.launch();
        AppHost.settle();
        // Offline, the slider is not requested at all.
        assertEquals(0, count("GET /Slider/GetSliderItems"));
        assertFalse(m.findViewById(R.id.rvSlider).isShown());
    }

    @Test
    public void startSignedInStoresTokenAndSendsPushIdOnce() {
        Master m = launch(true);
        // Signing in trades the stored session token for an access token. The token is kept both
        // in memory and in preferences.
        assertTrue(count("GET /Account/GetNewAccessToken?sessionToken=session-5d1c9e") > 0);
        assertTrue(GlobalConstants.AccessToken.startsWith("bearer token-"));
        assertEquals(GlobalConstants.AccessToken, UtilityHelper.getPref("AccessToken", m));
        String id = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        assertEquals(id, UtilityHelper.getPref("playerId", m));
        assertEquals(id, AppHost.server.data().get("PlayerId").getAsString());
        AppHost.launch();
        AppHost.settle();
        // After a second launch the push id has been sent only once in all, because the stored
        // playerId already matches.
        assertEquals(1, count("PUT /Customer/UpdateNotificationToken?playerId=" + id));
        assertEquals(1, count("PUT /Customer/UpdateNotificationToken"));
    }

    @Test
    public void launchCountReadingFifteenAsksForRatingAndRestarts() {
        AppHost.prepare(false);
        ApiHelper.Store store = new ApiHelper(RuntimeEnvironment.getApplication()).App;
        // the first counted launch starts at 5, so the count reads 15 at the 11th
        for (int launch = 1; launch <= 11; launch++) {
            String before = store.get("openAppCount");
            Master m = (Master) AppHost.launch();
            // Waits until this launch has written its new count before checking for a dialog, so a
            // late write cannot be missed.
            AppHost.idleUntil(() -> !Objects.equals(before, store.get("openAppCount")));
            AppHost.idle(100);
            if (launch == 1)
                assertEquals("6", store.get("openAppCount"));
            if (launch == 11) {
                MaterialDialog d = dialog();
                assertNotNull("no rate dialog at count 15", d);
                assertEquals("Rate the app", d.getTitleView().getText().toString());
                View v = d.getCustomView();
                assertEquals("Rate it now|No, thanks|Remind me later", text(v, R.id.rateItNow) + "|"
                        + text(v, R.id.ratenothanks) + "|" + text(v, R.id.rateremindme));
                v.findViewById(R.id.rateItNow).performClick();
                assertFalse(d.isShowing());
                Intent market = shadowOf(m).getNextStartedActivity();
                // Rate it now opens the store page for the app's package.
                assertEquals("market://details?id=com.torremex.www.gw", market.getDataString());
            } else
                assertNull("dialog at launch " + launch, shown());
        }
        // Showing the rating prompt resets the counter to 1.
        assertEquals("1", store.get("openAppCount"));
    }

    @Test
    public void languageSwitchRestartsMasterInThatLocale() {
        Master m = launch(false);
        // Drawer row 5 switches the language. Master finishes and a new Master starts in the other
        // locale.
        drawerRow(m, 5).performClick();
        assertTrue(m.isFinishing());
        Master ar = (Master) AppHost.next(m);
        assertEquals("ar", UtilityHelper.getPref("UserLanguage", ar));
        assertEquals("الرئيسية", text(ar.viewPagerTab.getTabAt(0).getCustomView(), R.id.tab));
        assertEquals("الفروع", text(ar.viewPagerTab.getTabAt(1).getCustomView(), R.id.tab));
        assertEquals("نقاطي", text(drawerRow(ar, 1), R.id.material_drawer_name));
        // The Arabic locale lays the window out right to left, and switching back gives left to
        // right.
        assertEquals(View.LAYOUT_DIRECTION_RTL, ar.getWindow().getDecorView().getLayoutDirection());
        drawerRow(ar, 5).performClick();
        Master en = (Master) AppHost.next(ar);
        assertEquals("en", UtilityHelper.getPref("UserLanguage", en));
        assertEquals("Home", text(en.viewPagerTab.getTabAt(0).getCustomView(), R.id.tab));
        assertEquals(View.LAYOUT_DIRECTION_LTR, en.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void signedOutSessionActionsAskToSignUp() {
        Master m = launch(false);
        // Each signed-out tap on these controls must show the same sign-up dialog and start no
        // screen.
        int[] ids = {R.id.notification, R.id.basket, R.id.checkInColored, R.id.pointsLayout, R.id.rewardsLayout};
        String signUp = "GW Shop|Please sign up first to continue.";
        for (int id : ids) {
            m.findViewById(id).performClick();
            AppHost.idle(1000);
            assertEquals(signUp, shown());
            dialog().dismiss();
        }
        // Drawer rows 1 to 4 are the signed-in entries, from My points to Notifications. Row 0
        // (Home) and row 5 (language) are left out.
        for (int row = 1; row <= 4; row++) {
            drawerRow(m, row).performClick();
            assertEquals(signUp, shown());
            dialog().dismiss();
        }
        assertNull(shadowOf(m).getNextStartedActivity());
    }
}

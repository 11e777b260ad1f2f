/*
 * Tests the notification bell badge, the ordering-hours text and the session handling that Master
 * refreshes on resume. launch starts LauncherActivity, takes the intent it starts and builds
 * Master from it through the held controller. resume can therefore pause and resume that same
 * Master to repeat its refresh. badge reads the visible BadgeView beside the bell, and since
 * filters the requests recorded after a given index.
 */
package com.torremex.www.gw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.torremex.www.gw.utils.BadgeView;
import com.torremex.www.gw.utils.GlobalConstants;
import com.torremex.www.gw.utils.UtilityHelper;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Set by launch; resume and badge need it, so launch must come first.
     */
    private ActivityController<Master> c;

    private Master launch() {
        AppHost.prepare(true);
        Intent i = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
        c = Robolectric.buildActivity(Master.class, i).setup();
        AppHost.settle();
        return c.get();
    }

    private void resume() {
        c.pause().resume();
        AppHost.settle();
    }

    /**
     * Searches the bell's siblings; a hidden badge counts as none, and that is how a count of 0
     * appears.
     */
    private String badge() {
        ViewGroup p = (ViewGroup) c.get().findViewById(R.id.notification).getParent();
        for (int i = 0; i < p.getChildCount(); i++)
            if (p.getChildAt(i) instanceof BadgeView && p.getChildAt(i).isShown())
                return ((BadgeView) p.getChildAt(i)).getText().toString();
        return null;
    }

    private static List<String> since(int from, String part) {
        // from is a request count taken earlier, so only later requests are matched.
        List<String> r = AppHost.server.requests();
        return r.subList(from, r.size()).stream().filter(s -> s.contains(part)).collect(Collectors.toList());
    }

    @Test // the bell shows the unread count, opens the list, and then the count is 0
    public void bellCountAndList() {
        Master m = launch();
        assertEquals("2", badge());
        m.findViewById(R.id.notification).performClick();
        // The badge is hidden as soon as the bell is tapped, before the list opens.
        assertNull(badge());
        Notifications n = (Notifications) AppHost.next(m);
        AppHost.settle();
        ListView list = n.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Weekend offer\nBurger Combo for 6.99 JOD"));
        resume();
        assertNull(badge());
        assertTrue(GlobalConstants.canOrder);
    }

    @Test // ordering closed: the hours text gets morning/evening wording by hour
    public void closedHoursText() {
        Master m = launch();
        AppHost.server.setOrderingOpen(false);
        String am = m.getString(R.string.Morning_st), pm = m.getString(R.string.Evening_st);
        // Each row is From, To and the two expected texts. Times before 12:00 take the morning
        // word and 12:00 onward the evening word, and a leading zero is dropped: 08:00 shows 8:00
        // and 02:00 shows 2:00.
        String[][] cases = {{"10:00", "23:30", "10:00 " + am, "23:30 " + pm}, {"13:05", "23:30", "13:05 " + pm, "23:30 " + pm},
                {"08:00", "11:30", "8:00 " + am, "11:30 " + am}, {"18:00", "02:00", "18:00 " + pm, "2:00 " + am},
                {"09:00", "12:00", "9:00 " + am, "12:00 " + pm}};
        for (String[] k : cases) {
            AppHost.server.data().getAsJsonObject("Merchant").addProperty("FromDate", k[0]);
            AppHost.server.data().getAsJsonObject("Merchant").addProperty("ToDate", k[1]);
            resume();
            assertFalse(GlobalConstants.canOrder);
            assertEquals(m.getString(R.string.NotReceivingOrders_st, k[2], k[3]), GlobalConstants.canOrderDesc);
        }
        // no language stored (Master opened by a push on a new install)
        GlobalConstants.canOrderDesc = null;
        UtilityHelper.putPref("UserLanguage", null, m);
        resume();
        assertEquals(m.getString(R.string.NotReceivingOrders_st, "9:00 " + am, "12:00 " + pm), GlobalConstants.canOrderDesc);
        assertEquals("2", badge());
    }

    @Test // an expired access token is refreshed once and the count asked again
    public void expiredTokenRefreshed() {
        Master m = launch();
        String old = GlobalConstants.AccessToken;
        int from = AppHost.server.requests().size();
        AppHost.server.expireAccessTokens();
        resume();
        assertEquals(1, since(from, "GetNewAccessToken").size());
        // The unread count is asked twice, once with the expired token and once after the single
        // refresh; the new token is also stored in preferences.
        assertEquals(2, since(from, "GetUnreadNotificationNumber").size());
        assertNotEquals(old, GlobalConstants.AccessToken);
        assertEquals(GlobalConstants.AccessToken, UtilityHelper.getPref("AccessToken", m));
        assertEquals("2", badge());
        assertNotNull(GlobalConstants.SessionToken);
    }

    @Test // error codes 7 and 2 end the session: signed out and Master restarted
    public void sessionEndLogsOut() {
        // Codes 7 and 2 each clear the session token in memory and preferences and start Master
        // with FLAG_ACTIVITY_CLEAR_TASK. The restarted Master still shows the bell.
        for (int code : new int[]{7, 2}) {
            Master m = launch();
            AppHost.server.endSession(code);
            resume();
            assertNull(GlobalConstants.SessionToken);
            assertNull(UtilityHelper.getPref("SessionToken", m));
            Intent i = shadowOf(m).getNextStartedActivity();
            assertEquals(Master.class.getName(), i.getComponent().getClassName());
            assertNotEquals(0, i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
            View bell = AppHost.start(i).findViewById(R.id.notification);
            assertTrue(bell.isShown());
        }
    }
}

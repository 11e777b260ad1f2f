/*
 * Checks how failed server answers become dialogs. parse feeds a 400 Response carrying a given
 * body straight into ErrorUtils.parseError and reads the shown dialog through StartTest's shown.
 * It then dismisses that dialog so the next case starts without one. The tests cover an
 * expired-token answer, known and unknown codes, malformed bodies, and the offline case, where
 * each data screen shows the not-connected dialog and finishes on OK.
 */
package com.torremex.www.gw;

import static com.torremex.www.gw.StartTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import com.afollestad.materialdialogs.DialogAction;
import com.torremex.www.gw.ordering.OrderHistory;
import com.torremex.www.gw.restful.ErrorUtils;
import java.lang.ref.WeakReference;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ErrorsTest {

    static final String WRONG = "Something went wrong, please try again later.";

    static String parse(Activity a, String body) {
        ErrorUtils.parseError(Response.error(400, ResponseBody.create(body, MediaType.get("application/json"))), new WeakReference<>(a));
        String s = shown();
        if (s != null)
            dialog().dismiss();
        return s;
    }

    static String error(int code, String message) {
        // A null message leaves ErrorMessage out entirely; error(99, null) gives
        // {"IsSucceeded":false,"Errors":[{"ErrorCode":99}]}.
        return "{\"IsSucceeded\":false,\"Errors\":[{\"ErrorCode\":" + code + (message == null ? "" : ",\"ErrorMessage\":\"" + message + "\"") + "}]}";
    }

    @Test
    public void failedAnswerShowsCodeAndMessage() {
        Master m = launch(true);
        AppHost.server.expireAccessTokens();
        m.findViewById(R.id.notification).performClick();
        AppHost.next(m);
        AppHost.settle();
        assertTrue(AppHost.server.requests().contains("GET /Notification/GetCustomerNotifications"));
        assertEquals("Oops! 2|Your session has expired. Please sign in again.", shown());
    }

    @Test
    public void parseErrorCodesAndMalformedBodies() {
        Master m = launch(false);
        // Code 12 shows the app's own text rather than the server's "server text". Code 99 has no
        // message, so it falls back to the general text.
        assertEquals("Oops! 12|You do not have enough balance.", parse(m, error(12, "server text")));
        assertEquals("Oops! 30|The card payment was not completed.", parse(m, error(30, "The card payment was not completed.")));
        assertEquals("Oops! 99|" + WRONG, parse(m, error(99, null)));
        // Each malformed body, from HTML and an empty Errors array to an empty string, yields code
        // 9001 with the general text. The body serves as the assertion message.
        for (String bad : new String[]{"<html>502</html>", "{\"Errors\":[]}", "{}", "{\"Errors\":\"x\"}", ""})
            assertEquals(bad, "Oops! 9001|" + WRONG, parse(m, bad));
    }

    static void assertNotConnectedAndFinishes(Activity a) {
        assertEquals("Oops!|No internet connection. Please check your connection and try again.", shown());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle(100);
        assertTrue(a.isFinishing());
    }

    @Test
    public void noConnectionShowsNotConnectedDialog() {
        Master m = launch(true);
        offline();
        // The counts are taken after going offline; the final assertion shows that no screen sent
        // Notification or Loyalty requests while offline.
        long loads = count("GET /Notification/") + count("GET /Loyalty/");
        drawerRow(m, 3).performClick();
        Activity orders = AppHost.next(m);
        assertTrue(orders instanceof OrderHistory);
        assertNotConnectedAndFinishes(orders);
        // the bell, My points and Rewards
        m.findViewById(R.id.notification).performClick();
        Activity notifications = AppHost.next(m);
        assertTrue(notifications instanceof Notifications);
        assertNotConnectedAndFinishes(notifications);
        for (int row = 1; row <= 2; row++) {
            drawerRow(m, row).performClick();
            Activity a = AppHost.next(m);
            assertEquals(row == 1 ? MyPoints.class : RewardsListActivity.class, a.getClass());
            assertNotConnectedAndFinishes(a);
        }
        AppHost.settle();
        assertEquals(0, count("GET /Order/GetCustomerOrders"));
        assertEquals(loads, count("GET /Notification/") + count("GET /Loyalty/"));
    }
}

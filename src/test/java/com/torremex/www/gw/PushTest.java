/*
 * Drives push notifications through OneSignal.openNotification, then starts the activity the app
 * queues for the tap. Each test checks what the push leads to. Rating pushes open dialogs whose
 * answers reach the stub server's Customer.Ratings list in order. A Notification push shows the
 * sent title and body. Item pushes ask the server for the item and then open its screen. opened
 * ties the push kind to the productModuleType the request must carry.
 */
package com.torremex.www.gw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.onesignal.OneSignal;
import com.torremex.www.gw.addToBasket.AddToBasketPager;
import com.torremex.www.gw.ordering.SubCatigory;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static Master push(String... kv) throws Exception {
        JSONObject data = new JSONObject();
        // Arguments come as key, value pairs, so an odd count runs past the end of the array.
        for (int i = 0; i < kv.length; i += 2)
            data.put(kv[i], kv[i + 1]);
        OneSignal.openNotification(data);
        Master m = (Master) AppHost.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppHost.settle();
        // An extra second of looper time lets the push's requests and dialogs finish.
        AppHost.idle(1000);
        return m;
    }

    private static MaterialDialog rate(String title, float stars, String feedback) {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Checks the dialog's title before filling the rating bar and the feedback box inside its
        // custom view.
        assertEquals(title, d.getTitleView().getText().toString());
        ((RatingBar) d.getCustomView().findViewById(R.id.ratingBar)).setRating(stars);
        ((EditText) d.getCustomView().findViewById(R.id.FeedBackEdit)).setText(feedback);
        return d;
    }

    private static JsonObject send(MaterialDialog d, int n) {
        d.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.settle();
        assertEquals("Thank you for rating us!", ShadowToast.getTextOfLatestToast());
        // Returns the nth rating the stub server received, counted in the order they were sent.
        return AppHost.server.data().getAsJsonObject("Customer").getAsJsonArray("Ratings").get(n).getAsJsonObject();
    }

    private static Intent opened(String gcm, String id) throws Exception {
        Master m = push("GCM", gcm, "GCMID", id);
        // Brand maps to module type 22, Category to 23 and any other kind to 24. For example,
        // Category 11 must request productModuleType=23&productModuleId=11.
        assertTrue(AppHost.server.requests().toString().contains("GetProductAllData?productModuleType="
                + (gcm.equals("Brand") ? 22 : gcm.equals("Category") ? 23 : 24) + "&productModuleId=" + id));
        // The latest dialog must be closed once the item has loaded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return shadowOf(m).getNextStartedActivity();
    }

    @Test // RateUs and OrderRate pushes show the rating dialogs and send the ratings
    public void ratings() throws Exception {
        AppHost.prepare(true);
        AppHost.launch();
        AppHost.settle();
        push("GCM", "RateUs", "GCMID", "3", "GCMBody", "Sweifieh");
        MaterialDialog d = rate("Rate us", 4, "Fast service");
        assertTrue(((TextView) d.getCustomView().findViewById(R.id.rateUsDesc)).getText().toString().startsWith("Sweifieh\n"));
        // Index 0 because this is the first rating sent in the test. The OrderRate below is index
        // 1.
        JsonObject r = send(d, 0);
        assertEquals(3, r.get("BranchId").getAsInt());
        assertEquals(4.0, r.get("RateValue").getAsDouble(), 0);
        assertEquals("Fast service", r.get("FeedBack").getAsString());

        push("GCM", "OrderRate", "GCMID", "1");
        r = send(rate("Rate your order", 5, "Hot"), 1);
        assertEquals("Order", r.get("Kind").getAsString());
        assertEquals(1, r.get("OrderId").getAsInt());
        assertEquals(5.0, r.get("RateValue").getAsDouble(), 0);
        assertEquals("Hot", r.get("CustomerFeedback").getAsString());
    }

    @Test // a Notification push shows the admin's title and body
    public void adminNotification() throws Exception {
        AppHost.prepare(false);
        push("GCM", "Notification", "Title", "Closed Friday", "Body", "We open at noon");
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Closed Friday", d.getTitleView().getText().toString());
        assertEquals("We open at noon", d.getContentView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(d.isShowing());
    }

    @Test // Category, Product and Brand pushes load the item and open its screen
    public void itemPushes() throws Exception {
        AppHost.prepare(false);
        Intent i = opened("Category", "11");
        assertEquals(SubCatigory.class.getName(), i.getComponent().getClassName());
        assertEquals("Burgers", i.getStringExtra("Title"));
        assertEquals(11, i.getIntExtra("id", 0));

        i = opened("Product", "101");
        assertEquals(AddToBasketPager.class.getName(), i.getComponent().getClassName());
        assertEquals("Beef Burgers", i.getStringExtra("CategoryName"));
        assertTrue(i.getStringExtra("itemsObject").contains("\"Name\":\"Classic Burger\""));

        i = opened("Brand", "2");
        assertEquals(SubCatigory.class.getName(), i.getComponent().getClassName());
        assertEquals("Pizza Corner", i.getStringExtra("Title"));
        assertEquals(2, i.getIntExtra("brandId", 0));

        // the answer that comes after Master has gone opens nothing
        Master gone;
        // Holds the server's monitor while the push runs and Master is finished.
        synchronized (AppHost.server) {
            gone = push("GCM", "Product", "GCMID", "101");
            gone.finish();
        }
        AppHost.settle();
        // Eleven seconds of looper time lets any late answer be handled before the test checks
        // that nothing was started.
        AppHost.idle(11000);
        assertNull(shadowOf(gone).getNextStartedActivity());
    }
}

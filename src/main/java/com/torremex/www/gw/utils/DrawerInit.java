/*
 * Builds the side navigation drawer for an activity and handles its clicks, choosing the action by
 * each item's integer identifier. Clicking identifier 5 flips GlobalConstants.UserLanguage between
 * "ar" and "en", saves it through UtilityHelper.putPref and restarts Master in a cleared task.
 * Identifiers 1 to 4 open the class at that index of SCREENS, or show the sign-up dialog while
 * there is no session token. Clicking Home (identifier 0) starts nothing.
 */
package com.torremex.www.gw.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.torremex.www.gw.Master;
import com.torremex.www.gw.MyPoints;
import com.torremex.www.gw.Notifications;
import com.torremex.www.gw.R;
import com.torremex.www.gw.RewardsListActivity;
import com.torremex.www.gw.ordering.OrderHistory;

import java.lang.ref.WeakReference;

/**
 * Master's side menu: Home (identifier 0), the signed-in screens (1-4) and the language switch (5).
 */
public class DrawerInit {
    /**
     * Indexed by drawer identifier. Slot 0 is null because Home opens nothing, and the length of 5
     * is the upper bound checked before indexing, so identifier 5 can never reach this array.
     */
    private static final Class<?>[] SCREENS = {null, MyPoints.class, RewardsListActivity.class, OrderHistory.class, Notifications.class};
    private final int selected;

    /**
     * drawer: the activity's earlier drawer (unused, a new one is built); selected: the identifier shown selected.
     */
    public DrawerInit(Drawer drawer, int selected) {
        this.selected = selected;
    }

    public Drawer initDrawer(Activity activity, Toolbar toolbar) {
        // Read once, when the drawer is built. Both the toggle's label and the language a click
        // switches to come from this value. With "ar" the item shows MenuEnglish_st and a click
        // sets "en". With any other value, null included, it shows MenuArabic_st and a click sets
        // "ar".
        boolean arabic = "ar".equals(GlobalConstants.UserLanguage);
        return new DrawerBuilder()
                .withActivity(activity)
                .withToolbar(toolbar)
                .addDrawerItems(
                        new PrimaryDrawerItem().withIdentifier(0).withName(R.string.MenuHome_st),
                        new PrimaryDrawerItem().withIdentifier(1).withName(R.string.MenuMyPoints_st),
                        new PrimaryDrawerItem().withIdentifier(2).withName(R.string.MenuRewards_st),
                        new PrimaryDrawerItem().withIdentifier(3).withName(R.string.MenuOrders_st),
                        new PrimaryDrawerItem().withIdentifier(4).withName(R.string.MenuNotifications_st),
                        new PrimaryDrawerItem().withIdentifier(5).withSelectable(false)
                                .withName(arabic ? R.string.MenuEnglish_st : R.string.MenuArabic_st))
                .withSelectedItem(selected)
                .withOnDrawerItemClickListener((view, position, item) -> {
                    // The library returns the identifier as a long; the values set above (0 to 5)
                    // fit an int unchanged.
                    int id = (int) item.getIdentifier();
                    if (id == 5) {
                        // Switches the language and starts Master anew, which applies it.
                        GlobalConstants.UserLanguage = arabic ? "en" : "ar";
                        UtilityHelper.putPref("UserLanguage", GlobalConstants.UserLanguage, activity);
                        Intent intent = new Intent(activity, Master.class);
                        // Clearing the task drops every existing screen, so all of them are
                        // rebuilt under the new language. finish() then ends this activity as
                        // well.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    } else if (id > 0 && id < SCREENS.length) {
                        // Only a null session token counts as signed out; the access token is not
                        // checked here.
                        if (GlobalConstants.SessionToken == null) {
                            Dialogs.signUpDialog(new WeakReference<>(activity));
                        } else {
                            Intent intent = new Intent(activity, SCREENS[id]);
                            // Brings an already running instance of the screen forward instead of
                            // stacking a second copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            activity.startActivity(intent);
                        }
                    }
                    // Returning false leaves the click unconsumed, so the drawer library's own
                    // default handling still runs.
                    return false;
                })
                .build();
    }
}

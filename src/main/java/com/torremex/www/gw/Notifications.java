/*
 * Lists notifications as plain text rows. onCreate builds the toolbar from titleRes, then load
 * fetches and formats the rows and hands them to show. RewardsListActivity reuses this path by
 * overriding titleRes and load, while sharing apiService and show.
 */
package com.torremex.www.gw;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.gw.items.NotificationsItems;
import com.torremex.www.gw.restful.CommonAPI;
import com.torremex.www.gw.restful.RetrofitClient;
import com.torremex.www.gw.restful.ServerAnswer;
import com.torremex.www.gw.utils.Dialogs;

import java.util.ArrayList;

/** The customer's notifications; listing them marks them read on the server. */
public class Notifications extends BaseActivity {
    protected CommonAPI apiService;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before load runs, because subclasses reach the service through this field.
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        setContentView(R.layout.activity_toolbar_list);
        toolbar = findViewById(R.id.toolbar);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), titleRes(), null);
        toolbar.setNavigationOnClickListener(v -> finish());
        list = findViewById(R.id.list);
        // When offline nothing is fetched, and the list stays empty.
        if (Dialogs.isConnectedDialog(this, true))
            load();
    }

    /**
     * Subclasses return their own title resource. It is called inside onCreate before list is
     * found, so it must not use list.
     */
    protected int titleRes() {
        return R.string.MenuNotifications_st;
    }

    protected void load() {
        apiService.getNotifications().enqueue(new ServerAnswer<NotificationsItems>(this, null) {
            @Override
            public void onSucceeded(NotificationsItems body) {
                // A reply without data leaves the list as it was.
                if (body.getData() == null)
                    return;
                ArrayList<String> lines = new ArrayList<>();
                // Each row holds three lines: title, body and creation date.
                for (NotificationsItems.Notification notification : body.getData())
                    lines.add(notification.getTitle() + "\n" + notification.getBody() + "\n" + notification.getCreationDate());
                show(lines);
            }
        });
    }

    /**
     * Replaces any earlier adapter. simple_list_item_1 shows each string in one TextView, newlines
     * included.
     */
    protected void show(ArrayList<String> lines) {
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }
}

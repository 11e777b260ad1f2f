package com.torremex.www.gw;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.gw.items.NotificationsItems;
import com.torremex.www.gw.restful.CommonAPI;
import com.torremex.www.gw.restful.ErrorUtils;
import com.torremex.www.gw.restful.RetrofitClient;
import com.torremex.www.gw.utils.UtilityHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The customer's notifications; listing them marks them read on the server. */
public class Notifications extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_list);
        toolbar = findViewById(R.id.toolbar);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.MenuNotifications_st, null);
        toolbar.setNavigationOnClickListener(v -> finish());
        ListView list = findViewById(R.id.list);

        RetrofitClient.getClient().create(CommonAPI.class).getNotifications().enqueue(new Callback<NotificationsItems>() {
            @Override
            public void onResponse(Call<NotificationsItems> call, Response<NotificationsItems> response) {
                NotificationsItems body = response.body();
                if (body == null)
                    ErrorUtils.parseError(response, new WeakReference<>(Notifications.this));
                else if (!body.getIsSucceeded())
                    ErrorUtils.showErrorDialog(new WeakReference<>(Notifications.this), body.getErrors().get(0).getErrorCode(), body.getErrors().get(0).getErrorMessage());
                else if (body.getData() != null) {
                    ArrayList<String> lines = new ArrayList<>();
                    for (NotificationsItems.Notification notification : body.getData())
                        lines.add(notification.getTitle() + "\n" + notification.getBody() + "\n" + notification.getCreationDate());
                    list.setAdapter(new ArrayAdapter<>(Notifications.this, android.R.layout.simple_list_item_1, lines));
                }
            }

            @Override
            public void onFailure(Call<NotificationsItems> call, Throwable t) {
                UtilityHelper.showToast(Notifications.this, getString(R.string.SomeWrong_st));
            }
        });
    }
}

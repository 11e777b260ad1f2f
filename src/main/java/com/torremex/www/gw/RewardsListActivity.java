package com.torremex.www.gw;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.gw.items.RewardsItems;
import com.torremex.www.gw.restful.CommonAPI;
import com.torremex.www.gw.restful.ErrorUtils;
import com.torremex.www.gw.restful.RetrofitClient;
import com.torremex.www.gw.utils.UtilityHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The rewards and the points each one needs. */
public class RewardsListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_list);
        toolbar = findViewById(R.id.toolbar);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.MenuRewards_st, null);
        toolbar.setNavigationOnClickListener(v -> finish());
        ListView list = findViewById(R.id.list);

        RetrofitClient.getClient().create(CommonAPI.class).getRewards().enqueue(new Callback<RewardsItems>() {
            @Override
            public void onResponse(Call<RewardsItems> call, Response<RewardsItems> response) {
                RewardsItems body = response.body();
                if (body == null)
                    ErrorUtils.parseError(response, new WeakReference<>(RewardsListActivity.this));
                else if (!body.getIsSucceeded())
                    ErrorUtils.showErrorDialog(new WeakReference<>(RewardsListActivity.this), body.getErrors().get(0).getErrorCode(), body.getErrors().get(0).getErrorMessage());
                else if (body.getData() != null) {
                    ArrayList<String> lines = new ArrayList<>();
                    for (RewardsItems.Reward reward : body.getData())
                        lines.add(getString(R.string.RewardLine_st, reward.getName(), reward.getPoints(), reward.getDescription()));
                    list.setAdapter(new ArrayAdapter<>(RewardsListActivity.this, android.R.layout.simple_list_item_1, lines));
                }
            }

            @Override
            public void onFailure(Call<RewardsItems> call, Throwable t) {
                UtilityHelper.showToast(RewardsListActivity.this, getString(R.string.SomeWrong_st));
            }
        });
    }
}

/*
 * Reuses the notifications screen and list and swaps only the title and the request: rewards are
 * fetched, and each becomes one formatted row.
 */
package com.torremex.www.gw;

import com.torremex.www.gw.items.RewardsItems;
import com.torremex.www.gw.restful.ServerAnswer;

import java.util.ArrayList;

/** The rewards and the points each one needs. */
public class RewardsListActivity extends Notifications {

    @Override
    protected int titleRes() {
        return R.string.MenuRewards_st;
    }

    @Override
    protected void load() {
        // This is the service field that Notifications.onCreate creates before it calls load.
        apiService.getRewards().enqueue(new ServerAnswer<RewardsItems>(this, null) {
            @Override
            public void onSucceeded(RewardsItems body) {
                if (body.getData() == null)
                    return;
                ArrayList<String> lines = new ArrayList<>();
                // RewardLine_st receives the name, the points and the description as its format
                // arguments, in that order.
                for (RewardsItems.Reward reward : body.getData())
                    lines.add(getString(R.string.RewardLine_st, reward.getName(), reward.getPoints(), reward.getDescription()));
                show(lines);
            }
        });
    }
}

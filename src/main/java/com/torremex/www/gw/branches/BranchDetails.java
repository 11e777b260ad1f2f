/*
 * Shows one branch. The toolbar takes the passed name at once, then the branch is fetched by id,
 * and its name, address, phone and opening hours fill one formatted text.
 */
package com.torremex.www.gw.branches;

import android.os.Bundle;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.gw.BaseActivity;
import com.torremex.www.gw.R;
import com.torremex.www.gw.items.BranchDetailsItems;
import com.torremex.www.gw.items.BranchesLocation;
import com.torremex.www.gw.restful.CommonAPI;
import com.torremex.www.gw.restful.RetrofitClient;
import com.torremex.www.gw.restful.ServerAnswer;

/** One branch (extras Title, id): its name in the toolbar, then what the server holds for it. */
public class BranchDetails extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_details);
        toolbar = findViewById(R.id.toolbar);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), 0, getIntent().getStringExtra("Title"));
        toolbar.setNavigationOnClickListener(v -> finish());
        TextView details = findViewById(R.id.branchDetails);

        // Fetched on every creation, rotation included, with no connectivity check; a missing id
        // extra requests id 0.
        RetrofitClient.getClient().create(CommonAPI.class).getBranchDetails(getIntent().getIntExtra("id", 0)).enqueue(new ServerAnswer<BranchDetailsItems>(this, null) {
            @Override
            public void onSucceeded(BranchDetailsItems body) {
                BranchesLocation.Branch branch = body.getData();
                // Without data the text keeps its layout value. BranchDetails_st receives name,
                // address, phone and hours as its format arguments, in that order.
                if (branch != null)
                    details.setText(getString(R.string.BranchDetails_st, branch.getName(), branch.getAddress(),
                            branch.getPhone(), branch.getOpeningHours()));
            }
        });
    }
}

/*
 * Hosts LoyaltyFragment in its container, under a toolbar whose arrow finishes the screen.
 */
package com.torremex.www.gw;

import android.os.Bundle;

import com.balysv.materialmenu.MaterialMenuDrawable;

/** The customer's points: a LoyaltyFragment under a toolbar. */
public class MyPoints extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_points);
        toolbar = findViewById(R.id.toolbar);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.MenuMyPoints_st, null);
        toolbar.setNavigationOnClickListener(v -> finish());
        // After recreation the fragment manager restores the fragment, so replacing it would
        // discard that one and fetch the points again.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new LoyaltyFragment()).commit();
    }
}

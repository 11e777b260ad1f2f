/*
 * Feeds a ViewPager one products page per entry of the given categories list, in list order. The
 * page count, each page's fragment and each tab title all read that same list, so the list must
 * not change without notifyDataSetChanged.
 */
package com.torremex.www.gw.products;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torremex.www.gw.items.CategoriesItems;

/**
 * One ProductsFragment per category, its tab titled with the category's name.
 */
public class SampleFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private final CategoriesItems items;

    public SampleFragmentPagerAdapter(FragmentManager fm, Context context, CategoriesItems items) {
        // Only the page on screen is resumed; the other pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        CategoriesItems.Category category = items.getCategoryModel().get(position);
        return ProductsFragment.newInstance(category.getId(), category.getName());
    }

    @Override
    public int getCount() {
        return items.getCategoryModel().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.getCategoryModel().get(position).getName();
    }
}

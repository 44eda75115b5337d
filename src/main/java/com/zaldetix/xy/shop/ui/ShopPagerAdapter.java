/*
 * Feeds a pager with one ShopCardFragment per ShopMarker, built from that marker's shop. Each page
 * object the base FragmentPagerAdapter instantiates, whether new or reattached, is passed to the
 * PDViewPager with its position. That lets the pager map positions to the fragments it shows.
 */
package com.zaldetix.xy.shop.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.widget.PDViewPager;
import com.zaldetix.xy.shop.model.ShopMarker;

import java.util.List;

class ShopPagerAdapter extends FragmentPagerAdapter {
    private final FragmentManager fragmentManager;
    private final Context context;
    /**
     * The list is held by reference and the page count is read from it on each call, so the
     * caller's changes to it show up as soon as the adapter is asked again.
     */
    private final List<ShopMarker> shops;
    private final PDViewPager pager;

    public ShopPagerAdapter(Context context, FragmentManager fragmentManager, PDViewPager pager, List<ShopMarker> shops) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.pager = pager;
        this.shops = shops;
    }

    /**
     * The position must lie in 0..size-1, or List.get throws IndexOutOfBoundsException.
     */
    public BaseFragment createFragment(int pos) {
        return ShopCardFragment.newInstance(context, shops.get(pos).shop);
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    /**
     * FragmentPagerAdapter only calls this when no fragment for the position is found in the
     * FragmentManager, so a fragment that already exists is reused, not rebuilt.
     */
    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    /**
     * Every page gets an empty title.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base call either reattaches an existing fragment or creates one through getItem, and
        // both outcomes reach the pager below.
        Object obj = super.instantiateItem(container, position);
        // let the pager keep track of the page object at this position
        pager.setObjectForPosition(obj, position);
        return obj;
    }
}

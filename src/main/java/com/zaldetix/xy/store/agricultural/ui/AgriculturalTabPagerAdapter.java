/*
 * Supplies three fragments for a PDViewPager and tells the pager which object belongs to each
 * position. Pages 0 and 2 are product lists made with arguments 0 and 1, and page 1 is a shop
 * list.
 */
package com.zaldetix.xy.store.agricultural.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.widget.PDViewPager;

public class AgriculturalTabPagerAdapter extends FragmentPagerAdapter {

    private final PDViewPager viewPager;
    private final Context context;
    private final FragmentManager fragmentManager;

    public AgriculturalTabPagerAdapter(final Context context, final FragmentManager fragmentManager, final PDViewPager viewPager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.viewPager = viewPager;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        // The base class may return a fragment the FragmentManager already holds instead of
        // calling getItem. Registering the returned object keeps the pager's position map in step
        // with the fragment that is actually shown.
        final Object item = super.instantiateItem(container, position);
        viewPager.setObjectForPosition(item, position);
        return item;
    }


    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(final int position) {

        BaseFragment fragment;
        switch (position) {
            case 0: {
                fragment = AgriculturalProductListFragment.newInstance(0);
                break;
            }
            case 1: {
                fragment = AgriculturalShopListFragment.newInstance();
                break;
            }
            case 2: {
                fragment =  AgriculturalProductListFragment.newInstance(1);
                break;
            }
            // Covers any position other than 0 to 2 with a shop list.
            default: {
                fragment =  AgriculturalShopListFragment.newInstance();
                break;
            }
        }
        return fragment;
    }
}

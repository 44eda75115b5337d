/*
 * Supplies three fixed pages to a PDViewPager: the product index, the orders page and the shop
 * page. Each page object returned by instantiateItem is also handed to the pager with its position
 * through setObjectForPosition.
 */
package com.zaldetix.xy.store.agricultural.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zaldetix.xy.base.widget.PDViewPager;

public class AgriculturalPagerAdapter extends FragmentPagerAdapter {
    private PDViewPager viewPager;

    public AgriculturalPagerAdapter(FragmentManager fm, PDViewPager viewPager) {
        super(fm);
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        // A fixed count of 3, so only positions 0 to 2 are ever requested.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new AgriculturalIndexFragment();
            case 1:
                return new AgriculturalOrdersFragment();
            case 2:
                return new AgriculturalMineFragment();
        }
        // Any position outside 0 to 2 falls back to a new index fragment.
        return new AgriculturalIndexFragment();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter may return a fragment already held by the manager instead of
        // calling getItem. The pager is therefore told about the object on every instantiation,
        // not only for newly created fragments.
        Object obj = super.instantiateItem(container, position);
        viewPager.setObjectForPosition(obj, position);
        return obj;
    }
}

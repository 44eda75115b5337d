/*
 * Supplies three store pages to a PDViewPager: market home, cart and account, passing the same
 * qId, msgId and userId to each factory. instantiateItem reports each page object back to the
 * pager with its position.
 */
package com.zaldetix.xy.store.expert.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.widget.PDViewPager;

public class StorePagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private PDViewPager viewPager;

    private int qId;
    private int msgId;
    private int userId;

    public StorePagerAdapter(FragmentManager fm, PDViewPager viewPager,int qId,int msgId,int userId) {
        super(fm);
        this.fragmentManager = fm;
        this.viewPager = viewPager;

        this.qId = qId;
        this.msgId = msgId;
        this.userId = userId;
    }

    @Override
    public int getCount() {
        // getItem handles positions 0 to 2 and returns null for any other, so this count must
        // match its switch.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = StoreIndexFragment.newInstance(qId,msgId,userId);
                break;
            case 1:
                fragment = CartFragment.newInstance(qId,msgId,userId);
                break;
            case 2:
                fragment = StoreMineFragment.newInstance(qId,msgId,userId);
                break;

        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter can return an existing fragment here without calling getItem, so
        // the pager is told about the object on every instantiation.
        Object obj = super.instantiateItem(container, position);
        viewPager.setObjectForPosition(obj, position);
        return obj;
    }
}

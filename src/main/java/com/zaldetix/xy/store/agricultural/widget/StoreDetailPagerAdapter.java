/*
 * Supplies the five store-detail pages, each a StoreDetailFragment for one store type code, and
 * registers every page object with the PDViewPager. qid, msgId, uid and agrId are passed unchanged
 * to every page.
 */
package com.zaldetix.xy.store.agricultural.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zaldetix.xy.base.widget.PDViewPager;
import com.zaldetix.xy.store.agricultural.ui.StoreDetailFragment;

public class StoreDetailPagerAdapter extends FragmentPagerAdapter {

    private final FragmentManager fragmentManager;
    private final Context context;
    private final PDViewPager viewPager;
    private int qid;
    private int msgId;
    private int uid;
    private int agrId;

    public StoreDetailPagerAdapter(Context context, FragmentManager fragmentManager, PDViewPager viewPager ,
                                   int qid, int msgId, int uid, int agrId) {
        super(fragmentManager);

        this.fragmentManager = fragmentManager;
        this.context = context;
        this.viewPager = viewPager;
        this.qid = qid;
        this.msgId = msgId;
        this.uid = uid;
        this.agrId = agrId;
    }

    @Override
    public int getCount() {
        // This fixed count must match the five cases in getItem and the five tabs of the
        // indicator.
        return 5;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 maps to type "4", positions 1 to 3 map to "1" to "3", and position 4 maps to
        // "0". A position outside 0 to 4 would keep the empty string.
        String storeType = "";
        switch (position){
            case 0:
                storeType = "4";
                break;
            case 1:
                storeType = "1";
                break;
            case 2:
                storeType = "2";
                break;
            case 3:
                storeType = "3";
                break;
            case 4:
                storeType = "0";
                break;
        }
        return StoreDetailFragment.newInstance(storeType, qid, msgId, uid, agrId);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter may reattach a fragment the FragmentManager already holds instead
        // of calling getItem, so registering here covers both new and reused pages.
        final Object ret = super.instantiateItem(container, position);
        viewPager.setObjectForPosition(ret, position);
        return ret;
    }

}

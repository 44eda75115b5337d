/*
 * Supplies one fragment per QuestionRequest tab: getItem creates a QuestionQualityFragment for the
 * tab whose key is "sp" and a QuestionListFragment for any other, and page titles come from each
 * tab's title. Every page that instantiateItem returns is also reported to the PDViewPager
 * together with its position.
 */
package com.zaldetix.xy.question.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.widget.PDViewPager;
import com.zaldetix.xy.question.model.QuestionRequest;

import java.util.ArrayList;

/**
 * Adapter for questions with tabs
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<QuestionRequest> tabs = new ArrayList<>();
    private final PDViewPager viewPager;

    public MainFragmentPagerAdapter(FragmentManager fm, PDViewPager viewPager, ArrayList<QuestionRequest> tabsData) {
        super(fm);
        this.viewPager = viewPager;
        // The caller's list is kept by reference rather than copied, replacing the empty list
        // assigned at declaration.
        tabs = tabsData;
    }

    /**
     * Returns corresponding fragment based on current tab.
     *
     * @param position the position
     * @return the base fragment
     */
    public BaseFragment createFragment(int position) {
        // Only the "sp" key picks the quality fragment, which gets the pager's context instead of
        // the tab's request.
        if (tabs.get(position).key.equals("sp")) {
            return QuestionQualityFragment.newInstance(viewPager.getContext());
        } else {
            return QuestionListFragment.newInstance(tabs.get(position));
        }
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter returns an existing fragment or creates one via getItem; either way
        // the pager is told which object sits at this position.
        Object obj = super.instantiateItem(container, position);
        viewPager.setObjectForPosition(obj, position);
        return obj;
    }
}

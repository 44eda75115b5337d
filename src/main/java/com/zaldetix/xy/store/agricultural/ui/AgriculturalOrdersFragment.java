/*
 * Shows the order screen: a FragmentTabHost with four tabs that all use
 * AgriculturalOrderListFragment. Each tab passes its title as the TAG argument so the fragment can
 * tell which list it shows. The title also serves as the tab tag. updateTabStyles colours the
 * selected tab's indicator bar and text, and it runs once after setup and again on every tab
 * change.
 */
package com.zaldetix.xy.store.agricultural.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.ui.BaseTitleBar;

public class AgriculturalOrdersFragment extends BaseFragment {


    private FragmentTabHost tabHost;
    private LayoutInflater inflater;

    private String[] tabTitles = new String[]{
            "待发货",
            "已发货",
            "退货单",
            "全部订单",
    };

    /**
     * Same length and order as tabTitles. Index i of both arrays describes one tab.
     */
    private Class[] tabFragments = new Class[]{
            AgriculturalOrderListFragment.class,
            AgriculturalOrderListFragment.class,
            AgriculturalOrderListFragment.class,
            AgriculturalOrderListFragment.class,
    };


    /**
     * Gives the current tab a red bar and red text and gives every other tab a white bar and the
     * normal text colour. It expects each tab view to contain the vi and textview children made by
     * createTabView.
     */
    private void updateTabStyles(TabHost tabHost) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View vi = tabHost.getTabWidget().getChildAt(i).findViewById(R.id.vi);
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.textview);
            if (tabHost.getCurrentTab() == i) {
                vi.setBackgroundColor(getResources().getColor(R.color.master_text_color_red));
                tv.setTextColor(getResources().getColor(R.color.master_text_color_red));
            } else {
                vi.setBackgroundColor(getResources().getColor(R.color.master_white_color));
                tv.setTextColor(getResources().getColor(R.color.master_text_color_1));
            }
        }
    }


    /**
     * Builds one tab's indicator view with the title at index and a white bar. Selection colours
     * are applied later by updateTabStyles.
     */
    private View createTabView(int index) {
        View view = inflater.inflate(R.layout.tab_item_view, null);
        view.findViewById(R.id.vi).setBackgroundColor(getResources().getColor(R.color.master_white_color));
        TextView tv = view.findViewById(R.id.textview);
        tv.setText(tabTitles[index]);
        return view;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_agricultural_list;
    }

    @Override
    protected void initViews() {
        super.initViews();

        final BaseTitleBar mainTitleBar = findView(R.id.title_bar);
        mainTitleBar.setTitle("我的订单");
        mainTitleBar.hideBackButton();


        inflater = LayoutInflater.from(getContext());

        tabHost = findView(android.R.id.tabhost);

        // The tab host must be set up with the child fragment manager and content container before
        // any addTab call.
        tabHost.setup(getContext(), getChildFragmentManager(), R.id.realtabcontent);
        tabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);

        for (int i = 0; i < tabTitles.length; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabView(i));
            Bundle bundle = new Bundle();
            bundle.putString("TAG", tabTitles[i]);
            tabHost.addTab(tabSpec, tabFragments[i], bundle);
        }
        // Tags equal the titles, so this selects the first tab. It is styled directly below
        // because the change listener is attached only afterwards.
        tabHost.setCurrentTabByTag(tabTitles[0]);

        updateTabStyles(tabHost);

        tabHost.setOnTabChangedListener(new OnTabChangedListener());

    }

    class OnTabChangedListener implements TabHost.OnTabChangeListener {
        @Override
        public void onTabChanged(String tabId) {
            // The tab has already changed when this runs. Selecting it again by tag keeps the
            // state the same, then the colours are updated.
            tabHost.setCurrentTabByTag(tabId);
            updateTabStyles(tabHost);
        }
    }


}

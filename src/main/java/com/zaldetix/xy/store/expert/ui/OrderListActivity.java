/*
 * Shows the user's orders as three tabs (awaiting payment, awaiting receipt, all orders). Each tab
 * holds an OrderListFragment that is told apart only by its "TAG" argument, which equals the tab
 * title. initData reads the starting tab index from the BUNDLE_ID extra, and initView builds the
 * tabs and selects that index. updateTabColors highlights the current tab in red after the first
 * selection and after every tab change.
 */
package com.zaldetix.xy.store.expert.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;

/**
 * 类 功 能: 我的订单
 */
public class OrderListActivity extends BaseActivity {

    private FragmentTabHost tabHost;

    private LayoutInflater inflater;

    private String[] titles = new String[]{"待付款", "待收货", "全部订单"};
    /**
     * Must stay the same length as titles; index i pairs a title with the fragment class added for
     * it.
     */
    private Class[] fragmentClasses = new Class[]{OrderListFragment.class
            , OrderListFragment.class
            , OrderListFragment.class
    };

    /**
     * Index into titles, read from BUNDLE_ID in initData. It must be 0, 1 or 2, because initView
     * uses it to look up a title.
     */
    private int selectedTab = 0;


    /**
     * Each indicator starts with a white bar under its title; updateTabColors later recolours the
     * current one.
     */
    private View createTabView(int index) {
        View marketTab = inflater.inflate(R.layout.tab_item_view, null);
        marketTab.findViewById(R.id.vi).setBackgroundColor(this.getResources().getColor(R.color.master_white_color));
        TextView tv = marketTab.findViewById(R.id.textview);
        tv.setText(titles[index]);
        return marketTab;
    }

    class OnTabChangedListener implements TabHost.OnTabChangeListener {
        @Override
        public void onTabChanged(String tabId) {
            // tabId is the tag given to newTabSpec, which is the tab's title.
            tabHost.setCurrentTabByTag(tabId);
            updateTabColors(tabHost);
        }
    }

    private void updateTabColors(TabHost tabHost) {
        // Walks every indicator and colours only the current tab red, both bar and text. The
        // others get a white bar and text colour 1.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View v = tabHost.getTabWidget().getChildAt(i).findViewById(R.id.vi);
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.textview);
            if (tabHost.getCurrentTab() == i) {//选中
                v.setBackgroundColor(this.getResources().getColor(R.color.master_text_color_red));
                tv.setTextColor(this.getResources().getColor(R.color.master_text_color_red));
            } else {//不选中
                v.setBackgroundColor(this.getResources().getColor(R.color.master_white_color));
                tv.setTextColor(this.getResources().getColor(R.color.master_text_color_1));
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        this.setContentView(R.layout.activity_agricultural_list);
        BaseTitleBar mBaseTitleBar = this.findViewById(R.id.title_bar);
        mBaseTitleBar.bindActivity(this);
        mBaseTitleBar.setTitle("我的订单");
        inflater = LayoutInflater.from(this);
        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup(this, this.getSupportFragmentManager(), R.id.realtabcontent);
        //去掉tab下面的分割线
        tabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
        for (int i = 0; i < this.titles.length; i++) {
            // Tab tags are the titles, so the titles must be unique for setCurrentTabByTag to find
            // the right tab.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(this.titles[i]).setIndicator(this.createTabView(i));
            /**需要传递的参数*/
            Bundle args = new Bundle();
            args.putString("TAG", this.titles[i]);
            tabHost.addTab(tabSpec, this.fragmentClasses[i], args);
        }

        //选中传入的默认Tab
        tabHost.setCurrentTabByTag(this.titles[selectedTab]);
        // The change listener is attached only after the initial selection, so the first colouring
        // is done here directly.
        this.updateTabColors(tabHost);
        tabHost.setOnTabChangedListener(new OnTabChangedListener());
    }

    @Override
    protected void initData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // A missing extra keeps tab 0, the awaiting-payment list.
            selectedTab = bundle.getInt("BUNDLE_ID", 0 );
        }
        super.initData();
    }
}

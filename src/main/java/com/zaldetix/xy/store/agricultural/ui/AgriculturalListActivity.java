/*
 * Order list screen with four tabs built on FragmentTabHost. Every tab hosts
 * AgriculturalOrderListFragment, and each receives its tab title under the "TAG" argument, which
 * is the only thing that tells the four pages apart. updateTabStyles marks the current tab with a
 * red bar and red text and gives the others a white bar and default text. It runs once after the
 * first tab is selected and again on every tab change.
 */
package com.zaldetix.xy.store.agricultural.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;

// 订单列表
public class AgriculturalListActivity extends BaseActivity {
    private FragmentTabHost tabHost;
    private LayoutInflater inflater;
    /**
     * These titles are the tab labels, the tab tags and the fragment "TAG" argument at once.
     * pageClasses is read with the same index, so both arrays must have the same length.
     */
    private String[] titles = {"待发货", "已发货", "退货单", "全部订单"};
    private Class[] pageClasses = {AgriculturalOrderListFragment.class,
            AgriculturalOrderListFragment.class,
            AgriculturalOrderListFragment.class,
            AgriculturalOrderListFragment.class};

    private View createTabView(int index) {
        View view = inflater.inflate(R.layout.tab_item_view, null);
        // Each new indicator starts with a white bar, and updateTabStyles later recolours the
        // current tab.
        view.findViewById(R.id.vi).setBackgroundColor(getResources().getColor(R.color.master_white_color));
        TextView tv = view.findViewById(R.id.textview);
        tv.setText(titles[index]);
        return view;
    }

    private void updateTabStyles(TabHost tabHost) {
        // Walks every tab indicator and colours it by comparing its index with getCurrentTab. Each
        // indicator must contain both the vi and textview ids.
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

    @Override
    protected void initView() {
        super.initView();

        setContentView(R.layout.activity_agricultural_list);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setTitle("我的订单");

        this.inflater = LayoutInflater.from(this);

        // Tab Initialization
        tabHost = findViewById(android.R.id.tabhost);
        // setup must run before any addTab. Fragments are placed in the realtabcontent container.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);

        for (int i = 0; i < titles.length; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(titles[i]).setIndicator(createTabView(i));
            Bundle arg = new Bundle();
            arg.putString("TAG", titles[i]);
            tabHost.addTab(tabSpec, pageClasses[i], arg);
        }

        // The change listener is only registered after this selection, so the first tab is styled
        // by the direct updateTabStyles call instead.
        tabHost.setCurrentTabByTag(titles[0]);
        updateTabStyles(tabHost);
        tabHost.setOnTabChangedListener(new OnTabChangedListener());

    }

    class OnTabChangedListener implements TabHost.OnTabChangeListener {
        @Override
        public void onTabChanged(String tabId) {
            tabHost.setCurrentTabByTag(tabId);
            updateTabStyles(tabHost);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


}

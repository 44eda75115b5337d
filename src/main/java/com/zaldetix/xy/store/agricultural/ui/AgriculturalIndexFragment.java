/*
 * Hosts a title bar and a pager of product list pages, driven by three tab headers (start, stop,
 * checking) and a manager button. Tapping a header moves the pager, and the pager's page-change
 * callback calls selectTab, which recolors the headers and records selectedTab. Page order and tab
 * index differ: page 1 is tab 2 and page 2 is tab 1. The manager button passes selectedTab on to
 * the manager screen, and a FlagEvent posted on EventBus while the fragment is registered
 * (onCreate to onDestroy) switches the pager to the checking page.
 */
package com.zaldetix.xy.store.agricultural.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.PDViewPager;
import com.zaldetix.xy.store.agricultural.event.FlagEvent;
import com.zaldetix.xy.utils.ClickUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AgriculturalIndexFragment extends BaseFragment implements View.OnClickListener {
    private AgriculturalTabPagerAdapter pagerAdapter;
    /**
     * Holds a tab index, not a page index: 0 start, 1 stop, 2 checking. It is sent as the "TAG"
     * extra when the manager screen opens.
     */
    private int selectedTab = 0;
    private PDViewPager viewPager;
    private LinearLayout managerLayout;
    private LinearLayout startLayout;
    private LinearLayout stopLayout;
    private LinearLayout checkingLayout;
    private TextView startText;
    private TextView checkingText;
    private TextView stopText;

    private View checkingView;
    private View stopView;
    private View startView;

    /**
     * Takes a tab index and paints that header's text and underline red, and the other two in
     * normal text color with a white underline. The manager button is hidden only on tab 2; for
     * example, selectTab(1) colors the stop header and keeps the manager button visible.
     */
    private void selectTab(int i) {
        if (i == 2) {
            managerLayout.setVisibility(View.GONE);
        } else {
            managerLayout.setVisibility(View.VISIBLE);
        }
        startText.setTextColor(i == 0 ? getResources().getColor(R.color.master_text_color_red) : getResources().getColor(R.color.master_text_color_1));
        startView.setBackgroundColor(i == 0 ? getResources().getColor(R.color.master_text_color_red) : getResources().getColor(R.color.master_white_color));

        stopText.setTextColor(i == 1 ? getResources().getColor(R.color.master_text_color_red) : getResources().getColor(R.color.master_text_color_1));
        stopView.setBackgroundColor(i == 1 ? getResources().getColor(R.color.master_text_color_red) : getResources().getColor(R.color.master_white_color));

        checkingText.setTextColor(i == 2 ? getResources().getColor(R.color.master_text_color_red) : getResources().getColor(R.color.master_text_color_1));
        checkingView.setBackgroundColor(i == 2 ? getResources().getColor(R.color.master_text_color_red) : getResources().getColor(R.color.master_white_color));
        selectedTab = i;
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_agricultural_index;
    }

    @Override
    protected void initViews() {
        super.initViews();
        BaseTitleBar baseTitleBar=findView(R.id.title_bar);
        baseTitleBar.setTitle("商品");
        baseTitleBar.setBackButtonText("关闭");
        baseTitleBar.setBackOnClick(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Finishes the hosting activity, so the back button closes the whole screen rather
                // than popping this fragment.
                getBaseActivity().finish();
            }
        });
        viewPager =findView(R.id.framelayout_shop_manager);
        // A limit of 4 keeps pages up to four positions from the current one alive, so switching
        // tabs does not recreate the list pages or lose their loaded data.
        viewPager.setOffscreenPageLimit(4);
        // The adapter gets the child fragment manager, so its pages are nested inside this
        // fragment.
        pagerAdapter = new AgriculturalTabPagerAdapter(getContext(), getChildFragmentManager(), viewPager);
        viewPager.setAdapter(pagerAdapter);

        managerLayout = findView(R.id.manager_layout_shop); managerLayout.setOnClickListener(this);
        startLayout = findView(R.id.start_layout_shop);
        stopLayout = findView(R.id.stop_layout_shop);
        checkingLayout = findView(R.id.checking_layout_shop);

        checkingLayout.setOnClickListener(this);startLayout.setOnClickListener(this);stopLayout.setOnClickListener(this);

        startText = findView(R.id.start_text_shop);
        checkingText = findView(R.id.checking_text_shop);
        stopText = findView(R.id.stop_text_shop);

        stopView = findView(R.id.stop_view_shop);
        checkingView = findView(R.id.checking_view_shop);
        startView = findView(R.id.start_view_shop);

        // Page 1 is the checking tab (index 2), page 2 the stopped tab (index 1)
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions outside 0 to 2 fall through the switch and leave the tab colors and
                // selectedTab unchanged.
                switch (position) {
                    case 0:
                        selectTab(0);
                        break;
                    case 1:
                        selectTab(2);
                        break;
                    case 2:
                        selectTab(1);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        // Ignores the click when ClickUtils.isFastClick() returns true, so a quick double tap does
        // not open the manager screen twice.
        if (ClickUtils.isFastClick()) return;
        if (view == managerLayout) {
            Intent intent = new Intent(getBaseActivity(), AgriculturalManagerActivity.class);
            intent.putExtra("TAG", selectedTab);
            startActivity(intent);
        } else if (view == startLayout) {
            // Headers only set the pager position; the tab colors change afterwards through
            // onPageSelected. Stop maps to page 2 and checking to page 1.
            viewPager.setCurrentItem(0);
        } else if (view == stopLayout) {
            viewPager.setCurrentItem(2);
        }else if (view == checkingLayout) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps event delivery tied to the
        // fragment's lifetime, so no event reaches it after it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onRefreshUpdateEvent(FlagEvent event) {
        // Only a true flag switches to page 1, the checking page. viewPager is null until
        // initViews runs, so an event that arrives earlier is dropped.
        if(event.flag && viewPager != null){
            viewPager.setCurrentItem(1);
        }
    }
}

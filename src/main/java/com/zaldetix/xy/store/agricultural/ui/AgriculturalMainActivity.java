/*
 * Main screen that shows its pages in a PDViewPager with an AgriculturalPagerAdapter and an
 * indicator bound to the same pager. Swiping and fading are turned off, so the user cannot swipe
 * between pages.
 */
package com.zaldetix.xy.store.agricultural.ui;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.PDViewPager;
import com.zaldetix.xy.store.agricultural.widget.AgriculturalMainIndicator;

public class AgriculturalMainActivity extends BaseActivity {
    private PDViewPager viewPager;
    private AgriculturalPagerAdapter adapter;
    private AgriculturalMainIndicator indicator;

    @Override
    protected void initView() {
        super.initView();

        setContentView(R.layout.activity_agricultural_main);

        this.viewPager = findViewById(R.id.main_pager);
        this.adapter = new AgriculturalPagerAdapter(getSupportFragmentManager(), this.viewPager);
        this.viewPager.setAdapter(adapter);

        this.indicator = findViewById(R.id.main_indicator);
        this.indicator.setPdViewPager(this.viewPager);

        this.viewPager.setTransitionEffect(PDViewPager.TransitionEffect.Standard);
        this.viewPager.setPagingEnabled(false);
        this.viewPager.setFadeEnabled(false);
        // The offscreen limit equals the page count, so every page is kept alive and none is
        // rebuilt when switching.
        this.viewPager.setOffscreenPageLimit(this.adapter.getCount());
    }


    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }
}

/*
 * Three-tab indicator that is inflated from its layout and tied to a PDViewPager. Clicking the
 * index, cart or mine tab jumps to page 0, 1 or 2 without animation, and each page change in the
 * pager marks the matching tab as selected. setPdViewPager must be called before any tab click,
 * since the pager field starts null.
 */
package com.zaldetix.xy.store.agricultural.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.PDViewPager;
import com.zaldetix.xy.utils.ClickUtils;

public class AgriculturalMainIndicator extends FrameLayout implements View.OnClickListener {
    private View indexTab;
    private View cartTab;
    private View mineTab;

    private PDViewPager viewPager;

    public AgriculturalMainIndicator(Context context) {
        this(context, null, 0);
    }

    public AgriculturalMainIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgriculturalMainIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);

    }

    /**
     * Inflates straight into this FrameLayout, so the tabs are looked up on this view.
     */
    private void setupView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.indicator_agricultural_index, this);
        indexTab = findViewById(R.id.index);
        indexTab.setOnClickListener(this);
        cartTab = findViewById(R.id.cart);
        cartTab.setOnClickListener(this);
        mineTab = findViewById(R.id.mine);
        mineTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are ignored.
        if (ClickUtils.isFastClick())
            return;
        if (v == indexTab) {
            // false switches the page without a smooth scroll; the page listener then marks the
            // tab as selected.
            viewPager.setCurrentItem(0, false);
        } else if (v == cartTab) {
            viewPager.setCurrentItem(1, false);
        } else if (v == mineTab) {
            viewPager.setCurrentItem(2, false);
        }
    }

    /**
     * Registers a page listener and syncs the tabs to the current page at once, so the indicator
     * is right before any swipe. Each call adds one more listener to the pager.
     */
    public void setPdViewPager(PDViewPager pdViewPager) {
        viewPager = pdViewPager;
        pdViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(pdViewPager.getCurrentItem());
    }

    /** Marks the tab of the page shown as selected, so its icon and title show it. */
    private void selectTab(int position) {
        indexTab.setSelected(position == 0);
        cartTab.setSelected(position == 1);
        mineTab.setSelected(position == 2);
    }

}

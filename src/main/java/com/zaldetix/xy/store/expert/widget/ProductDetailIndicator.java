/*
 * Provides a two-tab header that drives a PDViewPager. Tapping the detail label selects page 0 and
 * tapping the web label selects page 1, both without animation. A page-change listener added in
 * setPdViewPager moves the underline to the selected tab. setPdViewPager must be called before any
 * tab is tapped, because onClick uses the pager directly.
 */
package com.zaldetix.xy.store.expert.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.PDViewPager;
import com.zaldetix.xy.utils.ClickUtils;

public class ProductDetailIndicator extends FrameLayout implements View.OnClickListener {
    private View detailTextView;
    private View detailLine;
    private View webTextView;
    private View webLine;
    private PDViewPager pdViewPager;

    public ProductDetailIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductDetailIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    /**
     * Index 0 shows only the detail underline and index 1 shows only the web underline; any other
     * index hides both.
     */
    private void updateIndicator(int index) {
        detailLine.setVisibility(index == 0 ? VISIBLE : GONE);
        webLine.setVisibility(index == 1 ? VISIBLE : GONE);
    }

    private void setupView(Context context) {
        // The layout is inflated into this FrameLayout, so the findViewById calls below find its
        // children.
        LayoutInflater.from(context).inflate(R.layout.indicator_product_detail, this);
        detailTextView = findViewById(R.id.detail_text);
        detailTextView.setOnClickListener(this);
        detailLine = findViewById(R.id.detail_line);
        webTextView = findViewById(R.id.web_text);
        webTextView.setOnClickListener(this);
        webLine = findViewById(R.id.web_line);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v == detailTextView) {
            // Passing false switches pages at once instead of smooth-scrolling.
            pdViewPager.setCurrentItem(0,false);
        } else if (v == webTextView) {
            pdViewPager.setCurrentItem(1,false);
        }
    }

    public void setPdViewPager(PDViewPager pdViewPager) {
        this.pdViewPager = pdViewPager;
        // Only onPageSelected is used; the underline changes only when a page is actually
        // selected, not while dragging.
        this.pdViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The underline is synced to the pager's current page right away, because onPageSelected
        // fires only on later changes; if the pager is already on page 1, the web underline shows.
        updateIndicator(pdViewPager.getCurrentItem());
    }
}

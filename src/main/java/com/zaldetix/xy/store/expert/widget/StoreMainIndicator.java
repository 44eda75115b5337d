/*
 * A three-tab indicator that drives a PDViewPager and mirrors its current page. Tapping a tab
 * jumps to page 0, 1 or 2. The page-change listener added in setPdViewPager marks the matching tab
 * as selected, so taps and swipes both update the tabs through selectTab. setPdViewPager must be
 * called before any tab is tapped, since onClick uses the pager. setCount drives the cart badge.
 */
package com.zaldetix.xy.store.expert.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.PDViewPager;
import com.zaldetix.xy.utils.ClickUtils;

public class StoreMainIndicator extends FrameLayout implements View.OnClickListener {

    private View indexView;
    private View cartView;
    private View mineView;
    private TextView cartText;

    private PDViewPager viewPager;

    public StoreMainIndicator(Context context) {
        this(context, null, 0);
    }

    public StoreMainIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreMainIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating in the constructor chain means every child view exists before any setter is
        // called.
        setupView(context);
    }

    private void setupView(Context context) {
        // Passing this as the parent attaches the layout's children directly to this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.indicator_store_index, this);

        // 店铺
        indexView = findViewById(R.id.index);
        indexView.setOnClickListener(this);

        // 购物车
        cartView = findViewById(R.id.cart);
        cartView.setOnClickListener(this);

        // 自己
        mineView = findViewById(R.id.mine);
        mineView.setOnClickListener(this);

        cartText = findViewById(R.id.cart_text);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick())
            return;
        if(v == indexView) {
            // false turns off the scroll animation; the page listener still reports the change, so
            // the tabs update.
            viewPager.setCurrentItem(0, false);
        }
        else if(v == cartView) {
            viewPager.setCurrentItem(1, false);
        }
        else if(v == mineView) {
            viewPager.setCurrentItem(2, false);
        }
    }

    public void setCount(int count) {
        // Zero hides the badge. Any other value, negatives included, is shown as text; for
        // example, 3 shows "3".
        cartText.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        cartText.setText(String.format("%s", count));
    }

    public void setPdViewPager(PDViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Marks the current page right away, because the listener reacts only to later changes.
        selectTab(viewPager.getCurrentItem());
    }

    /** Marks the tab of the page shown as selected, so its icon and title show it. */
    private void selectTab(int position) {
        indexView.setSelected(position == 0);
        cartView.setSelected(position == 1);
        mineView.setSelected(position == 2);
    }
}

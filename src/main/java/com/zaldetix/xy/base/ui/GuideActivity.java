/*
 * First-run guide of three full-screen images in a ViewPager with a row of indicator dots. Tapping
 * an image advances one page, tapping a dot jumps to its page, and every page change updates the
 * dots through selectIndicator. Reaching the last page by any route finishes the activity. The
 * selected dot is the one that is disabled.
 */
package com.zaldetix.xy.base.ui;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldetix.xy.R;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * The page count comes from this array; the indicator container in the layout needs at least
     * this many ImageView children.
     */
    private static final int[] guideImageIds = new int[]{
            R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3
    };

    private ViewPager viewPager;
    private PagerListAdapter adapter;
    private ImageView[] indicators;
    private int currentIndex;

    /**
     * Ignores out-of-range indices; the last index finishes the activity and still moves the
     * pager.
     */
    private void goToPage(int index) {
        if (index >= 0 && index < guideImageIds.length) {
            if (index == guideImageIds.length - 1) {
                finish();
            }
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Re-enables the previous dot and disables the new one; moving from 0 to 2 disables dot 2 and
     * enables dot 0. The same index changes nothing.
     */
    private void selectIndicator(int index) {
        if (index >= 0 && index <= guideImageIds.length - 1) {
            if (currentIndex != index) {
                indicators[index].setEnabled(false);
                indicators[currentIndex].setEnabled(true);
                currentIndex = index;
            }
        }
    }

    private void initIndicators() {
        LinearLayout indicatorLayout = findViewById(R.id.ll);
        indicators = new ImageView[guideImageIds.length];
        for (int i = 0; i < guideImageIds.length; ++i) {
            indicators[i] = (ImageView) indicatorLayout.getChildAt(i);
            indicators[i].setEnabled(true);
            indicators[i].setOnClickListener(this);
            // Each dot's tag holds its page index, which onClick reads.
            indicators[i].setTag(i);
        }
        currentIndex = 0;
        indicators[currentIndex].setEnabled(false);
    }

    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_guide);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        List<View> views = new ArrayList<View>();
        for (int guideImageId : guideImageIds) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setLayoutParams(mParams);
            iv.setImageResource(guideImageId);
            views.add(iv);
            iv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ClickUtils.isFastClick()) return;
                    int position = viewPager.getCurrentItem();
                    // Stops at the last page; moving onto that page fires onPageSelected, which
                    // finishes the screen.
                    if (position + 1 < adapter.getCount()) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    }
                }
            });
        }
        viewPager = findViewById(R.id.viewpager);
        adapter = new PagerListAdapter(views);
        viewPager.setAdapter(adapter);
        // Registers this activity as the single page listener.
        viewPager.setOnPageChangeListener(this);
        initIndicators();
    }

    public void finish() {
        super.finish();
    }

    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;
        int index = (Integer) v.getTag();
        // The page change also triggers selectIndicator through onPageSelected; whichever call
        // runs second finds the index already current and does nothing.
        goToPage(index);
        selectIndicator(index);
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int index, float arg1, int arg2) {
    }

    public void onPageSelected(int index) {
        selectIndicator(index);
        // Reaching the last page by swiping also closes the guide.
        if (index == guideImageIds.length - 1) {
            finish();
        }
    }

    /**
     * Serves a fixed list of prebuilt views through the older View-container callbacks, casting
     * the container to ViewPager.
     */
    public class PagerListAdapter extends PagerAdapter {
        private final List<View> views;

        public PagerListAdapter(List<View> views) {
            this.views = views;
        }

        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        public void finishUpdate(View arg0) {
        }

        public int getCount() {
            return views != null ? views.size() : 0;
        }

        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        public Parcelable saveState() {
            // Returns null, so the pager saves no adapter state.
            return null;
        }

        public void startUpdate(View arg0) {
        }
    }
}

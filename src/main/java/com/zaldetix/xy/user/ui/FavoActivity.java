/*
 * Shows the user's favourites in three swipeable pages (answers, questions and articles) under a
 * custom row of tabs. Each tab is a RelativeLayout whose first child is the label and whose second
 * child is the underline; selectTab greys all three, then highlights one. Tab taps move the pager
 * and page swipes call selectTab, so both paths keep the row and the pager in agreement.
 */
package com.zaldetix.xy.user.ui;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.article.ui.FavoListActivity;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.question.ui.QuestionRelatedFragment;
import com.zaldetix.xy.question.ui.RelatedQuestionActivity;
import com.zaldetix.xy.utils.ClickUtils;

/**
 * 收藏;
 */
public class FavoActivity extends BaseSlideActivity implements View.OnClickListener {
    /**
     * Page titles; their count, 3, is the number of pages the adapter reports.
     */
    private static final String[] tabTitles = {"回答", "问题", "文章"};
    private RelativeLayout tabFirst;
    private RelativeLayout tabSecond;
    private RelativeLayout tabAsk;
    private ViewPager pager;

    /**
     * Resets every tab to #666666 and hides its underline, then gives the chosen tab #5a5a5a and
     * its underline. tabAsk is index 0, tabFirst 1 and tabSecond 2; any other index leaves all
     * three unselected.
     */
    private void selectTab(int tabIndex) {
        ((TextView)tabAsk.getChildAt(0)).setTextColor(Color.parseColor("#666666"));
        tabAsk.getChildAt(1).setVisibility(View.GONE);
        ((TextView)tabFirst.getChildAt(0)).setTextColor(Color.parseColor("#666666"));
        tabFirst.getChildAt(1).setVisibility(View.GONE);
        ((TextView)tabSecond.getChildAt(0)).setTextColor(Color.parseColor("#666666"));
        tabSecond.getChildAt(1).setVisibility(View.GONE);

        switch (tabIndex) {
            case 0: {
                ((TextView)tabAsk.getChildAt(0)).setTextColor(Color.parseColor("#5a5a5a"));
                tabAsk.getChildAt(1).setVisibility(View.VISIBLE);
                break;
            }

            case 1: {
                ((TextView)tabFirst.getChildAt(0)).setTextColor(Color.parseColor("#5a5a5a"));
                tabFirst.getChildAt(1).setVisibility(View.VISIBLE);
                break;
            }

            case 2: {
                ((TextView)tabSecond.getChildAt(0)).setTextColor(Color.parseColor("#5a5a5a"));
                tabSecond.getChildAt(1).setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_favo);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.hideSubmitButton();
        titleBar.setTitle("我的收藏");

        tabAsk = findViewById(R.id.article_tab_ask);
        tabAsk.setOnClickListener(this);
        tabFirst = findViewById(R.id.article_tab_1);
        tabFirst.setOnClickListener(this);
        tabSecond = findViewById(R.id.article_tab_2);
        tabSecond.setOnClickListener(this);

        FavoPagerAdapter mAdapter = new FavoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        pager.setAdapter(mAdapter);
        // Swipes reach selectTab through onPageSelected. A tab tap also changes the page, which
        // calls selectTab again with the same index and has no further effect.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The pager starts on page 0, so the first tab is highlighted to match.
        selectTab(0);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Maps page 0 to answers, 1 to questions, and 2 or above to articles. It creates each fragment
     * on first request and returns the same instance afterwards.
     */
    class FavoPagerAdapter extends FragmentPagerAdapter {
        private Fragment articleFragment;
        private Fragment questionFragment;
        private Fragment answerFragment;

        public FavoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                if(answerFragment==null)
                    answerFragment = new QuestionRelatedFragment();
                return answerFragment;
            } else if (position == 1) {
                if(questionFragment==null)
                    questionFragment = new RelatedQuestionActivity();
                return questionFragment;
            } else {
                if(articleFragment==null)
                    articleFragment = new FavoListActivity();
                return articleFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position within the three titles.
            return tabTitles[position % tabTitles.length].toUpperCase();
        }
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }

        // Highlights the tab at once, then animates the pager to it; the isFastClick check above
        // drops rapid repeat taps.
        if (view == tabAsk) {
            selectTab(0);
            pager.setCurrentItem(0, true);
        } else if (view == tabFirst) {
            selectTab(1);
            pager.setCurrentItem(1, true);
        } else if (view == tabSecond) {
            selectTab(2);
            pager.setCurrentItem(2, true);
        }
    }
}

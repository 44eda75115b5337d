/*
 * Horizontal tab strip for the question list, built on BaseTabView with a TabListAdapter of
 * QuestionRequest items and white fading edges on both sides. Every constructor runs init, which
 * seeds two fixed tabs into both the local titles list and the adapter. Selection comes from an
 * attached PDViewPager: each page selection calls setCurrentIndex, which moves the adapter's
 * selection and scrolls the strip. getCurrentMainFragmentTabModel reads that selection back out of
 * titles.
 */
package com.zaldetix.xy.question.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.BaseTabView;
import com.zaldetix.xy.base.widget.PDViewPager;
import com.zaldetix.xy.question.model.QuestionRequest;
import com.zaldetix.xy.utils.DensityUtils;
import com.zaldetix.xy.utils.StatisticsUtils;

import java.util.ArrayList;

public class MainFragmentTabView extends BaseTabView {
    private ArrayList<QuestionRequest> titles = new ArrayList<>();
    private TabListAdapter adapter;
    private PDViewPager viewPager;

    public MainFragmentTabView(Context context) {
        super(context);
        init(context);
    }

    public MainFragmentTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MainFragmentTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The two tabs share a url and differ by key ("new" and "sp"); only the first sets enabled, so
     * it starts in the green h2 style that MainFragmentTabCardView.setInfo gives enabled requests.
     */
    protected void init(Context context) {
        adapter = new TabListAdapter(context);
        setAdapter(adapter);

        QuestionRequest qr = new QuestionRequest();
        qr.enabled = true;
        qr.title = "最新";
        qr.key = "new";
        qr.url = "http://qa.farmapp.example/question/ai";
        titles.add(qr);

        qr = new QuestionRequest();
        qr.title = "精选";
        qr.key = "sp";
        qr.url = "http://qa.farmapp.example/question/ai";
        titles.add(qr);
        adapter.addAll(titles);
    }

    public void selectTab(QuestionRequest qr) {
        adapter.replaceItem(qr);
    }

    /**
     * Logs one statistics event for each known page value from 1 to 6; any other page value logs
     * nothing. It returns the tab's index in the adapter, or whatever indexOf gives for a tab the
     * adapter does not hold.
     */
    public int trackTabClick(QuestionRequest qr) {
        switch (qr.page) {
            case 1:
                StatisticsUtils.onEvent("question_list_tab_hot");
                break;
            case 2:
                StatisticsUtils.onEvent("question_list_tab_loc");
                break;
            case 3:
                StatisticsUtils.onEvent("question_list_tab_plt");
                break;
            case 4:
                StatisticsUtils.onEvent("question_list_tab_fri");
                break;
            case 5:
                StatisticsUtils.onEvent("question_list_tab_breed");
                break;
            case 6:
                StatisticsUtils.onEvent("question_list_tab_needa");
                break;

        }
        return adapter.indexOf(qr);
    }

    /**
     * Indexes titles with the adapter's selected index, so it relies on titles and the adapter
     * holding the same tabs in the same order, as init sets them up.
     */
    public QuestionRequest getCurrentMainFragmentTabModel() {
        return titles.get(adapter.getSelectedIndex());
    }

    @Override
    protected int getLeftFadeBgResId() {
        return R.drawable.bg_white_fadeedge_left;
    }

    @Override
    protected int getLeftFadeWidth() {
        return DensityUtils.dpToPx(30f);
    }

    @Override
    protected int getMyHeight() {
        return DensityUtils.dpToPx(48f);
    }

    @Override
    protected int getRightFadeBgResId() {
        return R.drawable.bg_white_fadeedge_right;
    }

    @Override
    protected int getRightFadeWidth() {
        return DensityUtils.dpToPx(30f);
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect later lookups in
     * getCurrentMainFragmentTabModel.
     */
    public ArrayList<QuestionRequest> getTitles() {
        return titles;
    }

    public void setCurrentIndex(int position) {
        adapter.setSelectedIndex(position);
        scrollToTab(position);
    }

    /**
     * Only onPageSelected does anything: moving to page n selects and scrolls to tab n, so the
     * pager's page order must match the tab order.
     */
    public void setViewPager(PDViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}

/*
 * A five-tab header bar that stays in sync with a PDViewPager. Tapping a tab moves the pager to
 * page 0 to 4 without animation. The pager's page-selected callback then shows the underline of
 * that tab only. The tab views are inflated in the constructor, but setPdViewPager must be called
 * before any tab is tapped, because onClick uses the pager directly. Tab order must match the page
 * positions the pager's adapter uses.
 */
package com.zaldetix.xy.store.agricultural.widget;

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

public class StoreDetailIndicator extends FrameLayout implements View.OnClickListener {

    private TextView taocanTab;
    private View taocanLine;
    private TextView nongyaoTab;
    private View nongyaoLine;
    private TextView feiliaoTab;
    private View feiliaoLine;
    private TextView zhongziTab;
    private View zhongziLine;
    private TextView qitaTab;
    private View qitaLine;

    private PDViewPager viewPager;

    /**
     * Chains to the three-argument constructor with null attributes and style 0, so setupView runs
     * exactly once on every construction path.
     */
    public StoreDetailIndicator(Context context) {
        this(context, null, 0);
    }

    public StoreDetailIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreDetailIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    /**
     * All five underlines are hidden first, then one is shown. A position outside 0 to 4 leaves
     * every underline hidden.
     */
    private void setSelectedTab(int pos) {
        taocanLine.setVisibility(View.GONE);
        nongyaoLine.setVisibility(View.GONE);
        feiliaoLine.setVisibility(View.GONE);
        zhongziLine.setVisibility(View.GONE);
        qitaLine.setVisibility(View.GONE);
        switch (pos) {
            case 0:
                taocanLine.setVisibility(View.VISIBLE);
                break;
            case 1:
                nongyaoLine.setVisibility(View.VISIBLE);
                break;
            case 2:
                feiliaoLine.setVisibility(View.VISIBLE);
                break;
            case 3:
                zhongziLine.setVisibility(View.VISIBLE);
                break;
            case 4:
                qitaLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setupView(Context context) {
        // Passing this as the root attaches the inflated layout to this frame layout, so the
        // findViewById calls below find its tabs.
        LayoutInflater.from(context).inflate(R.layout.indicator_store_detail, this);

        taocanTab = findViewById(R.id.tab_text_taocan);
        taocanTab.setOnClickListener(this);
        taocanLine = findViewById(R.id.tab_text_taocan_line);

        nongyaoTab = findViewById(R.id.tab_text_nongyao);
        nongyaoTab.setOnClickListener(this);
        nongyaoLine = findViewById(R.id.tab_text_nongyao_line);


        feiliaoTab = findViewById(R.id.tab_text_feiliao);
        feiliaoTab.setOnClickListener(this);
        feiliaoLine = findViewById(R.id.tab_text_feiliao_line);

        zhongziTab = findViewById(R.id.tab_text_zhongzi);
        zhongziTab.setOnClickListener(this);
        zhongziLine = findViewById(R.id.tab_text_zhongzi_line);

        qitaTab = findViewById(R.id.tab_text_qita);
        qitaTab.setOnClickListener(this);
        qitaLine = findViewById(R.id.tab_text_qita_line);
    }

    @Override
    public void onClick(View v) {
        // Repeated fast taps are dropped, so a double tap cannot switch pages twice.
        if(ClickUtils.isFastClick()) {
            return;
        }

        if (v == taocanTab) {
            // false jumps straight to the page without smooth scrolling. The underline is not
            // changed here; it changes only through the page listener added in setPdViewPager.
            viewPager.setCurrentItem(0, false);
        } else if (v == nongyaoTab) {
            viewPager.setCurrentItem(1, false);
        } else if (v == feiliaoTab) {
            viewPager.setCurrentItem(2, false);
        } else if (v == zhongziTab) {
            viewPager.setCurrentItem(3, false);
        } else if (v == qitaTab) {
            viewPager.setCurrentItem(4, false);
        }
    }

    /**
     * Each call adds another page-change listener. Until the first page selection arrives, the
     * underline state comes from the layout itself.
     */
    public void setPdViewPager(PDViewPager viewPager) {
        this.viewPager = viewPager;

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                setSelectedTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

}

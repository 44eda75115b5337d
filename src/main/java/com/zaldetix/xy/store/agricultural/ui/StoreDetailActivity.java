/*
 * Shows store details in a PDViewPager with a linked indicator. The four ids read from the intent
 * go into StoreDetailPagerAdapter, and swipe-back is turned off for this screen.
 */
package com.zaldetix.xy.store.agricultural.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.PDViewPager;
import com.zaldetix.xy.store.agricultural.widget.StoreDetailIndicator;
import com.zaldetix.xy.store.agricultural.widget.StoreDetailPagerAdapter;

public class StoreDetailActivity extends BaseActivity {
    private PDViewPager viewPager;
    private StoreDetailPagerAdapter pagerAdapter;
    private StoreDetailIndicator indicator;
    private BaseTitleBar titleBar;


    private int questionId;
    private int messageId;
    private int userId;
    private int shopId;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_store_detail);

        titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);

        indicator = findViewById(R.id.indicator);
        viewPager = findViewById(R.id.viewpager);
        indicator.setPdViewPager(viewPager);

        // Receives the ids filled by initData, so initData must run before initView or every id
        // stays 0.
        pagerAdapter = new StoreDetailPagerAdapter(this, getSupportFragmentManager(), viewPager, questionId, messageId, userId, shopId);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Lets other code set the text of the screen's text view.
     */
    public void showText(String text) {
        TextView textView = findViewById(R.id.text);
        textView.setText(text);
    }


    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initData() {
        // The ids are read before super.initData. A missing extra or key leaves the id at 0.
        Bundle intentBundle = getIntent().getExtras();
        if (null != intentBundle) {
            questionId = intentBundle.getInt("BUNDLE_QID");
            messageId = intentBundle.getInt("BUNDLE_MSGID");
            userId = intentBundle.getInt("BUNDLE_UID");
            shopId = intentBundle.getInt("BUNDLE_SID");
        }
        super.initData();
    }
}

/*
 * Sets up the store's main pager from ids read out of the intent. A StorePagerAdapter built with
 * qid, msgId and uid fills a PDViewPager that has swiping and fading turned off, and a
 * StoreMainIndicator is bound to that pager with a count of 0.
 */
package com.zaldetix.xy.store.expert.ui;

import android.os.Bundle;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.PDViewPager;
import com.zaldetix.xy.store.expert.widget.StoreMainIndicator;

public class StoreMainActivity extends BaseActivity {
    private PDViewPager pager;
    private StoreMainIndicator indicator;
    private StorePagerAdapter pagerAdapter;
    private int qid;
    private int msgId;
    private int uid;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_store_main);
        pager = findViewById(R.id.main_pager);
        // Uses qid, msgId and uid as they stand at this point; if the intent had no extras they
        // are 0.
        pagerAdapter = new StorePagerAdapter(getSupportFragmentManager(), pager, qid, msgId,uid);
        pager.setAdapter(pagerAdapter);
        indicator = findViewById(R.id.main_indicator);
        indicator.setPdViewPager(pager);
        indicator.setCount(0);
        pager.setTransitionEffect(PDViewPager.TransitionEffect.Standard);
        pager.setPagingEnabled(false);
        pager.setFadeEnabled(false);
        // The offscreen limit equals the page count, so once each page is created it stays alive
        // and switching pages does not recreate it.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());
    }

    @Override
    protected void initData() {

        // The ids are read before super.initData(); missing extras leave all three at 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            qid = extras.getInt("BUNDLE_QID");
            msgId = extras.getInt("BUNDLE_MSGID");
            uid = extras.getInt("BUNDLE_UID");
        }
        super.initData();
    }
}

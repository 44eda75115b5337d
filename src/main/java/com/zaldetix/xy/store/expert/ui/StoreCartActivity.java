/*
 * Hosts a CartFragment in submit mode for the qid, msgId and uid taken from the intent. On a fresh
 * start the fragment is created and added under its class name as the tag. After recreation that
 * tag is used to find and show the existing fragment instead of adding a second one.
 */
package com.zaldetix.xy.store.expert.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;

public class StoreCartActivity extends BaseActivity {
    private int qid;
    private int msgId;
    private int uid;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_cart);
        Fragment fragment;
        // A restored state means the fragment manager already holds the fragment, so it is only
        // looked up by tag and shown.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentByTag(CartFragment.class.getName());
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
        } else {
            fragment = CartFragment.newInstance(qid, msgId,uid);
            ((CartFragment) fragment).enableSubmitMode();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, fragment.getClass().getName())
                    .show(fragment)
                    .commit();
        }
    }
}

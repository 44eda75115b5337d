/*
 * Lets the user type a query and search by product name or by composition. Each button logs its
 * own statistics event and rejects a blank query with a toast. Otherwise it opens the matching
 * search screen, passing along the query text and the qid, msgId and uid read from the launching
 * intent.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.StatisticsUtils;

public class StoreSearchActivity extends BaseActivity implements View.OnClickListener {

    private View productButton;
    private View compositionButton;
    private EditText searchText;
    private int qid;
    private int msgId;
    private int uid;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_stroe_search);
        // Assigns the titleBar field inherited from the base class rather than a local, and the
        // back button text is set here too.
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("搜索");
        titleBar.setBackButtonText("取消");
        compositionButton = findViewById(R.id.search_composition);
        compositionButton.setOnClickListener(this);
        productButton = findViewById(R.id.search_product);
        productButton.setOnClickListener(this);
        searchText = findViewById(R.id.search_search_text);
    }

    @Override
    protected void initData() {

        // Missing extras leave all three ids at 0, and they are forwarded to the search screens as
        // 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            qid = extras.getInt("BUNDLE_QID");
            msgId = extras.getInt("BUNDLE_MSGID");
            uid = extras.getInt("BUNDLE_UID");
        }
        super.initData();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before either branch runs, so one tap starts at most one
        // search screen.
        if (!ClickUtils.isFastClick()) {
            if (productButton == v) {
                StatisticsUtils.onEvent("shop_search_name");
                // The blank check trims the text, so input of only spaces is rejected; the extra
                // below still carries the untrimmed text.
                if (TextUtils.isEmpty(searchText.getText().toString().trim())) {
                    ToastHelper.getInstance().setText("请告诉我们您要搜什么").show();
                } else {
                    Intent intent = new Intent(this, ProductSearchListActivity.class);
                    intent.putExtra("BUNDLE_QID", qid);
                    intent.putExtra("BUNDLE_MSGID", msgId);
                    intent.putExtra("BUNDLE_UID", uid);
                    intent.putExtra("BUNDLE_SEARCH_TEXT", searchText.getText().toString());
                    startActivity(intent);
                }
            } else if (compositionButton == v) {
                // Same flow as the product branch, but logged under its own event name and sent to
                // CompositionSearchActivity.
                StatisticsUtils.onEvent("shop_search_element");
                if (TextUtils.isEmpty(searchText.getText().toString().trim())) {
                    ToastHelper.getInstance().setText("请告诉我们您要搜什么").show();
                } else {
                    Intent intent = new Intent(this, CompositionSearchActivity.class);
                    intent.putExtra("BUNDLE_QID", qid);
                    intent.putExtra("BUNDLE_MSGID", msgId);
                    intent.putExtra("BUNDLE_UID", uid);
                    intent.putExtra("BUNDLE_SEARCH_TEXT", searchText.getText().toString());
                    startActivity(intent);
                }
            }
        }
    }
}

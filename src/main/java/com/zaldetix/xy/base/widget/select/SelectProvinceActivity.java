/*
 * First page of the address selection: a list of every province from the AddressManager singleton,
 * in its priority-first order. A header shows the previously chosen province, and tapping it opens
 * the city page for that province directly. The page finishes on an AddressSelectedEvent from the
 * default EventBus, together with the city and district pages.
 */
package com.zaldetix.xy.base.widget.select;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.BackgroundTask;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.select.adapter.ProvinceListAdapter;
import com.zaldetix.xy.base.widget.select.event.AddressSelectedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelectProvinceActivity extends BaseActivity {
    private TextView headerText;
    private PullRefreshLayout listView;
    private ProvinceListAdapter adapter;
    private String selectedProvince = "";

    /**
     * The parameter is final because the click listener captures it.
     */
    private void updateHeader(final String province) {
        if (TextUtils.isEmpty(province)) {
            headerText.setText("未选择");
            // A no-op listener replaces any earlier one, so an empty header cannot open the city
            // page.
            headerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            headerText.setText(String.format("上次选择：%s", province));
            headerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the province is passed. The city page then has no city and shows "未选择".
                    Intent intent = new Intent(SelectProvinceActivity.this, SelectCityActivity.class);
                    intent.putExtra("BUNDLE_PRIVINCE", province);
                    SelectProvinceActivity.this.startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onSelecAddresstFinishEvent(AddressSelectedEvent event) {
        finish();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_select_city);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("选择省");

        headerText = findViewById(R.id.header_text);
        // Depends on initData running before initView to show the passed province.
        updateHeader(selectedProvince);

        listView = findViewById(R.id.list);
        listView.setAllowDragged(false);
        adapter = new ProvinceListAdapter(this);
        listView.setAdapter(adapter);

        // doInBackground only forces the singleton to exist, so the JSON parse runs in the task.
        // onResult then reads the finished list.
        new BackgroundTask<Integer>(apiClient.getHandler()) {
            @Override
            protected Integer doInBackground() {
                return loadProvinces();
            }

            @Override
            protected void onResult(Integer result) {
                super.onResult(result);
                // Every province is loaded in one call, and getCities is null if parsing failed.
                adapter.loadData(true, true, listView, AddressManager.getInstance().getCities(), false);
            }

            protected Integer loadProvinces() {
                AddressManager.getInstance();
                return 0;
            }

        }.execute();
    }

    @Override
    protected void initData() {
        super.initData();
        // Runs before initView, so the header sees the passed province.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            selectedProvince = bundle.getString("BUNDLE_PRIVINCE");
        }
    }
}

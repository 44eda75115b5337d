/*
 * Lists the districts of one city, with a header showing the previously chosen district. initData
 * reads the province, city and district names from the intent extras. initView then runs a
 * BackgroundTask that finds the city inside the AddressManager data and loads its district list
 * into the adapter. Like the other selection pages, it finishes when an AddressSelectedEvent
 * arrives on the default EventBus.
 */
package com.zaldetix.xy.base.widget.select;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.BackgroundTask;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.select.adapter.DistrictListAdapter;
import com.zaldetix.xy.base.widget.select.event.AddressSelectedEvent;
import com.zaldetix.xy.base.widget.select.model.City;
import com.zaldetix.xy.base.widget.select.model.Province;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelectDistrictActivity extends BaseActivity {
    /**
     * The "" defaults apply only without extras. Missing keys in a present bundle make them null.
     */
    private String selectedProvince = "";
    private String selectedCity = "";
    private String selectedDistrict = "";

    private TextView headerText;
    private PullRefreshLayout listView;
    private DistrictListAdapter adapter;

    private void updateHeader(String district) {
        if (TextUtils.isEmpty(district)) {
            headerText.setText("未选择");
        } else {
            headerText.setText(String.format("上次选择：%s", district));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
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
        // Uses the same layout as the city page. Only the title and the adapter differ.
        setContentView(R.layout.activity_select_city);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("选择县");

        headerText = findViewById(R.id.header_text);
        // Shows the district passed in, which relies on initData having run first.
        updateHeader(selectedDistrict);

        listView = findViewById(R.id.list);
        listView.setAllowDragged(false);
        adapter = new DistrictListAdapter(this);
        listView.setAdapter(adapter);

        new BackgroundTask<City>(apiClient.getHandler()) {
            @Override
            protected City doInBackground() {
                return findSelectedDistrict();
            }

            @Override
            protected void onResult(City result) {
                super.onResult(result);
                // A null result leaves the list empty. That happens when the province or the city
                // is not found.
                if (result != null) {
                    adapter.loadData(true, true, listView, result.getDistrictList(), false);
                }
            }

            // Two-level search. Within each province whose name matches, cities are compared by
            // name. A province without the city does not end the search, and the loop goes on to
            // later provinces. Example: for "山东省" and a city name missing from it, every province
            // is checked and null is returned.
            protected City findSelectedDistrict() {
                int provinceCount = AddressManager.getInstance().getCities().size();
                for (int i = 0; i < provinceCount; i++) {
                    Province province = AddressManager.getInstance().getCities().get(i);
                    if (province.name.equals(selectedProvince)) {
                        int cityCount = province.cityList.size();
                        for (int j = 0; j < cityCount; j++) {
                            City city = province.cityList.get(j);
                            if (city.name.equals(selectedCity)) {
                                return city;
                            }
                        }
                    }
                }
                return null;
            }

        }.execute();
    }

    @Override
    protected void initData() {
        super.initData();
        // Runs before initView, so the lookup sees these names.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            selectedProvince = bundle.getString("BUNDLE_PRIVINCE");
            selectedCity = bundle.getString("BUNDLE_CITY");
            selectedDistrict = bundle.getString("BUNDLE_DISTRICT");
        }
    }
}

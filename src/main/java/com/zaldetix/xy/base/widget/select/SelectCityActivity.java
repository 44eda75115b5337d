/*
 * Lists the cities of one province, with a header showing the previously chosen city. initData
 * reads the province and city names from the intent extras. initView then sets up the list and
 * runs a BackgroundTask that finds that province in the AddressManager singleton and loads its
 * cityList into the adapter. The activity listens on the default EventBus and finishes on an
 * AddressSelectedEvent, so a finished selection closes every open selection page.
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
import com.zaldetix.xy.base.widget.select.adapter.CityListAdapter;
import com.zaldetix.xy.base.widget.select.event.AddressSelectedEvent;
import com.zaldetix.xy.base.widget.select.model.Province;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelectCityActivity extends BaseActivity {
    /**
     * The "" defaults apply only when the intent has no extras. Bundle.getString returns null for
     * a missing key, so these fields can become null.
     */
    private String selectedCity = "";
    private String selectedProvince = "";

    private TextView headerText;
    private PullRefreshLayout listView;
    private CityListAdapter adapter;

    private void updateHeader(String city) {
        if (TextUtils.isEmpty(city)) {
            headerText.setText("未选择");
        } else {
            headerText.setText(String.format("上次选择：%s", city));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscriber lives exactly as long
        // as the activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onSelecAddresstFinishEvent(AddressSelectedEvent event){
        finish();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_select_city);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("选择市");

        headerText = findViewById(R.id.header_text);
        // Relies on initData having run before initView. Otherwise the header always shows
        // the empty state.
        updateHeader(selectedCity);

        listView = findViewById(R.id.list);
        listView.setAllowDragged(false);
        adapter = new CityListAdapter(this);
        listView.setAdapter(adapter);

        // The lookup result goes from doInBackground to onResult, which is the only place the
        // adapter receives data.
        new BackgroundTask<Province>(apiClient.getHandler()) {
            @Override
            protected Province doInBackground() {
                return findSelectedCity();
            }

            @Override
            protected void onResult(Province result) {
                super.onResult(result);
                // A null result means no province matched, and the list stays empty.
                if (result != null) {
                    adapter.loadData(true, true, listView, result.cityList, false);
                }
            }

            // The comparison is province.name.equals(selectedProvince), so a null selectedProvince
            // matches nothing instead of failing. getInstance is called again on each pass, and
            // its first call builds the data if no other page has.
            protected Province findSelectedCity() {
                int totalCount = AddressManager.getInstance().getCities().size();
                for(int i = 0; i < totalCount; i++){
                    Province province = AddressManager.getInstance().getCities().get(i);
                    if(province.name.equals(selectedProvince)){
                        return province;
                    }
                }
                return null;
            }

        }.execute();
    }

    @Override
    protected void initData() {
        super.initData();
        // Runs before initView, so the names are set by the time the header and lookup use them.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            selectedCity = bundle.getString("BUNDLE_CITY");
            selectedProvince = bundle.getString("BUNDLE_PRIVINCE");
        }
    }
}

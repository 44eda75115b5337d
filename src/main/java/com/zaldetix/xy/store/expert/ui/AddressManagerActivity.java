/*
 * Shows the signed-in user's shipping addresses in a pull-to-refresh list and lets the user pick
 * one, enter a manage mode to choose a default, or add a new address. loadAddresses fetches pages
 * from the server and feeds the adapter. EventBus subscribers patch the same adapter when
 * addresses are added, edited, deleted or made default elsewhere. refreshEditState keeps the
 * title-bar button and each item's isEditMode flag in step with the editMode and lockEditMode
 * fields, and it is rerun after most list changes. The flags read in initData decide whether the
 * screen stays locked in edit mode and whether a picked address is posted as an AddressHolder or
 * stored in AddressManager2.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.AddressManager2;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.eshop.holder.AddressHolder;
import com.zaldetix.xy.store.expert.holder.AddressChangedEvent;
import com.zaldetix.xy.store.expert.holder.AddressModelBox;
import com.zaldetix.xy.store.expert.holder.AddressModelCarrier;
import com.zaldetix.xy.store.expert.holder.AddressModelContainer;
import com.zaldetix.xy.store.expert.holder.AddressModelWrapper;
import com.zaldetix.xy.store.expert.holder.AddressSelectedEvent;
import com.zaldetix.xy.store.expert.model.AddressModel;
import com.zaldetix.xy.store.expert.request.AddressRequest;
import com.zaldetix.xy.store.expert.widget.AddressSelectListener;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressManagerActivity extends BaseActivity implements View.OnClickListener, AddressSelectListener {
    private PullRefreshLayout refreshLayout;
    /**
     * Paging cursor values kept between loads; they are sent only on load-more requests, never on
     * a refresh.
     */
    private int pageNumber = 0;
    private long preTime = 0l;
    private TextView addAddressText;
    private AddressListAdapter adapter;
    /**
     * editMode is toggled by the title-bar button; lockEditMode, set from the launching intent,
     * forces edit mode on and makes the toggle unreachable.
     */
    private boolean editMode = false;
    private boolean lockEditMode = false;
    /**
     * When true, a selected address is posted as an AddressHolder instead of being stored in
     * AddressManager2.
     */
    private boolean esAddress = false;
    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onRefresh() {
            loadAddresses(true);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {
        }

        @Override
        public void onLoadMore() {
            loadAddresses(false);
        }

        @Override
        public void onLoadComplete(boolean hasMore) {

        }
    };

    /**
     * A refresh sends only uid and a page size of 15, so the server starts from the first page; a
     * load-more also sends pn and preTime. The callback gathers parsed rows in its own list and
     * hands them to the adapter together with the refresh flag, so the adapter can tell whether to
     * replace or to append.
     */
    private void loadAddresses(final boolean refresh) {
        AddressRequest request = new AddressRequest("http://app-api.example:8088/customer/address/list");
        request.addParam("uid", ""+ UserManager.getInstance().getUserModel().userId);
        request.addParam("rn", "15");
        if (!refresh) {
            request.addParam("pn", ""+pageNumber);
            request.addParam("preTime", ""+ preTime);
        }
        apiClient.send(request, new ApiCallback() {
            ArrayList<AddressModel> addresses = new ArrayList<>();
            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
                if (refresh) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(String value, boolean isCache) {
                super.onSuccess(value, isCache);
                // Remember the paging position returned by the server for the next load
                AddressManagerActivity.this.pageNumber = pageNumber;
                // this.preTime here names the callback's own inherited field, not the activity's,
                // so the stored value comes from the response handling.
                AddressManagerActivity.this.preTime = this.preTime;
                if (errNo == 0) {
                    // On a normal, unlocked visit, an empty first page sends the user straight to
                    // the add-address screen, titled "添加地址".
                    if (!lockEditMode && refresh && addresses.size() == 0) {
                        Intent intent = new Intent(AddressManagerActivity.this, AddressEditctivity.class);
                        intent.putExtra("title","添加地址");
                        startActivity(intent);
                    }
                    // The adapter expects a "no more pages" flag rather than hasMore, hence the
                    // negation.
                    adapter.loadData(refresh, !hasMore, refreshLayout, addresses, isCache);
                    // Rerun so that the freshly loaded items get the current isEditMode flag.
                    refreshEditState();
                }
            }

            @Override
            public void parseData(JSONObject json, boolean isCache) throws JSONException{
                super.parseData(json, isCache);
                // Each row of the "list" array becomes an AddressModel in the callback's list,
                // which onSuccess passes to the adapter.
                JSONArray array = json.optJSONArray("list");
                for (int i=0;i<array.length();i++) {
                    AddressModel address = new AddressModel(array.getJSONObject(i));
                    addresses.add(address);
                }
            }
        });
    }




    /**
     * In locked mode the button always reads "提交" and each tap submits the default. Otherwise the
     * button toggles between "管理", which enters edit mode, and "提交", which sends the chosen
     * default and leaves edit mode. The listener is reattached on each call, and then every
     * non-null item's isEditMode is set to match.
     */
    private void refreshEditState() {
        if (lockEditMode) {
            titleBar.setSubmitButtonText("提交");
        } else {
            titleBar.setSubmitButtonText(editMode ? "提交" : "管理");
        }
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lockEditMode) {
                    setDefaultAddress();
                } else if (editMode) {
                    setDefaultAddress();
                    editMode = false;
                    refreshEditState();
                } else {
                    editMode = true;
                    refreshEditState();
                }
            }
        });
         adapter.updateMatching(new RefreshAdapter.ItemMatcher<AddressModel>() {
            @Override
            public boolean matches(int position, AddressModel item) {
                return item != null;
            }
            @Override
            public void onMatched(int position, AddressModel item) {
                super.onMatched(position, item);
                if (lockEditMode) {
                    item.isEditMode = true;
                } else {
                    item.isEditMode = editMode;
                }
            }
        });
    }






    /**
     * A newly created address goes to the top of the list, and the view scrolls there so it is
     * visible.
     */
    @Subscribe
    public void onAddAddressEvent(AddressModelBox event) {
        adapter.prependItem(event.address);
        refreshLayout.scrollToPosition(0);
        refreshEditState();
    }


    /**
     * Removes the deleted address and reapplies the edit flags to the remaining rows.
     */
    @Subscribe
    public void onAddressDeleteEvent(final AddressModelCarrier event) {
        adapter.removeItem(event.address);
        refreshEditState();
    }



    /**
     * Marks the event's address as default and clears isdef on each list item that does not equal
     * it. Edit flags are untouched, so refreshEditState is not rerun here.
     */
    @Subscribe
    public void onAddressSetDefaultEvent(final AddressModelWrapper event) {
        event.address.isdef = true;
        adapter.updateMatching(new RefreshAdapter.ItemMatcher<AddressModel>() {
            @Override
            public boolean matches(int position, AddressModel item) {
                return item != null;
            }
            @Override
            public void onMatched(int position, AddressModel item) {
                super.onMatched(position, item);
                if (!item.equals(event.address)) {
                    item.isdef = false;
                }
            }
        });
    }


    /**
     * Swaps in the edited address through the adapter's replaceItem and reapplies the edit flags.
     */
    @Subscribe
    public void onAddressUpdateEvent(final AddressModelContainer event) {
        adapter.replaceItem(event.address);
        refreshEditState();
    }


    /**
     * Sends the item flagged isdef to the server as the new default; if no item is flagged,
     * nothing is sent. On success a toast appears, and in locked mode the screen also closes.
     */
    private void setDefaultAddress() {
        AddressModel model = adapter.findItem(new RefreshAdapter.ItemMatcher<AddressModel>() {
            @Override
            public boolean matches(int position, AddressModel item) {
                return item.isdef;
            }
        });
        if (model != null) {
            AddressRequest request = new AddressRequest("http://app-api.example:8088/customer/address/submit/setdefaultaddr");
            request.addParam("id", ""+model.id);
            apiClient.send(request, new ApiCallback() {
                @Override
                public void onError(VolleyError volleyError) {
                    super.onError(volleyError);
                }

                @Override
                public void onSuccess(String value, boolean isCache) {
                    super.onSuccess(value, isCache);
                    if (errNo == 0) {
                        ToastHelper.getInstance().setText( "设置成功").show();
                        if (lockEditMode){
                            finish();
                        }
                    }
                }

                @Override
                public void parseData(JSONObject json, boolean isCache) throws JSONException{
                    super.parseData(json, isCache);
                }
            });
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscribers above receive events
        // only while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_address_manager);

        titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setTitle("收货地址管理");
        titleBar.showBackButton();

        addAddressText = findViewById(R.id.add_address_text);
        addAddressText.setOnClickListener(this);

        refreshLayout = findViewById(R.id.listview);
        // The spinner shows until the first load finishes; onError clears it only for a refresh.
        refreshLayout.setRefreshing(true);
        refreshLayout.setAllowDragged(false);
        // The activity acts as the adapter's AddressSelectListener, so taps on an item reach
        // onAddressSelected.
        adapter = new AddressListAdapter(this, this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);

        // Sets the title-bar button before any data arrives, and then the first page is requested.
        refreshEditState();
        loadAddresses(true);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Read before super.initData, so the flags are set before the base class goes on.
            lockEditMode = bundle.getBoolean("BUNDLE_LOCKEDITMODE", false);
            esAddress = bundle.getBoolean("BUNDLE_ESADDRESS",false);
        }
        super.initData();
    }

    @Override
    public void onAddressSelected(AddressModel mDataBean) {
        if (!esAddress) {
            AddressManager2.getInstance().setAddress(mDataBean);
            EventBus.getDefault().post(new AddressSelectedEvent());
            EventBus.getDefault().post(new AddressChangedEvent());
            finish();
        } else {
            EventBus.getDefault().post(new AddressHolder(mDataBean));
            finish();
        }
     }

    @Override
    public void onClick(View view) {
        // isFastClick guards against a quick double tap opening the editor twice.
        if(!ClickUtils.isFastClick()) {
            if (view == addAddressText) {
                Intent intent = new Intent(this, AddressEditctivity.class);
                intent.putExtra("title","创建新地址");
                startActivity(intent);
            }
        }
     }
}

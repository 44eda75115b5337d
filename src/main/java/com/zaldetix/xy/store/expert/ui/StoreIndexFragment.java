/*
 * Market home page: a category column and a product list for the current delivery address.
 * initViews restores the arguments, wires both PullRefreshLayouts and calls loadCatalogs, which
 * fetches categories and coupons for the address; on success it selects the first category, and
 * onCatalogSelected calls loadProducts, whose ProductListCallback fills itemAdapter. categoryId,
 * pageNumber and currentRequest carry state between these steps. An EmptyHolderL event reruns the
 * address text and the category load, and with no address the empty view asks the user to add one.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.AddressManager2;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.store.expert.holder.EmptyHolderL;
import com.zaldetix.xy.store.expert.model.AddressModel;
import com.zaldetix.xy.store.expert.model.NamedItemModel;
import com.zaldetix.xy.store.expert.model.ReadyMoneyModel;
import com.zaldetix.xy.store.expert.request.MainMarketRequest;
import com.zaldetix.xy.store.expert.request.MarketMoreRequest;
import com.zaldetix.xy.store.expert.widget.ReadyMoneyPopup;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.StatisticsUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 集市首页
 */

public class StoreIndexFragment extends BaseFragment implements View.OnClickListener, StoreCatalogAdapter.IStoreCatalogAdapterListener {
    private PullRefreshLayout catalogLayout;

    private TextView searchText;
    private View clearSearchButton;
    private View emptyView;
    private TextView emptyTitleText;
    private TextView emptyContentText;
    private TextView addAddressButton;
    private TextView lbsText;

    /**
     * Filled only when a category response carries a non-empty coupons array.
     */
    private ReadyMoneyPopup couponWidget;

    /**
     * Passed in through newInstance and kept in the arguments, so initViews reads them back if the
     * system recreates the fragment. qId above zero means the address is fixed and cannot be
     * changed here.
     */
    private int qId;
    private int msgId;
    private int userId;

    private StoreCatalogAdapter catalogAdapter;
    /**
     * Replaced from the category response's cats array, and only when that array is present.
     */
    private final ArrayList<NamedItemModel> catalogs = new ArrayList<>();
    /**
     * The last product request built; every loadProducts call with a category cancels it through
     * the task executor before replacing it.
     */
    private MarketMoreRequest currentRequest;


    public static StoreIndexFragment newInstance(int qId, int msgId, int userId) {
        StoreIndexFragment fragment = new StoreIndexFragment();
        fragment.qId = qId;
        fragment.msgId = msgId;
        fragment.userId = userId;
        Bundle args = new Bundle();
        args.putInt("qId", qId);
        args.putInt("msgId", msgId);
        args.putInt("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * isEmptyAddress true means no address is set; false means the address returned no categories.
     * Both texts sit on addAddressButton, which onClick sends to the address manager or, when qId
     * > 0, answers with a toast.
     */
    private void showEmptyView(boolean isEmptyAddress) {
        emptyView.setVisibility(View.VISIBLE);
        if (isEmptyAddress) {
            emptyTitleText.setText("商品就在您附近农资店");
            emptyContentText.setText("只有添加了收货地址的用户才能看到商品并购买");
            addAddressButton.setText("马上添加");
        } else {
            emptyTitleText.setText("您的附近暂无商品");
            emptyContentText.setText("您可以尝试更换收件人的地址");
            addAddressButton.setText("马上更换");
        }
    }

    /**
     * Package-private because ProductListCallback and GuideCallback reach into them through the
     * fragment.
     */
    PullRefreshLayout itemLayout;
    ProductItemListAdapter itemAdapter;
    /**
     * Overwritten by ProductListCallback on each success and sent as pn only by load-more
     * requests.
     */
    int pageNumber = 0;
    /**
     * Empty means no category is selected, and loadProducts then sends nothing.
     */
    private String categoryId = "";

    /**
     * refresh true skips the cache and omits pn; false asks for whatever page ProductListCallback
     * last stored in pageNumber.
     */
    private void loadProducts(boolean refresh) {
        if (!TextUtils.isEmpty(categoryId)) {
            MarketMoreRequest request = new MarketMoreRequest();
            // The cancel happens before the address check, so even a load that stops for lack of
            // an address drops the previous request.
            getTaskExecutor().cancel(currentRequest);
            currentRequest = request;
            request.addParam("cid", "" + categoryId);
            request.addParam("rn", "100");
            // The address may have been removed since the categories were loaded.
            AddressModel address = AddressManager2.getInstance().getAddress();
            if (address == null) {
                // No request is sent, so the refresh indicator is cleared here.
                itemLayout.setRefreshing(false);
                return;
            }
            request.addParam("addrid", "" + address.id);

            if (!refresh) {
                request.addParam("pn", "" + pageNumber);
            } else {
                request.setCacheEnabled(false).setForceRefresh(true);
            }
            // The callback receives refresh so it can choose whether new items link after the
            // adapter's last item.
            getBaseActivity().apiClient.send(request, new ProductListCallback(this, refresh));
        }
    }

    private void updateAddressText() {
        // The right arrow shows only when qId is 0 or less, matching onClick, which refuses
        // address changes when qId > 0.
        lbsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, qId > 0 ? 0 : R.drawable.icon_triangle_right, 0);

        AddressModel model = AddressManager2.getInstance().getAddress();
        if (model != null) {
            lbsText.setText(String.format("送至：%s\n点击此处可以更换地址", model.contact));
        } else {
            lbsText.setText("添加收货地址");
        }
    }

    /**
     * Without an address only the empty view shows; otherwise the loading dialog opens, and both
     * the success and the error callbacks hide it.
     */
    private void loadCatalogs() {
        AddressModel model = AddressManager2.getInstance().getAddress();
        if (model == null) {
            showEmptyView(true);
        } else {
            emptyView.setVisibility(View.GONE);
            getBaseActivity().showLoading("加载中...");

            final MainMarketRequest request = new MainMarketRequest();
            request.addParam("addrid", "" + model.id);
            getTaskExecutor().send(request, new ApiCallback() {
                // Filled by parseData and read by onSuccess on this same callback object.
                ArrayList<NamedItemModel> models = new ArrayList<>();
                ArrayList<ReadyMoneyModel> coupons = new ArrayList<>();

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    getBaseActivity().hideLoading();
                }

                @Override
                public void onSuccess(String response, boolean isChanged) {
                    super.onSuccess(response, isChanged);

                    catalogAdapter.loadData(true, Integer.MAX_VALUE, catalogLayout, models);
                    // The address may have changed, so the current category is forgotten.
                    categoryId = "";
                    // Because categoryId was just cleared, onCatalogSelected treats the first
                    // category as new even if its id matches the old one, so products always
                    // reload.
                    if (models.size() == 0) {
                        showEmptyView(false);
                    } else {
                        // Selecting the first category starts its product load.
                        onCatalogSelected(models.get(0));
                    }
                    getBaseActivity().hideLoading();
                    // An empty coupon list leaves the popup untouched.
                    if (!coupons.isEmpty()) {
                        couponWidget.setData(coupons);
                    }
                }

                @Override
                public void parseData(JSONObject json, boolean isChanged) throws JSONException {
                    super.parseData(json, isChanged);

                    // 商品大类目列表
                    JSONArray catsArray = json.optJSONArray("cats");
                    if (catsArray != null) {
                        for (int i = 0; i < catsArray.length(); i++) {
                            NamedItemModel model = new NamedItemModel(catsArray.optJSONObject(i));
                            models.add(model);
                        }

                        // The field is replaced only when cats is present; a response without it
                        // keeps the previous list.
                        catalogs.clear();
                        catalogs.addAll(models);
                    }

                    // 现金券数据列表
                    JSONArray couponsArray = json.optJSONArray("coupons");
                    if (couponsArray != null) {
                        for (int i = 0; i < couponsArray.length(); i++) {
                            ReadyMoneyModel oneModel = new ReadyMoneyModel(couponsArray.optJSONObject(i));
                            coupons.add(oneModel);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_stroe_index;
    }

    @Override
    public void onCatalogSelected(NamedItemModel catalog) {
        // Selecting the current category again does nothing.
        if (!catalog.itemId.equals(categoryId)) {
            categoryId = catalog.itemId;
            // itemId must be a numeric string here, since parseInt throws otherwise; id 252 also
            // logs a statistics event.
            if (Integer.parseInt(categoryId) == 252) {
                StatisticsUtils.onEvent("shop_click_pack");
            }
            // Always a fresh first page for a new category.
            loadProducts(true);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        Bundle args = getArguments();
        // Values stored by newInstance are read back here; without arguments the fields keep what
        // newInstance set.
        if (args != null) {
            qId = args.getInt("qId");
            msgId = args.getInt("msgId");
            userId = args.getInt("userId");
        }

        couponWidget = new ReadyMoneyPopup(getBaseActivity());
        BaseTitleBar titleBar = findView(R.id.title_bar);
        titleBar.setTitle("");
        titleBar.setBackButtonText("关闭");
        titleBar.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseActivity().finish();
            }
        });

        lbsText = findView(R.id.lbs_text);
        lbsText.setOnClickListener(this);

        catalogLayout = findView(R.id.crop_catalog);
        // The category column cannot be pulled, and its refresh callback only clears the
        // indicator.
        catalogLayout.setAllowDragged(false);
        catalogAdapter = new StoreCatalogAdapter(getBaseActivity(), this);
        catalogLayout.setAdapter(catalogAdapter);
        catalogLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
            @Override
            public void onRefresh() {
                catalogLayout.setRefreshing(false);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onLoadComplete(boolean isAllLoaded) {

            }

            @Override
            public void onLoadMore() {

            }
        });

        itemLayout = findView(R.id.crop_item);
        itemAdapter = new ProductItemListAdapter(getBaseActivity(), qId, msgId, userId);
        itemLayout.setAdapter(itemAdapter);
        itemLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the current category from its first page.
                loadProducts(true);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onLoadComplete(boolean isAllLoaded) {

            }

            @Override
            public void onLoadMore() {
                // Load more asks for the next page of the same category.
                loadProducts(false);
            }
        });

        searchText = findView(R.id.search_search_text);
        searchText.setOnClickListener(this);

        clearSearchButton = findView(R.id.search_clear_btn);
        clearSearchButton.setOnClickListener(this);

        emptyView = findView(R.id.empty_view);
        emptyTitleText = findView(R.id.empty_view_title);
        emptyContentText = findView(R.id.empty_view_content);
        addAddressButton = findView(R.id.add_address);
        addAddressButton.setOnClickListener(this);

        // Both calls read the current address from AddressManager2.
        loadCatalogs();
        updateAddressText();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored for every clickable view here.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (v == clearSearchButton) {
            searchText.setText("");
        } else if (v == lbsText || v == addAddressButton) {
            // A positive qId locks the address, so the user gets a toast instead of the address
            // manager.
            if (qId > 0) {
                ToastHelper.getInstance().setText("用户填写地址不能随意修改").show();
            } else {
                Intent intent = new Intent(getBaseActivity(), AddressManagerActivity.class);
                startActivity(intent);
            }
        } else if (searchText == v) {
            StatisticsUtils.onEvent("shop_click_sinput");
            // Search needs an address; qId, msgId and userId are passed on under BUNDLE_ keys.
            if (AddressManager2.getInstance().getAddress() != null) {
                Intent intent = new Intent(getBaseActivity(), StoreSearchActivity.class);
                intent.putExtra("BUNDLE_QID", qId);
                intent.putExtra("BUNDLE_MSGID", msgId);
                intent.putExtra("BUNDLE_UID", userId);
                startActivity(intent);
            } else {
                ToastHelper.getInstance().setText("请选择配送地址").show();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events arrive for as long as the fragment
        // object exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 刷新后台传过来的列表数据
     */
    @Subscribe
    public void onRefreshStoreIndexEvent(EmptyHolderL holderL) {
        // Any EmptyHolderL posted on the default bus triggers this; the event's content is not
        // read.
        updateAddressText();
        loadCatalogs();
    }
}

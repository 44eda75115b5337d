/*
 * Shows a paged, selectable list of the shop's goods for one shelf status and sends the checked
 * goods to the server in one request. initData reads the status from the intent, initView builds
 * the title bar, bottom bar and list and starts the first load, and refresh or load-more calls
 * loadProducts again. The select-all button, single-item taps and the bottom bar all work on the
 * checked flag of the adapter's ProductModel items. EventBus is registered from onCreate to
 * onDestroy: a ProductListEvent removes goods that were just submitted, and a ProductEvent copies
 * a new price and rebate into the listed item.
 */
package com.zaldetix.xy.store.agricultural.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.AlertPopupWindow;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.agricultural.event.FlagEvent;
import com.zaldetix.xy.store.agricultural.event.ProductEvent;
import com.zaldetix.xy.store.agricultural.event.ProductListEvent;
import com.zaldetix.xy.store.agricultural.request.DynamicUrlRequest;
import com.zaldetix.xy.store.agricultural.widget.OnAgriculturalListener;
import com.zaldetix.xy.store.expert.model.ProductModel;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgriculturalManagerActivity extends BaseActivity implements View.OnClickListener, OnAgriculturalListener {
    private BaseTitleBar titleBar;
    private PullRefreshLayout refreshLayout;
    private AgriculturalManagerAdapter productAdapter;
    /**
     * Next page number, taken from the last successful response and sent only on load-more.
     */
    private int pageNum = 0;
    /**
     * Paging marker from the last successful response, sent back with pn on load-more.
     */
    private long preTime = 0L;

    /**
     * Shelf status from the intent's TAG extra, default 0. It is sent as state when loading, picks
     * the bottom-bar label (0 or 1, any other value hides the bar) and picks which of the two
     * submit endpoints updateShelfStatus calls (1 or anything else).
     */
    private int shelfStatus;
    private LinearLayout bottomLayout;
    private TextView shopDetailText;

    /**
     * Links the pull-to-refresh gestures to loadProducts: pull-down reloads the first page and
     * reaching the bottom asks for the next one.
     */
    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onRefresh() {
            loadProducts(true);
        }

        @Override
        public void onLoadMore() {
            loadProducts(false);
        }

        @Override
        public void onLoadComplete(boolean hasData) {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }
    };

    /**
     * Loads one page of 15 goods. With refresh true, pn and preTime are left out so the server
     * returns the first page. With refresh false, the values saved from the last response continue
     * the list.
     */
    private void loadProducts(final boolean refresh) {

        DynamicUrlRequest request = new DynamicUrlRequest("http://shop-api.example:8088/shop/goods/list");
        request.addParam("rn", "15");
        request.addParam("state", "" + shelfStatus);

        if (!refresh) {
            request.addParam("pn", "" + pageNum);
            request.addParam("preTime", "" + preTime);
        }

        apiClient.send(request, new ApiCallback() {

            // The callback fills this list in parseData, and onSuccess hands it to the adapter.
            ArrayList<ProductModel> products = new ArrayList<>();

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Only a refresh turns on the spinner, so only a refresh needs to turn it off
                // here.
                if (refresh) {
                    refreshLayout.setRefreshing(false);
                }
                hideLoading();
            }

            @Override
            public void parseData(JSONObject json, boolean isCachedJsonData) throws JSONException {
                super.parseData(json, isCachedJsonData);
                // getJSONArray throws when goods is missing, so a reply without it adds no
                // products. Entries that are not objects reach the ProductModel constructor as
                // null from optJSONObject.
                JSONArray goodsListJson = json.getJSONArray("goods");
                for (int i = 0; i < goodsListJson.length(); i++) {
                    JSONObject goodsJson = goodsListJson.optJSONObject(i);
                    ProductModel product = new ProductModel(goodsJson);
                    products.add(product);
                }
            }

            @Override
            public void onSuccess(String body, boolean isCachedJsonData) {
                super.onSuccess(body, isCachedJsonData);
                // pageNumber and preTime here are the callback's own inherited values. They are
                // copied out so the next load-more continues from this response.
                pageNum = pageNumber;
                AgriculturalManagerActivity.this.preTime = preTime;
                // On success the select-all label is reset, because freshly loaded items start
                // unchecked from the server data. The adapter replaces the list on refresh or
                // appends to it on load-more. hasMore becomes its no-more flag.
                if (errNo == 0) {
                    titleBar.setSubmitButtonText("全选");
                    productAdapter.loadData(refresh, !hasMore, refreshLayout, products, isCachedJsonData);
                }
                // Runs whatever errNo is, so the spinner and loading view never stay up after a
                // reply.
                refreshLayout.setRefreshing(false);
                hideLoading();
            }
        });
    }

    /**
     * Returns true only when the list is non-empty and every item is checked. For example, checked
     * flags true, false, true give true, then false, then false, so the result is false. An empty
     * list returns false.
     */
    private boolean isAllSelected() {

        boolean isAllSelected = false;
        int size = productAdapter.getItemCount();
        if (size == 0) return isAllSelected;

        isAllSelected = true;
        for (int i = 0; i < size; i++) {
            final ProductModel itemModel = (ProductModel) productAdapter.getItem(i);
            if (isAllSelected && itemModel.checked) {
                isAllSelected = true;
            } else {
                isAllSelected = false;
            }
        }

        return isAllSelected;
    }

    /**
     * Sends the ids of all checked goods in one request, to one of two submit endpoints chosen by
     * shelfStatus. It needs at least one checked item.
     */
    private void updateShelfStatus() {
        showLoading();
        DynamicUrlRequest request;
        if (shelfStatus == 1) {
            request = new DynamicUrlRequest("http://shop-api.example:8088/shop/goods/submit/on");
        } else {
            request = new DynamicUrlRequest("http://shop-api.example:8088/shop/goods/submit/off");
        }
        final ArrayList<ProductModel> updateList = new ArrayList<>();
        final StringBuilder selectedListIds = new StringBuilder();

        // updateList receives only the checked items, so the loop below never skips an entry. The
        // comma rule then joins every id, for example ids 12 and 34 give "12,34".
        productAdapter.collectMatching(updateList, new RefreshAdapter.ItemMatcher<ProductModel>() {
            @Override
            public boolean matches(int position, ProductModel item) {
                return item.checked;
            }
        });
        final int size = updateList.size();
        if (size > 0) {

            for (int i = 0; i < size; i++) {
                final ProductModel itemModel = updateList.get(i);
                if (itemModel.checked) {
                    selectedListIds.append(itemModel.productId);
                    if (i + 1 < size) {
                        selectedListIds.append(",");
                    }
                }
            }

            request.addParam("id", selectedListIds.toString());

            apiClient.send(request, new ApiCallback() {

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    hideLoading();
                }

                @Override
                public void parseData(JSONObject json, boolean isCachedJsonData) throws JSONException {
                    super.parseData(json, isCachedJsonData);
                }

                @Override
                public void onSuccess(String body, boolean isCachedJsonData) {
                    super.onSuccess(body, isCachedJsonData);
                    // After a successful submit, the goods in updateList are posted as a
                    // ProductListEvent, which this activity also receives to remove them from its
                    // own list.
                    if (errNo == 0) {
                        titleBar.setSubmitButtonText("全选");
                        EventBus.getDefault().post(new ProductListEvent(updateList));
                        // With status 1 the dialog stays up until confirmed. Confirming posts
                        // FlagEvent(true) and closes the screen. Any other status posts
                        // FlagEvent(false), keeps the screen open and shows a toast.
                        if (shelfStatus == 1) {
                            final AlertPopupWindow alertPopupWindow = new AlertPopupWindow(AgriculturalManagerActivity.this);
                            alertPopupWindow.show();
                            alertPopupWindow.setMessage("我们需要审核您提交的商品信息，24小时内会有审核结果，请耐心等待");
                            alertPopupWindow.setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EventBus.getDefault().post(new FlagEvent(true));
                                    AgriculturalManagerActivity.this.finish();
                                }
                            });
                        } else {
                            EventBus.getDefault().post(new FlagEvent(false));
                            ToastHelper.getInstance().setText("提交成功").show();
                        }
                    }
                    hideLoading();
                }
            });
        } else {
            // Nothing is checked, so no request is sent and a prompt toast is shown.
            hideLoading();
            ToastHelper.getInstance().setText("请选择商品").show();
        }
    }


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_agricultural_manager);
        titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setTitle("批量管理");
        titleBar.setSubmitButtonText("全选");
        // Acts as a select-all toggle. If every item is checked it unchecks them all and shows the
        // select-all label again. Otherwise it checks them all and switches the label to the
        // cancel text.
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //空列表返回
                if (productAdapter.getItemCount() == 0) return;

                if (isAllSelected()) {
                    titleBar.setSubmitButtonText("全选");
                    final int size = productAdapter.getItemCount();
                    for (int i = 0; i < size; i++) {
                        final ProductModel itemModel = (ProductModel) productAdapter.getItem(i);
                        itemModel.checked = false;
                    }
                } else {
                    titleBar.setSubmitButtonText("取消");
                    final int size = productAdapter.getItemCount();
                    for (int i = 0; i < size; i++) {
                        final ProductModel itemModel = (ProductModel) productAdapter.getItem(i);
                        itemModel.checked = true;
                    }
                }

                // Item flags were changed in place, so the whole list is redrawn to show them.
                productAdapter.notifyDataSetChanged();
            }
        });

        bottomLayout = findViewById(R.id.managet_bottom_layout);
        bottomLayout.setOnClickListener(this);
        shopDetailText = findViewById(R.id.manager_shop_detail);

        refreshLayout = findViewById(R.id.listview);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);
        // Shows the spinner before the first loadProducts(true), whose reply turns it off.
        refreshLayout.setRefreshing(true);

        productAdapter = new AgriculturalManagerAdapter(this, this);
        refreshLayout.setAdapter(productAdapter);

        // Reads shelfStatus, so initData must already have filled it from the intent. Otherwise
        // the default 0 is used.
        if (shelfStatus == 0) {
            shopDetailText.setText("下架");
        } else if (shelfStatus == 1) {
            shopDetailText.setText("上架");
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

        loadProducts(true);

    }


    /**
     * Called by the adapter when a row is tapped. It flips that product's checked flag and redraws
     * only that row.
     */
    @Override
    public void onProductSelected(ProductModel product) {
        if (!product.checked) {
            product.checked = true;
        } else {
            product.checked = false;
        }
        productAdapter.replaceItem(product);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing TAG extra leaves 0, which shows the first label and uses the second submit
            // endpoint.
            shelfStatus = bundle.getInt("TAG", 0);
        }
    }

    /**
     * Drops the goods that were just submitted, including ones posted by this activity's own
     * updateShelfStatus.
     */
    @Subscribe
    public void onAgriculturalShopUpdate(ProductListEvent updateEvent) {
        productAdapter.removeItems(updateEvent.products);
    }

    @Override
    public void onClick(View v) {
        // A fast repeat tap is ignored, so one tap sends at most one submit request.
        if (ClickUtils.isFastClick())
            return;
        if (v == bottomLayout) {
            updateShelfStatus();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so both subscriber methods only run while
        // the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Receives a ProductEvent, such as the one EditProductActivity posts after a successful edit.
     * It copies the new price and rebate into the listed item whose productId matches, and items
     * with other ids are left alone.
     */
    @Subscribe
    public void onRefreshUpdateEvent(final ProductEvent event) {
        productAdapter.updateMatching(new RefreshAdapter.ItemMatcher<ProductModel>() {
            @Override
            public boolean matches(int position, ProductModel item) {
                return item != null && item.productId == event.product.productId;
            }

            @Override
            public void onMatched(int position, ProductModel item) {
                if (item != null) {
                    item.price = event.product.price;
                    item.rebate = event.product.rebate;
                }
            }
        });
    }


}

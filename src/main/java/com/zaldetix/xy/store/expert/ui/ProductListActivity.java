/*
 * Lists the products of one catalog category for the current delivery address, grouped by shop,
 * with pull-to-refresh and paging. initData takes the catalog item and the qid, message id and
 * uid, and initView passes the ids on to the shared list adapter. loadProducts sends a request,
 * flattens the shops in the response into one list of linked ProductWrapModel entries, and hands
 * it to the adapter together with the refresh flag. pageNumber and preTime carry the paging
 * position from one response to the next load-more request.
 */
package com.zaldetix.xy.store.expert.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.AddressManager2;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.store.expert.request.GoodsListRequest;
import com.zaldetix.xy.store.expert.model.AddressModel;
import com.zaldetix.xy.store.expert.model.ProductWrapModel;
import com.zaldetix.xy.store.expert.model.StoreCatalogItemModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends BaseActivity {
    private TextView addressText;
    private TextView titleText;
    private PullRefreshLayout refreshLayout;
    private ProductItemListAdapter productAdapter;
    /**
     * pageNumber and preTime are the paging cursor. Only load-more requests send them, and each
     * successful response updates them.
     */
    private int pageNumber = 0;
    private long preTime = 0;

    private StoreCatalogItemModel storeCatalogItem;
    private int qid;
    private int messageId;
    private int uid;

    /**
     * Fills the delivery label at the top with the address's contact.
     */
    private void showAddress(AddressModel address) {
        addressText.setText(String.format("送至：%s", address.contact));
    }

    /**
     * Returns without a request when no catalog item came in the intent. A refresh leaves out pn
     * and preTime so the server starts from the first page, while load-more sends the stored
     * cursor. The page size is fixed at 15, and addrid is the current delivery address id.
     */
    private void loadProducts(final boolean refresh) {
        if (storeCatalogItem == null) {
            return;
        }
        // The title is set again from the catalog item's name on every load.
        titleText.setText(storeCatalogItem.name);
        GoodsListRequest remoteRequest = new GoodsListRequest();
        remoteRequest.addParam("cid", storeCatalogItem.itemId + "");
        remoteRequest.addParam("rn", "15");
        remoteRequest.addParam("addrid", AddressManager2.getInstance().getAddress().id + "");
        if (!refresh) {
            remoteRequest.addParam("pn", pageNumber + "");
            remoteRequest.addParam("preTime", preTime + "");
        }
        apiClient.send(remoteRequest, new ApiCallback() {
            ArrayList<ProductWrapModel> items = new ArrayList<>();

            @Override
            public void onSuccess(String data, boolean fromCache) {
                super.onSuccess(data, fromCache);
                // Stores the paging values as the callback sees them, so the next load-more
                // continues from there. hasMore is also read inside the callback and inverted to
                // give the adapter its no-more flag.
                ProductListActivity.this.pageNumber = pageNumber;
                ProductListActivity.this.preTime = preTime;
                productAdapter.loadData(refresh, !hasMore, refreshLayout, items, fromCache);
            }

            @Override
            public void parseData(JSONObject jsonData, boolean fromCache) throws JSONException {
                super.parseData(jsonData, fromCache);
                // Each list entry is a shop with its name, id and goods. All of a shop's products
                // share one ProductShopModel.
                JSONArray shopArray = jsonData.optJSONArray("list");
                if (shopArray != null) {
                    int shopLength = shopArray.length();
                    for (int i = 0; i < shopLength; i++) {
                        JSONObject shopObj = shopArray.optJSONObject(i);
                        String shopName = shopObj.optString("shopname");
                        int shopId = shopObj.optInt("shopid");
                        JSONArray itemArray = shopObj.optJSONArray("goods");
                        ProductWrapModel.ProductShopModel shopModel = new ProductWrapModel.ProductShopModel();
                        shopModel.shopId = shopId;
                        shopModel.shopName = shopName;
                        if (itemArray != null) {
                            // chain the shop's products to their neighbours
                            ProductWrapModel previous = null;
                            int length = itemArray.length();
                            // Example: a shop with goods [a, b, c] gives a.next = b, b.previous =
                            // a, b.next = c and c.previous = b, while a.previous and c.next stay
                            // null. previous resets for each shop, so the next shop starts a new
                            // chain.
                            for (int j = 0; j < length; j++) {
                                ProductWrapModel product = new ProductWrapModel();
                                product.shop = shopModel;
                                if (previous != null) {
                                    previous.next = product;
                                }
                                product.previous = previous;
                                JSONObject itemObj = itemArray.optJSONObject(j);
                                product.product.parse(itemObj);
                                items.add(product);
                                previous = product;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_product_list);
        titleBar = findViewById(R.id.title_bar);
        addressText = findViewById(R.id.lbs_text);
        titleText = findViewById(R.id.text);
        // Products load only when a delivery address exists, because every request sends its id.
        // Otherwise the screen finishes with a delivery-address error toast.
        final AddressModel address = AddressManager2.getInstance().getAddress();
        if (address != null) {
            showAddress(address);
            refreshLayout = findViewById(R.id.list);
            productAdapter = new ProductItemListAdapter(this, qid, messageId, uid);
            refreshLayout.setAdapter(productAdapter);
            refreshLayout.setOnVerticalRefreshListener(refreshListener);
            loadProducts(true);
        } else {
            this.finish();
            ToastHelper.getInstance().setText("配送地址错误!").show();
        }
    }

    /**
     * Set when the activity object is created, so it already exists when initView attaches it.
     * Pulling down reloads from the start and reaching the end loads the next page; the scroll and
     * load-complete hooks do nothing.
     */
    IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onRefresh() {
            loadProducts(true);
        }

        @Override
        public void onLoadComplete(boolean hasMore) {

        }

        @Override
        public void onLoadMore() {
            loadProducts(false);
        }
    };

    @Override
    protected void initData() {
        // Missing extras leave storeCatalogItem null, which makes loadProducts return at once, and
        // leave the ids at 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            storeCatalogItem = bundle.getParcelable("BUNDLE_StoreCatalogItemModel");
            qid = bundle.getInt("BUNDLE_QID");
            messageId = bundle.getInt("BUNDLE_MSGID");
            uid = bundle.getInt("BUNDLE_UID");
        }
        super.initData();
    }
}

/*
 * Handles one page of products for StoreIndexFragment. parseData builds one ProductWrapModel per
 * good, sharing a shop model and linked to its neighbours through previous and next. onSuccess
 * then copies the page number back to the fragment, loads the list into itemAdapter and offers the
 * first-use guide. isChanged picks which of the two lists is filled and later passed on, and
 * refresh decides whether new items continue from the adapter's last item.
 */
package com.zaldetix.xy.store.expert.ui;

import com.android.volley.VolleyError;
import com.zaldetix.xy.base.SharedPrefs;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.store.expert.model.ProductWrapModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProductListCallback extends ApiCallback {
    ArrayList<ProductWrapModel> appendedProducts;
    ArrayList<ProductWrapModel> refreshedProducts;
    final StoreIndexFragment fragment;
    /**
     * Fixed per request: true for pull-to-refresh or a newly selected category, false for load
     * more.
     */
    final boolean refresh;

    ProductListCallback(StoreIndexFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    private void showGuideIfNeeded() {
        // The guide is offered after every successful load until a step completes normally and
        // stores this flag.
        if (!SharedPrefs.getInstance().getBoolean("KEY_GUIDE_JINDIAN", false)) {
            GuideCallback step = new GuideCallback(this);
            step.attach(fragment.getBaseActivity());
        }
    }

    @Override
    public void onError(VolleyError error) {
        super.onError(error);
    }

    @Override
    public void onSuccess(String json, boolean isChanged) {
        super.onSuccess(json, isChanged);

        // pageNumber and hasMore are not declared here and are read after super.onSuccess; copying
        // pageNumber back lets the next loadProducts(false) send it as pn.
        fragment.pageNumber = pageNumber;
        // The trailing flag differs by branch: true with the refreshed list, false with the
        // appended one.
        if (isChanged) {
            fragment.itemAdapter.loadData(
                refresh, !hasMore,
                fragment.itemLayout, refreshedProducts,
                isChanged, true
            );
        } else {
            fragment.itemAdapter.loadData(
                refresh, !hasMore,
                fragment.itemLayout, appendedProducts,
                isChanged, false
            );
        }
        
        showGuideIfNeeded();
    }

    @Override
    public void parseData(JSONObject json, boolean isChanged) throws JSONException {
        super.parseData(json, isChanged);

        // Only the list matching isChanged is recreated, and onSuccess reads that same list, so
        // the other keeps whatever an earlier parse left.
        if (isChanged) {
            refreshedProducts = new ArrayList<>();
        } else {
            appendedProducts = new ArrayList<>();
        }

        JSONArray listArray = json.optJSONArray("list");
        if (listArray != null) {
            int count = listArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject oneWrap = listArray.optJSONObject(i);

                String shopName = oneWrap.optString("shopname");
                int shopId = oneWrap.optInt("shopid");
                JSONArray goodsArray = oneWrap.optJSONArray("goods");

                ProductWrapModel.ProductShopModel shop = new ProductWrapModel.ProductShopModel();
                shop.shopId = shopId;
                shop.shopName = shopName;

                if (goodsArray != null) {
                    // 加载更多时接在已有列表的最后一项之后，前后项互相链接
                    ProductWrapModel preModel = !refresh && fragment.itemAdapter.getItems().size() != 0
                            ? (ProductWrapModel) fragment.itemAdapter.getItem(fragment.itemAdapter.getItemCount() - 1) : null;

                    // Within one shop each model links to the one before it; the first takes
                    // preModel, which is null on a refresh or when the adapter is empty.
                    int goodsCount = goodsArray.length();
                    for (int j = 0; j < goodsCount; j++) {
                        ProductWrapModel model = new ProductWrapModel();
                        model.shop = shop;
                        if (preModel != null) {
                            preModel.next = model;
                        }
                        model.previous = preModel;
                        model.product.parse(goodsArray.optJSONObject(j));
                        if (isChanged) {
                            refreshedProducts.add(model);
                        } else {
                            appendedProducts.add(model);
                        }
                        preModel = model;
                    }
                }
            }
        }
    }
}

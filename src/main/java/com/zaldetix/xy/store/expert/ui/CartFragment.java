/*
 * Shows the shopping cart: it loads cart lines grouped by shop, lets the user tick single lines,
 * whole shops or everything, change quantities and delete lines, then sends the ticked lines to a
 * split-order request and opens PreOrderListActivity with the result. loadCartItems links the
 * items of one shop through previous/next, and the check and delete handlers walk those links to
 * keep the shop's open flag true only while every item of that shop is selected. Every change ends
 * in refreshSummary, which redraws the check-all icon, the total of the selected lines and the
 * bottom bar. Server writes go through syncCartItem and deleteCartItem, whose callbacks run only
 * when errNo is 0, so local state changes only after the server accepts. queryId, messageId and
 * userId come in through newInstance and go on to the adapter and the next screen, and a
 * CartRefreshEvent posted on EventBus reloads the cart while the fragment is registered between
 * onCreate and onDestroy.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.AddressManager2;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.expert.holder.CartRefreshEvent;
import com.zaldetix.xy.store.expert.model.AddressModel;
import com.zaldetix.xy.store.expert.model.ProductWrapModel;
import com.zaldetix.xy.store.expert.request.CartDeleteRequest;
import com.zaldetix.xy.store.expert.request.CartListRequest;
import com.zaldetix.xy.store.expert.request.CartModifyRequest;
import com.zaldetix.xy.store.expert.request.SplitOrderRequest;
import com.zaldetix.xy.store.expert.widget.CartItemCardView;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.TimeFormatter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */

public class CartFragment extends BaseFragment implements View.OnClickListener, CartItemCardView.ICartItemCardListener {
    private PullRefreshLayout cartList;
    private CartItemListAdapter cartAdapter;
    private View emptyView;
    private ImageView checkAllIcon;
    private View submitButton;
    private TextView priceText;
    /**
     * Set only by enableSubmitMode and read only in initViews, so it takes effect only when set
     * before the views are built.
     */
    private boolean submitMode = false;
    private View bottomLayout;
    private int queryId, messageId, userId;


    /**
     * The ids go on the fields and also into the arguments Bundle. initViews reads them back from
     * the arguments, so the values survive when the system recreates the fragment through its
     * empty constructor.
     */
    public static  CartFragment newInstance(int queryId, int messageId, int userId) {
        CartFragment fragment = new CartFragment();
        fragment.queryId = queryId;
        fragment.messageId = messageId;
        fragment.userId = userId;
        Bundle args = new Bundle();
        args.putInt("queryId", queryId);
        args.putInt("messageId", messageId);
        args.putInt("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only a pull to refresh does anything here. The whole cart arrives in one request, so
     * load-more and the scroll callbacks stay empty.
     */
    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onRefresh() {
            loadCartItems();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onLoadComplete(boolean force) {

        }

        @Override
        public void onLoadMore() {
        }
    };

    /**
     * Sends the product id with model.status as its quantity. The address id is added only when an
     * address is set. When canRequest is false, nothing is sent, no loading is shown and the
     * callback never runs. Loading is hidden on both the error path and the success path.
     */
    private void syncCartItem(final ProductWrapModel model, final Runnable callback) {
        if (getBaseActivity().canRequest()) {
            getBaseActivity().showLoading();
            CartModifyRequest request = new CartModifyRequest();
            AddressModel addressModel = AddressManager2.getInstance().getAddress();
            if (addressModel != null) {
                request.addParam("addrid", "" + addressModel.id);
            }
            request.addParam("ids", "" + model.product.productId);
            request.addParam("nums", "" + model.status);
            PDApplication.getInstance().getExecutorHolder().send(request, new ApiCallback() {
                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    getBaseActivity().hideLoading();
                }

                @Override
                public void onSuccess(String url, boolean fromCache) {
                    super.onSuccess(url, fromCache);
                    if (errNo == 0) {
                        callback.run();
                    }
                    getBaseActivity().hideLoading();
                }
            });
        }
    }

    /**
     * Pass true when selection flags changed in place and the rows must rebind. Pass false when
     * the adapter already refreshed itself, as after removeItem or loadData. Only selected lines
     * count toward the total: a selected line at price 2.5 with quantity 4 plus a selected line at
     * 10 with quantity 1 gives 20, and unselected lines add nothing.
     */
    private void refreshSummary(boolean dataChanged) {
        if (dataChanged) {
            cartAdapter.notifyDataSetChanged();
        }

        updateCheckAllIcon();
        double pricedouble = 0;
        for (int i = 0, size = cartAdapter.getItemCount(); i < size; i++) {
            ProductWrapModel model = cartAdapter.getItem(i);
            if (model.selected) {
                double priceSingle = model.product.price * model.status;
                pricedouble += priceSingle;
            }
        }
        priceText.setText(TimeFormatter.formatDouble(pricedouble));

        // An empty cart hides the bottom bar, so check-all and submit cannot be reached with no
        // items.
        if (cartAdapter.getItemCount() == 0) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works like syncCartItem but sends only the product id. The callback runs only when errNo is
     * 0.
     */
    private void deleteCartItem(final ProductWrapModel model, final Runnable callback) {
        if (getBaseActivity().canRequest()) {
            getBaseActivity().showLoading();
            CartDeleteRequest request = new CartDeleteRequest();
            AddressModel addressModel = AddressManager2.getInstance().getAddress();
            if (addressModel != null) {
                request.addParam("addrid", "" + addressModel.id);
            }
            request.addParam("ids", "" + model.product.productId);
            PDApplication.getInstance().getExecutorHolder().send(request, new ApiCallback() {
                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    getBaseActivity().hideLoading();
                }

                @Override
                public void onSuccess(String url, boolean fromCache) {
                    super.onSuccess(url, fromCache);
                    if (errNo == 0) {
                        callback.run();
                    }
                    getBaseActivity().hideLoading();
                }
            });
        }
    }

    private void updateCheckAllIcon() {
        checkAllIcon.setImageResource(isAllChecked() ? R.drawable.icon_cart_checked : R.drawable.icon_cart_uncheck);
    }

    /**
     * An empty cart counts as not all checked. After one unselected item, the result stays false
     * for the rest of the loop: selected, unselected, selected gives true, false, false.
     */
    private boolean isAllChecked() {
        boolean allcheck = false;
        if (cartAdapter.getItemCount() != 0) {
            allcheck = true;
            for (int i = 0, size = cartAdapter.getItemCount(); i < size; i++) {
                ProductWrapModel model = cartAdapter.getItem(i);
                if (allcheck && model.selected) {
                    allcheck = true;
                } else {
                    allcheck = false;
                }
            }
        }
        return allcheck;
    }

    /**
     * 订单拆分 结算
     */
    private void checkout() {
        // Returns without showing loading when requests are blocked or the cart is empty.
        if (!getBaseActivity().canRequest() || cartAdapter.getItemCount() <= 0) return;
        getBaseActivity().showLoading("结算中...");
        final SplitOrderRequest request = new SplitOrderRequest();
        final StringBuilder ids = new StringBuilder();
        final StringBuilder nums = new StringBuilder();
        final ArrayList<ProductWrapModel> tempitems = new ArrayList<>();
        // Only selected lines are collected, in adapter order. So the selected test below always
        // passes, and a comma goes between every pair. Products 11 (quantity 2) and 15 (quantity
        // 1) give gids "11,15" and amounts "2,1". With nothing selected, both parameters are empty
        // strings.
        cartAdapter.collectMatching(tempitems, new RefreshAdapter.ItemMatcher<ProductWrapModel>() {
            @Override
            public boolean matches(int position, ProductWrapModel item) {
                return item.selected;
            }
        });

        int lenth = tempitems.size();
        for (int index = 0; index < lenth; index++) {
            ProductWrapModel pwModel = tempitems.get(index);
            if (pwModel.selected) {
                ids.append(pwModel.product.productId);
                nums.append(pwModel.status);
                if (index + 1 < lenth) {
                    ids.append(",");
                    nums.append(",");
                }
            }
        }
        request.addParam("gids", ids.toString());
        request.addParam("amounts", nums.toString());
        getTaskExecutor().send(request, new ApiCallback() {
            // These are filled in parseData from the response and read in onSuccess to build the
            // intent.
            ArrayList<ProductWrapModel> items = new ArrayList<>();
            int caipuAmount;

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                getBaseActivity().hideLoading();
            }

            @Override
            public void onSuccess(String url, boolean fromCache) {
                super.onSuccess(url, fromCache);
                if (errNo == 0) {
                    // The parsed lines and the three ids go to PreOrderListActivity. Loading is
                    // hidden whether or not errNo is 0.
                    Intent intent = new Intent(getBaseActivity(), PreOrderListActivity.class);
                    intent.putParcelableArrayListExtra("BUNDLE_PRODUCT_WRAP_MODELS", items);
                    intent.putExtra("BUNDLE_CPAMOUNT", caipuAmount);
                    intent.putExtra("BUNDLE_QID", queryId);
                    intent.putExtra("BUNDLE_MSGID", messageId);
                    intent.putExtra("BUNDLE_UID", userId);
                    getBaseActivity().startActivity(intent);
                }
                getBaseActivity().hideLoading();
            }

            @Override
            public void parseData(JSONObject jsonObject, boolean fromCache) throws JSONException {
                super.parseData(jsonObject, fromCache);
                // Each list entry is one shop group. Its rebate, money and fee values are stored
                // into distance, lng and lat of one shop model that all of its lines share. Unlike
                // loadCartItems, these lines are not linked through previous/next.
                JSONArray array = jsonObject.optJSONArray("list");
                caipuAmount = jsonObject.optInt("cpamount");
                if (array != null) {
                    int count = array.length();
                    JSONObject jsObj, childObj;
                    for (int i = 0; i < count; i++) {
                        JSONObject ity = array.optJSONObject(i);

                        JSONArray goods = ity.optJSONArray("lines");
                        ProductWrapModel.ProductShopModel pshop = new ProductWrapModel.ProductShopModel();
                        pshop.distance = ity.optDouble("rebate");
                        pshop.lng = ity.optDouble("money");
                        pshop.lat = ity.optDouble("fee");
                        jsObj = ity.optJSONObject("shop");
                        pshop.shopId = jsObj.optInt("id");//店铺 id
                        pshop.shopName = jsObj.optString("name");//店铺名称
                        pshop.address = jsObj.optString("address");//店铺地址
                        pshop.contact = jsObj.optString("contact");//店铺联系人
                        pshop.phone = jsObj.optString("phone");//店铺联系电话

                        int innerCount = goods.length();
                        for (int j = 0; j < innerCount; j++) {
                            JSONObject inner = goods.optJSONObject(j);
                            ProductWrapModel model = new ProductWrapModel();
                            model.shop = pshop;
                            childObj = inner.optJSONObject("goods");
                            model.product.parse(childObj);
                            model.weight = inner.optDouble("price");//单价
                            model.cost = inner.optDouble("monet");//Product总金额
                            model.status = inner.optInt("amount");//Product个数
                            // Each line's amount is added to the shared shop's rank, so two lines
                            // with amounts 2 and 3 raise that shop's rank by 5.
                            model.shop.rank += model.status;
                            items.add(model);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_store_cart;
    }

    /**
     * After the server confirms, open is recomputed from the neighbours only, since the walks
     * start at next and previous. Deleting an unselected item between two selected ones sets open
     * to true. A shop's only item has no neighbours, which also leaves open true.
     */
    @Override
    public void onDelete(final ProductWrapModel model) {
        deleteCartItem(model, new Runnable() {
            @Override
            public void run() {
                boolean all = true;
                ProductWrapModel temp = model.next;
                while (temp != null) {
                    if (all && temp.selected) {
                        all = true;
                    } else {
                        all = false;
                    }
                    temp = temp.next;
                }
                temp = model.previous;
                while (temp != null) {
                    if (all && temp.selected) {
                        all = true;
                    } else {
                        all = false;
                    }
                    temp = temp.previous;
                }
                model.shop.open = all;

                // These steps join the neighbours directly, so later walks along the chain skip
                // the deleted model. A model with no neighbours changes nothing.
                if (model.next != null) {
                    model.next.previous = model.previous;
                } else if (model.previous != null) {
                    model.previous.next = null;
                }
                if (model.previous != null) {
                    model.previous.next = model.next;
                } else if (model.next != null) {
                    model.next.previous = null;
                }
                cartAdapter.removeItem(model);
                // removeItem has already updated the adapter, so no full notify is needed.
                refreshSummary(false);
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Reads the ids back from the arguments, which still hold them after recreation, when the
        // fields set in newInstance would be zero.
        Bundle args = getArguments();
        if (args != null) {
            queryId = args.getInt("queryId");
            messageId = args.getInt("messageId");
            userId = args.getInt("userId");
        }
        titleBar = findView(R.id.title_bar);
        titleBar.setTitle("购物车");

        if (submitMode) {
            titleBar.showSubmitButton();
            titleBar.showButtons();
            titleBar.setSubmitButtonText("继续购物");
            titleBar.setSubmitOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseActivity(), StoreMainActivity.class);
                    getBaseActivity().startActivity(intent);
                    getBaseActivity().finish();
                }
            });
        } else {
            titleBar.hideSubmitButton();
            titleBar.hideBackButton();
        }

        cartList = findView(R.id.list);
        cartList.setOnVerticalRefreshListener(refreshListener);
        emptyView = findView(R.id.empty);
        // The three ids reach every CartItemCardView through the adapter's options, in this order.
        cartAdapter = new CartItemListAdapter(getBaseActivity(), this, queryId, messageId, userId);
        cartList.setAdapter(cartAdapter);
        cartList.setRefreshing(true);
        cartList.setEmptyView(emptyView);
        checkAllIcon = findView(R.id.check_all);
        checkAllIcon.setOnClickListener(this);
        submitButton = findView(R.id.submit);
        submitButton.setOnClickListener(this);
        priceText = findView(R.id.price);

        bottomLayout = findView(R.id.bottom_layout);
        // This must run after titleBar is assigned, because loadCartItems returns early while
        // titleBar is null. Refresh events that arrive before the views exist are ignored.
        loadCartItems();
    }

    @Override
    public void onToggleEdit(ProductWrapModel model) {
        // All items of a shop share one shop model, so this flag flips for the whole shop at once.
        model.shop.enabled = !model.shop.enabled;
        refreshSummary(true);
    }

    @Override
    public void onNumChanged(ProductWrapModel model) {
        // model.status is sent as the new quantity. The total is recomputed only after the server
        // accepts it.
        syncCartItem(model, new Runnable() {
            @Override
            public void run() {
                refreshSummary(false);
            }
        });
    }

    @Override
    public void onHeaderCheck(ProductWrapModel model) {
        // This walks forward through next only, so every item of the shop changes only when the
        // call comes from the shop's first item, whose previous is null.
        model.shop.open = !model.shop.open;
        boolean open = model.shop.open;
        ProductWrapModel temp = model;
        while (temp != null) {
            temp.selected = open;
            temp = temp.next;
        }
        refreshSummary(true);
    }

    @Override
    public void onBodyCheck(ProductWrapModel model) {
        // The forward walk includes the model itself and the backward walk starts at previous, so
        // open ends true only if every item in the shop's chain is selected.
        model.selected = !model.selected;
        boolean all = true;
        ProductWrapModel temp = model;
        while (temp != null) {
            if (all && temp.selected) {
                all = true;
            } else {
                all = false;
            }
            temp = temp.next;
        }
        temp = model.previous;
        while (temp != null) {
            if (all && temp.selected) {
                all = true;
            } else {
                all = false;
            }
            temp = temp.previous;
        }
        model.shop.open = all;
        refreshSummary(true);
    }

    @Override
    public void onClick(View v) {
        // Repeated fast taps are dropped, so one tap cannot toggle check-all twice.
        if (ClickUtils.isFastClick()) return;
        if (checkAllIcon == v) {
            // The current all-checked state decides the direction. Both the shop flags and the
            // item flags are set, so the header checks stay consistent with the items.
            if (isAllChecked()) {
                for (int i = 0, size = cartAdapter.getItemCount(); i < size; i++) {
                    cartAdapter.getItem(i).shop.open = false;
                    cartAdapter.getItem(i).selected = false;
                }
            } else {
                for (int i = 0, size = cartAdapter.getItemCount(); i < size; i++) {
                    cartAdapter.getItem(i).shop.open = true;
                    cartAdapter.getItem(i).selected = true;
                }
            }
            refreshSummary(true);

        } else if (submitButton == v) {
            checkout();
        }
    }

    /**
     * Must be called before initViews runs, because the title bar is set up only there.
     */
    public void enableSubmitMode() {
        submitMode = true;
    }

    @Subscribe
    public void refreshCartEvent(CartRefreshEvent event) {
        loadCartItems();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void loadCartItems() {
        // Skips loading while the views are not built or no address is set, since the request
        // needs the address id.
        if (titleBar == null || AddressManager2.getInstance().getAddress() == null) {
            return;
        }
        CartListRequest request = new CartListRequest();
        request.addParam("addrid", "" + AddressManager2.getInstance().getAddress().id);
        getTaskExecutor().send(request, new ApiCallback() {
            ArrayList<ProductWrapModel> items = new ArrayList<>();

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                cartList.setRefreshing(false);
            }


            @Override
            public void onSuccess(String url, boolean fromCache) {
                super.onSuccess(url, fromCache);
                if (errNo == 0) {
                    // Replaces the adapter contents with the freshly parsed items. The summary
                    // then needs no extra notify.
                    cartAdapter.loadData(true, true, cartList, items, fromCache);
                    refreshSummary(false);
                }
            }

            @Override
            public void parseData(JSONObject jsonObject, boolean fromCache) throws JSONException {
                super.parseData(jsonObject, fromCache);
                JSONArray array = jsonObject.optJSONArray("list");
                if (array != null) {
                    int count = array.length();
                    JSONObject jObj, childs;
                    // before is reset for each shop, so chains never cross shops. Goods g1, g2 and
                    // g3 give g1.previous null, g1.next g2, g2.next g3 and g3.previous g2, while
                    // g3.next is never set here.
                    for (int i = 0; i < count; i++) {
                        jObj = array.optJSONObject(i);
                        JSONArray childArray = jObj.optJSONArray("goods");
                        ProductWrapModel.ProductShopModel pshop = new ProductWrapModel.ProductShopModel();
                        pshop.shopId = jObj.optInt("shopid");
                        pshop.shopName = jObj.optString("shopname");
                        if (childArray != null) {
                            int innerCount = childArray.length();
                            ProductWrapModel before = null;
                            ProductWrapModel model;
                            for (int j = 0; j < innerCount; j++) {
                                model = new ProductWrapModel();
                                model.shop = pshop;
                                if (before != null) {
                                    before.next = model;
                                }
                                model.previous = before;
                                childs = childArray.optJSONObject(j);
                                model.product.parse(childs);
                                model.status = childArray.optJSONObject(j).optInt("amount");
                                items.add(model);
                                before = model;
                            }
                        }
                    }
                }
            }
        });
    }
}

/*
 * Shows the product lines handed over in the launching intent as an order to confirm, totals price
 * and freight once per run of same-shop items, lets the user open ReadyMoneyActivity to pick a
 * coupon, and submits the order. initView reads productWraps, cpAmount, qid, msgId and uid, which
 * initData fills from the intent extras. So initData has to run before initView. The instance is
 * registered on EventBus between onCreate and onDestroy, and it receives the coupon choice and
 * delivery changes that update the shown state. A successful submit parses the response into new
 * wrap models and opens PayOrderListActivity with them.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.AddressManager2;
import com.zaldetix.xy.base.SharedPrefs;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.expert.holder.DeliveryModelHolder;
import com.zaldetix.xy.store.expert.holder.OrderSubmittedHolder;
import com.zaldetix.xy.store.expert.holder.ReadyMoneyModelHolder;
import com.zaldetix.xy.store.expert.model.AddressModel;
import com.zaldetix.xy.store.expert.model.ProductWrapModel;
import com.zaldetix.xy.store.expert.model.ReadyMoneyModel;
import com.zaldetix.xy.store.expert.request.OrderConfirmRequest;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in the fields below. productWraps is the same list given to the adapter, so
 * changes made through adapter matching and the totals both read these objects.
 */
public class PreOrderListActivity extends BaseActivity implements View.OnClickListener {

    private PullRefreshLayout refreshLayout;
    private PreOrderListAdapter adapter;
    /**
     * priceText shows the grand total and feeText the freight, both recomputed by updateTotals.
     * readyMoneyText shows the coupon state written by refreshReadyText.
     */
    private TextView priceText, feeText, readyMoneyText;
    private View submitButton, readyLayout;
    private RelativeLayout bottomLayout;
    /**
     * Overlay views for the one-time coupon hint; tapping any of them hides all three.
     */
    private View iconHint, bgBottom, bgOrder;
    /**
     * List order matters: shop linking, totals and the comma-joined request strings all follow it.
     */
    private ArrayList<ProductWrapModel> productWraps;
    /**
     * Number of available coupons from the extras. A value above zero lets the coupon screen open
     * and the first-time hint show.
     */
    private int cpAmount;
    private boolean orderFirstShown;
    /**
     * Stays null until onReadyMoneySelectEventt delivers a choice; only a checked choice is sent
     * as cpids.
     */
    private ReadyMoneyModel readyMoney;
    /**
     * Read from the extras (0 when a key is missing) and forwarded to the adapter, the request and
     * PayOrderListActivity.
     */
    private int qid, msgId, uid;

    @Override
    protected void initView() {
        super.initView();

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_preorder_list);

        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("提交订单");

        priceText = findViewById(R.id.price);
        feeText = findViewById(R.id.fee);
        readyMoneyText = findViewById(R.id.ready_money_text);
        readyMoneyText.setOnClickListener(this);
        readyLayout = findViewById(R.id.bottom_ready_layout);
        readyLayout.setOnClickListener(this);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        bottomLayout = findViewById(R.id.bottom_layout);

        iconHint = findViewById(R.id.icon_hint);
        bgBottom = findViewById(R.id.bg_bottom);
        bgOrder = findViewById(R.id.bg_order);

        iconHint.setOnClickListener(this);
        bgBottom.setOnClickListener(this);
        bgOrder.setOnClickListener(this);

        refreshLayout = findViewById(R.id.list);
        // The adapter receives qid, msgId and uid at construction, so initData must already have
        // read them.
        adapter = new PreOrderListAdapter(this, qid, msgId, uid);
        refreshLayout.setAdapter(adapter);
        // Pull dragging is turned off, which is why verticalRefreshListener can leave every
        // callback empty.
        refreshLayout.setAllowDragged(false);
        refreshLayout.setOnVerticalRefreshListener(verticalRefreshListener);

        // A missing or empty list means there is nothing to order. The screen finishes and shows a
        // toast, and the else branch with the rest of the setup is skipped.
        if (null == productWraps || productWraps.size() <= 0) {
            finish();
            ToastHelper.getInstance().setText("结算失败").show();
        } else {
            // link consecutive items that belong to the same shop
            ProductWrapModel wrapModelPrevious = null;
            for (ProductWrapModel wrapModel : productWraps) {
                // wrapModel.shop must be non-null for every item. Example with shops A, A, B: the
                // second A gets previous = first A and first A.next = second A. When B arrives,
                // second A.next is cleared and B.previous is null.
                if (null != wrapModelPrevious && wrapModel.shop.equals(wrapModelPrevious.shop)) {
                    wrapModel.previous = wrapModelPrevious;
                    wrapModelPrevious.next = wrapModel;
                } else {
                    wrapModel.previous = null;
                    if (null != wrapModelPrevious) {
                        wrapModelPrevious.next = null;
                    }
                }
                wrapModelPrevious = wrapModel;
            }

            // The totals are computed after loading, because updateTotals iterates
            // adapter.getItems().
            adapter.loadData(true, true, refreshLayout, productWraps, false);

            updateTotals(false);
            refreshReadyText(cpAmount);

            // The hint shows only when coupons are available and the stored flag is still unset.
            // The flag is written as soon as the hint is shown, so later visits skip straight to
            // hideHints.
            orderFirstShown = SharedPrefs.getInstance().getBoolean("KEY_ORDER_FIRST", false);
            if (cpAmount > 0 && !orderFirstShown) {
                orderFirstShown = SharedPrefs.getInstance().putBoolean("KEY_ORDER_FIRST", true);
                iconHint.setVisibility(View.VISIBLE);
                bgBottom.setVisibility(View.VISIBLE);
                bgOrder.setVisibility(View.VISIBLE);
            } else {
                hideHints();
            }
        }
    }

    /**
     * The cpAmount parameter is used only when no checked coupon is chosen. Zero picks the fixed
     * empty text; otherwise the count is formatted, for example 3 gives "3张可用".
     */
    private void refreshReadyText(int cpAmount) {
        if (null != readyMoney && readyMoney.checked) {
            readyMoneyText.setText("已选择");
        } else {
            readyMoneyText.setText(cpAmount == 0 ? "暂无可用" : String.format("%s张可用", cpAmount));
        }
    }

    private void hideHints() {
        iconHint.setVisibility(View.GONE);
        bgBottom.setVisibility(View.GONE);
        bgOrder.setVisibility(View.GONE);
    }

    /**
     * Passing true refreshes the list first. Freight and money are counted once per run of
     * consecutive items with an equal shop, because previous only changes when the shop changes.
     * Example: two items of shop A with lng 10 and lat 2, then shop B with lng 5 and lat 0, gives
     * price 10+2+5 = 17.00 and fee 2.00. A shop that reappears after another shop is counted
     * again.
     */
    public void updateTotals(boolean doNotification) {
        if (doNotification) {
            adapter.notifyDataSetChanged();
        }

        double price = 0, fee = 0;
        ProductWrapModel.ProductShopModel previous = null;
        for (ProductWrapModel wrapModel : adapter.getItems()) {
            // On the first item previous is null, so equals returns false and that shop is always
            // counted.
            if (!wrapModel.shop.equals(previous)) {
                price += wrapModel.shop.lng + wrapModel.shop.lat;
                fee += wrapModel.shop.lat;

                previous = wrapModel.shop;
            }
        }

        priceText.setText(String.format("%.2f", price));
        feeText.setText(String.format("含运费%.2f元", fee));
    }

    @Override
    protected void initData() {
        // With no extras, every field keeps its default, and initView then finishes because
        // productWraps is null.
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            productWraps = extras.getParcelableArrayList("BUNDLE_PRODUCT_WRAP_MODELS");
            cpAmount = extras.getInt("BUNDLE_CPAMOUNT");
            qid = extras.getInt("BUNDLE_QID");
            msgId = extras.getInt("BUNDLE_MSGID");
            uid = extras.getInt("BUNDLE_UID");
        }

        // The extras are read before super.initData, so the fields are already set for whatever
        // the base class runs next.
        super.initData();
    }

    @Override
    public void onClick(View v) {
        // The whole click is dropped whenever isFastClick returns true, so a double tap cannot
        // submit twice.
        if (!ClickUtils.isFastClick()) {
            if (submitButton == v) {
                submitOrder();
            } else if (readyMoneyText == v || v == readyLayout) {
                if (cpAmount > 0) {
                    goToReadyMoney();
                } else {
                    ToastHelper.getInstance().setText("暂无可用").show();
                }
            } else if (v == iconHint || v == bgBottom || v == bgOrder) {
                hideHints();
            }
        }
    }

    /**
     * Builds four parallel comma-joined strings in list order. Example: items with productId 7 and
     * 9 and status 1 and 3 give gids "7,9" and amounts "1,3". The separator is added only between
     * entries, so there is no trailing comma.
     */
    private void goToReadyMoney() {
        if (null != productWraps && productWraps.size() > 0) {
            StringBuilder strGids = new StringBuilder();
            StringBuilder strAmounts = new StringBuilder();
            StringBuilder strShops = new StringBuilder();
            StringBuilder strDeliveries = new StringBuilder();

            ProductWrapModel wrapModel;
            int size = productWraps.size();
            for (int i = 0; i < size; i++) {
                wrapModel = productWraps.get(i);

                strGids.append(wrapModel.product.productId);
                strAmounts.append(wrapModel.status);
                strShops.append(wrapModel.shop.shopId);
                strDeliveries.append(wrapModel.shop.deliveryType);

                if (i + 1 < size) {
                    strGids.append(",");
                    strAmounts.append(",");
                    strShops.append(",");
                    strDeliveries.append(",");
                }
            }

            Intent intent = new Intent(this, ReadyMoneyActivity.class);
            intent.putExtra("BUNDLE_GIDS", strGids.toString());
            intent.putExtra("BUNDLE_AMOUNTS", strAmounts.toString());
            intent.putExtra("BUNDLE_SHOPS", strShops.toString());
            intent.putExtra("BUNDLE_DELIVERYS", strDeliveries.toString());
            // The current choice is passed along, possibly null, so the coupon screen can start
            // from it. The result comes back as a ReadyMoneyModelHolder event, not as an activity
            // result.
            intent.putExtra("BUNDLE_READYMODEL", readyMoney);
            startActivity(intent);
            hideHints();
        }
    }

    @Subscribe
    public void onReadyMoneySelectEventt(ReadyMoneyModelHolder modelHolder) {
        // Replaces the stored coupon, including with an unchecked one, and redraws the label. The
        // value is read again by submitOrder.
        readyMoney = modelHolder.readyMoney;
        refreshReadyText(cpAmount);
    }

    /**
     * Nothing happens unless canRequest allows it. The loading dialog is shown before the address
     * check, so that path has to hide it again itself.
     */
    private void submitOrder() {
        if (canRequest()) {
            showLoading("订单提交中...");

            OrderConfirmRequest request = new OrderConfirmRequest();
            request.addParam("qid", qid + "");
            request.addParam("msgid", msgId + "");
            // Without a delivery address the request is built but never sent.
            if (null == AddressManager2.getInstance().getAddress()) {
                ToastHelper.getInstance().setText("配送地址错误!").show();
                hideLoading();
            } else {
                request.addParam("addr", AddressManager2.getInstance().getAddress().id + "");
                StringBuilder strGids = new StringBuilder();
                StringBuilder strAmounts = new StringBuilder();
                StringBuilder strShopIds = new StringBuilder();
                StringBuilder strDeliveryTypes = new StringBuilder();

                ProductWrapModel wrapModel;
                // Uses the same encoding as goToReadyMoney, where each item's status is sent as
                // its amount.
                int size = productWraps.size();
                for (int i = 0; i < size; i++) {
                    wrapModel = productWraps.get(i);

                    strGids.append(wrapModel.product.productId);
                    strAmounts.append(wrapModel.status);
                    strShopIds.append(wrapModel.shop.shopId);
                    strDeliveryTypes.append(wrapModel.shop.deliveryType);

                    if (i + 1 < size) {
                        strGids.append(",");
                        strAmounts.append(",");
                        strShopIds.append(",");
                        strDeliveryTypes.append(",");
                    }
                }
                request.addParam("gids", strGids.toString());
                request.addParam("amounts", strAmounts.toString());
                request.addParam("shops", strShopIds.toString());
                request.addParam("deliverys", strDeliveryTypes.toString());
                // cpids is sent only while a coupon chosen through the selection event is checked.
                if (null != readyMoney && readyMoney.checked) {
                    //可用的现金调ID
                    request.addParam("cpids", readyMoney.readyMoneyId + "");
                }
                // errNo, onError and the parsing steps come from ApiCallback. Each override calls
                // super first so the base handling still runs.
                apiClient.send(request, new ApiCallback() {

                    // This list is filled in parseData and handed to PayOrderListActivity in
                    // onSuccess. It belongs to this one callback, so productWraps is not touched.
                    ArrayList<ProductWrapModel> wraps = new ArrayList<ProductWrapModel>();

                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String data, boolean isCache) {
                        super.onSuccess(data, isCache);
                        // Only errNo 0 leaves the screen. Order of steps: finish this screen, open
                        // StoreMainActivity, post OrderSubmittedHolder, then open
                        // PayOrderListActivity on top with the parsed lines.
                        if (0 == errNo) {
                            finish();
                            startActivity(new Intent(PreOrderListActivity.this,
                                    StoreMainActivity.class));
                            EventBus.getDefault().post(new OrderSubmittedHolder());
                            Intent intent = new Intent(PreOrderListActivity.this,
                                    PayOrderListActivity.class);
                            intent.putExtra("BUNDLE_QID", qid);
                            intent.putExtra("BUNDLE_MSGID", msgId);
                            intent.putExtra("BUNDLE_UID", uid);
                            intent.putParcelableArrayListExtra("BUNDLE_PRODUCT_WRAP_MODELS", wraps);
                            startActivity(intent);
                        }
                        // Runs for both zero and non-zero errNo, so the loading dialog never stays
                        // up after a reply.
                        hideLoading();
                    }

                    @Override
                    public void parseData(JSONObject data, boolean isSync) throws JSONException {
                        super.parseData(data, isSync);
                        AddressModel address = AddressManager2.getInstance().getAddress();
                        String payTicket = data.optString("payTicket");
                        JSONArray shopArray = data.optJSONArray("list");
                        if (null != shopArray) {
                            JSONObject shopObject;
                            JSONArray lineArray;
                            JSONObject lineObject;

                            ProductWrapModel wrapModel;
                            ProductWrapModel.ProductShopModel shopModel;

                            int size = shopArray.length();
                            for (int i = 0; i < size; i++) {
                                shopObject = shopArray.optJSONObject(i);
                                lineArray = shopObject.optJSONArray("lines");

                                shopModel = new ProductWrapModel.ProductShopModel();
                                shopModel.distance = shopObject.optDouble("rebate");
                                shopModel.lng = shopObject.optDouble("money");
                                shopModel.lat = shopObject.optDouble("fee");
                                shopModel.remark = payTicket;
                                shopModel.status = shopObject.optInt("id");
                                shopModel.deliveryType = shopObject.optInt("delivery");
                                shopModel.shopId = shopObject.optJSONObject("shop").optInt("id");
                                shopModel.shopName = shopObject.optJSONObject("shop").optString("name");
                                shopModel.address = shopObject.optJSONObject("shop").optString("address");
                                shopModel.contact = shopObject.optJSONObject("shop").optString("contact");
                                shopModel.phone = shopObject.optJSONObject("shop").optString("phone");

                                // Every line of a shop shares the same shopModel instance, so the
                                // lines stay consecutive and equal for updateTotals. rank
                                // accumulates the line amounts; for example, lines with amounts 2
                                // and 3 leave rank 5.
                                int lineSize = lineArray.length();
                                for (int j = 0; j < lineSize; j++) {
                                    lineObject = lineArray.optJSONObject(j);

                                    wrapModel = new ProductWrapModel();
                                    wrapModel.address = address;
                                    wrapModel.shop = shopModel;
                                    // The wrap's product must already exist after construction,
                                    // since its parse is called directly with the goods object.
                                    wrapModel.product.parse(lineObject.optJSONObject("goods"));
                                    wrapModel.weight = lineObject.optDouble("price");
                                    wrapModel.cost = lineObject.optDouble("monet");
                                    wrapModel.status = lineObject.optInt("amount");
                                    shopModel.rank += wrapModel.status;

                                    wraps.add(wrapModel);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration is what lets the two @Subscribe methods receive coupon and delivery events.
        // onDestroy unregisters before super.onDestroy so no event reaches a destroyed screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onDeliveryChangeEvent(final DeliveryModelHolder deliveryModelHolder) {
        // Items match when their shop.shopId equals the event's delivery.count. Each matched item
        // gets the new delivery type, and its lat, which updateTotals adds to both fee and price,
        // gets the delivery price.
        adapter.updateMatching(new RefreshAdapter.ItemMatcher<ProductWrapModel>() {
            @Override
            public boolean matches(int itemIndex, ProductWrapModel item) {
                return item.shop.shopId == deliveryModelHolder.delivery.count;
            }

            @Override
            public void onMatched(int itemIndex, ProductWrapModel item) {
                super.onMatched(itemIndex, item);

                item.shop.deliveryType = deliveryModelHolder.delivery.type;
                item.shop.lat = deliveryModelHolder.delivery.price;
            }
        });
        // Recomputes the totals after matching, so the new freight appears in the price and fee
        // texts.
        updateTotals(false);
    }

    /**
     * Every method is empty. The listener is only attached because setOnVerticalRefreshListener
     * expects one, and dragging is disabled.
     */
    IVerticalRefreshListener verticalRefreshListener = new IVerticalRefreshListener() {

        @Override
        public void onLoadMore() {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onLoadComplete(boolean hasMore) {

        }

        @Override
        public void onRefresh() {

        }
    };
}

/*
 * Shows the checkout for one shop product passed in as a ShopOrderModel, then confirms and pays
 * for it. initData reads the order from the intent, and initView binds the views and calls
 * refreshView. A tap on the bottom bar goes through submitOrder: an order with an id goes straight
 * to the pay centre, while otherwise a ConfirmOrderRequest creates the order and the reply
 * replaces shopOrder. Coin orders finish at once; money orders start a one-second CountdownTask
 * that counts the remaining time down to zero and then sets payExpired, which blocks further
 * submits. Address changes and close requests arrive as EventBus events.
 */
package com.zaldetix.xy.eshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.BackgroundTask;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.ApiClient;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.eshop.holder.AddressHolder;
import com.zaldetix.xy.eshop.holder.CountHolder;
import com.zaldetix.xy.eshop.holder.IndexHolder;
import com.zaldetix.xy.eshop.holder.PlaceholderHolder;
import com.zaldetix.xy.eshop.model.ShopOrderModel;
import com.zaldetix.xy.eshop.request.ConfirmOrderRequest;
import com.zaldetix.xy.store.expert.model.AddressModel;
import com.zaldetix.xy.store.expert.ui.AddressManagerActivity;
import com.zaldetix.xy.store.expert.ui.PayCenterActivity;
import com.zaldetix.xy.utils.ClickUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <P>Description: 实体商品购买</P>
 */
public class EntityBuyActivity extends BaseActivity implements View.OnClickListener {

    /**商品*/
    private ShopOrderModel shopOrder;

    /**
     * Delivery address for mailed goods (goods.type 1). It is seeded from the order in refreshView
     * and replaced by onUpdateAddress.
     */
    private AddressModel address;

    /**
     * Coin value returned by the confirm reply, forwarded in an IndexHolder event after a coin
     * purchase.
     */
    private int scoreValue;

    /**UI控件*/
    private ImageView shopImage;
    private TextView shopInfoText;
    private BaseTitleBar titleBar;
    private TextView payButton;
    private TextView priceText;
    private View bottomLayout;
    private TextView shopText;
    private TextView addressSelectText;
    private View addressLayout;

    /**地址Include*/
    private View addressInclude;
    private TextView receiverText;
    private TextView addressText;
    private TextView phoneText;

    /**倒计时TextView*/
    private TextView countdownText;

    /**
     * Countdown state, copied from the confirmed order's hours, minutes and seconds and changed
     * only inside the CountdownTask runnable.
     */
    private int remainHours = 0;
    private int remainMinutes = 0;
    private int remainSeconds = 0;
    private View shopCardView;
    /**
     * Set once the countdown reaches 00:00:00. After that, onClick shows a toast instead of
     * submitting.
     */
    private boolean payExpired = false;

    /**
     * Kept so that onDestroy and the countdown's own expiry can cancel it. It stays null until a
     * money order is confirmed.
     */
    private CountdownTask countdownTask;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_entity_buy);
        titleBar = findViewById(R.id.title_bar);
        titleBar.showBackButton();
        countdownText = findViewById(R.id.entity_time_text);
        addressSelectText = findViewById(R.id.entity_address_text);
        addressSelectText.setOnClickListener(this);
        addressLayout = findViewById(R.id.address_layout);
        /**商品信息View*/
        View singleCardView = findViewById(R.id.entity_shop_include);
        shopImage = singleCardView.findViewById(R.id.shop_image);
        shopInfoText = singleCardView.findViewById(R.id.shop_info_tv);
        payButton = findViewById(R.id.entity_shop_botton);
        priceText = findViewById(R.id.shop_deatil_bottom);
        bottomLayout = findViewById(R.id.entity_shop_layout);
        shopText = findViewById(R.id.entity_shop_text);
        shopCardView = findViewById(R.id.shop_info_text_card);
        bottomLayout.setOnClickListener(this);
        /**地址View*/
        addressInclude = findViewById(R.id.shop_include_address);
        receiverText = addressInclude.findViewById(R.id.text_receiver_shop_view);
        phoneText = addressInclude.findViewById(R.id.text_phone_shop_num);
        addressText = addressInclude.findViewById(R.id.address_expert_shop_text);
        // refreshView does nothing if shopOrder is still null at this point.
        refreshView();
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shopOrder = bundle.getParcelable("BUNDLE_ProductModel");
        }
        super.initData();
    }

    /**
     * Fills the screen from shopOrder. goods.type 1 is a mailed item that shows the address block;
     * any other type is a top-up item without it. The price label follows the product's payType: 2
     * shows money in yuan, 1 shows coins, and any other value leaves the label untouched.
     */
    private void refreshView(){
        if ( shopOrder != null ){
            titleBar.setTitle(shopOrder.goods.name);
            if ( shopOrder.goods.type == 1 ){
                addressLayout.setVisibility(View.VISIBLE);
                address = shopOrder.address;
                refreshAddress();
            } else {
                addressLayout.setVisibility(View.GONE);
            }
            // With no thumbnails, a grey placeholder background is shown instead of loading an
            // image.
            if ( shopOrder.goods.picThumbs.size()>0 ) {
                ImageLoader.displayImage(shopImage, shopOrder.goods.picThumbs.get(0));
            } else {
                shopImage.setBackgroundResource(R.drawable.master_bg_grey);
            }
            shopInfoText.setText(shopOrder.goods.name);
            payButton.setText(String.format("共%s件商品", shopOrder.amount));
            if (shopOrder.goods.payType == 2){
                priceText.setText(String.format("%s元", shopOrder.money));
            }else if (shopOrder.goods.payType == 1){
                priceText.setText(String.format("%s金币", shopOrder.scores));
            }
            if (shopOrder.goods.type == 1){
                shopText.setText("邮寄物品");
            }else {
                shopText.setText("自动充值物品");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils.isFastClick reports are dropped before any branch runs.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v == addressSelectText) {
            Intent intent = new Intent();
            // The chosen address does not come back as an activity result. This screen picks it up
            // from an AddressHolder event in onUpdateAddress.
            intent.setClass(this, AddressManagerActivity.class);
            intent.putExtra("BUNDLE_ESADDRESS", true);
            startActivity(intent);
        } else if (v == bottomLayout){
            if ( shopOrder == null ){
                return;
            }
            if ( payExpired ){
                ToastHelper.getInstance().setText("已过了支付时间,请您重新下单").show();
            } else {
                /**提交订单*/
                submitOrder();
            }
        }
    }

    /**
     * A positive id means the order already exists on the server, so only payment is opened.
     * Otherwise the order is created first.
     */
    private void submitOrder(){
        if ( shopOrder.id > 0 ){
            PayCenterActivity.startPayWithCountAndType(this, 2, shopOrder.payTicket, shopOrder.id, shopOrder.money, shopOrder.amount);
        } else {
            final ConfirmOrderRequest request = new ConfirmOrderRequest();
            if (shopOrder.goods.type == 1){
                // Mailed goods need a saved address; an id of 0 counts as none, and in that case
                // the request is not sent.
                if (address == null || address.id ==0){
                    ToastHelper.getInstance().setText("请填写地址").show();
                    return;
                }
                request.addParam("addrid", address.id + "");
            }
            request.addParam("goods_id", shopOrder.goods.id + "");
            request.addParam("amount", shopOrder.amount + "");
            request.addParam("paytype", shopOrder.payType + "");
            // parseData stores the reply's coins and the rebuilt order when errNo is 0. onSuccess
            // relies on that replaced shopOrder for the countdown values, the refreshed view and
            // the next step.
            apiClient.send(request, new ApiCallback(){
                @Override
                public void parseData(JSONObject data, boolean isCache) throws JSONException {
                    super.parseData(data, isCache);
                    if (errNo == 0) {
                        scoreValue = data.optInt("scores");
                        shopOrder = new ShopOrderModel(data.optJSONObject("order"));
                    }
                }

                @Override
                public void onSuccess(String data, boolean isCache) {
                    super.onSuccess(data, isCache);
                    if (errNo == 0 && shopOrder != null){
                        remainHours  = shopOrder.hours;
                        remainMinutes = shopOrder.minutes;
                        remainSeconds = shopOrder.seconds;
                        refreshView();
                        if (shopOrder.goods.type == 2){
                            /**实体商品发送更新商品数量通知*/
                            EventBus.getDefault().post(new CountHolder(shopOrder.amount));
                        }
                        // The order's payType picks the flow. 1 (coins) is already paid, so the
                        // user goes to MineShopActivity, the coin balance event is posted and this
                        // screen closes. 2 (money) starts the payment countdown and opens the pay
                        // centre with the new ticket and id.
                        if (shopOrder.payType == 1) {
                            Intent intent = new Intent(EntityBuyActivity.this,MineShopActivity.class);
                            startActivity(intent);
                            EventBus.getDefault().post(new IndexHolder(scoreValue));
                            ToastHelper.getInstance().setText("购买成功").show();
                            finish();
                        } else if (shopOrder.payType == 2) {
                            // The address selector is hidden once the order exists, and the
                            // countdown label takes its place.
                            addressSelectText.setVisibility(View.GONE);
                            countdownText.setVisibility(View.VISIBLE);
                            countdownTask = new CountdownTask(EntityBuyActivity.this.apiClient.getHandler());
                            countdownTask.execute();
                            PayCenterActivity.startPayWithCountAndType(EntityBuyActivity.this, 2, shopOrder.payTicket, shopOrder.id, shopOrder.money, shopOrder.amount);
                        }
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    super.onError(volleyError);
                }
            });
        }
    }

    /**地址view*/
    private void refreshAddress(){
        // A null address hides the block. Null contact, tel or fullAddr fields print as empty text
        // rather than "null".
        if ( address == null ){
            addressInclude.setVisibility(View.GONE);
        } else {
            addressInclude.setVisibility(View.VISIBLE);
            receiverText.setText(String.format("收件人：%s", address.contact != null ? address.contact : ""));
            phoneText.setText(String.format("%s", address.tel != null ? address.tel : ""));
            addressText.setText(String.format("收货地址：%s", address.fullAddr != null ? address.fullAddr : ""));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy form a pair, so the two @Subscribe
        // methods receive events only while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // A running countdown is cancelled together with the activity.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onUpdateAddress(AddressHolder updateAddress) {
        address = updateAddress.address;
        refreshAddress();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onUpdatefinish(PlaceholderHolder updateAddress){
        finish();
    }

    /**
     * Ticks once per second. The background loop only sleeps and posts; every change to the
     * remaining time, the label and payExpired happens in the posted runnable.
     */
    class CountdownTask extends BackgroundTask {

        public CountdownTask(ApiClient client) {
            super(client);
        }

        @Override
        protected Object doInBackground() {
            return runCountdown();
        }

        protected Void runCountdown() {
            boolean isInterrupted = false;
            // The loop has no other exit: it ends only when sleep throws InterruptedException.
            while (!isInterrupted) {
                try {
                    Thread.sleep(1000);
                    postToDispatcher(new Runnable() {
                        @Override
                        public void run() {
                            // Once remainSeconds is 0 the tick does nothing, so ticks after expiry
                            // leave the label at 00:00:00.
                            if (remainSeconds == 0){
                                return;
                            }
                            /**秒*/
                            int seconds  = --remainSeconds;
                            // When seconds reach 0 with minutes left, remainSeconds is reset to 60
                            // and one minute is borrowed. The displayed minutes value is read
                            // after that borrow.
                            if (seconds == 0){
                                if (remainMinutes!=0) {
                                    remainSeconds = 60;
                                    --remainMinutes;
                                }
                            }
                            /**分*/
                            int minutes = remainMinutes;
                            // An empty minute count borrows an hour and refills to 59.
                            if (remainMinutes == 0){
                                if (remainHours != 0) {
                                    remainMinutes = 59;
                                    --remainHours;
                                }
                            }

                            // Expiry check, traced from 00:00:02: the first tick shows 00:00:01.
                            // The second tick drops seconds to 0 with minutes and hours already 0,
                            // so the order is marked expired, the card gets the disabled shape and
                            // the task is cancelled.
                            if (seconds == 0 && minutes == 0 && remainHours == 0){
                                payExpired = true;
                                shopCardView.setBackgroundResource(R.drawable.btn_shop_shape_no_tv);
                                countdownTask.cancel();
                            }
                            // Each part is zero-padded to two digits; for example, 5 becomes "05".
                            String second = seconds >= 10 ? seconds +"" : "0"+seconds;
                            String minute = minutes >= 10 ? minutes +"" : "0"+minutes;
                            String hour = remainHours >= 10 ? remainHours +"" : "0"+remainHours;
                            countdownText.setText(String.format("剩余支付时间 %s:%s:%s", hour, minute, second));
                        }
                    });
                } catch (InterruptedException e) {
                    isInterrupted = true;
                }
            }
            return null;
        }
    }

}

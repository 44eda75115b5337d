/*
 * Runs a checkout screen that pays one order by WeChat Pay or Alipay, then decides where the user
 * goes next. The public static starters either launch this activity with a PayModel parcelable
 * extra, or, for startPayById and startPayByTicket, skip the screen and share a server-supplied
 * page through WeChat. initData reads the PayModel before initView builds the layout from it. Each
 * payment button asks the server for signed data keyed by order id or pay ticket, and hands it to
 * the matching payment SDK. A successful payment is routed by payFrom, which picks the next
 * activity and the EventBus event to post.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.alipay.AlipayResultParser;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.eshop.holder.PlaceholderHolder;
import com.zaldetix.xy.eshop.ui.MineShopActivity;
import com.zaldetix.xy.share.ShareContent;
import com.zaldetix.xy.share.WeChatShareTarget;
import com.zaldetix.xy.store.expert.holder.PaySuccessEvent;
import com.zaldetix.xy.store.expert.request.AliSignRequest;
import com.zaldetix.xy.store.expert.request.AliTradeStatusRequest;
import com.zaldetix.xy.store.expert.request.PayUrlRequest;
import com.zaldetix.xy.store.expert.request.WeixinPrepayRequest;
import com.zaldetix.xy.store.expert.model.OrderAliapyModel;
import com.zaldetix.xy.store.expert.model.PayModel;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.wxapi.WeChatHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PayCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tapping this view runs payWeixin through onClick.
     */
    private View weixinButton;
    /**
     * Tapping this view runs payAlipay through onClick.
     */
    private View alipayButton;
    /**
     * Holds the PayModel from the launch intent, or null if none was passed. Each request sends
     * its orderId when it is above zero and its payTicket otherwise, because launchPayCenter sets
     * only one of the two.
     */
    private PayModel payModel;

    private TextView priceText;
    /**
     * Shown together with daigouLayout and hidden for the eShop layout.
     */
    private View zifuLine;

    /**
     * Shown only when payFrom is 2, together with priceCountText and priceNumText.
     */
    private View eShopLayout;
    private View daigouLayout;
    private TextView priceCountText;
    private TextView priceNumText;


    /**
     * Neither this starter nor startPayByTicket opens the checkout screen; both go through
     * startWeixinPay, which shares a link instead.
     */
    public static void startPayById(BaseActivity activity, int orderId) {
        startWeixinPay(activity, orderId, "");
    }

    @Override
    public void onClick(View view) {
        // Drops rapid repeated taps, so a double tap cannot start two payment requests.
        if (ClickUtils.isFastClick())
            return;

        // initView finishes the activity when payModel is null, but a click can still arrive
        // before it closes, so the handlers guard against the null here.
        if (payModel == null)
            return;

        if (weixinButton == view) {
            payWeixin();
        } else if (alipayButton == view) {
            payAlipay();
        }
    }

    /**
     * Passes orderId 0, so launchPayCenter stores the pay ticket, and sets qid, msgId and uid for
     * the order list opened after payment.
     */
    public static void startPayWithFee(BaseActivity activity, int payFrom, String payTicket, double amount, int qid, int msgId, int uid) {
        launchPayCenter(activity, payFrom, 0, payTicket, amount, 0, qid, msgId, uid);
    }

    public static void startPayWithCount(BaseActivity activity, int payFrom, String payTicket, int orderId, double amount) {
        launchPayCenter(activity, payFrom, orderId, payTicket, amount, 0, 0, 0, 0);
    }

    /**
     * The type argument becomes goodsCount, which initView shows as the item count on the eShop
     * layout; the other starters leave it at 0.
     */
    public static void startPayWithCountAndType(BaseActivity activity, int payFrom, String payTicket, int orderId, double amount, int type) {
        launchPayCenter(activity, payFrom, orderId, payTicket, amount, type, 0, 0, 0);
    }

    public static void startPayByTicket(BaseActivity activity, String payTicket) {
        startWeixinPay(activity, 0, payTicket);
    }

    /**
     * Requests a pay URL keyed by order id or ticket, then shares the returned title, description,
     * image and URL through WeChatShareTarget. The loading indicator is hidden on both success and
     * error.
     */
    private static void startWeixinPay(BaseActivity activity, int orderId, String payTicket) {
        activity.showLoading("启动微信中...");

        PayUrlRequest payUrlRequest = new PayUrlRequest();
        if (orderId > 0) payUrlRequest.addParam("id", orderId + "");
        else payUrlRequest.addParam("payticket", payTicket);
        activity.apiClient.send(payUrlRequest, new ApiCallback() {

            // Filled in parseData, which runs before onSuccess reads it when errNo is 0.
            OrderAliapyModel orderModel;

            @Override
            public void onSuccess(String msg, boolean isCached) {
                super.onSuccess(msg, isCached);
                if (errNo == 0) {
                    ShareContent shareContent = new ShareContent();
                    shareContent.title = orderModel.title;
                    shareContent.summary = orderModel.description;
                    // The timeline title reuses the regular share title.
                    shareContent.timelineTitle = shareContent.title;
                    shareContent.imageUrl = orderModel.imageUrl;
                    shareContent.setTargetUrl(orderModel.url);

                    WeChatShareTarget weChatShareTarget = new WeChatShareTarget(activity);
                    weChatShareTarget.share(2, shareContent, activity);
                }
                activity.hideLoading();
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                activity.hideLoading();
            }

            @Override
            public void parseData(JSONObject dataJson, boolean isCached) throws JSONException {
                super.parseData(dataJson, isCached);
                orderModel = new OrderAliapyModel(dataJson.optJSONObject("data"));
            }
        });
    }

    /**
     * Packs the arguments into a PayModel for the intent. For example, orderId 15 sets
     * payModel.orderId to 15 and drops payTicket, while orderId 0 keeps payTicket and leaves
     * orderId unset.
     */
    private static void launchPayCenter(BaseActivity activity, int payFrom, int orderId, String payTicket, double amount, int countNum, int qid, int msgId, int uid) {
        Intent intent = new Intent(activity, PayCenterActivity.class);
        PayModel payModel = new PayModel();
        payModel.msgId = msgId;
        payModel.qid = qid;
        payModel.price = amount;
        payModel.uid = uid;
        payModel.payFrom = payFrom;
        payModel.goodsCount = countNum;
        if (orderId > 0) {
            payModel.orderId = orderId;
        } else {
            payModel.payTicket = payTicket;
        }
        intent.putExtra("BUNDLE_PayModel", payModel);
        activity.startActivity(intent);
    }

    /**
     * Gets signed WeChat Pay parameters from the server for this order and passes them to
     * WeChatHelper together with payModel. What happens after payment is not handled in this
     * method.
     */
    private void payWeixin() {
        showLoading("微信加载中...");

        WeixinPrepayRequest prepayRequest = new WeixinPrepayRequest();
        // The package name is sent with the prepay request, and the server's signed parameters are
        // passed unchanged to WeChatHelper.sendPayRequest.
        prepayRequest.addParam("pkg", PDApplication.getInstance().getPackageName());
        // paysource tells the server which flow the payment belongs to, using the same payFrom
        // value that onPaySuccess switches on.
        prepayRequest.addParam("paysource", payModel.payFrom + "");
        if (payModel.orderId > 0) {
            prepayRequest.addParam("id", payModel.orderId + "");
        } else {
            prepayRequest.addParam("payticket", payModel.payTicket);
        }
        apiClient.send(prepayRequest, new ApiCallback() {
            // These fields are filled from the response in parseData, and onSuccess reads them
            // once errNo is 0.
            String appId;
            String partnerId;
            String prepayId;
            String nonceStr;
            String timestamp;
            String packageValue;
            String sign;

            @Override
            public void onSuccess(String msg, boolean isCached) {
                super.onSuccess(msg, isCached);
                if (errNo == 0) {
                    WeChatHelper.sendPayRequest(appId, partnerId, prepayId, nonceStr, timestamp, packageValue, sign, payModel);
                }
                // Hidden after the pay request is sent, whether or not errNo was 0.
                hideLoading();
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                hideLoading();
            }

            @Override
            public void parseData(JSONObject dataJson, boolean isCached) throws JSONException {
                super.parseData(dataJson, isCached);
                appId = dataJson.optString("appid");
                partnerId = dataJson.optString("partnerid");
                prepayId = dataJson.optString("prepay_id");
                nonceStr = dataJson.optString("noncestr");
                timestamp = dataJson.optString("timestamp");
                packageValue = dataJson.optString("package");
                sign = dataJson.optString("sign");
            }
        });
    }

    /**
     * Gets a signed Alipay order string from the server, runs it through PayTask inside parseData,
     * and lets onSuccess act on the parsed result status.
     */
    private void payAlipay() {
        showLoading("支付宝加载中...");

        AliSignRequest signRequest = new AliSignRequest();
        signRequest.addParam("paysource", payModel.payFrom + "");
        if (payModel.orderId > 0) {
            signRequest.addParam("id", payModel.orderId + "");
        } else {
            signRequest.addParam("payticket", payModel.payTicket);
        }
        apiClient.send(signRequest, new ApiCallback() {
            String orderInfo;
            // Starts empty, so if parseData never assigns it, the switch falls to the default
            // branch and shows the generic failure toast.
            String resultStatus = "";

            @Override
            public void onSuccess(String msg, boolean isCached) {
                super.onSuccess(msg, isCached);
                // Hidden before the switch because checkPayStatus shows its own loading indicator.
                hideLoading();
                if (errNo == 0) {
                    // 9000 leads to onPaySuccess. 4000, 6001 and 6002 each show the toast named in
                    // their branch. 6004 and 8000 defer to the server check. Any other status
                    // shows a generic failure toast.
                    switch (resultStatus) {
                        case "9000":
                            onPaySuccess();
                            break;
                        case "4000":
                            ToastHelper.getInstance().setText("支付失败,请确认是否安装支付宝客户端!").show();
                            break;
                        case "6001":
                            ToastHelper.getInstance().setText("取消支付").show();
                            break;
                        case "6002":
                            ToastHelper.getInstance().setText("网络连接出错").show();
                            break;
                        case "6004":
                        case "8000":
                            // result not final yet: ask the server for the trade status
                            checkPayStatus();
                            break;
                        default:
                            ToastHelper.getInstance().setText("支付失败").show();
                            break;
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                hideLoading();
            }

            @Override
            public void parseData(JSONObject dataJson, boolean isCached) throws JSONException {
                super.parseData(dataJson, isCached);
                orderInfo = dataJson.optString("orderinfo");
                // PayTask is bound to this activity, and its pay call returns the raw result
                // string that AlipayResultParser reads the status from.
                PayTask aliPay = new PayTask(PayCenterActivity.this);
                AlipayResultParser resultParser = new AlipayResultParser(aliPay.pay(orderInfo, true));
                resultStatus = resultParser.getResultStatus();

            }
        });
    }

    /**
     * Always shows the success toast. For payFrom 1 it opens the order list with the same id or
     * ticket choice plus qid, msgId and uid, then finishes and posts PaySuccessEvent. For payFrom
     * 2 it opens MineShopActivity. For any other payFrom value the activity stays open.
     */
    private void onPaySuccess() {
        ToastHelper.getInstance().setText("支付成功").show();
        switch (payModel.payFrom) {
            case 1:
                Intent intent = new Intent(PayCenterActivity.this, PayOrderListActivity.class);
                if (payModel.orderId > 0) {
                    intent.putExtra("BUNDLE_ORDERID", payModel.orderId);
                } else {
                    intent.putExtra("BUNDLE_PAY_TICKET", payModel.payTicket);
                }
                intent.putExtra("BUNDLE_QID", payModel.qid);
                intent.putExtra("BUNDLE_MSGID", payModel.msgId);
                intent.putExtra("BUNDLE_UID", payModel.uid);

                startActivity(intent);
                finish();
                EventBus.getDefault().post(new PaySuccessEvent());
                break;
            case 2:
                // This activity subscribes to PlaceholderHolder through onUpdatefinish, so the
                // post also finishes it and any other registered instance of it.
                EventBus.getDefault().post(new PlaceholderHolder());
                startActivity(new Intent(this, MineShopActivity.class));
                finish();
                break;
        }

    }

    /**
     * Asks the server for the trade status after Alipay returned a status that is not final.
     */
    private void checkPayStatus() {
        showLoading("支付中...");

        AliTradeStatusRequest statusRequest = new AliTradeStatusRequest();
        statusRequest.addParam("paysource", payModel.payFrom + "");
        if (payModel.orderId > 0) {
            statusRequest.addParam("id", payModel.orderId + "");
        } else {
            statusRequest.addParam("payticket", payModel.payTicket);
        }
        apiClient.send(statusRequest, new ApiCallback() {
            int status;

            @Override
            public void onSuccess(String msg, boolean isCached) {
                super.onSuccess(msg, isCached);
                hideLoading();
                // A status of 0 counts as paid and leads to the same routing as an immediate
                // Alipay success; any other value shows a failure toast.
                if (status == 0) {
                    onPaySuccess();
                } else {
                    ToastHelper.getInstance().setText("支付失败").show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                hideLoading();
            }

            @Override
            public void parseData(JSONObject dataJson, boolean isCached) throws JSONException {
                super.parseData(dataJson, isCached);
                status = dataJson.optInt("status");
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_pay_center);

        weixinButton = findViewById(R.id.weixin);
        weixinButton.setOnClickListener(this);

        alipayButton = findViewById(R.id.alipay);
        alipayButton.setOnClickListener(this);

        zifuLine = findViewById(R.id.zifu_line);
        priceText = findViewById(R.id.price);

        eShopLayout = findViewById(R.id.eShop_layout);
        daigouLayout = findViewById(R.id.daigou_layout);
        priceCountText = findViewById(R.id.price_count);
        priceNumText = findViewById(R.id.price_num);

        // Views are looked up before this check, so they exist even when the activity closes at
        // once because there is no order data.
        if (payModel == null) {
            finish();
            ToastHelper.getInstance().setText("订单信息有误!").show();
        } else {
            BaseTitleBar titleBar = findViewById(R.id.title_bar);
            titleBar.setTitle("收银台");

            // payFrom 2 shows the eShop layout with total and item count. For example, price 12.5
            // and goodsCount 3 show "12.50元" and "共3件商品". Any other payFrom shows only the price,
            // as "12.50", in the other layout.
            if (payModel.payFrom == 2) {
                eShopLayout.setVisibility(View.VISIBLE);
                daigouLayout.setVisibility(View.GONE);
                zifuLine.setVisibility(View.GONE);
                priceNumText.setText(String.format("%.2f",payModel.price) + "元");
                priceCountText.setText(String.format("共%s件商品", payModel.goodsCount));
            } else {
                eShopLayout.setVisibility(View.GONE);
                daigouLayout.setVisibility(View.VISIBLE);
                zifuLine.setVisibility(View.VISIBLE);
                priceText.setText(String.format("%.2f",payModel.price));
            }
        }
    }

    @Override
    protected void initData() {
        Bundle bunde = getIntent().getExtras();
        if (bunde != null) {
            payModel = bunde.getParcelable("BUNDLE_PayModel");
        }
        // payModel is read before the base call, so it is available when initView runs afterwards,
        // assuming the base class calls initView after initData.
        super.initData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onUpdatefinish receive the PlaceholderHolder posted after an eShop
        // payment, including one posted by this same activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so no event reaches an activity that is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onUpdatefinish(PlaceholderHolder holder) {
        finish();
    }

}

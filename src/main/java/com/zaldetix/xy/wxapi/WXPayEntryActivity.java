/*
 * Receives WeChat pay results and sends the user on according to where the payment started. The
 * IWXAPI made in onCreate passes each incoming intent, first or later, to onReq or onResp. For a
 * successful pay reply it reads the PayModel that WeChatHelper.sendPayRequest stored. It then
 * opens the order list for payFrom 1 or the shop screen for payFrom 2 and posts the matching
 * event, while a failed reply shows a toast.
 */
package com.zaldetix.xy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.KeyConstants;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.eshop.holder.PlaceholderHolder;
import com.zaldetix.xy.eshop.ui.MineShopActivity;
import com.zaldetix.xy.store.expert.holder.PaySuccessEvent;
import com.zaldetix.xy.store.expert.model.PayModel;
import com.zaldetix.xy.store.expert.ui.PayOrderListActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements
        IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        api = WXAPIFactory.createWXAPI(this, KeyConstants.getWxAppKey());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest reply.
        setIntent(intent);

        api.handleIntent(intent, this);
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: pay response
        if (resp.getType() == 5) {

            switch (resp.errCode) {
                case 0: // pay success
                    PayModel model = WeChatHelper.getPendingPayModel();
                    if (model != null) {
                        // A null model or a payFrom other than 1 or 2 opens nothing; the activity
                        // just finishes.
                        if (model.payFrom == 1) {
                            Intent intent = new Intent(WXPayEntryActivity.this,
                                    PayOrderListActivity.class);

                            // A positive orderId takes precedence; with 0 or less, the pay ticket
                            // identifies the payment instead.
                            if (model.orderId > 0) {
                                intent.putExtra("BUNDLE_ORDERID", model.orderId);
                            } else {
                                intent.putExtra("BUNDLE_PAY_TICKET", model.payTicket);
                            }

                            intent.putExtra("BUNDLE_QID", model.qid);

                            intent.putExtra("BUNDLE_MSGID", model.msgId);

                            intent.putExtra("BUNDLE_UID", model.uid);

                            startActivity(intent);
                            // Posted after the order list has been started.
                            EventBus.getDefault().post(new PaySuccessEvent());
                        } else if (model.payFrom == 2) {
                            EventBus.getDefault().post(new PlaceholderHolder());
                            startActivity(new Intent(WXPayEntryActivity.this,
                                    MineShopActivity.class));
                        }
                    }
                    break;
                // Any non-zero errCode gets the failure toast.
                default:
                    ToastHelper.getInstance().setText("微信支付失败").show();
            }
        }
        // Runs for every response, pay or not, so the screen closes once a response has been
        // handled.
        finish();
    }
}

/*
 * Shows the shop's balance and pickup details and starts withdrawals. initViews wires the title
 * bar and views, then loadShopInfo requests the balance; its parseData fills cashInfo and shopInfo
 * from the reply, and onSuccess writes them into the text views. Tapping the deposit text opens a
 * password popup, whose confirmation runs confirmPayment: it checks the password with the server
 * and then opens the cash detail screen with cashInfo. Any StringPair event posted while the
 * fragment is registered (onCreate to onDestroy) triggers a fresh loadShopInfo.
 */
package com.zaldetix.xy.store.agricultural.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.eshop.widget.ConfirmPasswordPopup;
import com.zaldetix.xy.shop.model.ShopModel;
import com.zaldetix.xy.store.expert.holder.StringPair;
import com.zaldetix.xy.store.expert.request.CheckPasswordRequest;
import com.zaldetix.xy.store.expert.request.MoneyRequest;
import com.zaldetix.xy.store.expert.model.CashInfoModel;
import com.zaldetix.xy.store.expert.ui.CashDetalActivity;
import com.zaldetix.xy.store.expert.ui.MoneyDetailActivity;
import com.zaldetix.xy.utils.ClickUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class AgriculturalMineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Created up front so that confirmPayment and onClick can read it before the first reply
     * arrives; loadShopInfo parses into this same instance rather than replacing it.
     */
    private CashInfoModel cashInfo=new CashInfoModel();
    private TextView moneyText;
    private TextView depositText;
    private TextView shopNameText;
    private TextView receiverText;
    private TextView phoneText;
    private TextView addressText;
    private ShopModel shopInfo=new ShopModel();
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_agricultural_mine;
    }

    private void confirmPayment(final String password, final ConfirmPasswordPopup popup) {
        // Needs money and withdrawableMoney, filled by loadShopInfo; before that, or after it
        // fails, the user sees a busy toast.
        if (TextUtils.isEmpty(cashInfo.money) || TextUtils.isEmpty(cashInfo.withdrawableMoney)) {
            ToastHelper.getInstance().setText("网络繁忙，请稍后再试！").show();
            return ;
        }
        CheckPasswordRequest rq = new CheckPasswordRequest();
        rq.addParam("pwd", password);
        // On errNo 0 the popup is dismissed and cashInfo is sent to the cash detail screen as the
        // "BUNDLE_CASHMODEL" extra. This callback does not dismiss the popup for any other errNo.
        getTaskExecutor().send(rq, new ApiCallback() {
            @Override
            public void onSuccess(String method, boolean fromCache) {
                super.onSuccess(method, fromCache);
                if (errNo == 0) {
                    popup.dismiss();
                    cashInfo.realName = password;
                    Intent intent = new Intent(getBaseActivity(), CashDetalActivity.class);
                    intent.putExtra("BUNDLE_CASHMODEL", cashInfo);
                    startActivity(intent);
                }
            }
        });
    }

    private void loadShopInfo() {
        MoneyRequest request = new MoneyRequest();

        // The reply handling is split in two: parseData stores the values into cashInfo and
        // shopInfo, and onSuccess shows them only when errNo is 0.
        getTaskExecutor().send(request, new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String method, boolean fromCache) {
                super.onSuccess(method, fromCache);
                if (errNo == 0) {
                    refreshMoneyText();
                    // Null shop fields are shown as an empty string while the label prefix stays,
                    // so a missing phone displays only the phone label.
                    shopNameText.setText(shopInfo.name!=null?shopInfo.name:"");
                    receiverText.setText(String.format("联系人：%s",shopInfo.contact!=null?shopInfo.contact:""));
                    phoneText.setText(String.format("电话：%s",shopInfo.phone!=null?shopInfo.phone:""));
                    addressText.setText(String.format("提货地址：%s",shopInfo.address!=null?shopInfo.address:""));


                }
            }

            @Override
            public void parseData(JSONObject json, boolean fromCache) throws JSONException {
                super.parseData(json, fromCache);
                // The top level of the reply fills the cash figures, and its "shop" object fills
                // shopInfo.
                cashInfo.parse(json);
                shopInfo.parseJson(json.optJSONObject("shop"));
            }
        });

    }
    private void refreshMoneyText(){
        moneyText.setText(cashInfo.money);
    }
    @Override
    protected void initViews(){
        super.initViews();
        BaseTitleBar baseTitleBar=findView(R.id.title_bar);
        baseTitleBar.setTitle("我的店");
        baseTitleBar.hideBackButton();
        baseTitleBar.showSubmitButton();
        baseTitleBar.setSubmitButtonText("明细");
        // The submit button opens the money detail screen with fromExpert set to false.
        baseTitleBar.setSubmitOnClick(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseActivity(), MoneyDetailActivity.class);
                intent.putExtra("fromExpert", false);
                startActivity(intent);
            }
        });

        moneyText=findView(R.id.text_money_num);
        depositText=findView(R.id.user_deposit_text);
        depositText.setOnClickListener(this);
        shopNameText=findView(R.id.user_shop_name_text);

        View addressBar= findView(R.id.shop_address_include);
        receiverText=addressBar.findViewById(R.id.text_receiver_shop_view);
        phoneText=addressBar.findViewById(R.id.text_phone_shop_num);
        addressText=addressBar.findViewById(R.id.address_expert_shop_text);

        // Loading starts once here; later reloads come only from StringPair events.
        loadShopInfo();
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;
        if (cashInfo == null) {
            return ;
        }
        if (v == depositText) {
            // The popup's confirm callback passes the typed password and the popup itself on to
            // confirmPayment, so the popup can be dismissed after a successful check.
            ConfirmPasswordPopup popup = new ConfirmPasswordPopup(getBaseActivity(), new ConfirmPasswordPopup.OnConfirmListener() {
                @Override
                public void onConfirm(final String password, final ConfirmPasswordPopup popup) {
                    confirmPayment(password, popup);
                }
            });
            popup.show();
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Subscribe
    public void onUpdateMoneyNumber(StringPair stringPair) {
        loadShopInfo();
    }
}

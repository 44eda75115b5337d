/*
 * Shows the user's consecutive login days and sign-card count, and lets them use or obtain a sign
 * card. loadSignCard fills a SignCardModel that refreshSignCard renders. The confirm button in
 * CheckInPopup either spends a card through buySignCard or opens the detail page of the card's
 * shop item. EventBus keeps the count in step: a CountHolder event updates streakNum, and a
 * successful card use posts an AmountHolder with the new login count.
 */
package com.zaldetix.xy.eshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.eshop.holder.AmountHolder;
import com.zaldetix.xy.eshop.holder.CountHolder;
import com.zaldetix.xy.eshop.model.SignCardModel;
import com.zaldetix.xy.eshop.request.LoginDayRequest;
import com.zaldetix.xy.eshop.request.UseSignCardRequest;
import com.zaldetix.xy.eshop.widget.CheckInPopup;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopLoginDayActivity extends BaseActivity implements View.OnClickListener {
    private TextView dayNumText;
    private TextView dayInfoText;

    private View bottomLayout;
    private TextView signCardText;

    ArrayList<String> dayTips = new ArrayList<String>();
    private CheckInPopup dialog;

    /**
     * Null until the first successful load; clicks on the bottom bar and incoming count events are
     * ignored while it is null.
     */
    private SignCardModel signCard;
    /**
     * Goods id of the shop item for the sign card, read from scid; 0 or less means there is none
     * to open.
     */
    private int signCardShopId;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_continuity_day);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);

        titleBar.bindActivity(this);
        titleBar.showBackButton();
        titleBar.setTitle("登录天数");
        dayNumText = findViewById(R.id.day_num_text);
        dayInfoText = findViewById(R.id.day_info_detail);
        bottomLayout = findViewById(R.id.day_bottom_layout);
        bottomLayout.setOnClickListener(this);
        signCardText = findViewById(R.id.day_text_card);

        dialog = new CheckInPopup(this);

        // Views are created before the load so onSuccess can write into them.
        loadSignCard();
    }

    private void loadSignCard() {
        LoginDayRequest request = new LoginDayRequest();
        apiClient.send(request, new ApiCallback() {

            String info;

            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
            }

            @Override
            public void onSuccess(String s, boolean b) {
                super.onSuccess(s, b);
                // Both views update only when errNo is 0; the info text falls back to a fixed hint
                // when the server sends none.
                if (errNo == 0) {
                    refreshSignCard();
                    dayInfoText.setText(!TextUtils.isEmpty(info) ? info : "连续登录可供您抽奖活动哦~");
                }
            }

            @Override
            public void parseData(JSONObject object, boolean b) throws JSONException {
                super.parseData(object, b);
                // A response without "result" leaves the current card in place.
                JSONObject object1 = object.optJSONObject("result");
                if (object1 == null) {
                    return;
                }
                // Each successful parse replaces the whole card model rather than merging fields
                // into it.
                signCard=new SignCardModel(object1);
                info=object1.optString("info");
                // optInt yields 0 when scid is missing, which routes the confirm button to the
                // toast branch.
                signCardShopId=object1.optInt("scid");
            }
        });
    }

    private void refreshSignCard() {
        if (signCard != null) {
            // Login days are shown as a bare number, and streakNum fills the label's placeholder,
            // so 2 cards render as 补签(2).
            dayNumText.setText(signCard.cLogin + "");
            signCardText.setText(String.format("补签(%s)", signCard.streakNum));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy so onUpdateCardEvent only fires
        // while the activity is alive.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Overwrites streakNum with the event's count and redraws; events that arrive before the card
     * has loaded are dropped.
     */
    @Subscribe
    public void onUpdateCardEvent(CountHolder event) {
        if (signCard != null) {
            signCard.streakNum = event.count;
            refreshSignCard();
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        // The popup opens only after a card has loaded; it gets the previous login time, the
        // signed days and the card count.
        if (v == bottomLayout && signCard != null) {
            dialog.show();
            dialog.setData(signCard.preLoginTime, signCard.signedDays, signCard.streakNum);
            // The confirm listener is set again on every click and reads signCard when the confirm
            // is tapped, so a model replaced in between is the one used.
            dialog.setConfirmListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With at least one card the user spends one; with none, a positive scid opens
                    // ShopDetailInfoActivity under BUNDLE_SID, the key that screen reads its goods
                    // id from.
                    if (signCard.streakNum > 0) {
                        buySignCard();
                    }
                    else if (signCardShopId>0){
                        Intent intent=new Intent(ShopLoginDayActivity.this,ShopDetailInfoActivity.class);
                        intent.putExtra("BUNDLE_SID",signCardShopId);
                        startActivity(intent);
                    }
                    else {
                        ToastHelper.getInstance().setText("暂时不能购买补签卡").show();
                    }
                    // The popup is dismissed on every branch, including the toast-only one.
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Spends one sign card; the server's reply replaces signCard, and the new values are then
     * rendered and broadcast.
     */
    private void buySignCard() {
        UseSignCardRequest request = new UseSignCardRequest();
        request.addParam("usesigncard", "1");

        apiClient.send(request, new ApiCallback() {

            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
            }

            @Override
            public void onSuccess(String s, boolean b) {
                super.onSuccess(s, b);
                if (errNo == 0) {
                    refreshSignCard();
                    // Other screens receive the updated consecutive-login count through an
                    // AmountHolder event.
                    EventBus.getDefault().post(new AmountHolder(signCard.cLogin));
                }
            }

            @Override
            public void parseData(JSONObject object, boolean b) throws JSONException {
                super.parseData(object, b);
                // The model is replaced only when errNo is 0, and it is built from the result
                // object of this response.
                if (errNo==0){
                    JSONObject object1=object.optJSONObject("result");
                    signCard=new SignCardModel(object1);
                }
            }
        });
    }

}

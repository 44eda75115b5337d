/*
 * Account page of the store: earnings, orders, withdrawal, addresses and cash coupons.
 * loadMineInfo fetches the account money into the shared cashInfo model and updates the earnings
 * text; it runs at start, on pull-to-refresh and on every StringPair event. The withdraw button
 * checks cashInfo.lossPwd and either offers the password-setting screen or asks for the withdrawal
 * password. After the server accepts the password, cashInfo is sent to the cash detail screen.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.dialog.ConfirmPopupWindow;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullScrollView;
import com.zaldetix.xy.eshop.widget.ConfirmPasswordPopup;
import com.zaldetix.xy.store.expert.holder.StringPair;
import com.zaldetix.xy.store.expert.model.CashInfoModel;
import com.zaldetix.xy.store.expert.request.CheckPasswordRequest;
import com.zaldetix.xy.store.expert.request.MoneyRequest;
import com.zaldetix.xy.user.ui.ResetPassword1Activity;
import com.zaldetix.xy.utils.ClickUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreMineFragment extends BaseFragment implements View.OnClickListener{

    private TextView ordersText;
    private TextView moneyText;
    private TextView depositText;
    private TextView addressText;
    private TextView readyMoneyText;

    private int qId;
    private int msgId;
    private int userId;
    /**
     * Created in newInstance or onCreate and refilled by every loadMineInfo; the withdraw flow reads it.
     */
    private CashInfoModel cashInfo;

    private PullScrollView scrollView;
    /**
     * Only the prompt that leads to setting a password; a new one is created on each tap.
     */
    private ConfirmPopupWindow passwordDialog;


    /**
     * Only onRefresh acts, reloading the account info; load more does nothing on this page.
     */
    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onRefresh() {
            loadMineInfo();
        }

        @Override
        public void onLoadMore() {

        }

        @Override
        public void onLoadComplete(boolean isAllLoaded) {

        }
    };

    public static StoreMineFragment newInstance(int qId,int msgId,int userId) {
        StoreMineFragment fragment = new StoreMineFragment();
        fragment.qId = qId;
        fragment.msgId = msgId;
        fragment.userId = userId;
        // onCreate also creates the model if it is still null.
        fragment.cashInfo = new CashInfoModel();
        return fragment;
    }

    /**
     * 校验弹框中输入的提现密码
     */
    private void submitWithdrawPassword(final String password, final ConfirmPasswordPopup popup) {
        // If either amount is empty, no request is sent and a busy toast is shown instead.
        if (!TextUtils.isEmpty(cashInfo.money) && !TextUtils.isEmpty(cashInfo.withdrawableMoney)) {
            CheckPasswordRequest request = new CheckPasswordRequest();
            request.addParam("pwd", password);

            getTaskExecutor().send(request, new ApiCallback() {
                @Override
                public void onSuccess(String json, boolean isChanged) {
                    super.onSuccess(json, isChanged);

                    // A nonzero errNo leaves the popup open, so the user can enter the password
                    // again.
                    if (errNo == 0) {
                        popup.dismiss();
                        cashInfo.realName = password;
                        Intent intent = new Intent(getBaseActivity(), CashDetalActivity.class);
                        intent.putExtra("BUNDLE_CASHMODEL", cashInfo);
                        startActivity(intent);
                    }
                }
            });
        } else {
            ToastHelper.getInstance().setText("网络繁忙，请稍后再试！").show();
        }
    }

    /**
     * 加载账户金额信息
     */
    private void loadMineInfo() {
        // Each call sends a new request; results are parsed into the existing cashInfo, and the
        // refresh indicator is cleared on both success and error.
        final MoneyRequest request = new MoneyRequest();

        getTaskExecutor().send(request, new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                scrollView.setRefreshing(false);
            }

            @Override
            public void onSuccess(String json, boolean isChanged) {
                super.onSuccess(json, isChanged);

                // The earnings text changes only when errNo is 0.
                if (errNo == 0) {
                    updateMoneyText();
                }
                scrollView.setRefreshing(false);
            }

            @Override
            public void parseData(JSONObject json, boolean isChanged) throws JSONException {
                super.parseData(json, isChanged);
                
                cashInfo.parse(json);
            }
        });
    }

    private void updateMoneyText() {
        moneyText.setText(cashInfo.money);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_store_mine;
    }

    @Override
    protected void initViews() {
        super.initViews();

        titleBar = findView(R.id.title_bar);
        scrollView = findView(R.id.scrollView);
        scrollView.setOnVerticalRefreshListener(refreshListener);

        // 我的订单
        ordersText = findView(R.id.user_orders_text);
        ordersText.setOnClickListener(this);

        // 我的收益
        moneyText = findView(R.id.text_money_num);

        // 我要提现
        depositText = findView(R.id.user_deposit_text);
        depositText.setOnClickListener(this);

        // 收货地址
        addressText = findView(R.id.user_address_text);
        addressText.setOnClickListener(this);

        // 现金券
        readyMoneyText = findView(R.id.user_ready_money_text);
        readyMoneyText.setOnClickListener(this);

        titleBar.hideBackButton();
        titleBar.setTitle("我的账户");
        titleBar.setSubmitButtonText("明细");
        titleBar.showSubmitButton();
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), MoneyDetailActivity.class);
                intent.putExtra("fromExpert", true);
                startActivity(intent);
            }
        });

        // Shows the indicator for the first load; both callbacks of loadMineInfo clear it.
        scrollView.setRefreshing(true);
        loadMineInfo();
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (v == ordersText) {
            // 订单
            Intent intent = new Intent(getBaseActivity(), OrderListActivity.class);
            startActivity(intent);

        } else if (v == depositText) {
            Log.w("StoreMineFragment",String.valueOf(cashInfo.lossPwd));
            //我要提现
            if(cashInfo.lossPwd) {

                passwordDialog = new ConfirmPopupWindow(getBaseActivity());
                passwordDialog.show();

                passwordDialog.setMessage("请先设置您的提现密码").setCancelText("取消").setConfirmText("去设置").setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fast-click guard applies to the dialog's confirm button too.
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        //跳到修改密码的界面
                        Intent intent=new Intent();
                        intent.setClass(getBaseActivity(), ResetPassword1Activity.class);
                        getBaseActivity().startActivity(intent);
                        passwordDialog.dismiss();

                    }
                });

            }else {
                // The popup closes only when submitWithdrawPassword gets errNo 0.
                ConfirmPasswordPopup popup = new ConfirmPasswordPopup(getBaseActivity(), new ConfirmPasswordPopup.OnConfirmListener() {
                    @Override
                    public void onConfirm(String password, ConfirmPasswordPopup dialog) {
                        submitWithdrawPassword(password, dialog);
                    }
                });

                popup.show();
            }
        } else if (v == addressText) {
            // 地址管理
            Intent intent = new Intent(getBaseActivity(), AddressManagerActivity.class);
            // Opens the address manager with BUNDLE_LOCKEDITMODE set.
            intent.putExtra("BUNDLE_LOCKEDITMODE", true);
            startActivity(intent);
        } else if (v == readyMoneyText) {
            //  现金券
            Intent intent = new Intent(getBaseActivity(), ReadyMoneyActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreates through its no-argument constructor skips newInstance,
        // so the model is created here.
        if (cashInfo == null) {
            cashInfo = new CashInfoModel();
        }
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onUpdateMoneyNumber(StringPair pair) {
        loadMineInfo();
    }
}

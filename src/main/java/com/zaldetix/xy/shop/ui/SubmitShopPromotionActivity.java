/*
 * Lets a logged-in user add a promotion with a title and description to the shop whose id arrives
 * as the sid extra. On errNo 0 it shows a toast, rebuilds the promotion from the response's info
 * object, posts it on the default EventBus for any subscriber, and closes the screen. The loading
 * dialog is hidden on every outcome.
 */
package com.zaldetix.xy.shop.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.shop.model.ShopPromotionModel;
import com.zaldetix.xy.shop.request.AddPromotionRequest;
import com.zaldetix.xy.utils.ClickUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SubmitShopPromotionActivity extends BaseSlideActivity {

    private EditText titleInput;
    private EditText descriptionInput;
    private int shopId;

    /**
     * Uses the shopId passed in, which the submit button takes from the field set in initData.
     * Empty inputs are sent as empty strings.
     */
    private void submitPromotion(final int shopId) {
        if (!this.checkLogin()) {
            return;
        }

        this.showLoading("发送中...");
        AddPromotionRequest reqData = new AddPromotionRequest();
        reqData.addParam("sid", "" + shopId);
        reqData.addParam("title", titleInput.getText().toString());
        reqData.addParam("description", descriptionInput.getText().toString());

        apiClient.send(reqData, new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                SubmitShopPromotionActivity.this.hideLoading();
            }

            @Override
            public void onSuccess(String result, boolean cache) {
                super.onSuccess(result, cache);

                if (this.errNo == 0) {
                    ToastHelper.getInstance().setText("添加成功！").show();
                    try {
                        // The response text is parsed again here into its top-level object to
                        // reach info. Any parse or model error is swallowed, so the screen still
                        // closes with nothing posted.
                        JSONObject retval = ((JSONObject)new JSONTokener(result).nextValue()).optJSONObject("info");
                        ShopPromotionModel model = new ShopPromotionModel(retval);
                        EventBus.getDefault().post(model);
                    } catch (Throwable e) {
                    }
                    SubmitShopPromotionActivity.this.finish();
                }
                // Runs for failed results too, so a nonzero errNo only hides the dialog and leaves
                // the inputs as typed.
                SubmitShopPromotionActivity.this.hideLoading();
            }

        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_submit_shop_promotion);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        this.descriptionInput = findViewById(R.id.shop_promotion_content);
        titleBar.setTitle("添加活动");
        titleBar.setSubmitButtonText("提交");
        titleBar.setBackButtonText("取消");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps that come too close together are ignored.
                if (!ClickUtils.isFastClick()) {
                    submitPromotion(shopId);
                }
            }
        });

        this.titleInput = findViewById(R.id.shop_promotion_title);
    }

    @Override
    protected void initData() {
        super.initData();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing extras or a missing sid key leave shopId at 0.
            this.shopId = extras.getInt("sid", 0);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}

/*
 * Collects a phone number for an order and submits it. The order arrives as a Parcelable extra and
 * its first thumbnail and name fill a summary card. Tapping the finish area runs submit, which
 * checks that the number is not empty and is valid, sends the order id and phone number, then on
 * success posts an EmptyHolder event and closes the screen.
 */
package com.zaldetix.xy.eshop.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.eshop.holder.EmptyHolder;
import com.zaldetix.xy.eshop.model.ShopOrderModel;
import com.zaldetix.xy.eshop.request.AddInfoRequest;
import com.zaldetix.xy.utils.PhoneUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFinishInfoActivity extends BaseActivity {
    private View finishLayout;
    /**
     * Null when the BUNDLE_ProductModel extra is absent; in that case the summary card stays
     * unfilled and submit sends nothing.
     */
    private ShopOrderModel order;

    private ImageView shopImage;
    private TextView infoText;
    private EditText phoneEdit;
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_shop_finish_info);

        BaseTitleBar titleBar=findViewById(R.id.title_bar);
        titleBar.setTitle("补全信息");
        titleBar.showBackButton();

        View finishView=findViewById(R.id.shop_finish_card);
        shopImage=finishView.findViewById(R.id.shop_image);
        infoText=finishView.findViewById(R.id.shop_info_tv);

        phoneEdit=findViewById(R.id.shop_invented_phone_edit);

        finishLayout=findViewById(R.id.shop_finish_layout);
        finishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Requires the order's goods and picThumbs to be present; only the order itself is checked
        // for null.
        if (order!=null){
            // Uses only the first thumbnail; with no thumbnails a grey placeholder background is
            // shown instead.
            if ( order.goods.picThumbs.size()>0){
                ImageLoader.displayImage(shopImage,order.goods.picThumbs.get(0));
            }
            else {
                shopImage.setBackgroundResource(R.drawable.master_bg_grey);
            }
            infoText.setText(order.goods.name);
        }

    }

    @Override
    protected void initData() {
        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            // The Parcelable is read under the BUNDLE_ProductModel key but stored as a
            // ShopOrderModel.
            order=bundle.getParcelable("BUNDLE_ProductModel");
        }
        super.initData();
    }
    private boolean isValidPhone(String phone){
     return PhoneUtils.isValidPhone(phone);
    }

    private void submit(){
        // Surrounding whitespace is trimmed before validation, so a number typed with stray spaces
        // still passes.
        String phone=phoneEdit.getText().toString().trim();
        // The checks run in order: empty input, then an invalid number, then a missing order; only
        // the first failing case shows a message.
        if (TextUtils.isEmpty(phone)){
            ToastHelper.getInstance().setText("请您输入手机号").show();
        }
        else if (!isValidPhone(phone)){
            ToastHelper.getInstance().setText("请您输入正确的手机号").show();
        }
        else if (order!=null) {
            AddInfoRequest request=new AddInfoRequest();
            // order is checked above, so nothing is sent when no order was passed in.
            request.addParam("oids",order.id+"");
            // The phone number travels as the extras parameter next to the order id sent as oids.
            request.addParam("extras",phone);
            apiClient.send(request, new ApiCallback() {
                @Override
                public void onError(VolleyError volleyError) {
                    super.onError(volleyError);
                }

                @Override
                public void onSuccess(String s, boolean b) {
                    super.onSuccess(s, b);
                    if (errNo==0){
                        ToastHelper.getInstance().setText("提交成功,等待发货").show();
                        // The EmptyHolder event lets EventBus subscribers react to the completed
                        // submission.
                        EventBus.getDefault().post(new EmptyHolder());
                        // The screen closes only when errNo is 0; on any other result the user
                        // stays and can retry.
                        finish();
                    }
                }

                @Override
                public void parseData(JSONObject object, boolean b) throws JSONException {
                    super.parseData(object, b);
                }
            });

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

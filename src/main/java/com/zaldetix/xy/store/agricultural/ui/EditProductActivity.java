/*
 * Edits one product's price and rebate. initView needs the product id that initData read from
 * BUNDLE_ID: a zero id closes the screen, otherwise the current values are loaded and bound to the
 * form. The submit button sends the edited values. On success it posts a ProductEvent with the
 * server's updated product, for list screens to update their items, and a FlagEvent that says
 * whether review is needed. It then closes at once or after the review dialog is confirmed.
 */
package com.zaldetix.xy.store.agricultural.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.album.AlbumActivity;
import com.zaldetix.xy.base.dialog.AlertPopupWindow;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.store.agricultural.event.FlagEvent;
import com.zaldetix.xy.store.agricultural.event.ProductEvent;
import com.zaldetix.xy.store.agricultural.request.DynamicUrlRequest;
import com.zaldetix.xy.store.agricultural.request.GoodsSubmitEditRequest;
import com.zaldetix.xy.store.expert.model.ProductModel;
import com.zaldetix.xy.utils.ClickUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProductActivity extends BaseActivity {
    /**
     * 0 means the BUNDLE_ID extra was missing or invalid, and initView then finishes the screen.
     */
    private int productId;
    private EditText priceEdit;
    private EditText rebateEdit;

    /**
     * Fills the form from the loaded product and assigns priceEdit and rebateEdit. Until this has
     * run, submitEdit does nothing. Tapping the first picture opens the album at index 0 with all
     * of the product's pictures.
     */
    private void bindProduct(final ProductModel product, String priceText, String rebateText) {

        ImageView imgView = findViewById(R.id.image);
        if (product.picUrls.size() > 0 && imgView != null) {
            ImageLoader.displayImage(imgView, product.picUrls.get(0));
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(EditProductActivity.this, AlbumActivity.class);
                    intent.putParcelableArrayListExtra("BUNDLE_PICS", product.toPicModels());
                    intent.putExtra("BUNDLE_POSITION", 0);
                    startActivity(intent);
                }
            });
        }

        ((TextView) findViewById(R.id.name)).setText(product.name);

        TextView priceLabel = findViewById(R.id.edit_price_label);
        // Adds the unit to the label when there is one: uom "kg" gives "单价(kg)", and an empty uom
        // gives the plain label.
        if (TextUtils.isEmpty(product.uom)) {
            priceLabel.setText("单价");
        } else {
            priceLabel.setText(String.format("单价(%s)", product.uom));
        }


        ((TextView) findViewById(R.id.pricetext)).setText(priceText);

        ((TextView) findViewById(R.id.rebatetext)).setText(rebateText);

        ((TextView) findViewById(R.id.price)).setText(String.format("%s", product.price));

        ((TextView) findViewById(R.id.rebate)).setText(String.format("每件奖励%s元", product.rebate));

        priceEdit = findViewById(R.id.edit_price);
        priceEdit.setText(String.format("%s", product.price));
        // Puts the cursor after the pre-filled value so typing adds to its end.
        priceEdit.setSelection(priceEdit.length());

        rebateEdit = findViewById(R.id.edit_rebate);
        rebateEdit.setText(String.format("%s", product.rebate));
        rebateEdit.setSelection(rebateEdit.length());

    }

    /**
     * Sends the edited price and rebate as the raw field text together with the product id. It is
     * skipped on a fast repeat tap or before the form has loaded.
     */
    private void submitEdit() {
        if (ClickUtils.isFastClick())
            return;

        if (priceEdit == null || rebateEdit == null)
            return;

        if (canRequest()) {
            final GoodsSubmitEditRequest request = new GoodsSubmitEditRequest();
            request.addParam("price", priceEdit.getText().toString());
            request.addParam("rebate", rebateEdit.getText().toString());
            request.addParam("id", productId + "");
            apiClient.send(request, new ApiCallback() {

                // Filled from goods and needShengHe in parseData and read in onSuccess. If
                // needShengHe is missing, optBoolean leaves needCheck false.
                ProductModel product = new ProductModel();
                boolean needCheck = false;

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    hideLoading();
                }

                @Override
                public void parseData(JSONObject json, boolean isCachedJsonData) throws JSONException {
                    super.parseData(json, isCachedJsonData);
                    product.parse(json.optJSONObject("goods"));
                    needCheck = json.optBoolean("needShengHe");
                }

                @Override
                public void onSuccess(String body, boolean isCachedJsonData) {
                    super.onSuccess(body, isCachedJsonData);
                    if (errNo == 0) {
                        ToastHelper.getInstance().setText("修改成功").show();
                        EventBus.getDefault().post(new ProductEvent(product));
                        EventBus.getDefault().post(new FlagEvent(needCheck));
                        // If review is needed the screen stays open until the dialog is confirmed.
                        // Otherwise it closes straight after the events are posted.
                        if (needCheck) {
                            final AlertPopupWindow alertPopupWindow = new AlertPopupWindow(EditProductActivity.this);
                            alertPopupWindow.show();
                            alertPopupWindow.setMessage("我们需要审核您提交的商品信息，24小时内会有审核结果，请耐心等待");
                            alertPopupWindow.setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EditProductActivity.this.finish();
                                }
                            });
                        } else {
                            EditProductActivity.this.finish();
                        }
                    }
                    hideLoading();
                }
            });
        }
    }


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_edit_product);
        // Relies on initData having set productId before initView runs.
        if (productId == 0) {
            finish();
            ToastHelper.getInstance().setText("数据异常").show();
        } else {
            titleBar = findViewById(R.id.title_bar);
            titleBar.setTitle("编辑商品");
            titleBar.showSubmitButton();
            titleBar.setSubmitButtonText("提交");
            titleBar.setSubmitOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitEdit();
                }
            });

            // Loads the product's current values and the two explanatory texts, and the form is
            // filled only after a successful reply.
            final DynamicUrlRequest request = new DynamicUrlRequest("http://shop-api.example:8088/shop/goods/editprice");
            request.addParam("id", productId + "");
            apiClient.send(request, new ApiCallback() {

                ProductModel product = new ProductModel();
                // optString returns an empty string for missing keys, so the texts are never null
                // when bound.
                String priceText = "";
                String rebateText = "";

                @Override
                public void parseData(JSONObject json, boolean isCachedJsonData) throws JSONException {
                    super.parseData(json, isCachedJsonData);
                    product.parse(json.optJSONObject("goods"));
                    priceText = json.optString("pricetext");
                    rebateText = json.optString("rebatetext");
                }

                @Override
                public void onSuccess(String body, boolean isCachedJsonData) {
                    super.onSuccess(body, isCachedJsonData);
                    bindProduct(product, priceText, rebateText);
                }
            });
        }
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is missing, which initView treats as bad data.
            productId = bundle.getInt("BUNDLE_ID");
        }
    }

}

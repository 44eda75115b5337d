/*
 * Product detail screen: reads a goods id from the launching intent, loads the product, and fills
 * a title, a buy button and two stacked fragments. ProductDetailFragment and ProductWebFragment
 * sit in a CustomDragLayout and both get the same ProductModel in bindProduct. Clicking the bottom
 * bar opens an AddCartPopup only for buyable products of types 1 to 3.
 */
package com.zaldetix.xy.eshop.ui;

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
import com.zaldetix.xy.eshop.model.ProductModel;
import com.zaldetix.xy.eshop.request.GoodsDetailRequest;
import com.zaldetix.xy.eshop.widget.AddCartPopup;
import com.zaldetix.xy.eshop.widget.CustomDragLayout;
import com.zaldetix.xy.utils.ClickUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from the BUNDLE_SID extra; stays 0 when no extras are present, and is then sent as
     * goods_id=0.
     */
    private int goodsId;
    private BaseTitleBar titleBar;
    private ProductModel product;
    private View bottomLayout;
    private TextView priceText;

    private AddCartPopup buyDialog;

    private ProductDetailFragment firstFragment;
    private ProductWebFragment secondFragment;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_shop_detail_info);

        titleBar = findViewById(R.id.title_bar);
        titleBar.showBackButton();
        bottomLayout = findViewById(R.id.shop_info_bottom_layout);
        bottomLayout.setOnClickListener(this);
        priceText = findViewById(R.id.shop_info_text_card);
        buyDialog = new AddCartPopup(this);
        firstFragment = new ProductDetailFragment();
        secondFragment = new ProductWebFragment();

        // The fragments are added before loadProduct is called, so bindProduct can hand the
        // product to both of them.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.first, firstFragment)
                .add(R.id.second, secondFragment)
                .commit();
        // The next-page callback is empty; the drag layout gets a listener that does nothing.
        CustomDragLayout.OnNextPageListener pageListener = new CustomDragLayout.OnNextPageListener() {

            @Override
            public void onNextPage() {

            }
        };
        CustomDragLayout dragLayout = findViewById(R.id.draglayout);
        dragLayout.setNextPageListener(pageListener);

        // The request sends goodsId as it stands when initView runs.
        loadProduct();
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            goodsId = bundle.getInt("BUNDLE_SID", 0);
        }
        super.initData();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    private void loadProduct() {
        GoodsDetailRequest request = new GoodsDetailRequest();
        // goods_id is sent as the decimal string of goodsId.
        request.addParam("goods_id", goodsId + "");

        apiClient.send(request, new ApiCallback() {

            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);

            }

            @Override
            public void onSuccess(String s, boolean b) {
                super.onSuccess(s, b);
                if (errNo==0){
                    // Uses the product that parseData built from the goods object; the title falls
                    // back to a generic label when the name is empty.
                    bindProduct(product);
                    titleBar.setTitle(!TextUtils.isEmpty(product.name)?product.name:"商品");
                }
            }

            @Override
            public void parseData(JSONObject object, boolean b) throws JSONException {
                super.parseData(object, b);
                // A new ProductModel replaces any earlier one on each parsed response.
                product=new ProductModel(object.optJSONObject("goods"));
            }
        });
    }

    private void bindProduct(ProductModel info) {
        // buyEnable chooses both the label and the background; a product that cannot be bought
        // shows the server-supplied btnTitle.
        if (info.buyEnable) {
            priceText.setText("立即购买");
            priceText.setBackgroundResource(R.drawable.btn_shop_shape_tv);
        } else {
            priceText.setText(info.btnTitle);
            priceText.setBackgroundResource(R.drawable.btn_shop_shape_no_tv);
        }
        firstFragment.setProduct(info);
        secondFragment.setProduct(info);
    }


    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        // The product must have loaded and be buyable before a click on the bottom bar does
        // anything beyond the toast.
        if (v == bottomLayout && product != null && product.buyEnable) {
            int type = product.type;
            // Types 1, 2 and 3 share the popup path; any other type returns silently.
            switch (type) {
                case 1:
                case 2:
                case 3:
                    // 立即购买
                    buyDialog.show();
                    buyDialog.setProduct(product);
                    break;
                default:
                    break;
            }
        }
        else {
            // Any click that fails the check above shows this toast, including a click before the
            // product has loaded.
            ToastHelper.getInstance().setText("您没有权限购买此商品").show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

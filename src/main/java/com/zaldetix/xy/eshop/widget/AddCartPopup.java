/*
 * Bottom popup that shows one product's picture, price and remaining stock, lets the user pick a
 * quantity, and then requests a preorder for it. The host calls setProduct after inflation,
 * because it writes into the image and text views that onInflated looks up. The stored product
 * then limits the plus button and the submit check. The quantity exists only as text in the edit
 * field: getQuantity parses it and setQuantity writes it back, never below 1. Tapping the bottom
 * bar sends ToBuyRequest, and a successful reply that carries a preorder opens EntityBuyActivity
 * with the parsed ShopOrderModel.
 */
package com.zaldetix.xy.eshop.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.dialog.AnimatedPopup;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.eshop.model.ProductModel;
import com.zaldetix.xy.eshop.model.ShopOrderModel;
import com.zaldetix.xy.eshop.request.ToBuyRequest;
import com.zaldetix.xy.eshop.ui.EntityBuyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCartPopup extends AnimatedPopup {

    /**
     * Set only by setProduct. While it is still null, submitOrder returns without sending
     * anything.
     */
    private ProductModel product;

    private ImageView productImage;
    private EditText quantityEdit;
    private View addButton, reduceButton, closeButton;
    private TextView priceText, stockText;
    private TextView nameText;
    private View bottomLayout;

    public AddCartPopup(BaseActivity activity) {
        super(activity);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.popupwindow_add_cart_shop;
    }

    @Override
    protected boolean onInflated() {
        productImage = contentView.findViewById(R.id.image);
        quantityEdit = contentView.findViewById(R.id.num);
        closeButton = contentView.findViewById(R.id.close);
        // The close button, the bottom bar and the background all dismiss first and then hide the
        // soft keyboard, using the quantity field's window token.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                hideKeyboard(quantityEdit);
            }
        });
        addButton = contentView.findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capped at stock. With stock 5 and the field at 5, value 6 fails the check, so
                // the field is reset to 5 and a toast asks for a sensible quantity. A stock of 0
                // or less still displays 1, because setQuantity floors at 1.
                int value = getQuantity() + 1;
                if (value <= product.stock) {
                    setQuantity(value);
                } else {
                    setQuantity(product.stock);
                    ToastHelper.getInstance().setText("请填写合理数量").show();
                }
            }
        });
        reduceButton = contentView.findViewById(R.id.reduce);
        reduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no lower check here because setQuantity turns 0 or any negative into 1.
                // From 1, the field stays at 1.
                int value = getQuantity() - 1;
                setQuantity(value);
            }
        });
        priceText = contentView.findViewById(R.id.price);
        stockText = contentView.findViewById(R.id.shop_remnant);
        nameText = contentView.findViewById(R.id.name);
        bottomLayout = contentView.findViewById(R.id.shop_info_bottom_layout);
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // request a preorder and open the buy page
                submitOrder();

                // The popup is dismissed after submitOrder even when its checks reject the
                // quantity, so it closes while the toast is shown.
                dismiss();
                hideKeyboard(quantityEdit);
            }
        });
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                hideKeyboard(quantityEdit);
            }
        });
        // An empty listener makes the content panel take its own clicks, so a tap on it does
        // nothing instead of passing to the view beneath.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //nothing
            }
        });

        return false;
    }

    @Override
    public void onRelease() {

    }

    @Override
    protected boolean isDismissOnTouch() {
        return false;
    }

    /**
     * Values above 1 are written as they are; 0, negatives and the 0 that getQuantity returns for
     * bad text all become "1". The cursor then moves to the end so that typing appends.
     */
    private void setQuantity(int quantity) {
        if (quantity > 1) {
            quantityEdit.setText(String.format("%s", quantity));
        } else {
            quantityEdit.setText("1");
        }
        quantityEdit.setSelection(quantityEdit.getText().length());
    }

    private void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns 0 when the field is empty or not a whole number. For example, "" or "3a" give 0,
     * which both callers treat as below the minimum.
     */
    private int getQuantity() {
        int number = 0;
        String str = quantityEdit.getText().toString();
        try {
            number = Integer.parseInt(str);
        } catch (Throwable t) {
        }

        return number;
    }

    private void submitOrder() {
        if (product == null) {
            return;
        }
        // Accepts 1 through stock inclusive. With stock 5, amounts 0 and 6 both show the toast and
        // send no request.
        if (getQuantity() <= 0 || getQuantity() > product.stock) {
            ToastHelper.getInstance().setText("请填写合理数量").show();
            return;
        }
        ToBuyRequest pr = new ToBuyRequest();
        pr.addParam("goods_id", "" + product.id);
        pr.addParam("amount", "" + getQuantity());
        getActivity().apiClient.send(pr, new ApiCallback() {

            // Assigned only in parseData below. onSuccess reads it after its super call and opens
            // nothing while it is null.
            ShopOrderModel shopOrder;

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String rawJson, boolean fromCache) {
                super.onSuccess(rawJson, fromCache);
                // errNo comes from the ApiCallback base. The buy page opens only when errNo is 0
                // and a preorder object was built.
                if (errNo == 0 && shopOrder != null) {
                    Intent intent = new Intent(AddCartPopup.this.getActivity(), EntityBuyActivity.class);
                    intent.putExtra("BUNDLE_ProductModel", shopOrder);
                    AddCartPopup.this.getActivity().startActivity(intent);
                }

            }

            @Override
            public void parseData(JSONObject json, boolean fromCache)
                    throws JSONException {
                super.parseData(json, fromCache);

                // optJSONObject yields null when "preorder" is missing or is not an object, and
                // that null is passed straight to the ShopOrderModel constructor.
                shopOrder = new ShopOrderModel(json.optJSONObject("preorder"));
            }
        });
    }

    /**
     * A null product is ignored, so the earlier product and texts stay. Only the first thumbnail
     * is loaded. payType 2 shows money only, payType 1 shows scores only, and any other value
     * shows both; for example, money 9.9 and scores 100 give "9.9元+100金币".
     */
    public void setProduct(ProductModel product) {
        if (product == null) {
            return;
        }
        this.product = product;
        if (product.picThumbs.size() > 0) {
            ImageLoader.loadImage(productImage, product.picThumbs.get(0));
        }
        if (product.payType == 2) {
            priceText.setText(String.format("%s元", product.money));
        } else if (product.payType == 1) {
            priceText.setText(String.format("%s金币", product.scores));
        } else {
            priceText.setText(String.format("%s元+%s金币", product.money, product.scores));
        }
        stockText.setText(String.format("剩余库存%s", product.stock));
        // A null or empty name is shown as an empty string.
        nameText.setText(!TextUtils.isEmpty(product.name) ? product.name : "");

    }
}

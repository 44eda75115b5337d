/*
 * Bottom popup where a user sets a quantity for one product and then either adds it to the cart or
 * goes straight to checkout, depending on the mode passed to setProduct. onInflated looks up and
 * wires the views, so it must run before setProduct fills them. The plus and minus buttons and
 * both network paths read the count through getQuantity and write it through setQuantity. A
 * successful request dismisses the popup and opens the cart or pre-order screen, forwarding the
 * qid, msgId and uid saved by setProduct. Each response, success or error, hides the loading
 * indicator.
 */
package com.zaldetix.xy.store.expert.widget;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.AddressManager2;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.dialog.AnimatedPopup;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.store.expert.holder.EmptyHolderJ;
import com.zaldetix.xy.store.expert.model.AddressModel;
import com.zaldetix.xy.store.expert.model.ProductModel;
import com.zaldetix.xy.store.expert.model.ProductWrapModel;
import com.zaldetix.xy.store.expert.request.CartAddRequest;
import com.zaldetix.xy.store.expert.request.SplitOrderRequest;
import com.zaldetix.xy.store.expert.ui.PreOrderListActivity;
import com.zaldetix.xy.store.expert.ui.StoreCartActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCartPopup extends AnimatedPopup {

    private ProductModel product;
    /**
     * Used only as intent extras forwarded to the cart or pre-order screen.
     */
    private int qid, msgId, uid;

    private ImageView imageView;
    private EditText numberInput;
    private View closeButton, addButton, reduceButton;
    private View submitButton;
    private TextView priceView;
    private TextView rewardView;
    private TextView nameView;

    /**
     * Decides what submit does: true adds to the cart, false runs checkout; set by setProduct.
     */
    private boolean addMode = false;

    public AddCartPopup(BaseActivity activity) {
        super(activity);
    }

    /**
     * Clamps to a minimum of 1, so pressing reduce at 1 calls setQuantity(0) and the field stays
     * 1; adding past Integer.MAX_VALUE wraps negative and also lands on 1. The cursor is then
     * moved to the end of the text.
     */
    private void setQuantity(int value) {
        if (value > 1) {
            numberInput.setText(String.format("%s", value));
        } else {
            numberInput.setText("1");
        }
        numberInput.setSelection(numberInput.getText().length());
    }

    /**
     * Returns 0 when the text is empty, not a whole number (e.g. 12a) or beyond int range, because
     * parseInt throws and the exception is swallowed.
     */
    private int getQuantity() {
        int value = 0;
        String text = numberInput.getText().toString();
        try {
            value = Integer.parseInt(text);
        } catch (Throwable e) {}

        return value;
    }

    /**
     * Does nothing without a product. The address id is sent only when AddressManager2 currently
     * holds one, and nums is the getQuantity value as is, so a field that cannot be parsed yields
     * 0.
     */
    private void addToCart() {
        if (product != null) {
            getActivity().showLoading("添加中...");

            CartAddRequest req = new CartAddRequest();
            req.addParam("ids", product.productId + "");
            AddressModel addressModel = AddressManager2.getInstance().getAddress();
            if (addressModel != null) {
                req.addParam("addrid", addressModel.id + "");
            }

            req.addParam("nums", getQuantity() + "");
            getPopupHelper().send(req, new ApiCallback() {
                @Override
                public void onSuccess(String url, boolean isCache) {
                    super.onSuccess(url, isCache);
                    // errNo is checked after super.onSuccess; when it is not 0 the popup stays
                    // open and only the loading indicator is hidden.
                    if (errNo == 0) {
                        dismiss();
                        // Notifies any subscribers of EmptyHolderJ on the default EventBus before
                        // the cart screen opens.
                        EventBus.getDefault().post(new EmptyHolderJ());
                        Intent intent = new Intent(getActivity(), StoreCartActivity.class);
                        intent.putExtra("BUNDLE_QID", qid);
                        intent.putExtra("BUNDLE_MSGID", msgId);
                        intent.putExtra("BUNDLE_UID", uid);
                        getActivity().startActivity(intent);
                        ToastHelper.getInstance().setText("添加成功!").show();
                    }
                    getActivity().hideLoading();
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    // Errors also clear the loading indicator so it does not stay on screen.
                    getActivity().hideLoading();
                }
            });
        }
    }

    /**
     * Runs only when checkLogin returns true; the response is parsed inside the callback into
     * productWraps and cpAmount, which are then forwarded to PreOrderListActivity.
     */
    private void checkout() {
        if (getActivity().checkLogin()) {
            getActivity().showLoading("结算中...");
            SplitOrderRequest req = new SplitOrderRequest();
            req.addParam("gids", product.productId + "");
            req.addParam("amounts", getQuantity() + "");
            getPopupHelper().send(req, new ApiCallback() {
                // State owned by this one callback: filled in parseData, read in onSuccess.
                private int cpAmount;
                ArrayList<ProductWrapModel> productWraps = new ArrayList<>();

                @Override
                public void parseData(JSONObject data, boolean isCache) throws JSONException {
                    super.parseData(data, isCache);
                    JSONObject tmpJsonObject;
                    JSONArray array = data.optJSONArray("list");
                    // optInt gives 0 when cpamount is absent or not numeric.
                    cpAmount = data.optInt("cpamount");
                    if (array != null) {
                        final int count = array.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject shopObject = array.optJSONObject(i); // 商店数据
                            JSONArray listArray = shopObject.optJSONArray("lines");

                            ProductWrapModel.ProductShopModel shopModel = new ProductWrapModel.ProductShopModel();
                            // 获取商店公共数据
                            shopModel.distance = shopObject.optDouble("rebate");
                            shopModel.lng = shopObject.optDouble("money");
                            shopModel.lat = shopObject.optDouble("fee");

                            // 商店模型
                            shopModel.shopId = shopObject.optJSONObject("shop").optInt("id");
                            shopModel.shopName = shopObject.optJSONObject("shop").optString("name");
                            shopModel.address = shopObject.optJSONObject("shop").optString("address");
                            shopModel.contact = shopObject.optJSONObject("shop").optString("contact");
                            shopModel.phone = shopObject.optJSONObject("shop").optString("phone");

                            int count2 = listArray.length();
                            for (int j = 0; j < count2; j++) {
                                tmpJsonObject = listArray.optJSONObject(j); // 商品数据
                                ProductWrapModel productWrapModel = new ProductWrapModel();
                                // 商品公共数据
                                productWrapModel.shop = shopModel;
                                productWrapModel.product.parse(tmpJsonObject.optJSONObject("goods"));
                                productWrapModel.weight = tmpJsonObject.optDouble("price");
                                productWrapModel.cost = tmpJsonObject.optDouble("monet");
                                productWrapModel.status = tmpJsonObject.optInt("amount");

                                shopModel.rank += productWrapModel.status;
                                productWraps.add(productWrapModel);
                            }
                        }
                    }
                }

                @Override
                public void onSuccess(String url, boolean isCache) {
                    super.onSuccess(url, isCache);
                    if (errNo == 0) {
                        // 关闭弹框
                        dismiss();
                        // 预订单页面
                        Intent intent = new Intent(getActivity(), PreOrderListActivity.class);
                        // putParcelableArrayListExtra requires ProductWrapModel to be Parcelable
                        // for the list to travel in the intent.
                        intent.putParcelableArrayListExtra("BUNDLE_PRODUCT_WRAP_MODELS", productWraps);
                        intent.putExtra("BUNDLE_CPAMOUNT", cpAmount);
                        intent.putExtra("BUNDLE_QID", qid);
                        intent.putExtra("BUNDLE_MSGID", msgId);
                        intent.putExtra("BUNDLE_UID", uid);
                        getActivity().startActivity(intent);
                    }
                    getActivity().hideLoading();
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    getActivity().hideLoading();
                }
            });
        }
    }

    @Override
    protected boolean isDismissOnTouch() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popupwindow_add_cart;
    }

    /**
     * Plus and minus change the count by one through setQuantity. Submit reads addMode at click
     * time, so a later setProduct call changes what it does.
     */
    @Override
    protected boolean onInflated() {
        imageView = contentView.findViewById(R.id.image);

        numberInput = contentView.findViewById(R.id.num);

        closeButton = contentView.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        addButton = contentView.findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setQuantity(getQuantity() + 1);
            }
        });

        reduceButton = contentView.findViewById(R.id.reduce);
        reduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setQuantity(getQuantity() - 1);
            }
        });

        priceView = contentView.findViewById(R.id.price);
        rewardView = contentView.findViewById(R.id.fanxian);
        nameView = contentView.findViewById(R.id.name);

        submitButton = contentView.findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addMode) {
                    addToCart();
                } else {
                    checkout();
                }
            }
        });

        // A tap on bg, outside the content, closes the popup.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 拦截内容区域的点击，避免关闭弹框
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return false;
    }

    /**
     * A null product is ignored and leaves all earlier state in place. Only the first thumbnail is
     * loaded; with no thumbnails the image view keeps whatever it showed before. Price and rebate
     * are formatted with %s.
     */
    public void setProduct(ProductModel product, int qid, int msgId, int uid, boolean addMode) {
        if (null != product) {
            this.qid = qid;
            this.msgId = msgId;
            this.uid = uid;
            this.addMode = addMode;

            this.product = product;

            if (product.picThumbs.size() > 0) {
                ImageLoader.loadImage(imageView, product.picThumbs.get(0));
            }

            priceView.setText(String.format("%s", product.price));
            rewardView.setText(String.format("奖励%s元", product.rebate));
            nameView.setText(product.name);
        }
    }

    @Override
    public void onRelease() {

    }

}

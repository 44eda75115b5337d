/*
 * Renders one product row of a pay-order screen, where rows of the same shop are linked through
 * ProductWrapModel.previous and next. The first row of a shop (previous null) shows the shop
 * header and rebate; the last row (next null) shows the spacing, money bar, delivery bar and, for
 * a nonzero delivery type, the shop's pickup contact block. qid, msgId and uid come from the
 * constructor; all three go to ProductDetailActivity when the image is tapped, and qid and uid
 * also decide rebate visibility. updateAddress shows the shipping address separately and needs
 * setInfo to have run first.
 */
package com.zaldetix.xy.store.expert.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.store.expert.model.ProductWrapModel;
import com.zaldetix.xy.store.expert.ui.ProductDetailActivity;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.ClickUtils;

public class PayOrderCardView extends BaseCardView implements View.OnClickListener {

    private View spaceView;
    private TextView headerText;
    private TextView rebateText;
    private TextView shopNumText;
    private TextView titleText;
    private TextView priceText;
    private TextView shopPriceText;
    private TextView shopFeeText;
    private TextView deliveryText;
    private TextView numText;
    private ImageView imageView;

    private View moneyBar;
    private View deliveryBar;

    private View addressRoot;
    private TextView addressName;
    private TextView addressPhone;
    private TextView addressText;

    private ProductWrapModel productWrap;

    /**
     * Set only by the four-argument constructor; otherwise they stay 0, so the qid > 0 check in
     * setInfo is false.
     */
    private int qid;
    private int msgId;
    private int uid;

    //提货地址
    private LinearLayout shopLayout;
    private TextView receiverText;
    private TextView shopPhoneText;
    private TextView expertAddressText;

    /**
     * Delegates to the three-argument constructor with no attributes, then stores the ids read
     * later by setInfo and onClick.
     */
    public PayOrderCardView(Context context, int qid, int msgId, int uid) {
        this(context, null, 0);
        this.qid = qid;
        this.msgId = msgId;
        this.uid = uid;
    }

    public PayOrderCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayOrderCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {

        spaceView = findView(R.id.space);
        headerText = findView(R.id.header);
        rebateText = findView(R.id.rebate);
        shopNumText = findView(R.id.shop_num);
        titleText = findView(R.id.title);
        priceText = findView(R.id.price);
        shopPriceText = findView(R.id.shop_price);
        shopFeeText = findView(R.id.shop_fee);
        deliveryText = findView(R.id.delivery_text);
        numText = findView(R.id.num);
        imageView = findView(R.id.image);

        moneyBar = findView(R.id.money_bar);
        deliveryBar = findView(R.id.delivery_bar);

        addressRoot = findView(R.id.address_root);
        addressName = findView(R.id.address_name);
        addressPhone = findView(R.id.address_phone);
        addressText = findView(R.id.address_text);

        shopLayout = findView(R.id.shop_layout_order);
        View shopView = findView(R.id.shop_include_order);
        receiverText = shopView.findViewById(R.id.text_receiver_shop_view);  //联系人
        shopPhoneText = shopView.findViewById(R.id.text_phone_shop_num);   //电话
        expertAddressText = shopView.findViewById(R.id.address_expert_shop_text);    //提货地址
    }

    /**
     * Reads productWrap without a null check, so it must be called after setInfo. Address texts
     * are filled only when an address exists, and the block is visible only when showAddress is
     * true and an address exists, e.g. showAddress true with a null address hides it.
     */
    public void updateAddress(boolean showAddress){
        if (productWrap.address != null) {
            addressName.setText(String.format("收件人：%s", productWrap.address.contact));
            addressPhone.setText(productWrap.address.tel);
            addressText.setText(String.format("收货地址：%s", productWrap.address.fullAddr));
        }
        addressRoot.setVisibility(showAddress && productWrap.address != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_pay_order;
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick()) {//防重复点击
            return;
        }
        // Only a tap on imageView acts: it opens the product detail with the product, the three
        // ids and a flag marking the pay-order origin.
        if (productWrap!=null&&view == imageView){
            Intent intent = new Intent(getContext(), ProductDetailActivity.class);
            intent.putExtra("BUNDLE_ProductModel", productWrap.product);
            intent.putExtra("BUNDLE_QID", qid);
            intent.putExtra("BUNDLE_MSGID", msgId);
            intent.putExtra("BUNDLE_UID", uid);
            intent.putExtra("BUNDLE_FROM_PAY_ORDER", true);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void setInfo(Object model) {
        if (model instanceof ProductWrapModel){
            productWrap = (ProductWrapModel) model;

            // A row with no next is the last of its shop, so the space, money bar and delivery bar
            // appear once per shop, under its last row.
            spaceView.setVisibility(productWrap.next==null?View.VISIBLE:View.GONE);
            moneyBar.setVisibility(productWrap.next==null?View.VISIBLE:View.GONE);
            deliveryBar.setVisibility(productWrap.next==null?View.VISIBLE:View.GONE);
            // The header appears only on a shop's first row.
            headerText.setVisibility(productWrap.previous==null?View.VISIBLE:View.GONE);

            headerText.setText(productWrap.shop.shopName);
            // Shop total is goods plus freight, e.g. money 30 and fee 6 show 36.00.
            shopPriceText.setText(String.format("%.2f", productWrap.shop.lng + productWrap.shop.lat));
            shopNumText.setText(String.format("共%s件商品  合计", productWrap.shop.rank));
            // Freight shows shop.lat, the same value added into the total above.
            shopFeeText.setText(String.format("含运费%s元", productWrap.shop.lat));

            if (UserManager.getInstance().getUserModel().isTdRoleOne()) {
                rebateText.setText(String.format("2131165217补贴%s元", productWrap.shop.distance));
            } else {
                rebateText.setText(String.format("奖励%s元", productWrap.shop.distance));
            }

            // With qid above 0, the rebate shows only if isShopMatch(uid) holds and this is the
            // shop's first row; otherwise only the first-row rule applies.
            if (qid > 0){
                rebateText.setVisibility(UserManager.getInstance().isShopMatch(uid)?(productWrap.previous==null?View.VISIBLE:View.GONE):View.GONE);
            }else {
                rebateText.setVisibility(productWrap.previous==null?View.VISIBLE:View.GONE);
            }


            titleText.setText(productWrap.product.name);
            // Price is printed from weight and quantity from status, e.g. status 2 gives × 2.
            priceText.setText(String.format("%s", productWrap.weight));
            numText.setText(String.format("× %s", productWrap.status));
            deliveryText.setText(productWrap.shop.deliveryLabel());
            imageView.setOnClickListener(this);
            // With no thumbnail, imageView keeps whatever it showed before.
            if (productWrap.product.picThumbs.size() > 0){
                ImageLoader.loadImage(imageView, productWrap.product.picThumbs.get(0));
            }

            getInnerView().setOnClickListener(this);

            // The pickup block is hidden for deliveryType 0 and for every row but the shop's last;
            // returning here skips filling its texts.
            if (productWrap.shop.deliveryType == 0 || productWrap.next != null) {
                shopLayout.setVisibility(View.GONE);
                return;
            }
            shopLayout.setVisibility(View.VISIBLE);
            // A missing contact, phone or address prints as an empty value after the label rather
            // than the word null.
            receiverText.setText(String.format("联系人：%s", productWrap.shop.contact != null ? productWrap.shop.contact : ""));
            shopPhoneText.setText(String.format("电话：%s", productWrap.shop.phone != null ? productWrap.shop.phone : ""));
            expertAddressText.setText(String.format("提货地址：%s", productWrap.shop.address != null ? productWrap.shop.address : ""));
        }
    }
}

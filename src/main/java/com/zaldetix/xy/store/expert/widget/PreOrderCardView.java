/*
 * Renders one product entry of a pre-order as a card bound to a ProductWrapModel, whose previous
 * and next fields link it to neighbouring entries. setInfo uses those links to decide what shows.
 * The shop header and rebate label appear only when previous is null. The spacer, money bar,
 * delivery bar and shop pickup block appear only when next is null. updateAddress is called
 * separately to fill the receiver address from AddressManager2. Taps on the image open
 * ProductDetailActivity, and taps on the delivery label open DeliveryWayActivity.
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
import com.zaldetix.xy.base.AddressManager2;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.store.expert.model.AddressModel;
import com.zaldetix.xy.store.expert.model.ProductWrapModel;
import com.zaldetix.xy.store.expert.ui.DeliveryWayActivity;
import com.zaldetix.xy.store.expert.ui.ProductDetailActivity;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.ClickUtils;

public class PreOrderCardView extends BaseCardView implements View.OnClickListener {
    /**
     * Only the four-argument constructor sets qid, msgId and uid, so the other constructors leave
     * them at 0; onClick forwards them as BUNDLE_QID, BUNDLE_MSGID and BUNDLE_UID extras.
     */
    private int qid;
    private int msgId;
    private int uid;

    private View rootAddress;
    private TextView addressName;
    private TextView addressPhone;
    private TextView addressText;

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
    private ImageView productImage;
    private View moneyBar;
    private View deliveryBar;
    /**
     * Holds the model from the last setInfo call; it stays null until then, and onClick ignores
     * every tap while it is null.
     */
    private ProductWrapModel productWrap;
    private LinearLayout shopLayout;
    private TextView receiverShopText;
    private TextView phoneShopText;
    private TextView addressShopText;

    public PreOrderCardView(Context context, int qid, int msgId, int uid) {
        this(context, null, 0);
        // The ids are assigned only after the chained constructor returns, so nothing run by the
        // superclass constructor can see them yet.
        this.qid = qid;
        this.msgId = msgId;
        this.uid = uid;
    }

    public PreOrderCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreOrderCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        // The views are looked up once here so that setInfo can update them and onClick can
        // compare the clicked view against them by identity.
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
        productImage = findView(R.id.image);
        moneyBar = findView(R.id.money_bar);
        deliveryBar = findView(R.id.delivery_bar);

        rootAddress = findView(R.id.address_root);
        addressName = findView(R.id.address_name);
        addressPhone = findView(R.id.address_phone);
        addressText = findView(R.id.address_text);

        shopLayout = findView(R.id.shop_layout_order);
        // The three pickup texts are searched inside the included shop_include_order view rather
        // than the whole card, because they live in that included layout.
        View shopLayoutView = findView(R.id.shop_include_order);
        receiverShopText = shopLayoutView.findViewById(R.id.text_receiver_shop_view);
        phoneShopText = shopLayoutView.findViewById(R.id.text_phone_shop_num);
        addressShopText = shopLayoutView.findViewById(R.id.address_expert_shop_text);
    }

    /**
     * The texts are filled only when a saved address exists. The block is visible only when
     * showAddress is true and an address exists, so showAddress true with no saved address still
     * gives GONE.
     */
    public void updateAddress(boolean showAddress) {
        AddressModel address = AddressManager2.getInstance().getAddress();
        if (address != null) {
            addressName.setText(String.format("收件人：%s", address.contact));
            addressPhone.setText(address.tel);
            addressText.setText(String.format("收货地址：%s", address.fullAddr));
        }
        rootAddress.setVisibility(showAddress && address != null ? VISIBLE : GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_pre_order;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped so that one gesture cannot start the same activity
        // twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // The card body also has this listener (set in setInfo), but it matches neither branch, so
        // tapping the body does nothing here.
        if (productWrap != null) {
            if (v == productImage) {
                Intent intent = new Intent(getContext(), ProductDetailActivity.class);
                intent.putExtra("BUNDLE_ProductModel", productWrap.product);
                // 咨询信息
                intent.putExtra("BUNDLE_QID", qid);
                intent.putExtra("BUNDLE_MSGID", msgId);
                intent.putExtra("BUNDLE_UID", uid);
                getContext().startActivity(intent);
            } else if (v == deliveryText) {
                Intent intent = new Intent(getBaseActivity(), DeliveryWayActivity.class);
                intent.putExtra("BUNDLE_ProductModel", productWrap.shop);
                getContext().startActivity(intent);
            }
        }
    }

    @Override
    public void setInfo(Object info) {
        if (info instanceof ProductWrapModel) {
            productWrap = (ProductWrapModel) info;
            // The spacer, money bar and delivery bar share one rule: shown only when there is no
            // next entry.
            spaceView.setVisibility(productWrap.next == null ? VISIBLE : GONE);
            moneyBar.setVisibility(productWrap.next == null ? VISIBLE : GONE);
            deliveryBar.setVisibility(productWrap.next == null ? VISIBLE : GONE);

            // The header and rebate show only when there is no previous entry, so a run of entries
            // shows the shop header once at its top.
            headerText.setVisibility(productWrap.previous == null ? VISIBLE : GONE);
            rebateText.setVisibility(productWrap.previous == null ? VISIBLE : GONE);

            headerText.setText(productWrap.shop.shopName);
            // The total is product price plus freight, e.g. 20 + 5 gives 25.00, with the freight
            // repeated in shopFeeText.
            shopPriceText.setText(String.format("%.2f", productWrap.shop.lng + productWrap.shop.lat));
            // shop.rank fills the count slot of the summary label.
            shopNumText.setText(String.format("共%s件商品  合计", productWrap.shop.rank));
            shopFeeText.setText(String.format("含运费%s元", productWrap.shop.lat));

            // The user's role picks between two label formats; both show shop.distance as the
            // amount.
            if (UserManager.getInstance().getUserModel().isTdRoleOne()) {
                rebateText.setText(String.format("2131165217补贴%s元", productWrap.shop.distance));
            } else {
                rebateText.setText(String.format("奖励%s元", productWrap.shop.distance));
            }

            titleText.setText(productWrap.product.name);
            // weight is shown as the price text, and status as the quantity after a multiplication
            // sign, so status 2 gives "× 2".
            priceText.setText(String.format("%s", productWrap.weight));
            numText.setText(String.format("× %s", productWrap.status));
            deliveryText.setText(productWrap.shop.deliveryLabel());
            deliveryText.setOnClickListener(this);
            productImage.setOnClickListener(this);
            // An image is loaded only when at least one thumbnail exists; with none, the ImageView
            // keeps whatever it last showed.
            if (productWrap.product.picThumbs.size() > 0) {
                ImageLoader.loadImage(productImage, productWrap.product.picThumbs.get(0));
            }
            getInnerView().setOnClickListener(this);

            // The pickup block is hidden when deliveryType is 0 or another entry follows.
            // Otherwise each null contact, phone or address is replaced by an empty string, so a
            // null phone gives just the label rather than "null".
            if(productWrap.shop.deliveryType == 0 || productWrap.next != null){
                shopLayout.setVisibility(GONE);
            }else{
                shopLayout.setVisibility(VISIBLE);
                receiverShopText.setText(String.format("联系人：%s", productWrap.shop.contact != null ? productWrap.shop.contact : ""));
                phoneShopText.setText(String.format("电话：%s", productWrap.shop.phone != null ? productWrap.shop.phone : ""));
                addressShopText.setText(String.format("提货地址：%s",productWrap.shop.address != null ? productWrap.shop.address : ""));
            }
        }
    }
}

/*
 * Shows one shop order as a card and turns the tap on its bottom-right button into the next step
 * for that order. setInfo stores the ShopOrderModel and fills in the order number, first
 * thumbnail, goods name, item count, price text and status label. Its state switch also decides
 * whether the bottom-right button shows, and sets that button's text and style. onClick reads the
 * same stored model's state to pick which screen to open, so setInfo must run before the button
 * can be tapped. setFirst toggles between two divider views, depending on whether the card is the
 * first in its list.
 */
package com.zaldetix.xy.eshop.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.eshop.model.ShopOrderModel;
import com.zaldetix.xy.eshop.ui.LogisticsActivity;
import com.zaldetix.xy.eshop.ui.ShopFinishInfoActivity;
import com.zaldetix.xy.eshop.ui.ShopRefuseActivity;
import com.zaldetix.xy.store.expert.ui.PayCenterActivity;
import com.zaldetix.xy.utils.ClickUtils;

public class MineShopCardView extends BaseCardView implements View.OnClickListener {

    private View mineLayout;
    private TextView orderNumText;
    private TextView orderDetailText;
    private ImageView shopImage;
    private TextView shopInfoText;
    private TextView shopBottomText;
    private TextView shopDetailText;
    private TextView shopBottomRight;
    private View firstLine;
    private View unFirstLine;

    /**
     * Set only by setInfo and read by onClick, so it stays null until a ShopOrderModel has been
     * bound.
     */
    private ShopOrderModel orderModel;

    public MineShopCardView(Context context) {
        super(context);
    }

    public MineShopCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MineShopCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        firstLine = findView(R.id.shop_first_line);
        unFirstLine = findView(R.id.un_shop_first_line);
        orderNumText = findView(R.id.mine_order_num_text);
        orderDetailText = findView(R.id.mine_order_right_detail);

        // The image and title sit inside an included layout, so they are looked up on that include
        // view rather than through findView.
        View include = findView(R.id.selftem_shop_include);
        shopImage = include.findViewById(R.id.shop_image);
        shopInfoText = include.findViewById(R.id.shop_info_tv);
        shopBottomText = findView(R.id.shop_botton);
        shopDetailText = findView(R.id.shop_deatil_bottom);
        shopBottomRight = findView(R.id.shop_bottom_right);
        // This is the only view given this listener, so onClick checks for it alone.
        shopBottomRight.setOnClickListener(this);
        mineLayout = findView(R.id.shop_bottom_mine_layout);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_selftem_item;
    }

    @Override
    public void onClick(View view) {
        // Drops a quick repeat tap, so one press cannot open the same screen twice.
        if (ClickUtils.isFastClick()) return;

        if(view==shopBottomRight){
            Intent intent = new Intent();
            // The routing matches the buttons set up in setInfo: 0 pays, 1 and 3 open logistics, 4
            // opens info completion and 5 opens the refusal screen. States 2 and 6 hide the button
            // and have no branch here, and any other value does nothing.
            switch (orderModel.state){
                case 0:
                    // Payment goes through PayCenterActivity's own start method with the order's
                    // ticket, id, money and amount, so the intent built above is left unused in
                    // this branch.
                    PayCenterActivity.startPayWithCountAndType(getBaseActivity(), 2,
                            orderModel.payTicket, orderModel.id, orderModel.money, orderModel.amount);
                    break;
                case 1:
                case 3:
                    intent.setClass(getBaseActivity(), LogisticsActivity.class);
                    // The extra key differs per screen, here "BUNDLE_ESHOP" and below
                    // "BUNDLE_ProductModel", and each receiving activity must read the same key.
                    intent.putExtra("BUNDLE_ESHOP", orderModel);
                    getBaseActivity().startActivity(intent);
                    break;
                case 4:
                    intent.setClass(getBaseActivity(), ShopFinishInfoActivity.class);
                    intent.putExtra("BUNDLE_ProductModel", orderModel);
                    getBaseActivity().startActivity(intent);
                    break;
                case 5:
                    intent.setClass(getBaseActivity(), ShopRefuseActivity.class);
                    intent.putExtra("BUNDLE_ESHOP", orderModel);
                    getBaseActivity().startActivity(intent);
                    break;
            }

        }
    }

    /**
     * Exactly one of the two dividers is visible: first shows firstLine and hides unFirstLine, and
     * not first does the reverse.
     */
    public void setFirst(boolean first) {
        firstLine.setVisibility(first ? View.VISIBLE : View.GONE);
        unFirstLine.setVisibility(!first ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setInfo(Object model) {
        // A model of any other type is ignored, and the card keeps whatever it showed before.
        if (model instanceof ShopOrderModel) {
            this.orderModel = (ShopOrderModel) model;

            orderNumText.setText(String.format("订单编号: %s", orderModel.code));
            // goods and picThumbs must be non-null; only the first thumbnail is shown.
            if (orderModel.goods.picThumbs.size()>0) {
                ImageLoader.loadImage(shopImage, orderModel.goods.picThumbs.get(0));
            }else{
                // An image already loaded into this recycled view is cleared first.
                shopImage.setImageDrawable(null);
                shopImage.setBackgroundResource(R.drawable.image_fail);
            }
            // A null or empty name becomes "", so a reused card never keeps the previous order's
            // title.
            shopInfoText.setText(!TextUtils.isEmpty(orderModel.goods.name) ? orderModel.goods.name : "");
            shopBottomText.setText(String.format("共 %s 件商品", orderModel.amount));
            // payType picks the price text: 2 shows money only, 1 shows scores only and 3 shows a
            // fixed prize label. Any other value shows both, so money 12 with scores 30 reads
            // "12元+30金币".
            if(orderModel.payType== 2){
                shopDetailText.setText(String.format("%s 元", orderModel.money));
            }else if(orderModel.payType== 1){
                shopDetailText.setText(String.format("%s 金币", orderModel.scores));
            }else if(orderModel.payType== 3){
                //奖品
                shopDetailText.setText("奖品");
            }else{
                shopDetailText.setText(String.format("%s元+%s金币",orderModel.money,orderModel.scores));
            }

            // Every branch sets the button's visibility because the view is reused across orders,
            // and each branch that shows it also resets its text, color and background.
            switch (orderModel.state){
                case 0:
                    //待支付
                    shopBottomRight.setVisibility(View.VISIBLE);
                    shopBottomRight.setText("  去支付  ");
                    shopBottomRight.setTextColor(getResources().getColor(R.color.master_text_shop_color));
                    shopBottomRight.setBackgroundResource(R.drawable.shop_btn_shape_orange_tv);
                    orderDetailText.setText("待付款");
                    orderDetailText.setTextColor(getResources().getColor(R.color.master_text_shop_color));
                    break;
                case 1:
                    // In state 1 the logistics button appears only when goods.type is 1; otherwise
                    // it is hidden, so onClick's state-1 branch cannot be reached from it.
                    if(orderModel.goods.type == 1){
                        shopBottomRight.setVisibility(View.VISIBLE);
                        shopBottomRight.setText("查看物流");
                        shopBottomRight.setTextColor(getResources().getColor(R.color.master_text_color_1));
                        shopBottomRight.setBackgroundResource(R.drawable.shop_btn_shape_black_tv);
                    }else{
                        shopBottomRight.setVisibility(View.GONE);
                    }
                    orderDetailText.setText("交易完成");
                    orderDetailText.setTextColor(getResources().getColor(R.color.master_text_color_2));
                    break;
                case 2:
                    shopBottomRight.setVisibility(View.GONE);
                    orderDetailText.setText("待发货");
                    orderDetailText.setTextColor(getResources().getColor(R.color.master_text_shop_color));
                    break;
                case 3:
                    shopBottomRight.setVisibility(View.VISIBLE);
                    shopBottomRight.setText("查看物流");
                    shopBottomRight.setTextColor(getResources().getColor(R.color.master_text_color_1));
                    shopBottomRight.setBackgroundResource(R.drawable.shop_btn_shape_black_tv);
                    orderDetailText.setText("已发货");
                    orderDetailText.setTextColor(getResources().getColor(R.color.master_text_shop_color));
                    break;
                case 4:
                    shopBottomRight.setVisibility(View.VISIBLE);
                    shopBottomRight.setText("补全信息");
                    shopBottomRight.setTextColor(getResources().getColor(R.color.master_text_shop_color));
                    shopBottomRight.setBackgroundResource(R.drawable.shop_btn_shape_orange_tv);
                    orderDetailText.setText("信息不完全");
                    orderDetailText.setTextColor(getResources().getColor(R.color.master_text_shop_color));
                    break;
                case 5:
                    shopBottomRight.setVisibility(View.VISIBLE);
                    shopBottomRight.setText("查看原因");
                    shopBottomRight.setTextColor(getResources().getColor(R.color.master_text_color_1));
                    shopBottomRight.setBackgroundResource(R.drawable.shop_btn_shape_black_tv);
                    orderDetailText.setText("已拒绝");
                    orderDetailText.setTextColor(getResources().getColor(R.color.master_text_color_2));
                    break;
                case 6:
                    shopBottomRight.setVisibility(View.GONE);
                    orderDetailText.setText("交易作废");
                    orderDetailText.setTextColor(getResources().getColor(R.color.master_text_color_2));
                    break;
                // An unknown state hides the button and blanks the status label, so no earlier
                // order's status is left on screen.
                default:
                    shopBottomRight.setVisibility(View.GONE);
                    orderDetailText.setText("");
                    break;
            }
        }
    }
}

/*
 * Popup menu of shop actions. onInflated looks up each menu entry in the layout and gives it a
 * click handler that closes the popup and starts another screen: adding goods, promotion, shop
 * editing, scanning or rewards. The ShopModel passed to setShop is the shared state. It decides
 * where the promotion entry leads and, through updateRewardVisibility, whether the reward entry
 * and its divider line are shown. setShop and onInflated may be called in either order.
 */
package com.zaldetix.xy.shop.widget;

import android.content.Intent;
import android.view.View;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.BasePopupWindow;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.shop.model.ShopModel;
import com.zaldetix.xy.shop.ui.AddGoodActivity;
import com.zaldetix.xy.shop.ui.ShopInfoEditActivity;
import com.zaldetix.xy.shop.ui.SubmitShopPromotionActivity;
import com.zaldetix.xy.web.NongysWebViewActivity;
import com.zxing.CaptureActivity;

public class ShopMenuPopup extends BasePopupWindow {
    /**
     * Null until setShop is called. The promotion click reads it to choose its target, and
     * updateRewardVisibility reads hasReward from it.
     */
    private ShopModel shop;

    private View productView;// 添加商品
    private View promotionView;// 提交推广
    private View editView;// 编辑店铺
    private View scanView;// 扫一扫
    /**
     * The divider line and the reward entry are always shown or hidden together, from the same
     * hasReward value.
     */
    private View rewardLineView;// 奖励图标横线
    private View rewardView;// 奖励

    public ShopMenuPopup(BaseActivity activity) {
        super(activity);
    }

    /**
     * setShop may run before or after onInflated, so both call this, and the null checks let
     * whichever runs first skip quietly.
     */
    private void updateRewardVisibility() {
        if (this.rewardLineView != null && this.rewardView != null && this.shop != null) {
            this.rewardLineView.setVisibility(this.shop.hasReward ? View.VISIBLE : View.GONE);
            this.rewardView.setVisibility(this.shop.hasReward ? View.VISIBLE : View.GONE);
        }
    }

    public void setShop(ShopModel shop) {
        this.shop = shop;
        updateRewardVisibility();
    }

    @Override
    protected int getLayoutId() {
        // onInflated dereferences every id it looks up in this layout straight away, so the layout
        // must contain all of them.
        return R.layout.popupwindow_shop_add;
    }

    @Override
    protected void onInflated() {
        // A tap on the content view itself, outside an entry with its own listener, only closes
        // the menu.
        contentView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.productView = contentView.findViewById(R.id.shop_menu_shangpin);
        this.productView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every entry handler dismisses the popup before starting its activity, so the
                // menu is gone when the user comes back.
                dismiss();

                Intent intent = new Intent();
                intent.setClass(getActivity(), AddGoodActivity.class);
                getActivity().startActivity(intent);
            }
        });

        this.promotionView = contentView.findViewById(R.id.shop_menu_huodong);
        this.promotionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // Only a shop that is present and not VIP opens the trial page in the web view
                // activity. Every other case opens the promotion submission screen with the shop's
                // sellerId passed under the "sid" extra.
                if (shop != null && shop.vip == false) {// 非vip打开体验推广页面
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NongysWebViewActivity.class);
                    intent.putExtra("BUNDLE_COMMON_WEBVIEW_URL", "http://shop.example/h5/shop/tiyan");
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SubmitShopPromotionActivity.class);
                    intent.putExtra("sid", shop.sellerId);
                    getActivity().startActivity(intent);
                }
            }
        });

        this.editView = contentView.findViewById(R.id.shop_menu_edit);
        this.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                Intent intent = new Intent();
                intent.setClass(getActivity(), ShopInfoEditActivity.class);
                getActivity().startActivity(intent);
            }
        });

        this.scanView = contentView.findViewById(R.id.shop_menu_saoyisao);
        this.scanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                Intent intent = new Intent();
                intent.setClass(getActivity(), CaptureActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // The divider line gets no listener. It is only looked up so its visibility can follow the
        // reward entry.
        this.rewardLineView = contentView.findViewById(R.id.shop_menu_jiangli_line);
        this.rewardView = contentView.findViewById(R.id.shop_menu_jiangli);
        this.rewardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                Intent intent = new Intent();
                intent.setClass(getActivity(), NongysWebViewActivity.class);
                // The reward page opens with its title bar shown but with sharing from the title
                // turned off.
                intent.putExtra("BUNDLE_COMMON_WEBVIEW_SHOWTITLE", true);
                intent.putExtra("BUNDLE_COMMON_WEBVIEW_SHOWTITLE_SHARE", false);
                intent.putExtra("BUNDLE_COMMON_WEBVIEW_URL", "http://shop.example/shop/reward");
                getActivity().startActivity(intent);
            }
        });

        // If setShop already ran before inflation, this is the call that applies its hasReward
        // value to the views that now exist.
        updateRewardVisibility();
    }

    @Override
    public void onRelease() {

    }
}

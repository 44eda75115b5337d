/*
 * Grid card for one goods item that shows its name and picture. Tapping the card opens the goods'
 * detail URL in the in-app web view activity. setInfo must run after initViews has found the title
 * and image views.
 */
package com.zaldetix.xy.shop.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.shop.model.ShopGoodsModel;
import com.zaldetix.xy.shop.ui.ShopCallback;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.web.NongysWebViewActivity;

public class GoodGridCardView extends BaseCardView {
    private ShopGoodsModel goods;
    private ImageView imageView;
    private TextView titleView;
    private ShopCallback callback;
    public GoodGridCardView(Context context) {
        super(context);
    }

    public GoodGridCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoodGridCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Fills the view fields from the layout given by getLayoutId.
     */
    @Override
    protected void initViews() {
        titleView = findView(R.id.promotion_title);
        imageView = findView(R.id.goods_img);
    }

    @Override
    public int getLayoutId() {
        return R.layout.shopgrid_goods_view;
    }

    /**
     * Returns the last goods bound by setInfo, or null before the first bind.
     */
    public ShopGoodsModel getShopModel() {
        return this.goods;
    }

    public void setIShopMapCallBack(ShopCallback callback) {
        this.callback = callback;
    }

    /**
     * Input that is not a ShopGoodsModel is ignored and the card keeps its previous content. The
     * click listener is replaced on each bind and reads the goods field at click time, so it
     * always opens the currently bound item.
     */
    @Override
    public void setInfo(Object o) {
        if (o instanceof ShopGoodsModel) {
            this.goods = (ShopGoodsModel)o;
            titleView.setText(this.goods.name);
            ImageLoader.loadImage(imageView, this.goods.picUrl);
            this.innerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click that ClickUtils reports as a fast repeat is dropped, so rapid taps
                    // do not open the page twice.
                    if (!ClickUtils.isFastClick()) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), NongysWebViewActivity.class);
                        intent.putExtra("BUNDLE_COMMON_WEBVIEW_URL", goods.detailUrl);
                        getContext().startActivity(intent);
                    }
                }
            });
        }
    }
}

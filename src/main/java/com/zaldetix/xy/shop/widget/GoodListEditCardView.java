/*
 * List card for one goods item in the shop editing screen. It shows the goods' name, registration
 * number and picture, plus an optional header and a remove button. Tapping the card opens the
 * detail URL in the in-app web view. Tapping remove asks the hosting ShopDetailEditActivity to
 * show its delete dialog for the bound goods.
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
import com.zaldetix.xy.shop.ui.ShopDetailEditActivity;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.web.NongysWebViewActivity;

public class GoodListEditCardView extends BaseCardView {
    private ShopGoodsModel goods;
    private TextView contentView;
    private ImageView imageView;
    private TextView titleView;
    private ShopCallback callback;
    private ImageView removeButton;
    private View headerView;

    public GoodListEditCardView(Context context) {
        super(context);
    }

    public GoodListEditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoodListEditCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        headerView = findView(R.id.promotion_header);
        contentView = findView(R.id.promotion_content);
        titleView = findView(R.id.promotion_title);
        imageView = findView(R.id.goods_img);
        removeButton = findView(R.id.promotion_removebtn);
        // The host context must be a ShopDetailEditActivity, or this cast throws
        // ClassCastException when clicked. The listener passes the goods bound at click time,
        // which is null before any setInfo call.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ShopDetailEditActivity)getContext()).showDeleteGoodsDialog(goods);
            }
        });
    }

    /**
     * Called by the owning list to show the header only on the row that should carry it.
     */
    public void setHeaderVisible(boolean visible) {
        headerView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.shoplist_goods_view;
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
     * Anything other than a ShopGoodsModel is ignored. The row click is re-set on every bind and
     * reads the goods field at click time.
     */
    @Override
    public void setInfo(Object o) {
        if (o instanceof ShopGoodsModel) {
            this.goods = (ShopGoodsModel)o;
            titleView.setText(this.goods.name);
            contentView.setText(this.goods.regNo);
            ImageLoader.loadImage(imageView, this.goods.picUrl);
            this.innerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click that ClickUtils reports as a fast repeat is dropped.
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

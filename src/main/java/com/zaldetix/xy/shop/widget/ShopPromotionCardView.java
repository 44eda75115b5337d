/*
 * Card for one promotion showing its title and description, with a remove button. The button hands
 * the bound promotion to the host ShopDetailEditActivity's delete dialog when the card is hosted
 * in one. In any other host it only logs an error.
 */
package com.zaldetix.xy.shop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.shop.model.ShopPromotionModel;
import com.zaldetix.xy.shop.ui.ShopDetailEditActivity;

public class ShopPromotionCardView extends BaseCardView {
    private ShopPromotionModel promotion;
    private TextView contentView;
    private TextView titleView;
    private ImageView removeButton;

    public ShopPromotionCardView(Context context) {
        super(context);
    }

    public ShopPromotionCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopPromotionCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        contentView = findView(R.id.promotion_content);
        titleView = findView(R.id.promotion_title);
        removeButton = findView(R.id.promotion_removebtn);
        // The instanceof check keeps the card usable in other screens, where remove does nothing
        // beyond the log line. The promotion passed is the one bound at click time, or null before
        // setInfo.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof ShopDetailEditActivity) {
                    ((ShopDetailEditActivity)getContext()).showDeletePromotionDialog(promotion);
                } else {
                    Log.e("ShopPromotionCardView", "delete error,context not ShopDetailEditActivity");
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.shop_promotion_view;
    }

    /**
     * Input that is not a ShopPromotionModel is ignored, so the card keeps the previous promotion
     * and the remove button acts on that one.
     */
    @Override
    public void setInfo(Object o) {
        if (o instanceof ShopPromotionModel) {
            promotion = (ShopPromotionModel)o;
            titleView.setText(promotion.title);
            contentView.setText(promotion.description);
        }
    }
}

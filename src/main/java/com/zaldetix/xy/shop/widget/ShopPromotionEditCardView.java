/*
 * Editable promotion card showing a title, a description and an optional header. Its remove button
 * asks the host ShopDetailEditActivity to confirm deleting the bound promotion. The owning adapter
 * turns the header on for the first row only.
 */
package com.zaldetix.xy.shop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.shop.model.ShopPromotionModel;
import com.zaldetix.xy.shop.ui.ShopDetailEditActivity;

public class ShopPromotionEditCardView extends BaseCardView {
    private View headerView;
    private ShopPromotionModel promotion;
    private TextView contentView;
    private TextView titleView;
    private ImageView removeButton;

    public ShopPromotionEditCardView(Context context) {
        super(context);
    }

    public ShopPromotionEditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopPromotionEditCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        headerView = findView(R.id.promotion_header);
        contentView = findView(R.id.promotion_content);
        titleView = findView(R.id.promotion_title);
        removeButton = findView(R.id.promotion_removebtn);
        // The host context must be a ShopDetailEditActivity, or the cast throws ClassCastException
        // on click. The promotion passed is read at click time, so it is null before the first
        // setInfo.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ShopDetailEditActivity)getContext()).showDeletePromotionDialog(promotion);
            }
        });
    }

    /**
     * The header is GONE rather than INVISIBLE when hidden, so it takes up no space.
     */
    public void setHeaderVisible(boolean visible) {
        headerView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.shop_promotion_edit_view;
    }

    /**
     * Input of any other type is ignored, and the previously bound promotion stays in place.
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

/*
 * Card for one shop comment showing its text, time, rating, author name and avatar. When the
 * comment is the owner's, the card hides the rating and shows a fixed label in green in place of
 * the author's name.
 */
package com.zaldetix.xy.shop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.shop.model.ShopCmtModel;

public class ShopCmtCardView extends BaseCardView implements View.OnClickListener {
    private TextView timeView;
    private CircleImageView avatar;
    private TextView usernameView;
    private TextView contentView;
    private RatingBar ratingBar;

    public ShopCmtCardView(Context context) {
        super(context);
    }

    public ShopCmtCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ShopCmtCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Finds the text, rating and avatar views in the layout from getLayoutId.
     */
    @Override
    protected void initViews() {
        timeView = findView(R.id.shop_cmt_card_time);
        contentView = findView(R.id.content);
        usernameView = findView(R.id.shop_cmt_card_username);
        avatar = findView(R.id.shop_list_card_av);
        ratingBar = findView(R.id.shop_list_card_ratingBar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.shop_cmt_card_view;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Input that is not a ShopCmtModel is ignored.
     */
    @Override
    public void setInfo(Object o) {
        if (o instanceof ShopCmtModel) {
            ShopCmtModel shop = (ShopCmtModel)o;
            contentView.setText(shop.content);
            timeView.setText(shop.getUpdateTimeText());
            ratingBar.setRating(shop.getRating());
            // Every style choice below is set both ways on each bind, so a recycled card never
            // keeps the owner styling for an ordinary comment.
            ratingBar.setVisibility(shop.isBoss ? View.GONE : View.VISIBLE);
            usernameView.setText(shop.isBoss ? "店主" : shop.author.userName);
            usernameView.setTextColor(shop.isBoss ? getResources().getColor(R.color.master_green_color)
                    : getResources().getColor(R.color.master_text_color_1));
            // The avatar is loaded from author for every comment, owner replies included, so
            // author must not be null.
            shop.author.loadAvatar(avatar, true);
        }
    }
}

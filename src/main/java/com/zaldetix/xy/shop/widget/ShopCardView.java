/*
 * List card for one shop that shows its name, distance from the current location, read-only
 * rating, logo, and an optional extra row with a VIP badge and up to two promotion titles. Tapping
 * the card logs an event and opens ShopDetailActivity for that shop's seller id. setInfo rebuilds
 * all of this on each bind, so a recycled card carries nothing over from its previous shop.
 */
package com.zaldetix.xy.shop.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.baidumap.LocationInfo;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.shop.model.ShopModel;
import com.zaldetix.xy.shop.ui.ShopDetailActivity;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.StatisticsUtils;

public class ShopCardView extends BaseCardView implements View.OnClickListener {
    private ShopModel shop;
    private TextView promotionView1;
    private TextView promotionView2;
    private View vipView;
    private View extraRoot;
    private ImageView avatar;
    private RatingBar ratingBar;
    private TextView contentView;
    private TextView distanceView;

    public ShopCardView(Context context) {
        super(context);
    }
    public ShopCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ShopCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        contentView = findView(R.id.content);
        avatar = findView(R.id.shop_list_card_av);
        ratingBar = findView(R.id.shop_list_card_ratingBar);
        // Makes the rating bar display-only so a touch cannot change the shown score.
        ratingBar.setIsIndicator(true);
        distanceView = findView(R.id.shop_list_card_juli);
        extraRoot = findView(R.id.shop_list_card_extra_root);
        vipView = findView(R.id.shop_list_card_vip);
        promotionView1 = findView(R.id.shop_list_card_promotion_1);
        promotionView2 = findView(R.id.shop_list_card_promotion_2);
    }
    /**
     * Returns whatever drawable the avatar holds right now, which can be the default icon if the
     * logo has not loaded.
     */
    public Drawable getIcon() {
        return avatar.getDrawable();
    }
    @Override
    public int getLayoutId() {
        return R.layout.shoplist_card_view;
    }

    /**
     * Returns the shop from the last setInfo call, or null before it.
     */
    public ShopModel getShopModel() {
        return this.shop;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void setInfo(Object o) {
        if (o instanceof ShopModel) {
            shop = (ShopModel)o;
            this.contentView.setText(shop.name);
            // The distance is worked out from LocationInfo's stored latitude and longitude.
            // Concatenating with "" turns a null result into "null", so the distance view is
            // hidden only when formatDistance returns an empty string.
            String distance = "" + shop.formatDistance(LocationInfo.getInstance().latitude, LocationInfo.getInstance().longitude);
            if (TextUtils.isEmpty(distance)) {
                distanceView.setVisibility(View.GONE);
            } else {
                distanceView.setVisibility(View.VISIBLE);
                distanceView.setText(String.format("%s", distance));
            }
            this.ratingBar.setRating(shop.getRating());
            // icon_shop_default is passed to the loader as the fallback drawable for the logo.
            ImageLoader.loadImage(avatar, shop.logo, R.drawable.icon_shop_default);
            // The listener is replaced on every bind and reads the shop field at click time. The
            // shop's sellerId goes to the detail screen under the "sid" extra, and a fast repeat
            // click is ignored.
            this.innerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickUtils.isFastClick()) {
                        Intent intent = new Intent();
                        StatisticsUtils.onEvent("NA_JUMP_SHOP_DETAIL");
                        intent.setClass(getContext(), ShopDetailActivity.class);
                        intent.putExtra("sid", shop.sellerId);
                        getContext().startActivity(intent);
                    }
                }
            });
            // The extra row is shown when the shop is VIP or has any promotion, and is hidden
            // otherwise. promotions must not be null, since its size is read here.
            if (shop.vip || shop.promotions.size() > 0) {
                extraRoot.setVisibility(View.VISIBLE);
                vipView.setVisibility(shop.vip ? View.VISIBLE : View.GONE);
                // Both promotion slots are reset on every bind so a recycled card shows no
                // leftover titles. More than two promotions shows only the first two.
                if (shop.promotions.size() == 0) {
                    promotionView1.setVisibility(View.GONE);
                    promotionView1.setText("");
                    promotionView2.setVisibility(View.GONE);
                    promotionView2.setText("");
                } else if (shop.promotions.size() == 1) {
                    promotionView1.setVisibility(View.VISIBLE);
                    promotionView1.setText(shop.promotions.get(0).title);
                    promotionView2.setVisibility(View.GONE);
                    promotionView2.setText("");
                } else if (shop.promotions.size() >= 2) {
                    promotionView1.setVisibility(View.VISIBLE);
                    promotionView1.setText(shop.promotions.get(0).title);
                    promotionView2.setVisibility(View.VISIBLE);
                    promotionView2.setText(shop.promotions.get(1).title);
                }
            } else {
                // Here the promotion views keep their old text, but they are hidden along with the
                // row that contains them.
                extraRoot.setVisibility(View.GONE);
            }
        }
    }
}

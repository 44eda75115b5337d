/*
 * Shows one shop as a tappable card with its name, an optional activity icon, the distance from
 * the last stored location, a read-only star rating and the logo; tapping it opens the shop's
 * detail screen. newInstance stores the context and shop before any view exists. initViews looks
 * up the views and then calls bindShop, so bindShop only works once those views are in place.
 */
package com.zaldetix.xy.shop.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.baidumap.LocationInfo;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.shop.model.ShopModel;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.StatisticsUtils;

public class ShopCardFragment extends BaseFragment implements View.OnClickListener{

    private View cardRoot;
    private TextView contentView;
    private ImageView avatarView;
    private RatingBar ratingBar;
    private ShopModel shop;
    private TextView distanceView;

    /**
     * @return A new instance of fragment ShopCardFragment.
     */
    public static ShopCardFragment newInstance(Context context, ShopModel shop) {
        ShopCardFragment frag = new ShopCardFragment();
        frag.onAttachContext(context);
        frag.shop = shop;
        return frag;
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.shop_card_fragment;
    }

    @Override
    protected void initViews() {
        this.cardRoot = findView(R.id.shop_list_card_root);
        this.contentView = findView(R.id.content);
        this.avatarView = findView(R.id.shop_list_card_av);
        this.ratingBar = findView(R.id.shop_list_card_ratingBar);
        // Indicator mode keeps the stars read-only, so they only display the shop's rating.
        this.ratingBar.setIsIndicator(true);
        this.distanceView = findView(R.id.shop_list_card_juli);
        bindShop();
    }


    /**
     * With no shop set, the card keeps whatever its layout holds. Calling this before initViews
     * would reach view fields that are still null.
     */
    public void bindShop() {
        if (this.shop != null) {
            this.contentView.setText(this.shop.name);
            // The left icon appears only for a VIP shop with at least one promotion; 0 leaves
            // every drawable slot empty.
            this.contentView.setCompoundDrawablesWithIntrinsicBounds(this.shop.vip && this.shop.promotions.size() > 0 ? R.drawable.icon_shop_listcard_huodong : 0, 0, 0, 0);
            // formatDistance gives an empty text for a shop without a location, which hides the
            // distance view.
            String juli = ("" + this.shop.formatDistance(LocationInfo.getInstance().latitude, LocationInfo.getInstance().longitude));
            if (TextUtils.isEmpty(juli)) {
                this.distanceView.setVisibility(View.GONE);
            } else {
                this.distanceView.setVisibility(View.VISIBLE);
                this.distanceView.setText(String.format("%s", juli));
            }
            this.ratingBar.setRating(this.shop.getRating());
            ImageLoader.loadImage(this.avatarView, this.shop.logo, R.drawable.icon_shop_default);
            this.cardRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap too soon after the previous one is ignored. Otherwise a statistics
                    // event is recorded and the shop id is passed to ShopDetailActivity under the
                    // extra key sid.
                    if (!ClickUtils.isFastClick()) {
                        Intent intent = new Intent();
                        StatisticsUtils.onEvent("NA_JUMP_SHOP_DETAIL");
                        intent.setClass(getActivity(), ShopDetailActivity.class);
                        intent.putExtra("sid", shop.shopId);
                        getActivity().startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
    }
}

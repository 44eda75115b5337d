/*
 * Map marker card showing a shop's name. Its background and text colour depend on the shop's
 * mapStyle. A left icon is added for VIP shops that have promotions.
 */
package com.zaldetix.xy.shop.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.shop.model.ShopModel;

public class MapCardView extends BaseCardView {
    private TextView titleView;
    private ShopModel shop;
    private View rootView;

    /**
     * initViews is called here explicitly so the title and root views are found before setInfo can
     * use them.
     */
    public MapCardView(Context context) {
        super(context);
        initViews();
    }

    @Override
    protected void initViews() {
        titleView = findView(R.id.map_shopcard_title);
        rootView = findView(R.id.map_shopcard_root);
    }

    @Override
    public int getLayoutId() {
        return R.layout.map_card_view;
    }

    @Override
    public void setInfo(Object o) {
        if (o instanceof ShopModel) {
            shop = (ShopModel)o;
            // Styles 0 and 1 use white text on different backgrounds, and style 2 uses the darker
            // text colour. Any other value leaves the background and colour from the previous bind
            // unchanged.
            if (shop.mapStyle == 0) {
                rootView.setBackgroundResource(R.drawable.icon_shop_marker_bg_unread);
                titleView.setTextColor(getResources().getColor(R.color.master_white_color));
            } else if (shop.mapStyle == 1) {
                rootView.setBackgroundResource(R.drawable.icon_shop_marker_bg_readed);
                titleView.setTextColor(getResources().getColor(R.color.master_white_color));
            } else if (shop.mapStyle == 2) {
                rootView.setBackgroundResource(R.drawable.icon_shop_marker_bg_current);
                titleView.setTextColor(getResources().getColor(R.color.master_text_color_1));
            }
            // Formatting with %s turns a null name into the text "null" rather than throwing.
            titleView.setText(String.format("%s", shop.name));
            // The icon appears only when the shop is VIP and has at least one promotion, for
            // example vip with one promotion. A resource id of 0 removes any left drawable.
            // promotions must not be null here.
            titleView.setCompoundDrawablesWithIntrinsicBounds(shop.vip && shop.promotions.size() > 0
                            ? R.drawable.icon_shop_listcard_huodong : 0,
                    0, 0, 0);
        }
    }
}

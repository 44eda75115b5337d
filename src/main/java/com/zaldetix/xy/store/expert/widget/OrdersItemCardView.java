/*
 * Shows one line item of an order: its first product thumbnail, name, price and amount, and passes
 * taps on the item to the ProductSelectListener given in the two-argument constructor.
 */
package com.zaldetix.xy.store.expert.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.store.expert.model.OrdelDetailsModel;
import com.zaldetix.xy.utils.ClickUtils;

public class OrdersItemCardView extends BaseCardView implements View.OnClickListener {

    private TextView numText;
    private TextView priceText;
    private TextView titleText;
    private ImageView shopImage;

    private OrdelDetailsModel details;
    private ProductSelectListener listener;

    public OrdersItemCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OrdersItemCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor sets the listener; cards made through the XML constructors ignore
     * taps.
     */
    public OrdersItemCardView(Context context, ProductSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        shopImage = findView(R.id.order_shop_image);
        titleText = findView(R.id.order_item_tiele);
        priceText = findView(R.id.order_item_price);
        numText = findView(R.id.order_item_num);

        innerView.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_orders_item_layout;
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        // Forwards details.product, so setInfo must have stored a model before a tap reaches here.
        if (view == innerView && null != listener) {
            listener.onProductSelected(details.product);
        }
    }

    @Override
    public void setInfo(Object model) {
        if (model instanceof OrdelDetailsModel) {
            details = (OrdelDetailsModel) model;
            // With no thumbnails the image view is left untouched and keeps whatever it showed
            // before.
            if (details.product.picThumbs.size() > 0){
                ImageLoader.loadImage(shopImage, details.product.picThumbs.get(0),
                        R.drawable.image_fail);
            }
            titleText.setText(details.product.name);
            priceText.setText(details.price);
            // The amount is turned into a String first, since TextView.setText with an int looks
            // up a string resource instead of printing the number.
            numText.setText(""+details.amount);
        }
    }
}

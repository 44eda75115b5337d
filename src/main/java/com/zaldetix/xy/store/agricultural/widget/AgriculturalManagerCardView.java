/*
 * Product card with a select icon. setInfo fills in the title, price, fare, first thumbnail and a
 * checked or unchecked icon, and shows a cover layout when the product state is 1. Tapping the
 * select icon reports the product to the OnAgriculturalListener, and tapping the card opens
 * ProductDetailActivity with the product. Only the constructor that takes a listener sets one, so
 * cards built from XML ignore taps on the select icon.
 */
package com.zaldetix.xy.store.agricultural.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.store.expert.model.ProductModel;
import com.zaldetix.xy.store.expert.ui.ProductDetailActivity;
import com.zaldetix.xy.utils.ClickUtils;

public class AgriculturalManagerCardView extends BaseCardView implements View.OnClickListener {
    private ImageView shopImage;
    private TextView titleView;
    private TextView priceView;
    private TextView feeWayView;
    private RelativeLayout coverLayout;
    private View imageMask;
    private View bottomView;
    private ProductModel product;
    private ImageView selectImage;

    /**
     * Null unless the (Context, OnAgriculturalListener) constructor set it; onClick checks for
     * null.
     */
    private OnAgriculturalListener listener;

    public AgriculturalManagerCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AgriculturalManagerCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AgriculturalManagerCardView(Context context, OnAgriculturalListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        shopImage = findView(R.id.shop_image_agr);
        titleView = findView(R.id.shop_title_name);
        priceView = findView(R.id.shop_price_num);
        feeWayView = findView(R.id.shop_fee_way);
        selectImage = findView(R.id.select_image);
        imageMask = findView(R.id.view_image);
        bottomView = findView(R.id.bottom_view);
        // The select icon is made visible on every card of this type.
        selectImage.setVisibility(VISIBLE);
        coverLayout = findView(R.id.yin_layout);
        selectImage.setOnClickListener(this);
        getInnerView().setOnClickListener(this);
    }

    /**
     * isHidden true hides the image mask and shows bottomView, and false does the reverse, so
     * exactly one of the two is visible.
     */
    public void toggleBottom(boolean isHidden) {
        imageMask.setVisibility(isHidden ? GONE : VISIBLE);
        bottomView.setVisibility(isHidden ? VISIBLE : GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_shop_agricultural;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick())
            return;
        // The tap does not change product.checked here; the listener receives the product, and the
        // icon changes only on the next setInfo.
        if (v == selectImage) {
            if (listener != null)
                listener.onProductSelected(product);
        } else if (getInnerView() == v) {
            // Passes the product under "BUNDLE_ProductModel" together with a "boolean" extra set
            // to true.
            Intent intent = new Intent(getBaseActivity(), ProductDetailActivity.class);
            intent.putExtra("BUNDLE_ProductModel", product);
            intent.putExtra("boolean", true);
            getBaseActivity().startActivity(intent);
        }
    }

    @Override
    public void setInfo(Object info) {
        if (info instanceof ProductModel) {
            product = (ProductModel) info;
            // A null name or spec becomes an empty string, and the space between the two parts is
            // kept.
            titleView.setText(String.format("%s %s", product.name != null ? product.name : "",
                    product.spec != null ? product.spec : ""));
            priceView.setText(product.price + "");
            // Uses the first thumbnail, or the image_fail drawable when the list is empty;
            // picThumbs itself must not be null.
            if (product.picThumbs.size() > 0) {
                ImageLoader.loadImage(shopImage, product.picThumbs.get(0));
            } else {
                shopImage.setImageResource(R.drawable.image_fail);
            }
            selectImage.setImageResource(product.checked ? R.drawable.icon_cart_checked : R.drawable.icon_cart_uncheck);
            // Only state 1 shows the cover layout; 0 and any other value hide it.
            if (product.state == 0) {
                coverLayout.setVisibility(GONE);
            } else if (product.state == 1) {
                coverLayout.setVisibility(VISIBLE);
            } else {
                coverLayout.setVisibility(GONE);
            }
            feeWayView.setText(product.fare);
        }
    }
}

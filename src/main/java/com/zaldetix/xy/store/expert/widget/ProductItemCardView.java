/*
 * Renders one product in a list grouped by shop, bound to a ProductWrapModel. setInfo hides the
 * shop header when isSameShop() is true. It shows the middle divider when a next entry exists and
 * the bottom line when it does not. Tapping the header opens StoreDetailActivity with the shop id,
 * and tapping the card body opens ProductDetailActivity. Both paths log a StatisticsUtils event
 * and forward the qid, msgId and uid given to the four-argument constructor.
 */
package com.zaldetix.xy.store.expert.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.store.agricultural.ui.StoreDetailActivity;
import com.zaldetix.xy.store.expert.model.ProductWrapModel;
import com.zaldetix.xy.store.expert.ui.ProductDetailActivity;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.StatisticsUtils;
import com.zaldetix.xy.utils.TimeFormatter;

public class ProductItemCardView extends BaseCardView implements View.OnClickListener {
    /**
     * These are set only by the four-argument constructor and stay 0 otherwise; they are passed on
     * to both detail screens.
     */
    private int qid;
    private int msgId;
    private int uid;

    /**
     * onClick compares against this view by identity to tell header taps from body taps.
     */
    public View headerView;
    private TextView headerText;
    private View headerLine;
    private View middleLine;
    private View bottomLine;

    private ImageView productImage;
    private TextView titleText;
    private TextView priceText;
    private TextView ingredientText;
    private TextView distanceText;
    private ProductWrapModel productWrap;

    public ProductItemCardView(Context context, int qid, int msgId, int uid) {
        this(context, null, 0);
        this.qid = qid;
        this.msgId = msgId;
        this.uid = uid;
    }

    public ProductItemCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductItemCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        headerView = findView(R.id.header);
        headerText = findView(R.id.header_text);
        middleLine = findView(R.id.middle_line);
        bottomLine = findView(R.id.bottom_line);
        titleText = findView(R.id.title);
        priceText = findView(R.id.price);
        ingredientText = findView(R.id.chengfen);
        distanceText = findView(R.id.juli);
        headerLine = findView(R.id.header_line);
        productImage = findView(R.id.image);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_product_item;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (productWrap != null) {
            // Header taps need a shop on the model; the event is logged before the store screen
            // starts.
            if (headerView == v && productWrap.shop != null) {
                StatisticsUtils.onEvent("shop_click_enter");
                Intent intent = new Intent(getContext(), StoreDetailActivity.class);
                intent.putExtra("BUNDLE_SID", productWrap.shop.shopId);
                // 咨询信息
                intent.putExtra("BUNDLE_QID", qid);
                intent.putExtra("BUNDLE_MSGID", msgId);
                intent.putExtra("BUNDLE_UID", uid);
                getContext().startActivity(intent);
            } else if (v == getInnerView()) {
                StatisticsUtils.onEvent("shop_click_detail");
                Intent intent = new Intent(getContext(), ProductDetailActivity.class);
                intent.putExtra("BUNDLE_ProductModel", productWrap.product);
                // 咨询信息
                intent.putExtra("BUNDLE_QID", qid);
                intent.putExtra("BUNDLE_MSGID", msgId);
                intent.putExtra("BUNDLE_UID", uid);
                getContext().startActivity(intent);
            }
        }
    }

    @Override
    public void setInfo(Object info) {
        if (info instanceof ProductWrapModel) {
            productWrap = (ProductWrapModel) info;

            // The header and its line are hidden together when isSameShop() is true, so
            // consecutive products of one shop share a single header.
            headerLine.setVisibility(productWrap.isSameShop() ? GONE : VISIBLE);
            headerView.setVisibility(productWrap.isSameShop() ? GONE : VISIBLE);
            headerView.setOnClickListener(this);
            // Exactly one of the two lines shows: the middle line between entries and the bottom
            // line after the last one.
            bottomLine.setVisibility(productWrap.next != null ? GONE : VISIBLE);
            middleLine.setVisibility(productWrap.next != null ? VISIBLE : GONE);

            headerText.setText(productWrap.shop.shopName);
            titleText.setText(productWrap.product.name);
            priceText.setText(String.format("%s", productWrap.product.price));
            // Spec and ingredients are joined with a newline, so "500g" and "wheat" print on two
            // lines.
            ingredientText.setText(String.format("%s\n%s", productWrap.product.spec, productWrap.product.ingredients));
            distanceText.setText(TimeFormatter.formatDistance(productWrap.product.distance));
            // An image is loaded only when at least one thumbnail exists; otherwise the previous
            // image stays.
            if (productWrap.product.picThumbs.size() > 0) {
                ImageLoader.loadImage(productImage, productWrap.product.picThumbs.get(0));
            }
            getInnerView().setOnClickListener(this);
        }
    }
}

/*
 * Shows one product as a card in a list and opens that product's detail screen when the card is
 * tapped. The five-argument constructor stores three ids and a flag, and onClick later passes them
 * on as intent extras. The two attribute-based constructors leave those fields at 0 and false.
 * initViews finds the layout's child views and makes the card's inner view the click target.
 * setInfo fills those views from a ProductModel and keeps the model so the click handler can
 * forward it.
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

public class AgriculturalShopCardView extends BaseCardView implements View.OnClickListener{

    private ImageView productImage;
    private TextView titleText;
    private TextView priceNumText;
    private TextView priceContentText;
    private TextView feeWayText;

    private View imageLayout;
    private View headerView;
    private View bottomView;

    private RelativeLayout yinLayout;

    private ProductModel productModel;

    private int qid;
    private int msgId;
    private int uid;
    private boolean isFlag;
    /**
     * These values are not shown on the card; onClick passes them unchanged to
     * ProductDetailActivity.
     */
    public AgriculturalShopCardView(Context context,int qid,int msgId,int uid,boolean isFlag) {
        super(context);
        this.qid = qid;
        this.msgId = msgId;
        this.uid = uid;
        this.isFlag = isFlag;
    }

    public AgriculturalShopCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AgriculturalShopCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        productImage = findView(R.id.shop_image_agr);

        titleText = findView(R.id.shop_title_name);
        priceNumText = findView(R.id.shop_price_num);
        priceContentText = findView(R.id.shop_price_content);

        feeWayText = findView(R.id.shop_fee_way);

        imageLayout = findView(R.id.view_image);
        bottomView = findView(R.id.bottom_view);
        headerView = findView(R.id.header_view);

        yinLayout = findView(R.id.yin_layout);
        getInnerView().setOnClickListener(this);
    }

    /**
     * The two views always take opposite states: true hides the image layout and shows the bottom
     * view, and false does the reverse. initViews must have run first, or both fields are still
     * null.
     */
    public void setCoverVisible(boolean isCoverVisible) {
        this.imageLayout.setVisibility(isCoverVisible ? View.GONE : View.VISIBLE);
        this.bottomView.setVisibility(isCoverVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_shop_agricultural;
    }

    @Override
    public void onClick(View v) {
        if(ClickUtils.isFastClick()) {
            return;
        }

        // Only the inner view is registered with this listener. Whatever setInfo last stored is
        // sent as the product extra.
        if(v==getInnerView()) {
            Intent intent = new Intent(getBaseActivity() , ProductDetailActivity.class);
            intent.putExtra("BUNDLE_ProductModel", productModel);
            intent.putExtra("BUNDLE_QID", qid);
            intent.putExtra("BUNDLE_MSGID", msgId);
            intent.putExtra("BUNDLE_UID", uid);
            intent.putExtra("boolean", isFlag);
            getBaseActivity().startActivity(intent);
        }
    }

    @Override
    public void setInfo(Object info) {
        // Input that is not a ProductModel is ignored, so the card keeps its previous content and
        // model.
        if (info instanceof ProductModel) {
            productModel = (ProductModel) info;

            // position comes from BaseCardView, so only the first card in the list shows the
            // header.
            headerView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            // A null name or spec becomes an empty string. For example, name "Urea" with a null
            // spec displays as "Urea " with a trailing space.
            titleText.setText(String.format("%s %s",productModel.name!=null?productModel.name:""
                    ,productModel.spec!=null?productModel.spec:""));
            priceNumText.setText(productModel.price+"");
            // spec and ingredients are not null-checked here, so String.format prints a null one
            // as the text "null".
            priceContentText.setText(String.format("%s\n%s",productModel.spec,productModel.ingredients));

            // Only the first thumbnail is loaded, and an empty list shows the fallback image.
            // picThumbs itself must be non-null.
            if(productModel.picThumbs.size() > 0) {
                ImageLoader.loadImage(productImage, productModel.picThumbs.get(0));
            } else {
                productImage.setImageResource(R.drawable.image_fail);
            }

            // Only state 1 shows the overlay layout. State 0 and every other value hide it.
            if(productModel.state==0){             // 不隐藏
                yinLayout.setVisibility(View.GONE);
            }else if(productModel.state==1){        //隐藏
                yinLayout.setVisibility(View.VISIBLE);
            }else {
                yinLayout.setVisibility(View.GONE);
            }
            feeWayText.setText(productModel.fare);
        }
    }

}

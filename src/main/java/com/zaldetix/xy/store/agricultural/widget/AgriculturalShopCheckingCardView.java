/*
 * Shows a product card for items under review, with the review status and rejection reason, and
 * routes a tap by that status. setInfo stores the ProductModel and sets the overlay label from its
 * state: state 0 gets the in-review label, state 2 gets the rejected label, and the overlay is
 * hidden otherwise. onClick reads the same state. State 0 opens the detail screen, state 2 opens
 * the edit screen with the product id, and any other state does nothing.
 */
package com.zaldetix.xy.store.agricultural.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.store.agricultural.ui.EditProductActivity;
import com.zaldetix.xy.store.expert.model.ProductModel;
import com.zaldetix.xy.store.expert.ui.ProductDetailActivity;
import com.zaldetix.xy.utils.ClickUtils;

public class AgriculturalShopCheckingCardView extends BaseCardView implements View.OnClickListener {

    private ImageView productImage;
    private TextView titleText;
    private TextView priceNumText;
    private TextView priceContentText;
    private TextView feeWayText;
    private TextView reasonText;

    private View imageLayout;
    private View headerView;
    private View bottomView;

    private RelativeLayout yinLayout;
    private TextView statusText;

    private ProductModel productModel;

    private int qid;
    private int msgId;
    private int uid;
    private boolean isFlag;
    /**
     * qid, msgId and uid are forwarded to the detail screen only when the product is in state 0.
     */
    public AgriculturalShopCheckingCardView(Context context,int qid,int msgId,int uid,boolean isFlag) {
        super(context);
        this.qid = qid;
        this.msgId = msgId;
        this.uid = uid;
        this.isFlag = isFlag;
    }

    public AgriculturalShopCheckingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AgriculturalShopCheckingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        productImage = findView(R.id.shop_image_agr);

        titleText = findView(R.id.shop_title_name);
        priceNumText = findView(R.id.shop_price_num);
        priceContentText = findView(R.id.shop_price_content);
        feeWayText = findView(R.id.shop_fee_way);
        reasonText = findView(R.id.reason);
        imageLayout = findView(R.id.view_image);
        bottomView = findView(R.id.bottom_view);
        headerView = findView(R.id.header_view);

        yinLayout = findView(R.id.yin_layout);
        statusText = findView(R.id.yin_image_agr);
        getInnerView().setOnClickListener(this);
    }

    /**
     * The two views always take opposite states: true hides the image layout and shows the bottom
     * view, and false does the reverse. initViews must have run first.
     */
    public void setCoverVisible(boolean isCoverVisible) {
        this.imageLayout.setVisibility(isCoverVisible ? View.GONE : View.VISIBLE);
        this.bottomView.setVisibility(isCoverVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_shop_checking_agricultural;
    }

    @Override
    public void onClick(View v) {
        if(ClickUtils.isFastClick()) {
            return;
        }

        // productModel is dereferenced without a check, so setInfo must have received a
        // ProductModel before the first tap.
        if (v == getInnerView()) {
            if(productModel.state==0){//待审核
                Intent intent = new Intent(getBaseActivity() , ProductDetailActivity.class);
                intent.putExtra("BUNDLE_ProductModel", productModel);
                intent.putExtra("BUNDLE_QID", qid);
                intent.putExtra("BUNDLE_MSGID", msgId);
                intent.putExtra("BUNDLE_UID", uid);
                // The detail screen always receives false under this key here, whatever flag the
                // constructor was given.
                intent.putExtra("boolean", false);
                getBaseActivity().startActivity(intent);
            }else if(productModel.state==2){// 不通过审核
                Intent editIntent = new Intent(getBaseActivity(),EditProductActivity.class);
                // The edit screen receives only the product id, none of the ids or flag held by
                // this card.
                editIntent.putExtra("BUNDLE_ID",productModel.productId);
                getBaseActivity().startActivity(editIntent);
            }
        }
    }

    @Override
    public void setInfo(Object info) {
        // Input that is not a ProductModel is ignored, so the previous model and views stay as
        // they were.
        if (info instanceof ProductModel) {
            productModel = (ProductModel) info;

            headerView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            // The reason is visible only for a rejected product (state 2) with non-empty text.
            // State 2 with an empty reason hides it, and so does state 0 with a reason. The text
            // is set either way, so a hidden view still holds the latest reason.
            reasonText.setVisibility(productModel.state==2&&!TextUtils.isEmpty(productModel.reason)?View.VISIBLE:View.GONE);
            reasonText.setText(productModel.reason);
            // A null name or spec becomes an empty string, so name "Urea" with a null spec
            // displays as "Urea ".
            titleText.setText(String.format("%s %s", productModel.name != null ? productModel.name : ""
                    , productModel.spec != null ? productModel.spec : ""));
            priceNumText.setText(productModel.price + "");
            priceContentText.setText(String.format("%s\n%s", productModel.spec, productModel.ingredients));

            // Only the first thumbnail is used, and an empty list shows the fallback image.
            // picThumbs must be non-null.
            if (productModel.picThumbs.size() > 0) {
                ImageLoader.loadImage(productImage, productModel.picThumbs.get(0));
            } else {
                productImage.setImageResource(R.drawable.image_fail);
            }

            // This mapping must agree with onClick: state 0 and state 2 show the overlay with
            // their labels, and all other states hide it.
            if(productModel.state==0){
                yinLayout.setVisibility(View.VISIBLE);
                statusText.setText("审核中");
            }else if(productModel.state==2){// 不通过审核
                yinLayout.setVisibility(View.VISIBLE);
                statusText.setText("未通过审核");
            }else {
                yinLayout.setVisibility(View.GONE);
            }
            feeWayText.setText(productModel.fare);
        }
    }

}

/*
 * Shows one order line with its product image, price, quantity and total, plus a return area whose
 * content depends on model.state. State 0 offers the return button, and states 21–24 replace it
 * with a fixed status text. Any other state hides the area. A tap on the button passes
 * model.orderLineId to the CountListener from the two-argument constructor; the card sends no
 * request itself.
 */
package com.zaldetix.xy.store.expert.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.store.expert.model.OrdelDetailsModel;
import com.zaldetix.xy.utils.ClickUtils;

public class ReturnOrderCardView extends BaseCardView implements View.OnClickListener {

    private ImageView shopImage;
    private TextView itemTitle;
    private TextView itemPrice;
    private TextView itemNum;
    private TextView returnStateText;
    private TextView returnButton;
    private TextView moneyText;
    private TextView shopNumText;

    private OrdelDetailsModel model;

    /**
     * Set only by the (Context, CountListener) constructor. The attribute constructors leave it
     * null, so onClick needs a card built with that constructor.
     */
    private CountListener callback;
    private LinearLayout returnLayout;

    public ReturnOrderCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReturnOrderCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReturnOrderCardView(Context context, CountListener callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void initViews() {
        shopImage=findView(R.id.return_shop_image);
        itemTitle=findView(R.id.return_item_tiele);
        itemPrice=findView(R.id.return_item_price);
        itemNum=findView(R.id.return_item_num);
        returnLayout=findView(R.id.return_layout);
        returnStateText=findView(R.id.order_text_return_view);
        returnButton=findView(R.id.order_text_return);
        returnButton.setOnClickListener(this);

        moneyText=findView(R.id.return_text_money);
        shopNumText=findView(R.id.return_shop_num);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_return_order;
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick())
            return;
        if(view == returnButton){
            // Reads model, so setInfo must have run before the button can be tapped.
            callback.onCountChanged(model.orderLineId);
        }
    }

    @Override
    public void setInfo(Object object) {
        if(object instanceof OrdelDetailsModel){
            model=(OrdelDetailsModel)object;
            // picThumbs must be non-null. Only the first thumbnail is loaded, with image_fail as
            // fallback, and an empty list skips loading so the image view keeps its current
            // drawable.
            if(model.product.picThumbs.size() > 0)
                ImageLoader.displayImage(shopImage, model.product.picThumbs.get(0), R.drawable.image_fail);

            itemTitle.setText(model.product.name);
            itemPrice.setText(model.price);
            // amount is turned into text by concatenation, since setText with a plain int would be
            // read as a string resource id.
            itemNum.setText(model.amount+"");
            moneyText.setText(model.money);
            // For example, amount 3 gives "共3件商品 总计".
            shopNumText.setText(String.format("共%s件商品 总计", model.amount));
            // State 0 is the only case that shows the return button.
            if(model.state==0){
                returnLayout.setVisibility(View.VISIBLE);
                returnButton.setVisibility(View.VISIBLE);
                returnStateText.setVisibility(View.GONE);
            }
            else if(model.state==21){
                returnLayout.setVisibility(View.VISIBLE);
                returnButton.setVisibility(View.GONE);
                returnStateText.setVisibility(View.VISIBLE);
                returnStateText.setText("退货申请中");
            }
            else if(model.state == 22){
                returnLayout.setVisibility(View.VISIBLE);
                returnButton.setVisibility(View.GONE);
                returnStateText.setVisibility(View.VISIBLE);
                returnStateText.setText("退货申请已通过");
            }
            else if(model.state== 23){
                returnLayout.setVisibility(View.VISIBLE);
                returnButton.setVisibility(View.GONE);
                returnStateText.setVisibility(View.VISIBLE);
                returnStateText.setText("申请被拒绝");
            }
            else if(model.state==24){
                returnLayout.setVisibility(View.VISIBLE);
                returnButton.setVisibility(View.GONE);
                returnStateText.setVisibility(View.VISIBLE);
                returnStateText.setText("退货成功");
            }
            else {
                // Hides the whole area; returnButton and returnStateText keep whatever visibility
                // they had inside it.
                returnLayout.setVisibility(View.GONE);
            }

        }
    }
}

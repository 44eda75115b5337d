/*
 * Shows one ReadyMoneyModel entry: title, description, amount split into integer and decimal
 * parts, and a date range. setInfo greys out entries in state 1, 2 or 3 and adds a badge for that
 * state; any other state gets active colours and a selection icon. Tapping an entry in state 0
 * toggles its checked flag, redraws the icon and reports the model to the ReadyMoneyListener. The
 * listener's isEnabled() decides whether the selection icon appears at all.
 */
package com.zaldetix.xy.store.expert.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.store.expert.model.ReadyMoneyModel;
import com.zaldetix.xy.utils.ClickUtils;

public class ReadyMoneyCardView extends BaseCardView implements View.OnClickListener {
    private TextView iconText;
    private TextView contentText;
    private TextView timeText;
    private TextView priceText;
    private TextView donText;
    private TextView detailText;
    private ImageView selectImage;
    private ImageView pastUseIcon;
    private RelativeLayout layout;

    private ReadyMoneyModel readyMoneyModel;
    /**
     * Only the (Context, ReadyMoneyListener) constructor sets this; with the other constructors it
     * stays null, and the guard in onClick then ignores taps.
     */
    private ReadyMoneyListener selectListener;

    public ReadyMoneyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadyMoneyCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReadyMoneyCardView(Context context,ReadyMoneyListener listener) {
        super(context);
        this.selectListener = listener;
    }

    @Override
    protected void initViews() {
        layout = findView(R.id.ready_money_layout);
        contentText = findView(R.id.ready_money_content);
        priceText = findView(R.id.ready_money_price_text);
        donText = findView(R.id.ready_money_don_text);
        detailText = findView(R.id.ready_money_detail_text);
        timeText = findView(R.id.ready_money_time_text);
        iconText = findView(R.id.ready_money_icon_text);
        pastUseIcon = findView(R.id.ready_money_past_use_icon);
        selectImage = findView(R.id.select_ready_money_image);
        // The body listener is registered once here rather than on every setInfo call.
        getInnerView().setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_ready_money;
    }

    @Override
    public void onClick(View v) {
        if(ClickUtils.isFastClick()){
            return;
        }
        // Only state 0 toggles. The flag is flipped on the model itself, so the checked state
        // survives when the card is rebound to the same model.
        if(v == getInnerView() && readyMoneyModel != null && selectListener != null && readyMoneyModel.state == 0){
            readyMoneyModel.checked = !readyMoneyModel.checked;
            updateSelectIcon();
            // The listener receives the model after checked has been flipped and the icon redrawn.
            selectListener.onReadyMoneySelected(readyMoneyModel);
        }
    }

    @Override
    public void setInfo(Object info) {
        if(info instanceof ReadyMoneyModel){
            readyMoneyModel = (ReadyMoneyModel)info;
            contentText.setText(readyMoneyModel.title != null ? readyMoneyModel.title : "");
            detailText.setText(readyMoneyModel.desc != null ? readyMoneyModel.desc : "");
            // The integer and decimal parts go to separate views; intMoney 12 with decimalPart 50
            // shows "12" and ".50".
            priceText.setText(""+readyMoneyModel.intMoney);
            donText.setText(String.format(".%s", readyMoneyModel.decimalPart));
            // A null start or end time becomes an empty string, so the range never prints "null".
            timeText.setText(String.format("使用日期：%s—%s", readyMoneyModel.startTime != null ? readyMoneyModel.startTime : "", readyMoneyModel.endTime != null ? readyMoneyModel.endTime : ""));
            // states 1, 2 and 3 can no longer be selected
            if(readyMoneyModel.state == 1 || readyMoneyModel.state == 2 || readyMoneyModel.state == 3){
                pastUseIcon.setVisibility(VISIBLE);
                layout.setBackgroundResource(R.drawable.bg_ready_money_unselect);
                contentText.setTextColor(getResources().getColor(R.color.master_text_color_2));
                iconText.setTextColor(getResources().getColor(R.color.master_text_color_2));
                donText.setTextColor(getResources().getColor(R.color.master_text_color_2));
                priceText.setTextColor(getResources().getColor(R.color.master_text_color_2));
                // The badge drawable follows the state: 1 gives icon_ready_money_past, 2 gives
                // icon_ready_money_use, and 3 gives icon_ready_money_obsolete.
                if(readyMoneyModel.state == 1){
                    pastUseIcon.setImageResource(R.drawable.icon_ready_money_past);
                }else if(readyMoneyModel.state == 2){
                    pastUseIcon.setImageResource(R.drawable.icon_ready_money_use);
                }else{
                    pastUseIcon.setImageResource(R.drawable.icon_ready_money_obsolete);
                }
            } else {
                // This branch covers every state other than 1, 2 and 3: the badge is hidden, red
                // amount colours are applied and the selection icon is refreshed.
                pastUseIcon.setVisibility(GONE);
                layout.setBackgroundResource(R.drawable.bg_ready_money_select);
                contentText.setTextColor(getResources().getColor(R.color.master_text_color_1));
                iconText.setTextColor(getResources().getColor(R.color.master_text_color_red));
                donText.setTextColor(getResources().getColor(R.color.master_text_color_red));
                priceText.setTextColor(getResources().getColor(R.color.master_text_color_red));
                updateSelectIcon();
            }
        }
    }

    /**
     * The icon shows only when the listener reports itself enabled; its checked or unchecked image
     * then follows readyMoneyModel.checked.
     */
    private void updateSelectIcon(){
        if(selectListener.isEnabled()){
            selectImage.setVisibility(VISIBLE);
            if(readyMoneyModel.checked){
                selectImage.setImageResource(R.drawable.icon_cart_checked);
            } else {
                selectImage.setImageResource(R.drawable.icon_cart_uncheck);
            }
        } else {
            selectImage.setVisibility(GONE);
        }
    }
}

/*
 * A card that shows one LuckResultModel: its message, its tip, the first goods thumbnail, and the
 * goods name with the amount. The header text and separator lines depend on whether the result has
 * a previous or next entry and whether it won. For goods of type 3, the tip field is shown as an
 * editable input, and every change is written back into result.tip and passed to the listener.
 * Only the constructor that takes a listener sets one; with the other constructors the listener
 * stays null and no callbacks are made.
 */
package com.zaldetix.xy.eshop.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.eshop.model.LuckResultModel;

public class LuckDrawCardView extends BaseCardView {

    private View endView;
    private View inventedLine;
    private View titleDownLine;
    private View phoneDownLine;
    private View firstUnderline;
    private TextView oneselfText;
    private ImageView productImage;
    private TextView infoText;
    private EditText phoneInput;

    /**
     * The model last passed to setInfo; the text watcher reads this field rather than a copy of
     * it.
     */
    private LuckResultModel result;
    private LuckResultListener listener;

    public LuckDrawCardView(Context context, LuckResultListener listener) {
        super(context);
        this.listener = listener;
    }

    public LuckDrawCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LuckDrawCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        endView = findView(R.id.end_view);
        inventedLine = findView(R.id.invented_line);
        firstUnderline = findView(R.id.shop_invented_first_unline);
        oneselfText = findView(R.id.shop_oneself_text);
        titleDownLine = findView(R.id.title_down_line);
        phoneDownLine = findView(R.id.phone_down_line);
        View view = findView(R.id.shop_invented_card);
        productImage = view.findViewById(R.id.shop_image);
        infoText = view.findViewById(R.id.shop_info_tv);
        phoneInput = findView(R.id.shop_invented_phone_edit);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_invented_shop;
    }

    public void setEnd(boolean isEnd){
        // A true value shows the end marker; false removes it from the layout.
        endView.setVisibility(isEnd ? VISIBLE : GONE);
    }

    @Override
    public void setInfo(Object info) {
        // Info of any other type is ignored, and the card keeps its previous content.
        if (info instanceof LuckResultModel){
            result = (LuckResultModel) info;
            // A result with no previous entry shows the header text and its two lines.
            oneselfText.setVisibility(result.previous == null ? VISIBLE : GONE);
            inventedLine.setVisibility(result.previous == null ? VISIBLE : GONE);
            titleDownLine.setVisibility(result.previous == null ? VISIBLE : GONE);
            oneselfText.setText(result.message);
            phoneInput.setText(result.tip);
            phoneDownLine.setVisibility(result.won ? VISIBLE : GONE);
            // Uses the first thumbnail, or a grey background when the list is empty.
            if (result.order.goods.picThumbs.size() > 0){
                ImageLoader.loadImage(productImage, result.order.goods.picThumbs.get(0));
            } else {
                productImage.setBackgroundResource(R.drawable.master_bg_grey);
            }
            // Shows the name and amount joined by "*", so a name of Tea and an amount of 2 give
            // "Tea*2".
            infoText.setText(result.order.goods.name + "*" + result.order.amount);
            // The underline is shown only when the result has no next entry.
            firstUnderline.setVisibility(result.next == null ? VISIBLE : GONE);
            if (result.order.goods.type == 3){
                phoneInput.setVisibility(VISIBLE);
                phoneInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The goods type is checked again because the field may hold a different
                        // result by the time the text changes.
                        if (result != null && listener != null && result.order.goods.type == 3) {
                            // The typed text is stored in the model itself, and then the whole
                            // model is passed to the listener.
                            result.tip = s.toString();
                            listener.onLuckResult(result);
                        }
                    }
                });
            } else {
                phoneInput.setVisibility(GONE);
            }
        }
    }

}

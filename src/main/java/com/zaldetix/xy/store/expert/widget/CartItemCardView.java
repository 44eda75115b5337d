/*
 * Renders one cart line item and reports user actions on it to an ICartItemCardListener. setInfo
 * binds a ProductWrapModel. It shows the shop header only when the item has no previous neighbour
 * and the bottom spacer only when it has no next one, and it shows the quantity editor while the
 * shop is in edit mode. The plus and minus buttons and typing all change quantity through the
 * EditText, whose text watcher writes the parsed value into wrapModel.status and calls
 * onNumChanged. Other taps go to the listener, except the product image, which opens the product
 * detail screen.
 */
package com.zaldetix.xy.store.expert.widget;

import android.content.Context;
import android.content.Intent;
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
import com.zaldetix.xy.store.expert.model.ProductWrapModel;
import com.zaldetix.xy.store.expert.ui.ProductDetailActivity;
import com.zaldetix.xy.utils.ClickUtils;

public class CartItemCardView extends BaseCardView implements View.OnClickListener {
    /**
     * Each callback receives the bound model; apart from status, the card changes nothing on the
     * model itself.
     */
    public interface ICartItemCardListener {
        void onToggleEdit(ProductWrapModel wrapModel);
        void onNumChanged(ProductWrapModel wrapModel);
        void onHeaderCheck(ProductWrapModel wrapModel);
        void onBodyCheck(ProductWrapModel wrapModel);
        void onDelete(ProductWrapModel wrapModel);
    }
    private View headerRoot;
    private View addButton;
    private View reduceButton;
    private View deleteButton;
    private View editLayout;
    private View spaceView;
    private ImageView headerCheck, bodyCheck, productImage;
    private TextView headerText, titleText, priceText, numText, headerButton;
    private EditText numEdit;
    private ProductWrapModel wrapModel;
    private ICartItemCardListener listener;
    /**
     * Forwarded to the product detail screen as extras; only the listener constructor sets them,
     * so the other constructors leave them 0.
     */
    private int qId,msgId,uid;

    public CartItemCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CartItemCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CartItemCardView(Context context, ICartItemCardListener listener,int qId, int msgId,int uid) {
        this(context, null, 0);
        this.listener = listener;
        this.qId = qId;
        this.msgId = msgId;
        this.uid = uid;
    }

    /**
     * Parses the edit field and falls back to 1 for text that is not a number or is below 1.
     * Examples: "5" gives 5, while "0", "-2" or "" give 1.
     */
    private int getNum() {
        int num = 1;
        String string = numEdit.getText().toString();
        try {
            int i = Integer.parseInt(string);
            if (i >= 1) {
                num = i;
            }
        } catch (Throwable t) {
        }
        return num;
    }

    /**
     * Writes the value back as text, clamped at 1, and moves the cursor to the end. Pressing minus
     * at 1 computes 0, which is written as "1". The setText fires the text watcher, and the
     * watcher updates status and notifies the listener.
     */
    private void setNum(int num) {
        if (num > 1) {
            numEdit.setText(String.format("%s", num));
        } else {
            numEdit.setText("1");
        }
        numEdit.setSelection(numEdit.getText().length());
    }

    @Override
    protected void initViews() {
        headerRoot = findView(R.id.header_root);
        productImage = findView(R.id.image);
        headerCheck = findView(R.id.header_check);
        bodyCheck = findView(R.id.body_check);
        headerText = findView(R.id.header_text);
        titleText = findView(R.id.title);
        priceText = findView(R.id.price);
        numText = findView(R.id.num);
        headerButton = findView(R.id.header_btn);
        editLayout = findView(R.id.body_edit);
        numEdit = findView(R.id.num_edit);
        deleteButton = findView(R.id.delete);
        addButton = findView(R.id.add);
        addButton.setOnClickListener(this);
        reduceButton = findView(R.id.reduce);
        reduceButton.setOnClickListener(this);
        spaceView = findView(R.id.space);
        numEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also runs for programmatic setText, including the one in setInfo; before the
                // first bind wrapModel is null and nothing is updated. It reports only when the
                // parsed value differs from status, so rebinding an unchanged quantity sends no
                // callback.
                if (wrapModel != null) {
                    if (wrapModel.status != getNum()) {
                        // Stored through getNum, so status follows the same clamp as the field:
                        // never below 1 and 1 for unparsable text.
                        wrapModel.status = getNum();
                        numText.setText(String.format("×%s", wrapModel.status));
                        if (listener != null) {
                            listener.onNumChanged(wrapModel);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_cart_item;
    }

    @Override
    public void onClick(View v) {
        // Throttled through ClickUtils first; taps before any setInfo are then ignored by the null
        // check below.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (wrapModel != null) {
            if (headerButton == v) {
                if (listener != null) listener.onToggleEdit(wrapModel);
                return;
            }
            if (addButton == v) {
                setNum(getNum() + 1);
                return;
            }
            if (reduceButton == v) {
                setNum(getNum() - 1);
                return;
            }
            if (deleteButton == v) {
                if (listener != null) listener.onDelete(wrapModel);
                return;
            }
            if (bodyCheck == v) {
                if (listener != null) listener.onBodyCheck(wrapModel);
                return;
            }
            if (headerCheck == v) {
                if (listener != null) listener.onHeaderCheck(wrapModel);
                return;
            }
            if (productImage == v) {
                Intent intent = new Intent(getContext(), ProductDetailActivity.class);
                // The product travels as an extra, so its type has to be one putExtra accepts,
                // Serializable or Parcelable.
                intent.putExtra("BUNDLE_ProductModel", wrapModel.product);
                intent.putExtra("BUNDLE_QID", qId);
                intent.putExtra("BUNDLE_MSGID", msgId);
                intent.putExtra("BUNDLE_UID", uid);
                getContext().startActivity(intent);
                return;
            }
        }
    }

    @Override
    public void setInfo(Object object) {
        if (object instanceof ProductWrapModel) {
            wrapModel = (ProductWrapModel) object;
            // The header is shown only on an item whose previous link is null, and further down
            // the spacer shows only when next is null.
            headerRoot.setVisibility(wrapModel.previous == null ? View.VISIBLE : View.GONE);
            // The header check follows shop.open and the body check follows selected; the button
            // label and editor visibility both follow shop.enabled.
            headerCheck.setImageResource(wrapModel.shop.open ? R.drawable.icon_cart_checked : R.drawable.icon_cart_uncheck);
            // Listeners for the checks, image, header button and delete are attached here rather
            // than in initViews, so these views respond only after a first bind.
            headerCheck.setOnClickListener(this);
            bodyCheck.setImageResource(wrapModel.selected ? R.drawable.icon_cart_checked : R.drawable.icon_cart_uncheck);
            bodyCheck.setOnClickListener(this);
            headerText.setText(wrapModel.shop.shopName);
            titleText.setText(wrapModel.product.name);
            // picThumbs must not be null; only its first entry is loaded.
            if (!wrapModel.product.picThumbs.isEmpty()) {
                ImageLoader.loadImage(this.productImage, wrapModel.product.picThumbs.get(0));
            } else {
                ImageLoader.loadImage(this.productImage, "");
            }
            productImage.setOnClickListener(this);
            priceText.setText(String.format("%s元", wrapModel.product.price));
            numText.setText(String.format("×%s", wrapModel.status));
            numEdit.setText(String.format("%s", wrapModel.status));
            headerButton.setText(String.format("%s", wrapModel.shop.enabled ? "完成" : "编辑"));
            editLayout.setVisibility(wrapModel.shop.enabled ? View.VISIBLE : View.GONE);
            spaceView.setVisibility(wrapModel.next != null ? View.GONE : View.VISIBLE);
            headerButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }
    }
}

package com.zaldetix.xy.question.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.zaldetix.xy.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 一行单选按钮。按钮可以写在布局里，也可以用 addItems 按文字生成；同一时刻最多一个被选中，
 * 每次点击都通知监听者。
 */
public class CustomRadioGroup extends LinearLayout implements View.OnClickListener {
    private List<RadioButton> radioButtons = new ArrayList<RadioButton>();
    private OnCheckedChangedListener checkedChangedListener;

    public CustomRadioGroup(Context context) {
        this(context, null);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Radio buttons written as children in the layout take part like added ones.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RadioButton) {
                radioButtons.add((RadioButton) child);
                child.setOnClickListener(this);
            }
        }
    }

    /**
     * Appends one button for each text after the existing ones.
     */
    public void addItems(ArrayList<String> items) {
        if (items == null) {
            return;
        }
        int padding = DensityUtils.dpToPx(6);
        for (String text : items) {
            RadioButton button = new RadioButton(getContext());
            button.setButtonDrawable((Drawable) null);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            button.setPadding(padding, padding / 2, padding, padding / 2);
            button.setText(text);
            button.setOnClickListener(this);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = padding;
            addView(button, params);
            radioButtons.add(button);
        }
    }

    /**
     * Removes every button, the ones from the layout included.
     */
    public void removeAllItems() {
        for (RadioButton button : radioButtons) {
            removeView(button);
        }
        radioButtons.clear();
    }

    public List<RadioButton> getArrayView() {
        return radioButtons;
    }

    public void setOnCheckChangedListener(OnCheckedChangedListener listener) {
        this.checkedChangedListener = listener;
    }

    /**
     * A tap checks the tapped button and unchecks the others. Without a listener the group still
     * does this but notifies no one.
     */
    @Override
    public void onClick(View v) {
        int index = radioButtons.indexOf(v);
        if (index < 0) {
            return;
        }
        for (int i = 0; i < radioButtons.size(); i++) {
            radioButtons.get(i).setChecked(i == index);
        }
        if (checkedChangedListener != null) {
            checkedChangedListener.onCheckedChanged(this, index, radioButtons.get(index).isChecked(), radioButtons);
        }
    }

    public interface OnCheckedChangedListener {
        void onCheckedChanged(CustomRadioGroup group, int index, boolean checked, List<RadioButton> radioButtons);
    }
}

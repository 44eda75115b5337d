/*
 * Generic single-wheel picker whose data comes from the caller. onInflated shows loading text and
 * passes the popup's own items list to ISelectModelListener.loadItems. Filling that list,
 * installing an adapter through setWheelAdapter and calling hideLoading or showLoadError are left
 * to the listener. Wheel changes select from items by index, and submit reports the current
 * selectedItem before dismissing.
 */
package com.zaldetix.xy.base.widget.select;

import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.AnimatedPopup;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.wheel.OnWheelChangedListener;
import com.zaldetix.xy.base.widget.wheel.WheelView;
import com.zaldetix.xy.base.widget.wheel.adapter.WheelAdapter;

import java.util.ArrayList;

public class SelectModelPopwindow<T> extends AnimatedPopup implements OnWheelChangedListener {
    /**
     * Starts as the value given to the constructor. It is reported unchanged if the wheel never
     * moves.
     */
    protected T selectedItem;
    /**
     * Shared with the listener through loadItems. onChanged indexes it by wheel position, so its
     * order must match the adapter's order.
     */
    private ArrayList<T> items = new ArrayList<T>();
    private String title;

    private TextView loadingText;
    private WheelView wheelView;

    private ISelectModelListener listener;

    public SelectModelPopwindow(BaseActivity baseActivity, ISelectModelListener listener,
            String title, T selectedItem) {
        super(baseActivity);
        this.listener = listener;
        this.selectedItem = selectedItem;
        this.title = title;
    }

    /**
     * Works only after onInflated has assigned wheelView.
     */
    public void selectItem(int index) {
        wheelView.setCurrentItem(index);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        selectedItem = items.get(newValue);
    }

    public void setWheelAdapter(WheelAdapter wheelAdapter) {
        wheelView.setViewAdapter(wheelAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popupwindow_select_model;
    }

    @Override
    protected boolean onInflated() {
        BaseTitleBar titleBar = contentView.findViewById(R.id.select_titleBar);
        titleBar.setTitle(title);
        titleBar.setBackButtonText("取消");
        titleBar.showButtons();
        titleBar.setSubmitButtonText("确定");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener, submit only dismisses.
                if (listener != null) {
                    listener.onItemSelected(selectedItem);
                }
                dismiss();
            }
        });
        titleBar.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        loadingText = contentView.findViewById(R.id.select_model_loading);
        wheelView = contentView.findViewById(R.id.select_wheel);
        wheelView.addChangedListener(this);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText("加载中...");
        // The loading text is shown before the call, so a listener that fills the list later
        // leaves it visible until hideLoading runs.
        listener.loadItems(items, this);
        return false;
    }

    @Override
    public void onRelease() {

    }

    @Override
    protected boolean isDismissOnTouch() {
        return false;
    }

    /**
     * The click listener is replaced with a no-op, so taps on the hidden view no longer start the
     * retry that showLoadError set.
     */
    public void hideLoading() {
        loadingText.setVisibility(View.GONE);
        loadingText.setText("加载中...");
        loadingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Each tap calls loadItems again with the same list object. Nothing here clears the list, so
     * it still holds whatever an earlier attempt added.
     */
    public void showLoadError() {
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText("加载失败，点击重试");
        loadingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingText.setText("加载中...");
                listener.loadItems(items, SelectModelPopwindow.this);
            }
        });
    }

    public interface ISelectModelListener<T> {
        void onItemSelected(T selectedItem);

        void loadItems(ArrayList<T> items, SelectModelPopwindow<T> popwindow);
    }

}

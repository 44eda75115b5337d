/*
 * Base class for popup windows that show a list of items. The constructor wires dismissal on
 * outside touches, then calls the subclass hooks initViews, setupListeners and loadData in that
 * order. These hooks run inside the superclass constructor, so subclass field initializers have
 * not yet run when they are called. findView searches the view passed in, which PopupWindow uses
 * as its content.
 */
package com.zaldetix.xy.base.imageselect;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

abstract class BaseListPage<T> extends PopupWindow {
    final Context context;
    List<T> data;
    private final View anchor;

    BaseListPage(View anchor, int width, int height, boolean focusable, List<T> items) {
        // Passes an empty extras array, so setExtras is not called through this constructor.
        this(anchor, width, height, focusable, items, new Object[0]);
    }

    private BaseListPage(View view, int width, int height, boolean focusable, List<T> items, Object... itemValues) {
        super(view, width, height, focusable);
        this.anchor = view;
        this.context = view.getContext();

        // With null items, data stays null.
        if (items != null) {
            this.data = items;
        }

        if (itemValues != null && itemValues.length > 0) {
            setExtras(itemValues);
        }

        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setOutsideTouchable(true);
        // Touches outside the popup close it
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the outside touch after closing the popup; all other
                // events go on to normal handling.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        initViews();
        setupListeners();
        loadData();
    }

    View findView(int id) {
        return anchor.findViewById(id);
    }

    protected abstract void initViews();

    protected abstract void setExtras(Object... extras);

    protected abstract void setupListeners();

    protected abstract void loadData();
}

/*
 * Lists crop categories and highlights the row at selectedPosition, which starts at 0. Every bind
 * compares the row's position with it to show or hide the mark. A tap stores the new position,
 * passes the category to the listener, and rebinds all rows. selectPosition changes the selection
 * from code without notifying the listener, and then scrolls to that row.
 */
package com.zaldetix.xy.user.widget;

import android.content.Context;
import android.view.View;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.model.CropCategoryModel;

public class CropCatalogAdapter extends RefreshAdapter<CropCategoryModel> {
    private final ICropCatalogAdapterListener listener;
    private int selectedPosition = 0;

    public CropCatalogAdapter(Context context, ICropCatalogAdapterListener listener) {
        super(context);
        this.listener = listener;
    }

    public interface ICropCatalogAdapterListener {
        void onCatalogSelected(CropCategoryModel model);
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new CropCatalogView(context);
    }

    @Override
    protected void bindCardView(final int position, BaseCardView baseCardView, Object object) {
        if (selectedPosition == position) {
            ((CropCatalogView)baseCardView).showSelected();
        } else {
            ((CropCatalogView)baseCardView).hideSelected();
        }

        baseCardView.getInnerView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time. notifyDataSetChanged rebinds
                // every row, so the old highlight clears and each handler gets a fresh position.
                selectedPosition = position;
                listener.onCatalogSelected((CropCategoryModel) getItem(position));
                notifyDataSetChanged();
            }
        });
    }

    public void selectPosition(PullRefreshLayout pullRefreshLayout, int position) {
        // Selecting the current position again does nothing: no rebind and no scroll.
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
            pullRefreshLayout.scrollToPosition(selectedPosition);
        }
    }
}

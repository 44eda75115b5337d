/*
 * Lists crop items to pick from. Each bind sets the name from the current keyword and decides the
 * fenlei label. The label is hidden whenever a keyword is set. With no keyword, only isFirst rows
 * show it, and the row at selectedPosition keeps its space but is invisible. The add view is
 * hidden for items already in addedItems. A tap on it hands the item and its image view to the
 * listener.
 */
package com.zaldetix.xy.user.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.model.CropItemModel;

import java.util.ArrayList;

public class CropItemAdapter extends RefreshAdapter<CropItemModel> {
    private final ICropItemAdapterListener listener;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    private String keyword;
    /**
     * The caller's list is held by reference, so items the caller adds take effect on the next
     * rebind. ArrayList.contains matches items with equals.
     */
    private ArrayList<CropItemModel> addedItems;

    public interface ICropItemAdapterListener {
        void onItemAddClick(CropItemModel model, View view);
    }

    public CropItemAdapter(Context context, ArrayList<CropItemModel> addedItems, ICropItemAdapterListener listener) {
        super(context);
        this.listener = listener;
        this.addedItems = addedItems;
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new CropItemView(context);
    }

    @Override
    protected void bindCardView(final int position, BaseCardView baseCardView, Object object) {
        final CropItemView itemView = (CropItemView) baseCardView;
        ((CropItemView) baseCardView).setNameTextView(keyword);
        if (!TextUtils.isEmpty(keyword)) itemView.hideFenlei();
        else {
            if (((CropItemModel) getItem(position)).isFirst)
                itemView.setFenleiInvisible(selectedPosition == position);
            else itemView.hideFenlei();
        }

        // Items already added hide their add button
        itemView.getAddView().setVisibility(addedItems.contains(getItem(position)) ? View.GONE : View.VISIBLE);

        itemView.getAddView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getItem runs at tap time with the position captured at bind.
                listener.onItemAddClick((CropItemModel) getItem(position), itemView.getImageView());
            }
        });
    }

    public void setKeyword(String keyword) {
        // notifyDataSetChanged rebinds every row, so all names and labels follow the new keyword.
        // TextUtils.isEmpty treats null and "" alike here.
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition != selectedPosition) {
            // Only the old and new rows are refreshed, and only if each is in range, above 0 and
            // isFirst, since other rows have no label to change. For example, moving from 3 to 7
            // rebinds rows 3 and 7 when both are isFirst.
            if (this.selectedPosition > 0 && this.selectedPosition < getItemCount() && ((CropItemModel) getItem(this.selectedPosition)).isFirst) notifyItemChanged(this.selectedPosition);
            this.selectedPosition = selectedPosition;
            if (this.selectedPosition > 0 && this.selectedPosition < getItemCount() && ((CropItemModel) getItem(this.selectedPosition)).isFirst) notifyItemChanged(this.selectedPosition);
        }
    }
}

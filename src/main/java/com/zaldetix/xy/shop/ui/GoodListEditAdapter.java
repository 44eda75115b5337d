/*
 * Lists editable goods models with one GoodListEditCardView per row, reused through a tagged
 * holder, and a header shown only above the first row. addToTop puts a new model in front of the
 * others and refreshes the list.
 */
package com.zaldetix.xy.shop.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetix.xy.base.ui.RemovableArrayAdapter;
import com.zaldetix.xy.shop.model.ShopGoodsModel;
import com.zaldetix.xy.shop.widget.GoodListEditCardView;

import java.util.ArrayList;
import java.util.List;

class GoodListEditAdapter extends RemovableArrayAdapter<ShopGoodsModel> {
	private final Context context;
	private final List<ShopGoodsModel> items;

	public GoodListEditAdapter(Context context, ArrayList<ShopGoodsModel> values) {
		super(context, 0, values);
		this.items = values;
		this.context = context;
	}

	/**
	 * Does nothing when there is no list or an equal model is already in it. Otherwise the copy
	 * made before clear() keeps the old entries in their order after the new one, e.g. [A, B] plus
	 * C becomes [C, A, B].
	 */
	public void addToTop(ShopGoodsModel newItem) {
		if (this.items == null || this.items.contains(newItem)) {
			return;
		}
		List<ShopGoodsModel> newItems = new ArrayList<>();
		newItems.add(newItem);
		newItems.addAll(this.items);
		this.clear();
		this.addAll(newItems);
		this.notifyDataSetChanged();
	}

	public static class GoodListEditHolder {
		public GoodListEditCardView cardView;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GoodListEditHolder holder;
		if (convertView == null) {
			holder = new GoodListEditHolder();
			
			holder.cardView = new GoodListEditCardView(context);
			convertView = holder.cardView.getInnerView();
			convertView.setTag(holder);
		
		} else {
			holder = (GoodListEditHolder) convertView.getTag();
			
		}
		// Position 0 shows the header and every other row hides it. This has to be set on every
		// bind because a recycled card may come from the top row.
		holder.cardView.setHeaderVisible(position == 0);
		holder.cardView.setInfo(this.getItem(position));
		return convertView;
	}
}

/*
 * Shows arbitrary items as grid cells, each drawn by a GoodGridCardView. getView builds a new card
 * only when the list offers no view to reuse; otherwise it rebinds the card kept in the reused
 * view's tag.
 */
package com.zaldetix.xy.shop.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetix.xy.base.ui.RemovableArrayAdapter;
import com.zaldetix.xy.shop.widget.GoodGridCardView;

import java.util.ArrayList;

class GoodGridAdapter extends RemovableArrayAdapter<Object> {
	private final Context context;

	public GoodGridAdapter(Context context, ArrayList<Object> values) {
		super(context, 0, values);
		this.context = context;
	}
	
	public static class GoodGridHolder {
		public GoodGridCardView cardView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodGridHolder holder;
		if (convertView == null) {
			holder = new GoodGridHolder();
			
			holder.cardView = new GoodGridCardView(context);
			convertView = holder.cardView.getInnerView();
			// The tag lets a recycled view lead back to its card, so reuse skips creating one.
			convertView.setTag(holder);
		
		} else {
			holder = (GoodGridHolder) convertView.getTag();
			
		}
		holder.cardView.setInfo(this.getItem(position));
		return convertView;
	}
}

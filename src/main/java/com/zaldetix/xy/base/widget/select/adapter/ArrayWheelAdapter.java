/*
 * Adapts an array of any element type to a text wheel. getItemsCount reports the array length and
 * getItemText turns an element into display text. getItem inflates a row view, or reuses one, and
 * sizes its font from that text. Each reused view carries a ViewHolder in its tag, so the TextView
 * is cast only once, at inflation.
 */
package com.zaldetix.xy.base.widget.select.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.wheel.adapter.AbstractWheelTextAdapter;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	/**
	 * The constructor stores the caller's array reference, so the count and texts follow that
	 * array.
	 */
	private T items[]; // Items

	class ViewHolder {

		TextView textView;
	}

	public ArrayWheelAdapter(Context context, T items[]) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view;
		if (convertView == null) {
			// The layout root is cast straight to TextView, so wheeltextview must have a TextView
			// as its root.
			view = inflater.inflate(R.layout.wheeltextview, null);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) view;
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		// Longer texts get a smaller font so they fit on the wheel
		if (getItemText(index).length() > 8) {
			viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		} else if (getItemText(index).length() > 6) {
			// Seven or eight characters land here at 13dip. Nine or more got 12dip above, and six
			// or fewer get 16dip.
			viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		} else {
			viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}
		viewHolder.textView.setText(getItemText(index));
		return view;
	}

	@Override
	public CharSequence getItemText(int index) {
		// An out-of-range index yields null, so getItem must only be asked for valid indices,
		// since it calls length() on this result.
		if (index >= 0 && index < items.length) {
			T item = items[index];
			if (item instanceof CharSequence) {
				// A CharSequence is returned as is, keeping any spans. Other types go through
				// toString.
				return (CharSequence) item;
			}
			return item.toString();
		}
		return null;
	}
}

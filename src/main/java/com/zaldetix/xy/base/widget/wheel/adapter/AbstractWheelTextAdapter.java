package com.zaldetix.xy.base.widget.wheel.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are texts; subclasses give the count and the text of each index.
 */
public abstract class AbstractWheelTextAdapter implements WheelAdapter {
	protected Context context;
	protected LayoutInflater inflater;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns text for specified item
	 * 
	 * @param index
	 *            the item index
	 * @return the text of specified items
	 */
	public abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(16);
		textView.setText(getItemText(index));
		return textView;
	}
}

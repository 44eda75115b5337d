package com.zaldetix.xy.base.widget.wheel;

/**
 * Implemented by code that reacts to a tap on a wheel item.
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when current item clicked
	 * 
	 * @param wheel
	 *            the wheel view
	 * @param itemIndex
	 *            the index of clicked item
	 */
	void onClicked(WheelView wheel, int itemIndex);
}

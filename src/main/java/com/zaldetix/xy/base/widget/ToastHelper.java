/*
 * Wraps one reusable Toast, created lazily with the application context behind a synchronized
 * singleton getter, with chained setters for text and duration before show.
 */
package com.zaldetix.xy.base.widget;

import android.content.Context;
import android.widget.Toast;

import com.zaldetix.xy.base.PDApplication;

public class ToastHelper {
	private static ToastHelper instance;
	
	public static synchronized ToastHelper getInstance() {
		if (instance == null) {
			instance = new ToastHelper(PDApplication.getInstance());
		}

		return instance;
	}

	private final Toast toast;

	public ToastHelper(Context context) {
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}

	/**
	 * Resets the duration to short, so setLongDuration must be called after setText, not before.
	 */
	public ToastHelper setText(CharSequence str) {
		toast.setText(str);

		return setShortDuration();
	}

	public ToastHelper setLongDuration() {
		toast.setDuration(Toast.LENGTH_LONG);

		return this;
	}

	public ToastHelper setShortDuration() {
		toast.setDuration(Toast.LENGTH_SHORT);

		return this;
	}

	public void show() {
		toast.show();
	}
}

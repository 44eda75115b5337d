/*
 * Caps an EditText at a fixed number of characters by cutting the text back whenever a change
 * makes it longer, keeping the cursor as close to its place as the shorter text allows.
 */
package com.zaldetix.xy.base.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaxLengthWatcher implements TextWatcher {
	private int maxLength = 0;
	private EditText editText = null;

	public MaxLengthWatcher(int maxLength, EditText editText) {
		this.maxLength = maxLength;
		this.editText = editText;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		/** 得到输入字符串 **/
		Editable editable = editText.getText();

		/** 获取到输入字符串的长度 **/
		int len = editable.length();

		if (len > maxLength) {

			/** 保存输入字串的原始位置 **/
			int selEndIndex = Selection.getSelectionEnd(editable);

			/** 设置新的字符串 **/
			String newStr = editable.toString().substring(0, maxLength);
			// Setting the text fires this watcher again, but the length now equals maxLength, so
			// this branch is not re-entered. With maxLength 10 and 13 characters, cursor at 13,
			// the text becomes the first 10 and the cursor 10.
			editText.setText(newStr);

			editable = editText.getText();

			if (selEndIndex > editable.length()) {
				selEndIndex = editable.length();
			}

			/** 设置新光标所在的位置 **/
			Selection.setSelection(editable, selEndIndex);
		}
	}
}

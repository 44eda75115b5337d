/*
 * Holds an unsent answer draft, its text and attached pictures, as a Java-serializable object.
 */
package com.zaldetix.xy.question.cache;

import android.text.TextUtils;

import com.zaldetix.xy.base.model.PicModel;

import java.io.Serializable;
import java.util.ArrayList;

public class SubmitAnswerCache implements Serializable {

	public String content = "";

	public ArrayList<PicModel> picModels = new ArrayList<PicModel>();

	/**
	 * True only when content is null or "" and no picture is attached; whitespace-only text still
	 * counts as content.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(content) && picModels.size() == 0;
	}
}

/*
 * Interface a comment card calls once the server has confirmed that the comment was deleted.
 */
package com.zaldetix.xy.quan.ui;

import com.zaldetix.xy.quan.model.QuanCmtModel;

public interface QuanCmtCallback {

	public void onCommentDeleted(QuanCmtModel commentData);
}

/*
 * Callback through which UserChatCardView reports a tap on an image message.
 */
package com.zaldetix.xy.user.widget;

import com.zaldetix.xy.user.model.UserChatModel;

public interface OnChatCardClickListener{
	void onChatCardClick(UserChatModel user);
}

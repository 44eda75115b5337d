/*
 * Callback contract for chat widgets: a sent ChatModel, a received JSONObject, a selected index,
 * an AddressModel or text keyed by an int id, and a reset.
 */
package com.zaldetix.xy.question.widget;

import com.zaldetix.xy.question.model.ChatModel;
import com.zaldetix.xy.store.expert.model.AddressModel;

import org.json.JSONObject;

public interface ChatActionCallback {
    void onChatSent(ChatModel chatModel);

    void onJsonReceived(JSONObject jsonObject);

    void onIndexSelected(int index);

    void onAddressPicked(int id, AddressModel address);

    void onTextEntered(int id, String text);

    void onReset();
}

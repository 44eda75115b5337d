package com.zaldetix.xy.msg.widget;

import com.zaldetix.xy.msg.model.MsgModel;

public interface MsgActionListener {
    public void onAction(MsgModel model);
}

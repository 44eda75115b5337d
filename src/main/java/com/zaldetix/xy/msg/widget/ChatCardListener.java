package com.zaldetix.xy.msg.widget;

public interface ChatCardListener {
}

package com.zaldetix.xy.store.expert.event;

public class RefreshPayOrderEvent {
}

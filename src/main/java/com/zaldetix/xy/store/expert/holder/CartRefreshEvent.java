package com.zaldetix.xy.store.expert.holder;

public class CartRefreshEvent {
}

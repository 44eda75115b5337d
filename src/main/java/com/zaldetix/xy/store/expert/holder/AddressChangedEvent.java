package com.zaldetix.xy.store.expert.holder;

/** A chosen address: the market (StoreIndexFragment) refreshes on it as on EmptyHolderL. */
public class AddressChangedEvent extends EmptyHolderL {
}

/*
 * Callbacks a shop card uses to report being dismissed or clicked.
 */
package com.zaldetix.xy.eshop.widget;

public interface ShopCardListener {
    public void onShopCardDismiss();
    public void onShopCardClick(NewShopCardView shopCard);
}

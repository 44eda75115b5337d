/*
 * Binds one shop to its map marker and redraws that marker from a card view. setNormal and
 * setHighlighted record the shop's map style, fill the card with the shop, and turn the card's
 * inner view into the marker icon. The highlighted path also sets the marker's z-index.
 */
package com.zaldetix.xy.shop.model;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.zaldetix.xy.shop.widget.MapCardView;

public class ShopMarker {

    public ShopModel shop;
    public Marker marker;

    public ShopMarker(ShopModel shop, Marker marker) {
        this.marker = marker;
        this.shop = shop;
    }

    /**
     * Callers set the style before this runs, so the card receives the shop with its new style
     * value.
     */
    private void applyIcon(MapCardView card) {
        card.setInfo(shop);
        BitmapDescriptor bmpDesc = BitmapDescriptorFactory.fromView(card.getInnerView());
        marker.setIcon(bmpDesc);
    }

    /**
     * Unlike the single-argument version, this also sets the z-index, so a normal redraw leaves
     * whatever z-index an earlier highlight gave.
     */
    private void applyIcon(MapCardView card, int index) {
        card.setInfo(shop);
        BitmapDescriptor bmpDesc = BitmapDescriptorFactory.fromView(card.getInnerView());

        marker.setIcon(bmpDesc);
        marker.setZIndex(index);
    }

    /**
     * 显示为普通的标记
     *
     * @param card 显示内容
     */
    public final void setNormal(MapCardView card) {
        shop.mapStyle = 1;
        applyIcon(card);
    }

    /**
     * 显示为高亮的标记
     *
     * @param card 显示内容
     */
    public final void setHighlighted(MapCardView card, int index) {
        shop.mapStyle = 2;
        applyIcon(card, index);
    }

    /**
     * 比对特定标记是否正好对应这个商店
     *
     * @param compare 要比较的标记
     * @return 标记是否对应这个商店
     */
    public final boolean matches(Marker compare) {
        // Compares by reference identity, not equality.
        return marker == compare;
    }

    public final boolean matches(ShopModel compare) {
        return shop == compare;
    }

}

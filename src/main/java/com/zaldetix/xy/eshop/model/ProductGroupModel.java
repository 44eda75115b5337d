package com.zaldetix.xy.eshop.model;

/**
 * <P>Description: e店商品组</P>
 */
public class ProductGroupModel {

    /** 头部 **/
    public HeaderModel header;

    /** 第一件商品 **/
    public ProductModel firstProduct;

    /** 第二件商品 **/
    public ProductModel secondProduct;

}

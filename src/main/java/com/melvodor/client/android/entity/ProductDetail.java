/*
 * Holds a product's id, name, description, price, sale status, picture and specifications. It
 * reuses ProductDetailEntity.Specification, so both types share one specification class.
 */
package com.melvodor.client.android.entity;

import java.util.List;

/**
 * One product as the product detail request returns it. status 0 means on sale.
 */
public class ProductDetail {
    private String product_id;
    private String product_name;
    private String description;
    /**
     * The price here is text, while each specification's prices are doubles.
     */
    private String price;
    /**
     * Being an int, an unset status stays at 0, which is the on-sale value.
     */
    private int status; // 0 上架
    private String pic;
    private List<ProductDetailEntity.Specification> specification_list;

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }

    public String getPic() {
        return pic;
    }

    public List<ProductDetailEntity.Specification> getSpecification_list() {
        return specification_list;
    }
}

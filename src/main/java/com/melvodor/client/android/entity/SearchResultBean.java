package com.melvodor.client.android.entity;

import java.util.List;

/**
 * The result of a product search: one page of products, a summary of the matching merchants,
 * and the price ranges offered for filtering.
 */
public class SearchResultBean {
    private ProductsData products;
    private EnterpriseData enterprise;
    private List<RangeData> price_range;

    public ProductsData getProducts() {
        return products;
    }

    public EnterpriseData getEnterprise() {
        return enterprise;
    }

    public List<RangeData> getPrice_range() {
        return price_range;
    }

    /**
     * One page of products and the total number that match.
     */
    public static class ProductsData {
        private int totalCount;
        private List<ProductsAndService> data;

        public int getTotalCount() {
            return totalCount;
        }

        public List<ProductsAndService> getData() {
            return data;
        }
    }

    /**
     * Summary of the merchants that match the same keyword.
     */
    public static class EnterpriseData {
        private String id;
        private String search_size; // 匹配的商家数
        private String name;
        private String logo;
        private String comment_num;

        public String getId() {
            return id;
        }

        public String getSearch_size() {
            return search_size;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public String getComment_num() {
            return comment_num;
        }
    }

    /**
     * One price range, from min to max.
     */
    public static class RangeData {
        private String min;
        private String max;

        public String getMin() {
            return min;
        }

        public String getMax() {
            return max;
        }
    }
}

/*
 * Models a merchant search reply in two parts: ProductData summarises the matching products, and
 * EnterprisesData carries the total match count with one page of ResourceData rows, each row
 * holding one ProductBean. All of these classes are read-only holders, and every count, price and
 * sales figure is a string except totalCount.
 */
package com.melvodor.client.android.entity;

import java.util.List;

/**
 * The result of a merchant search: a summary of the matching products and one page of matching
 * merchants.
 */
public class ResourceEntity {
    private ProductData product;
    private EnterprisesData enterprises;

    public ProductData getProduct() {
        return product;
    }

    public EnterprisesData getEnterprises() {
        return enterprises;
    }

    /**
     * Summary of the products that match the same keyword.
     */
    public static class ProductData {
        private String id;
        private String enterprise_id;
        private String search_size; // 匹配的商品数
        private String name;
        private String pic;
        private String sel_num; // 销量

        public String getId() {
            return id;
        }

        public String getEnterprise_id() {
            return enterprise_id;
        }

        public String getSearch_size() {
            return search_size;
        }

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public String getSel_num() {
            return sel_num;
        }
    }

    /**
     * One page of merchants and the total number that match.
     */
    public static class EnterprisesData {
        /**
         * Counts all matches, while data holds only the current page, so the two differ whenever
         * more pages remain; comparing them tells whether to load further.
         */
        private int totalCount;
        /**
         * Has no field initialiser, so it stays null until assigned.
         */
        private List<ResourceData> data;

        public int getTotalCount() {
            return totalCount;
        }

        public List<ResourceData> getData() {
            return data;
        }
    }

    /**
     * One merchant and the product shown with it.
     */
    public static class ResourceData {
        private String id;
        private String name;
        private String logo;
        private String recommend; // 1 推荐
        private String comment_num;
        private String service_area;
        /**
         * Each merchant row carries at most one product, and that product is a separate type from
         * the ProductData summary.
         */
        private ProductBean product;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public String getRecommend() {
            return recommend;
        }

        public String getComment_num() {
            return comment_num;
        }

        public String getService_area() {
            return service_area;
        }

        public ProductBean getProduct() {
            return product;
        }
    }

    /**
     * The product shown on a merchant's row.
     */
    public static class ProductBean {
        private String name;
        private String pic;
        /**
         * Both prices are strings, so comparing the current price with the old one requires
         * parsing each first.
         */
        private String specification_price_min;
        private String specification_old_price_min;
        private String sel_num;

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public String getSpecification_price_min() {
            return specification_price_min;
        }

        public String getSpecification_old_price_min() {
            return specification_old_price_min;
        }

        public String getSel_num() {
            return sel_num;
        }
    }
}

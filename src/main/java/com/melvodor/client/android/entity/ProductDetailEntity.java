/*
 * Holds everything the product page shows: the product's own fields, its specifications with price
 * and stock, the selling merchant, the review count with one review, and the share data. The
 * nested objects are filled along with the outer one. Only Specification is Serializable, so only
 * it can be put into an Intent. Only Specification's fields and is_favorite have setters, so they
 * are the only values here that can change after loading.
 */
package com.melvodor.client.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One product as the product detail request returns it: its specifications, its merchant, its
 * latest review and what to share. imgs is a comma-separated list of relative image paths.
 */
public class ProductDetailEntity {
    private String id;
    private String name;
    private String pic;
    /**
     * Splitting on "," gives the slide paths. For example, "p/1.jpg,p/2.jpg" yields two paths, but
     * an empty string yields one empty path.
     */
    private String imgs; // 轮播图
    private String description; // 图文详情
    /**
     * An int count, so an unset value reads as 0 sold.
     */
    private int total_buy_num; // 已售
    private String enterprise_id;
    /**
     * A string code, so compare it with equals. setIs_favorite changes it in place, for example
     * from "0" to "1".
     */
    private String is_favorite; // 0 未收藏 1 已收藏
    /**
     * Each specification brings its own price, old price and stock, so the price shown depends on
     * which specification is chosen.
     */
    private List<Specification> specification_list;
    private EnterpriseInfo enterprise_info;
    private ProductComment product_comment;
    private Share share;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getImgs() {
        return imgs;
    }

    public String getDescription() {
        return description;
    }

    public int getTotal_buy_num() {
        return total_buy_num;
    }

    public String getEnterprise_id() {
        return enterprise_id;
    }

    public String getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(String is_favorite) {
        this.is_favorite = is_favorite;
    }

    public List<Specification> getSpecification_list() {
        return specification_list;
    }

    public EnterpriseInfo getEnterprise_info() {
        return enterprise_info;
    }

    public ProductComment getProduct_comment() {
        return product_comment;
    }

    public Share getShare() {
        return share;
    }

    /**
     * One specification of a product, with its own price and stock. It travels inside the cart's
     * ProductsAndService objects, which are passed on in Intents, so it is Serializable. selected marks
     * the chip chosen in the specification dialog.
     */
    public static class Specification implements Serializable {
        /**
         * Unlike the rest of this file, every field has a setter, so a Specification can be built
         * or copied field by field.
         */
        private String id;
        private String specification_name;
        /**
         * Prices are doubles, so sums can carry binary rounding; for example, 0.1 + 0.2 gives
         * 0.30000000000000004. Round to cents before showing a total.
         */
        private double specification_price;
        private double specification_old_price;
        /**
         * Stock as an int. An unset value also reads as 0, so it looks the same as being out of
         * stock.
         */
        private int specification_inventory; // 库存
        /**
         * Not part of the product data. It starts as false and only setSelected changes it, so
         * when another chip is chosen, the caller must clear the old one.
         */
        private boolean selected;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSpecification_name() {
            return specification_name;
        }

        public void setSpecification_name(String specification_name) {
            this.specification_name = specification_name;
        }

        public double getSpecification_price() {
            return specification_price;
        }

        public void setSpecification_price(double specification_price) {
            this.specification_price = specification_price;
        }

        public double getSpecification_old_price() {
            return specification_old_price;
        }

        public void setSpecification_old_price(double specification_old_price) {
            this.specification_old_price = specification_old_price;
        }

        public int getSpecification_inventory() {
            return specification_inventory;
        }

        public void setSpecification_inventory(int specification_inventory) {
            this.specification_inventory = specification_inventory;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * The merchant selling the product. distance is in metres, as text.
     */
    public static class EnterpriseInfo {
        private String name;
        private String url; // 商家图片
        /**
         * distance is text and must be parsed before any conversion; for example, "1500" / 1000
         * gives 1.5 km.
         */
        private String distance;
        private String label_name;
        private String company_address;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getDistance() {
            return distance;
        }

        public String getLabel_name() {
            return label_name;
        }

        public String getCompany_address() {
            return company_address;
        }
    }

    /**
     * The number of reviews and the one review shown on the page.
     */
    public static class ProductComment {
        /**
         * total_count counts every review, even though comment_obj holds only one of them.
         */
        private int total_count;
        private CommentObj comment_obj;

        public int getTotal_count() {
            return total_count;
        }

        public CommentObj getComment_obj() {
            return comment_obj;
        }

        public static class CommentObj {
            private String nick_name;
            private String photo;
            private String create_time;
            /**
             * An int rating, while ProductOrderDetail.Comment stores its level as a double.
             */
            private int comment_level;
            private String content;
            private String enterprise_reply;
            /**
             * The same comma rule as the product's imgs applies here: an empty string still splits
             * into one entry.
             */
            private String imgs; // 以逗号分隔
            /**
             * The specifications the reviewer bought, each holding only a name.
             */
            private List<CommentSpecification> product_specification_list;

            public String getNick_name() {
                return nick_name;
            }

            public String getPhoto() {
                return photo;
            }

            public String getCreate_time() {
                return create_time;
            }

            public int getComment_level() {
                return comment_level;
            }

            public String getContent() {
                return content;
            }

            public String getEnterprise_reply() {
                return enterprise_reply;
            }

            public String getImgs() {
                return imgs;
            }

            public List<CommentSpecification> getProduct_specification_list() {
                return product_specification_list;
            }

            /**
             * The specification the reviewer bought.
             */
            public static class CommentSpecification {
                private String pro_specification_name;

                public String getPro_specification_name() {
                    return pro_specification_name;
                }
            }
        }
    }

    /**
     * What sharing the product sends. url is relative to the request address.
     */
    public static class Share {
        private String title;
        private String desc;
        /**
         * The image value is returned as stored; no base address is added here.
         */
        private String image;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }
}

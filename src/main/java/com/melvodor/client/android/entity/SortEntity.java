package com.melvodor.client.android.entity;

import java.util.List;

/**
 * One enterprise category with its product categories. select and arrowSelect are screen state
 * (category chosen, row expanded) that the server does not send.
 */
public class SortEntity {
    private String id;
    private String category_name;
    private List<CategoryList> product_category_list;
    private boolean select;
    private boolean arrowSelect;

    public String getId() {
        return id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public List<CategoryList> getProduct_category_list() {
        return product_category_list;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isArrowSelect() {
        return arrowSelect;
    }

    public void setArrowSelect(boolean arrowSelect) {
        this.arrowSelect = arrowSelect;
    }

    /**
     * One product category inside an enterprise category.
     */
    public static class CategoryList {
        private String id;
        private String name;
        private String img;
        private boolean select;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}

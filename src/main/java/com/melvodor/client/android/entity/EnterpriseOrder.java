/*
 * Holds one order row: order and enterprise ids, enterprise name, product count, discount amount,
 * comment flag, status code and the products, each with a picture and a name. Every field is read
 * through a getter only.
 */
package com.melvodor.client.android.entity;

import java.util.List;

/**
 * An order placed with an enterprise, with its products.
 */
public class EnterpriseOrder {
	private String order_id;
	private String enterprise_id;
	private String enterprise_name;
	private String product_num;
	private String favorable_amount;
	private String is_comment; //1 已评价
	/**
	 * As an int, order_status reads 0 when unset, which is the first code listed beside it.
	 */
	private int order_status; //0 待付款 1 已完成 2 已关闭 3 待发货 4 待收货
	private List<Product> product_list;

	public static class Product {
		private String pic;
		private String product_name;

		public String getPic() {
			return pic;
		}

		public String getProduct_name() {
			return product_name;
		}
	}


	public String getOrder_id() {
		return order_id;
	}

	public String getEnterprise_id() {
		return enterprise_id;
	}

	public String getEnterprise_name() {
		return enterprise_name;
	}

	public String getProduct_num() {
		return product_num;
	}

	public String getFavorable_amount() {
		return favorable_amount;
	}

	public String getIs_comment() {
		return is_comment;
	}

	public int getOrder_status() {
		return order_status;
	}

	public List<Product> getProduct_list() {
		return product_list;
	}
}

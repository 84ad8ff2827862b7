/*
 * Holds a group-buy product page as one tree: the product's own fields, one specification, the
 * running group buy, the selling enterprise, a comment summary with the latest comment, the other
 * group buys and share data. Every nested part is a static class with getters only, and
 * setIs_favorite is the only setter anywhere in it. Most figures, including prices, counts and
 * times, are strings, so callers must parse them before doing arithmetic.
 */
package com.melvodor.client.android.entity;

import java.util.List;

/**
 * A group-buy product's detail: its specification, the group-buy state, the enterprise, the
 * latest comment and the other group buys.
 */
public class GroupBuyProduct {
	private String id;
	private String name;
	private String pic;
	private String imgs;
	private String description;
	private String enterprise_id;
	/**
	 * Because is_favorite is text, it is compared as a string, and after a favourite toggle the
	 * caller writes it back through the setter.
	 */
	private String is_favorite; //1 已收藏
	private Specification specification_one;
	private EnterpriseProductFight enterprise_product_fight;
	private EnterpriseInfo enterprise_info;
	private ProductComment product_comment;
	/**
	 * Null until filled. Each entry links to a product by enterprise_product_id.
	 */
	private List<ProductFight> product_fight_list;
	private Share share;

	public static class Specification {
		private String id;
		private String specification_name;
		/**
		 * specification_inventory is an int that reads 0 when unset, while the old price beside it
		 * is text.
		 */
		private int specification_inventory;
		private String specification_old_price;

		public String getId() {
			return id;
		}

		public String getSpecification_name() {
			return specification_name;
		}

		public int getSpecification_inventory() {
			return specification_inventory;
		}

		public String getSpecification_old_price() {
			return specification_old_price;
		}
	}

	/**
	 * Prices are text. distance_time is the seconds left, status "1" not started and "3" running.
	 */

	public static class EnterpriseProductFight {
		private String id;
		private String status;
		private String setting_rule;
		/**
		 * Once parsed, the seconds break down as, e.g., "3725" = 1 h 2 min 5 s.
		 */
		private String distance_time;
		/**
		 * No price here is derived: current_price is whatever the data gave and is not recomputed
		 * from start_price and the setting fields.
		 */
		private String start_price;
		private String freeze_price;
		private String current_price;
		private String setting_num;
		private String setting_reduce_price;
		private String fight_sel_num;
		/**
		 * fight_sel_num and need_num are text counts, so comparing them needs both parsed first.
		 */
		private String need_num;

		public String getId() {
			return id;
		}

		public String getStatus() {
			return status;
		}

		public String getSetting_rule() {
			return setting_rule;
		}

		public String getDistance_time() {
			return distance_time;
		}

		public String getStart_price() {
			return start_price;
		}

		public String getFreeze_price() {
			return freeze_price;
		}

		public String getCurrent_price() {
			return current_price;
		}

		public String getSetting_num() {
			return setting_num;
		}

		public String getSetting_reduce_price() {
			return setting_reduce_price;
		}

		public String getFight_sel_num() {
			return fight_sel_num;
		}

		public String getNeed_num() {
			return need_num;
		}
	}

	public static class EnterpriseInfo {
		private String name;
		private String url;
		/**
		 * distance arrives as text, with no unit attached in this class.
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

	public static class ProductComment {
		private int total_count;
		/**
		 * comment_obj holds a single comment, not a list, while total_count says how many comments
		 * exist in all.
		 */
		private CommentObj comment_obj;

		public static class CommentObj {
			private String photo;
			private String nick_name;
			private String create_time;
			/**
			 * A float that reads 0.0 when unset, so fractional levels such as 4.5 are kept.
			 */
			private float comment_level;
			private String content;
			private String enterprise_reply;
			/**
			 * imgs is one text field, like the product's own imgs, rather than a list.
			 */
			private String imgs;
			private List<ProductSpecification> product_specification_list;

			/**
			 * Each specification entry of the comment carries only a name.
			 */
			public static class ProductSpecification {
				private String pro_specification_name;

				public String getPro_specification_name() {
					return pro_specification_name;
				}
			}


			public String getPhoto() {
				return photo;
			}

			public String getNick_name() {
				return nick_name;
			}

			public String getCreate_time() {
				return create_time;
			}

			public float getComment_level() {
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

			public List<ProductSpecification> getProduct_specification_list() {
				return product_specification_list;
			}
		}


		public int getTotal_count() {
			return total_count;
		}

		public CommentObj getComment_obj() {
			return comment_obj;
		}
	}

	public static class ProductFight {
		private String enterprise_product_id;
		private String name;
		private String pic;
		private String current_price;
		private String status;
		private String distance_time;
		/**
		 * duration is in hours while EnterpriseProductFight.distance_time is in seconds, so mixing
		 * them needs a factor of 3600, e.g. "2" hours is 7200 seconds.
		 */
		private String duration; //小时

		public String getEnterprise_product_id() {
			return enterprise_product_id;
		}

		public String getName() {
			return name;
		}

		public String getPic() {
			return pic;
		}

		public String getCurrent_price() {
			return current_price;
		}

		public String getStatus() {
			return status;
		}

		public String getDistance_time() {
			return distance_time;
		}

		public String getDuration() {
			return duration;
		}
	}

	/**
	 * Bundles title, description, link and image as text for sharing the product.
	 */
	public static class Share {
		private String title;
		private String desc;
		private String url;
		private String image;

		public String getTitle() {
			return title;
		}

		public String getDesc() {
			return desc;
		}

		public String getUrl() {
			return url;
		}

		public String getImage() {
			return image;
		}
	}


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

	public String getEnterprise_id() {
		return enterprise_id;
	}

	public String getIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(String is_favorite) {
		this.is_favorite = is_favorite;
	}

	public Specification getSpecification_one() {
		return specification_one;
	}

	public EnterpriseProductFight getEnterprise_product_fight() {
		return enterprise_product_fight;
	}

	public EnterpriseInfo getEnterprise_info() {
		return enterprise_info;
	}

	public ProductComment getProduct_comment() {
		return product_comment;
	}

	public List<ProductFight> getProduct_fight_list() {
		return product_fight_list;
	}

	public Share getShare() {
		return share;
	}
}

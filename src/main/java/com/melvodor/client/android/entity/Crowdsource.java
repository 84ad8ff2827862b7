/*
 * Holds one reward post with its poster's details, share and group data, and a list of Info
 * entries, one per responding member. Every member is a private field with a plain getter and
 * setter. Info is a non-static inner class, so each Info instance is tied to an enclosing
 * Crowdsource instance.
 */
package com.melvodor.client.android.entity;

import java.util.List;

public class Crowdsource {

	/**
	 * Ids, money amounts, times and counts such as info_count are strings, so callers must parse
	 * them before arithmetic and must allow for null.
	 */
	private String reward_id;
	private String content;
	private String nick_name;
	private String reward_money;
	private String pub_member_id;
	private String create_time;
	private String photo;
	/**
	 * May be null, since nothing here creates it. setInfo_member_list stores the given list
	 * reference itself, so later changes to that list show through the getter.
	 */
	private List<Info> info_member_list;
	/**
	 * The int flags here default to 0, and what a non-zero value means is not defined in this
	 * class.
	 */
	private int is_favorite;
	private int status;

	private String share_url;
	// 匿名
	private int is_cryptonym;
	private String cryptonym_nick_name;// 昵称
	private String cryptonym_photo;// 头像
	private String get_reward;
	// 地主点赞的数目
	private int landlord_like_count;
	private String info_count;

	/**
	 * group_id and group_name are independent fields and nothing keeps them in step, so set both
	 * together.
	 */
	private String group_id;
	private String group_name;

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public int getLandlord_like_count() {
		return landlord_like_count;
	}

	public void setLandlord_like_count(int landlord_like_count) {
		this.landlord_like_count = landlord_like_count;
	}

	public int getIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(int is_favorite) {
		this.is_favorite = is_favorite;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public int getIs_cryptonym() {
		return is_cryptonym;
	}

	public void setIs_cryptonym(int is_cryptonym) {
		this.is_cryptonym = is_cryptonym;
	}

	public String getCryptonym_nick_name() {
		return cryptonym_nick_name;
	}

	public void setCryptonym_nick_name(String cryptonym_nick_name) {
		this.cryptonym_nick_name = cryptonym_nick_name;
	}

	public String getCryptonym_photo() {
		return cryptonym_photo;
	}

	public void setCryptonym_photo(String cryptonym_photo) {
		this.cryptonym_photo = cryptonym_photo;
	}

	public String getGet_reward() {
		return get_reward;
	}

	public void setGet_reward(String get_reward) {
		this.get_reward = get_reward;
	}

	public String getPub_member_id() {
		return pub_member_id;
	}

	public void setPub_member_id(String pub_member_id) {
		this.pub_member_id = pub_member_id;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public List<Info> getInfo_member_list() {
		return info_member_list;
	}

	public void setInfo_member_list(List<Info> info_member_list) {
		this.info_member_list = info_member_list;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReward_money() {
		return reward_money;
	}

	public void setReward_money(String reward_money) {
		this.reward_money = reward_money;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getReward_id() {
		return reward_id;
	}

	public void setReward_id(String reward_id) {
		this.reward_id = reward_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getInfo_count() {
		return info_count;
	}

	public void setInfo_count(String info_count) {
		this.info_count = info_count;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	/**
	 * Because this is a non-static inner class, code outside Crowdsource must create an instance
	 * with outer.new Info(). Each instance holds a hidden reference to its Crowdsource.
	 */
	public class Info {

		private String member_id;
		private String photo;
		private String nick_name;
		private String answer;
		private String create_time;
		private String reward_money;
		/**
		 * A String, while the other flags in Info are ints, so check it with string comparison
		 * rather than numerically.
		 */
		private String is_seek_rewards;
		private int is_best_info;
		/**
		 * Defaults to false. Its getter is named getIs_select, not isIs_select as in Coupon.
		 */
		private boolean is_select;
		/**
		 * All three are declared in one statement and start at 0.
		 */
		private int like_count, reply_count, is_like;
		private String answer_id;
		private int is_cryptonym;
		private String cryptonym_nick_name;// 昵称
		private String cryptonym_photo;// 头像
		/**
		 * A double, while reward_money is a String, so the two amounts need converting before they
		 * can be compared.
		 */
		private double award_amount;
		/**
		 * Like the other int flags, it starts at 0 until set.
		 */
		private int is_need_cost;
		private int is_already_reward;// 是否已经悬赏
		/**
		 * This is a per-entry flag, while landlord_like_count on Crowdsource is a separate total,
		 * and neither updates the other.
		 */
		private int landlord_is_like;

		public int getIs_already_reward() {
			return is_already_reward;
		}

		public void setIs_already_reward(int is_already_reward) {
			this.is_already_reward = is_already_reward;
		}

		public int getLandlord_is_like() {
			return landlord_is_like;
		}

		public void setLandlord_is_like(int landlord_is_like) {
			this.landlord_is_like = landlord_is_like;
		}

		public double getAward_amount() {
			return award_amount;
		}

		public void setAward_amount(double award_amount) {
			this.award_amount = award_amount;
		}

		public int getIs_need_cost() {
			return is_need_cost;
		}

		public void setIs_need_cost(int is_need_cost) {
			this.is_need_cost = is_need_cost;
		}

		public int getLike_count() {
			return like_count;
		}

		public void setLike_count(int like_count) {
			this.like_count = like_count;
		}

		public int getReply_count() {
			return reply_count;
		}

		public void setReply_count(int reply_count) {
			this.reply_count = reply_count;
		}

		public int getIs_like() {
			return is_like;
		}

		public void setIs_like(int is_like) {
			this.is_like = is_like;
		}

		public String getAnswer_id() {
			return answer_id;
		}

		public void setAnswer_id(String answer_id) {
			this.answer_id = answer_id;
		}

		public int getIs_cryptonym() {
			return is_cryptonym;
		}

		public void setIs_cryptonym(int is_cryptonym) {
			this.is_cryptonym = is_cryptonym;
		}

		public String getCryptonym_nick_name() {
			return cryptonym_nick_name;
		}

		public void setCryptonym_nick_name(String cryptonym_nick_name) {
			this.cryptonym_nick_name = cryptonym_nick_name;
		}

		public String getCryptonym_photo() {
			return cryptonym_photo;
		}

		public void setCryptonym_photo(String cryptonym_photo) {
			this.cryptonym_photo = cryptonym_photo;
		}

		public String getIs_seek_rewards() {
			return is_seek_rewards;
		}

		public void setIs_seek_rewards(String is_seek_rewards) {
			this.is_seek_rewards = is_seek_rewards;
		}

		public boolean getIs_select() {
			return is_select;
		}

		public void setIs_select(boolean is_select) {
			this.is_select = is_select;
		}

		public String getMember_id() {
			return member_id;
		}

		public void setMember_id(String member_id) {
			this.member_id = member_id;
		}

		public int getIs_best_info() {
			return is_best_info;
		}

		public void setIs_best_info(int is_best_info) {
			this.is_best_info = is_best_info;
		}

		public String getNick_name() {
			return nick_name;
		}

		public void setNick_name(String nick_name) {
			this.nick_name = nick_name;
		}

		public String getReward_money() {
			return reward_money;
		}

		public void setReward_money(String reward_money) {
			this.reward_money = reward_money;
		}

		public String getAnswer() {
			return answer;
		}

		public void setAnswer(String answer) {
			this.answer = answer;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}
	}
}

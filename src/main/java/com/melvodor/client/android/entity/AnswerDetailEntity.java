/*
 * Carries one answer as read-only data: its text, the author's name and photo with separate
 * anonymous alternatives, counts, flags, the time it was created and a nested list of Reply rows.
 * There are only getters, so every value comes from whatever fills the fields directly.
 */
package com.melvodor.client.android.entity;

import java.util.List;

/**
 * One answer with its replies, parsed from the answer detail response.
 */
public class AnswerDetailEntity {
	private String id;
	private String answer;
	private String nick_name;
	private String photo;
	/**
	 * cryptonym_nick_name and cryptonym_photo sit beside nick_name and photo, and this flag
	 * decides which pair should be shown.
	 */
	private int is_cryptonym; //1 匿名
	private String cryptonym_nick_name;
	private String cryptonym_photo;
	private int is_already_reward;
	private int like_count;
	private int reply_count;
	private int is_like;
	private int landlord_like_count;
	private String create_time;
	private String reward_pub_member_id;
	/**
	 * May be null if it was never filled; getReply_list hands back this same list, not a copy.
	 */
	private List<Reply> reply_list;

	/**
	 * Static, so replies can be built without an enclosing answer instance.
	 */
	public static class Reply {
		private String id;
		private String member_id;
		private String nick_name;
		private String photo;
		private String content;
		/**
		 * Unlike the answer's int like_count, a reply's count is a String and must be parsed
		 * before any arithmetic.
		 */
		private String like_count;
		private int is_like;
		/**
		 * Tells a plain reply apart from one aimed at a member; reply_member_name is the name that
		 * goes with that second kind.
		 */
		private int type; //2 回复某人
		private String reply_member_name;

		public String getId() {
			return id;
		}

		public String getMember_id() {
			return member_id;
		}

		public String getNick_name() {
			return nick_name;
		}

		public String getPhoto() {
			return photo;
		}

		public String getContent() {
			return content;
		}

		public String getLike_count() {
			return like_count;
		}

		public int getIs_like() {
			return is_like;
		}

		public int getType() {
			return type;
		}

		public String getReply_member_name() {
			return reply_member_name;
		}
	}


	public String getId() {
		return id;
	}

	public String getAnswer() {
		return answer;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getPhoto() {
		return photo;
	}

	public int getIs_cryptonym() {
		return is_cryptonym;
	}

	public String getCryptonym_nick_name() {
		return cryptonym_nick_name;
	}

	public String getCryptonym_photo() {
		return cryptonym_photo;
	}

	public int getIs_already_reward() {
		return is_already_reward;
	}

	public int getLike_count() {
		return like_count;
	}

	public int getReply_count() {
		return reply_count;
	}

	public int getIs_like() {
		return is_like;
	}

	public int getLandlord_like_count() {
		return landlord_like_count;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getReward_pub_member_id() {
		return reward_pub_member_id;
	}

	public List<Reply> getReply_list() {
		return reply_list;
	}
}

/*
 * Holds one member's profile as a tree: identity and location text, role flags, follow counts, a
 * shown post, one evaluation and the groups joined. Each nested part is a static class with
 * getters only. setIsAttention and setAttentionMeCount are the only setters, so the follow state
 * and the follower count are the only values a caller can change after the object is filled.
 * isme() ties the profile to the signed-in user.
 */
package com.melvodor.client.android.entity;

import android.text.TextUtils;

import com.melvodor.client.android.base.App;

import java.util.List;

/**
 * A circle member's profile as shown on the member centre.
 */
public class CircleMemberInfo {
	private String id;
	private String name;
	private String photo;
	private String sign;
	private String location;
	private String hx_username;
	private int isAttention;
	private String is_community_manager;
	private String is_station_master;
	/**
	 * Both follow counts are strings, so a caller changing attentionMeCount through its setter
	 * must parse the number, adjust it and format it back, e.g. "12" to "13".
	 */
	private String myAttentionCount;
	private String attentionMeCount;
	private MemberPost memberPost;
	private Evaluate evaluate;
	/**
	 * Null until filled, so a caller should check it before iterating the groups.
	 */
	private List<Groups> myGroups;

	public static class MemberPost {
		private String is_show_post;
		private String enterprise_name;
		private String post_name;

		public String getIs_show_post() {
			return is_show_post;
		}

		public String getEnterprise_name() {
			return enterprise_name;
		}

		public String getPost_name() {
			return post_name;
		}
	}

	public static class Evaluate {
		private String photo;
		private String name;
		private String create_date;
		private String content;

		public String getPhoto() {
			return photo;
		}

		public String getName() {
			return name;
		}

		public String getCreate_date() {
			return create_date;
		}

		public String getContent() {
			return content;
		}
	}

	public static class Groups {
		private String id;
		private String name;
		private String icon;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getIcon() {
			return icon;
		}
	}


	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getSign() {
		return sign;
	}

	public String getLocation() {
		return location;
	}

	public String getHx_username() {
		return hx_username;
	}

	public int getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(int isAttention) {
		this.isAttention = isAttention;
	}

	public String getIs_community_manager() {
		return is_community_manager;
	}

	public String getIs_station_master() {
		return is_station_master;
	}

	public String getMyAttentionCount() {
		return myAttentionCount;
	}

	public String getAttentionMeCount() {
		return attentionMeCount;
	}

	public void setAttentionMeCount(String attentionMeCount) {
		this.attentionMeCount = attentionMeCount;
	}

	public MemberPost getMemberPost() {
		return memberPost;
	}

	public Evaluate getEvaluate() {
		return evaluate;
	}

	public List<Groups> getMyGroups() {
		return myGroups;
	}

	/**
	 * Whether this profile belongs to the signed-in member.
	 */
	public boolean isme() {
		// The null check comes first, so with no signed-in user this returns false instead of
		// throwing. TextUtils.equals then compares the two ids by text, not by reference.
		return App.getInstance().user != null && TextUtils.equals(id, App.getInstance().user.getId());
	}
}

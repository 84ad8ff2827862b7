/*
 * Holds a campaign's detail: descriptive text, status, place and dates, sign-up and limit numbers,
 * fee, map coordinates, flags, enrolled members and recommended campaigns. Some fields are public
 * and others are read through getters. setInChatRoom is the only setter.
 */
package com.melvodor.client.android.entity;

import java.util.List;

/**
 * A campaign's detail. The whole detail response is parsed into it.
 */
public class CompainEntity {
	public String title;
	public String typeName;
	public String pic;
	public String content;
	public String des;
	/**
	 * isReg and hasStore are flag text, so a check compares strings, not ints.
	 */
	public String isReg; //1 已报名
	public String shareUrl;
	/**
	 * type is a status code held as text, unlike the int active_status in Compaign, so it needs
	 * string comparison.
	 */
	private String type; //1 报名中 2 已截止 3 已结束 4 名额满
	private String address;
	private String date;
	private String endTime;
	private String applyendDate;
	private String sponsor;
	private String enrollment_numbe;
	private String limit_number;
	private String registration_fee;
	private String signCount;
	private String hasStore; //1 已收藏
	private String chatGroupsId;
	/**
	 * The coordinates are strings and must be parsed to numbers before any numeric use.
	 */
	private String lat;
	private String lng;
	/**
	 * These four flags are boxed Integers, so each is null when unset. Unboxing one into an int,
	 * or testing it with == 1, would then throw a NullPointerException.
	 */
	private Integer isEndorsed;
	private Integer isNeedSign;
	private Integer isSign;
	private Integer needPointNum;
	private List<MemberListEntity> memberList;
	private List<Compaign> recommend_activitys;
	private boolean inChatRoom;

	public String getTitle() {
		return title;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getPic() {
		return pic;
	}

	public String getType() {
		return type;
	}

	public String getAddress() {
		return address;
	}

	public String getDate() {
		return date;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getApplyendDate() {
		return applyendDate;
	}

	public String getSponsor() {
		return sponsor;
	}

	public String getEnrollment_numbe() {
		return enrollment_numbe;
	}

	public String getLimit_number() {
		return limit_number;
	}

	public String getRegistration_fee() {
		return registration_fee;
	}

	public String getSignCount() {
		return signCount;
	}

	public String getHasStore() {
		return hasStore;
	}

	public String getChatGroupsId() {
		return chatGroupsId;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public Integer getIsEndorsed() {
		return isEndorsed;
	}

	public Integer getIsNeedSign() {
		return isNeedSign;
	}

	public Integer getIsSign() {
		return isSign;
	}

	public Integer getNeedPointNum() {
		return needPointNum;
	}

	public List<MemberListEntity> getMemberList() {
		return memberList;
	}

	public List<Compaign> getRecommend_activitys() {
		return recommend_activitys;
	}

	public boolean isInChatRoom() {
		return inChatRoom;
	}

	public void setInChatRoom(boolean inChatRoom) {
		this.inChatRoom = inChatRoom;
	}
}

/*
 * Holds one exhibiting enterprise's listing: ranking, vote and attention figures as strings, three
 * lists typed MemberEntity, Comment and Impression, and a local isExpand flag. Each field has a
 * plain getter and setter.
 */
package com.melvodor.client.android.entity;

import java.util.List;

/**
 * 参展企业
 * 
 * 
 */
public class EnterpriseShowEntity {

	private String id;
	/**
	 * ranking, support_count, difference and attention_count are strings, so sort or compare them
	 * only after parsing, because string order puts "10" before "9".
	 */
	private String ranking; // 排序
	private String img; // 图片
	private String name; // 企业名称
	/**
	 * is_facilitator, is_support and is_attention are string flags, and their values are not
	 * checked here.
	 */
	private String is_facilitator; // 是否是服务商
	private String support_count; // 已得总票数
	private String difference; // 票数差
	private String city_and_industry; // 城市和行业
	private String desc; // 简介
	private String is_support; // 是否给点过赞
	private String is_attention;// 是否关注
	private String attention_count;// 关注人数
	/**
	 * The three lists default to null, and their setters keep the caller's list reference, so code
	 * reading them must handle null.
	 */
	private List<MemberEntity> support_members; // 点赞会员
	private List<Comment> support_comments; // 点赞评论
	private List<Impression> support_impressions; // 最强印象

	/**
	 * Not tied to any other field. It starts as false, and only setExpand changes it.
	 */
	private boolean isExpand = false;

	public String getIs_attention() {
		return is_attention;
	}

	public void setIs_attention(String is_attention) {
		this.is_attention = is_attention;
	}

	public String getAttention_count() {
		return attention_count;
	}

	public void setAttention_count(String attention_count) {
		this.attention_count = attention_count;
	}

	public boolean isExpand() {
		return isExpand;
	}

	/**
	 * The parameter shares the field's name isExpand, so the this. prefix is what reaches the
	 * field.
	 */
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIs_facilitator() {
		return is_facilitator;
	}

	public void setIs_facilitator(String is_facilitator) {
		this.is_facilitator = is_facilitator;
	}

	public String getSupport_count() {
		return support_count;
	}

	public void setSupport_count(String support_count) {
		this.support_count = support_count;
	}

	public String getDifference() {
		return difference;
	}

	public void setDifference(String difference) {
		this.difference = difference;
	}

	public String getCity_and_industry() {
		return city_and_industry;
	}

	public void setCity_and_industry(String city_and_industry) {
		this.city_and_industry = city_and_industry;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIs_support() {
		return is_support;
	}

	public void setIs_support(String is_support) {
		this.is_support = is_support;
	}

	public List<MemberEntity> getSupport_members() {
		return support_members;
	}

	public void setSupport_members(List<MemberEntity> support_members) {
		this.support_members = support_members;
	}

	public List<Comment> getSupport_comments() {
		return support_comments;
	}

	public void setSupport_comments(List<Comment> support_comments) {
		this.support_comments = support_comments;
	}

	public List<Impression> getSupport_impressions() {
		return support_impressions;
	}

	public void setSupport_impressions(List<Impression> support_impressions) {
		this.support_impressions = support_impressions;
	}

}

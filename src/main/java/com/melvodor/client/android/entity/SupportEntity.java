/*
 * Groups support data for one item: lists of supporting members, comments and impressions, plus a
 * fund total and a support count. Both totals are stored as strings, so any arithmetic or
 * formatting is left to callers. The lists are stored and returned by reference, so changes made
 * through a getter's result are seen by this object.
 */
package com.melvodor.client.android.entity;

import java.util.List;

public class SupportEntity {
	private List<MemberEntity> support_members;
	private List<Comment> support_comments;
	private List<Impression> support_impressions;
	private String support_fund_total;
	private String support_count;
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
	public String getSupport_fund_total() {
		return support_fund_total;
	}
	public void setSupport_fund_total(String support_fund_total) {
		this.support_fund_total = support_fund_total;
	}
	public String getSupport_count() {
		return support_count;
	}
	public void setSupport_count(String support_count) {
		this.support_count = support_count;
	}
	
	
}

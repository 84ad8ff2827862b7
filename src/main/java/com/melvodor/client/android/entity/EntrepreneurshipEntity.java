/*
 * Holds a contest's apply and vote flags, an entrant count, several document and page links as
 * strings, and a list of EnterpreneurshipInfo entries. It extends BaseEvent and has plain getters
 * and setters.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.BaseEvent;

import java.util.List;

public class EntrepreneurshipEntity extends BaseEvent {

	/**
	 * Fixed at 1L. It matters only if BaseEvent brings in Serializable, and it must stay unchanged
	 * for older serialized forms to keep reading.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * is_apply and is_vote are strings, so compare them as strings; their values are not checked
	 * here.
	 */
	private String is_apply; // 是否报名
	private String apply_id; // 报名Id

	/**
	 * project_count is a string, so a numeric count needs parsing.
	 */
	private String project_count; // 报名的企业数量
	private String url_honesty; // 诚信承诺书
	private String url_invesright; // 知识产权承诺书
	/**
	 * The combined link is a separate field from url_honesty and url_invesright, and nothing here
	 * builds it from them or keeps the three in step.
	 */
	private String url_honesty_and_invesright; // 诚信承诺书+知识产权承诺书
	private String intro_url; // 企业介绍模版地址
	private String match_schedule_url; // 大赛赛程地址
	private String match_addshow_url; // 大赛活动地址
	private String is_vote; // 是否开始投票
	/**
	 * May be null, and setActivity_infos stores the given list reference itself.
	 */
	private List<EnterpreneurshipInfo> activity_infos; // 报名投票 信息列表

	public String getIs_vote() {
		return is_vote;
	}

	public void setIs_vote(String is_vote) {
		this.is_vote = is_vote;
	}

	public String getApply_id() {
		return apply_id;
	}

	public void setApply_id(String apply_id) {
		this.apply_id = apply_id;
	}

	public String getUrl_honesty_and_invesright() {
		return url_honesty_and_invesright;
	}

	public void setUrl_honesty_and_invesright(String url_honesty_and_invesright) {
		this.url_honesty_and_invesright = url_honesty_and_invesright;
	}

	public String getMatch_addshow_url() {
		return match_addshow_url;
	}

	public void setMatch_addshow_url(String match_addshow_url) {
		this.match_addshow_url = match_addshow_url;
	}

	public String getUrl_honesty() {
		return url_honesty;
	}

	public void setUrl_honesty(String url_honesty) {
		this.url_honesty = url_honesty;
	}

	public String getUrl_invesright() {
		return url_invesright;
	}

	public void setUrl_invesright(String url_invesright) {
		this.url_invesright = url_invesright;
	}

	public String getIntro_url() {
		return intro_url;
	}

	public void setIntro_url(String intro_url) {
		this.intro_url = intro_url;
	}

	public String getIs_apply() {
		return is_apply;
	}

	public void setIs_apply(String is_apply) {
		this.is_apply = is_apply;
	}

	public String getMatch_schedule_url() {
		return match_schedule_url;
	}

	public void setMatch_schedule_url(String match_schedule_url) {
		this.match_schedule_url = match_schedule_url;
	}

	public String getProject_count() {
		return project_count;
	}

	public void setProject_count(String project_count) {
		this.project_count = project_count;
	}

	public List<EnterpreneurshipInfo> getActivity_infos() {
		return activity_infos;
	}

	public void setActivity_infos(List<EnterpreneurshipInfo> activity_infos) {
		this.activity_infos = activity_infos;
	}

}

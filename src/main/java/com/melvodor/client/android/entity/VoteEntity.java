/*
 * Holds one project's vote listing: team identifier, project name, phase name, introduction, logo,
 * principal, fundraising figure, vote count and voting flag. Every field except ranking is a
 * string, so figures such as vote_count arrive unparsed and must be converted by callers before
 * any numeric comparison.
 */
package com.melvodor.client.android.entity;

public class VoteEntity {
	private String fundraising;
	private String team_id;
	private String project_name;
	private String project_phases_name;
	private String project_intro;
	private String vote_count;
	private String principal;
	public String getIs_vote() {
		return is_vote;
	}
	public void setIs_vote(String is_vote) {
		this.is_vote = is_vote;
	}

	/**
	 * Voting flag kept as a string; no value of it is interpreted here.
	 */
	private String is_vote;
	/**
	 * The only numeric field; it stays 0 until setRanking is called, so an unranked entry and rank
	 * 0 look the same.
	 */
	private int ranking;
	private String project_logo;
	public String getPrincipal() {
		return principal;
	}
	public void setPrincipal(String principal) {
		this.principal = principal;
	}
	public String getVote_count() {
		return vote_count;
	}
	public void setVote_count(String vote_count) {
		this.vote_count = vote_count;
	}

	public String getTeam_id() {
		return team_id;
	}

	public void setTeam_id(String team_id) {
		this.team_id = team_id;
	}




	public String getProject_intro() {
		return project_intro;
	}

	public void setProject_intro(String project_intro) {
		this.project_intro = project_intro;
	}

	public String getProject_phases_name() {
		return project_phases_name;
	}

	public void setProject_phases_name(String project_phases_name) {
		this.project_phases_name = project_phases_name;
	}


	public String getFundraising() {
		return fundraising;
	}

	public void setFundraising(String fundraising) {
		this.fundraising = fundraising;
	}

	public String getProject_logo() {
		return project_logo;
	}

	public void setProject_logo(String project_logo) {
		this.project_logo = project_logo;
	}

	public String getProject_name() {
		return project_name;
	}

	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}


	public int getRanking() {
		return ranking;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}
	
}

/*
 * Holds one sign-up record for an activity: contact details, company identity, team members, a
 * project description with phase and domain, valuation, fundraising, and uploaded image and file
 * references, all as Strings except the team list. It implements Serializable, so the whole object
 * can go through Java serialization, for example as a Bundle or Intent extra. Getters and setters
 * only store and return values; no field is validated, trimmed or derived.
 */
package com.melvodor.client.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 报名详情
 */
public class SignUpDetailEntity implements Serializable {

    /**
     * No serialVersionUID is declared, so the runtime computes one from the class shape. Adding,
     * removing or retyping a field changes it, and data written before the change then fails to
     * read back with InvalidClassException.
     */
    private String company_email; //企业邮箱
    private String assignment;//职务
    private String entered_linkman;//联系人
    private String entered_tel;//手机号码
    private String entered_email;//邮箱
    private String activity_id;
    private String company_name;//公司名称
    private String organization_code;//组织机构代码
    /**
     * Serialization succeeds only if the stored list and every TeamMember in it are themselves
     * serializable; otherwise writing fails with NotSerializableException.
     */
    private List<TeamMember> teams;//团队成员
    private String project_name;//项目名称
    private String project_descript;//项目描述
    /**
     * These are name and id pairs: project_phases_name goes with project_phases, and
     * project_domain_name with project_domain_id. Each setter changes only one side, so update
     * both together.
     */
    private String project_phases_name;//项目阶段名称
    private String project_phases;//项目阶段id
    private String project_domain_name;//所属领域
    private String project_domain_id;//所属领域id
    /**
     * Valuation and fundraising are free text, not numbers, so sums or comparisons need parsing by
     * the caller.
     */
    private String project_valuation;//项目估值
    private String fundraising;//募资情况
    /**
     * Image and file fields hold strings only; nothing here loads, checks or uploads the content
     * they refer to.
     */
    private String business_license_img;//营业执照图片
    private String identity_card_img;//身份证图片
    /**
     * project_file_name and file are independent fields; setting file does not fill in its name.
     */
    private String project_file_name;//项目文件名称
    /**
     * is_addshow and is_agree are String flags, so a check must compare text, and a null value
     * means the flag was never set.
     */
    private String is_addshow;
    private String file;//项目文件
    private String is_agree;//是否同意

    public String getIs_agree() {
        return is_agree;
    }

    public void setIs_agree(String is_agree) {
        this.is_agree = is_agree;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getIs_addshow() {
        return is_addshow;
    }

    public void setIs_addshow(String is_addshow) {
        this.is_addshow = is_addshow;
    }

    public String getIdentity_card_img() {
        return identity_card_img;
    }

    public void setIdentity_card_img(String identity_card_img) {
        this.identity_card_img = identity_card_img;
    }

    public String getBusiness_license_img() {
        return business_license_img;
    }

    public void setBusiness_license_img(String business_license_img) {
        this.business_license_img = business_license_img;
    }

    public String getProject_file_name() {
        return project_file_name;
    }

    public void setProject_file_name(String project_file_name) {
        this.project_file_name = project_file_name;
    }

    public String getEntered_linkman() {
        return entered_linkman;
    }

    public void setEntered_linkman(String entered_linkman) {
        this.entered_linkman = entered_linkman;
    }

    public String getEntered_tel() {
        return entered_tel;
    }

    public void setEntered_tel(String entered_tel) {
        this.entered_tel = entered_tel;
    }

    public String getEntered_email() {
        return entered_email;
    }

    public void setEntered_email(String entered_email) {
        this.entered_email = entered_email;
    }

    public String getCompany_email() {
        return company_email;
    }

    public void setCompany_email(String company_email) {
        this.company_email = company_email;
    }

    public String getAssignment() {
        return assignment;
    }

    public void setAssignment(String assignment) {
        this.assignment = assignment;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getOrganization_code() {
        return organization_code;
    }

    public void setOrganization_code(String organization_code) {
        this.organization_code = organization_code;
    }

    /**
     * Returns the stored list, not a copy; the same instance is what gets serialized.
     */
    public List<TeamMember> getTeams() {
        return teams;
    }

    public void setTeams(List<TeamMember> teams) {
        this.teams = teams;
    }

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public String getProject_descript() {
        return project_descript;
    }

    public void setProject_descript(String project_descript) {
        this.project_descript = project_descript;
    }

    public String getProject_phases_name() {
        return project_phases_name;
    }

    public void setProject_phases_name(String project_phases_name) {
        this.project_phases_name = project_phases_name;
    }

    public String getProject_phases() {
        return project_phases;
    }

    public void setProject_phases(String project_phases) {
        this.project_phases = project_phases;
    }

    public String getProject_domain_name() {
        return project_domain_name;
    }

    public void setProject_domain_name(String project_domain_name) {
        this.project_domain_name = project_domain_name;
    }

    public String getProject_domain_id() {
        return project_domain_id;
    }

    public void setProject_domain_id(String project_domain_id) {
        this.project_domain_id = project_domain_id;
    }

    public String getProject_valuation() {
        return project_valuation;
    }

    public void setProject_valuation(String project_valuation) {
        this.project_valuation = project_valuation;
    }

    public String getFundraising() {
        return fundraising;
    }

    public void setFundraising(String fundraising) {
        this.fundraising = fundraising;
    }


}

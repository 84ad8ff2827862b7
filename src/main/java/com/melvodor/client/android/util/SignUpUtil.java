/*
 * Keeps one draft sign-up form per activity and per logged-in user in the default shared
 * preferences, as a JSON string. setData flattens a SignUpDetailEntity and its team members into
 * org.json objects, and getData parses that text back with Gson. The key is built once in the
 * constructor from the activity id and the current App user's id. An instance therefore keeps
 * addressing the same user's entry even if the user changes later.
 */
package com.melvodor.client.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.SignUpDetailEntity;
import com.melvodor.client.android.entity.TeamMember;
import com.melvodor.client.android.entity.User;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignUpUtil {
	/**
	 * The activity id and the user id are joined with no separator, so activity "12" with user "3"
	 * and activity "1" with user "23" both give the key "123".
	 */
	private String key;
	private SharedPreferences preferences;
	/**
	 * Field initializers run before the constructor body, so user is already read from App when
	 * the key is built; a null user makes the constructor throw on getId.
	 */
	private User user = App.getInstance().user;

	public SignUpUtil(Context context, String activity_id) {
		this.key = activity_id + user.getId();
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public SignUpDetailEntity getData() {
		String data = preferences.getString(key, null);
		// Logs the raw stored JSON together with its key at error level on every read.
		LogUtil.e("getData", data + "================" + key);
		// A missing or empty entry skips parsing. Malformed JSON makes Gson throw; the exception
		// is printed and the method also returns null.
		if (StringUtil.isNotEmpty(data)) {
			try {
				return new Gson().fromJson(data, SignUpDetailEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void setData(SignUpDetailEntity signUpDetailEntity) {
		// A null entity writes nothing, so any draft saved earlier stays as it was.
		if (signUpDetailEntity != null) {
			SharedPreferences.Editor editor = preferences.edit();
			// getData reads this JSON back with Gson, so each key must match how
			// SignUpDetailEntity maps its fields.
			JSONObject jo = new JSONObject();
			JSONObject jo2 = new JSONObject();
			JSONUtil.putJsonString(jo, "activity_id", signUpDetailEntity.getActivity_id());
			JSONUtil.putJsonString(jo, "entered_linkman", signUpDetailEntity.getEntered_linkman());
			JSONUtil.putJsonString(jo, "entered_tel", signUpDetailEntity.getEntered_tel());
			JSONUtil.putJsonString(jo, "entered_email", signUpDetailEntity.getEntered_email());
			JSONUtil.putJsonString(jo, "company_email", signUpDetailEntity.getCompany_email());
			JSONUtil.putJsonString(jo, "company_name", signUpDetailEntity.getCompany_name());
			JSONUtil.putJsonString(jo, "organization_code", signUpDetailEntity.getOrganization_code());
			JSONUtil.putJsonString(jo, "project_name", signUpDetailEntity.getProject_name());
			JSONUtil.putJsonString(jo, "project_descript", signUpDetailEntity.getProject_descript());
			JSONUtil.putJsonString(jo, "project_phases", signUpDetailEntity.getProject_phases());
			JSONUtil.putJsonString(jo, "project_phases_name", signUpDetailEntity.getProject_phases_name());
			JSONUtil.putJsonString(jo, "project_domain_id", signUpDetailEntity.getProject_domain_id());
			JSONUtil.putJsonString(jo, "project_domain_name", signUpDetailEntity.getProject_domain_name());
			JSONUtil.putJsonString(jo, "project_valuation", signUpDetailEntity.getProject_valuation());
			JSONUtil.putJsonString(jo, "fundraising", signUpDetailEntity.getFundraising());
			JSONUtil.putJsonString(jo, "assignment", signUpDetailEntity.getAssignment());
			JSONUtil.putJsonString(jo, "is_agree", signUpDetailEntity.getIs_agree());
			JSONUtil.putJsonString(jo, "identity_card_img", signUpDetailEntity.getIdentity_card_img());
			JSONUtil.putJsonString(jo, "business_license_img", signUpDetailEntity.getBusiness_license_img());
			JSONUtil.putJsonString(jo, "file", signUpDetailEntity.getFile());
			JSONUtil.putJsonString(jo, "project_file_name", signUpDetailEntity.getProject_file_name());
			JSONUtil.putJsonString(jo, "is_addshow", signUpDetailEntity.getIs_addshow());
			JSONUtil.putJsonString(jo, "is_agree", signUpDetailEntity.getIs_agree());
			JSONArray jsonArray2 = new JSONArray();
			List<TeamMember> list = signUpDetailEntity.getTeams();
			// The "teams" key is written only when there is at least one member. A null or empty
			// list leaves it out of the JSON, so the restored entity gets no team data from the
			// stored text.
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					// A fresh object is created for each member so that every array element is a
					// separate object; reusing one would make all entries hold the last member's
					// values.
					jo2 = new JSONObject();
					JSONUtil.putJsonString(jo2, "id", list.get(i).getId());
					JSONUtil.putJsonString(jo2, "team_entered_id", list.get(i).getTeam_entered_id());
					JSONUtil.putJsonString(jo2, "real_name", list.get(i).getReal_name());
					JSONUtil.putJsonString(jo2, "card_no", list.get(i).getCard_no());
					JSONUtil.putJsonString(jo2, "email", list.get(i).getEmail());
					JSONUtil.putJsonString(jo2, "schools", list.get(i).getSchools());
					JSONUtil.putJsonString(jo2, "school_year", list.get(i).getSchool_year());
					JSONUtil.putJsonString(jo2, "graduated_year", list.get(i).getGraduated_year());
					JSONUtil.putJsonString(jo2, "education_level", list.get(i).getEducation_level());
					// The education level name is stored under the key "education_name", not
					// "education_level_name".
					JSONUtil.putJsonString(jo2, "education_name", list.get(i).getEducation_level_name());
					JSONUtil.putJsonString(jo2, "major", list.get(i).getMajor());
					JSONUtil.putJsonString(jo2, "tel", list.get(i).getTel());
					jsonArray2.put(jo2);
				}
				JSONUtil.putJsonObject(jo, "teams", jsonArray2);
			}

			// String.valueOf calls the JSONObject's toString, which produces the compact JSON text
			// that getData later parses.
			editor.putString(key, String.valueOf(jo));
			editor.commit();
		}
	}
}

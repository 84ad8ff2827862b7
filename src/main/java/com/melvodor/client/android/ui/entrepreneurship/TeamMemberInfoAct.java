/*
 * Edits one team member's details and hands them back to the calling screen as a result. When
 * launched with is_edit, initData copies the passed member into the fields and remembers its
 * position; otherwise only the phone number is taken from the intent. Submit checks the fields in
 * order, stops at the first failure with a toast, then fills a TeamMember and finishes with
 * RESULT_OK. Dates come from date dialogs, and the education level comes from EducationTypeAct
 * through onActivityResult, which keeps both its code and its display text.
 */
package com.melvodor.client.android.ui.entrepreneurship;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.entity.TeamMember;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.DateSelectDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 团队成员信息
 * 
 */
public class TeamMemberInfoAct extends BaseAct implements View.OnClickListener {

	@ViewInject(id = R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(id = R.id.member_name)
	private EditText member_name;
	@ViewInject(id = R.id.member_code)
	private EditText member_code;
	@ViewInject(id = R.id.member_mail)
	private EditText member_mail;
	@ViewInject(id = R.id.member_school)
	private EditText member_school;
	@ViewInject(id = R.id.member_major)
	private EditText member_major;
	
	@ViewInject(id = R.id.start_time)
	private TextView start_time;
	@ViewInject(id = R.id.end_time)
	private TextView end_time;
	@ViewInject(id = R.id.member_education)
	private TextView member_education;
	@ViewInject(id = R.id.end_time_layout)
	private ViewGroup end_time_layout;
	@ViewInject(id = R.id.start_time_layout)
	private ViewGroup start_time_layout;
	@ViewInject(id = R.id.member_education_layout)
	private ViewGroup member_education_layout;
	
	/**
	 * Education level code sent back with the member; text holds the label the picker returned for
	 * it.
	 */
	private String value;
	private String text;
	/**
	 * Phone number with no input field here; it is copied into the result exactly as received.
	 */
	private String tel;

	private Boolean is_edit;
	private TeamMember teamMember;
	/**
	 * Position of the edited member in the caller's list, or -1 when the intent gives none.
	 */
	private int index;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_team_member_info);
	}

	@Override
	protected void initData() {
		// The title bar's back button first shows a dialog warning that unsaved input will be
		// lost; only confirming finishes the screen.
		initLeftIv(0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ConfirmDialog dialog=new ConfirmDialog(TeamMemberInfoAct.this, new ConfirmDialog.OnConfirmEvent() {
					
					@Override
					public void onConfirm() {
						finish();
					}
					
					@Override
					public void onCancel() {
						
					}
				});
				dialog.show();
				dialog.setContentText("您填写的资料还未保存，确认要退出吗？");
				
			}
		});
		
		initTextTitle("团队成员信息");
		is_edit = getIntent().getBooleanExtra("is_edit", false);
		if(is_edit){
			// Edit mode expects member_info to be present; its values fill the form, and its
			// education code is kept so that an unchanged level is sent back as is.
			teamMember = (TeamMember)getIntent().getSerializableExtra("member_info");
			index = getIntent().getIntExtra("index", -1);
			
			member_name.setText(teamMember.getReal_name());
			tel = teamMember.getTel();
			member_code.setText(teamMember.getCard_no());
			member_mail.setText(teamMember.getEmail());
			member_school.setText(teamMember.getSchools());
			start_time.setText(teamMember.getSchool_year());
			end_time.setText(teamMember.getGraduated_year());
			member_education.setText(teamMember.getEducation_level_name());
			value = teamMember.getEducation_level();
			member_major.setText(teamMember.getMajor());
		}else{
			tel = getIntent().getStringExtra("tel");
		}
	}

	@Override
	protected void initEvent() {
		btn_submit.setOnClickListener(this);
		start_time_layout.setOnClickListener(this);
		end_time_layout.setOnClickListener(this);
		member_education_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (AppUtil.isFastClick())
				return;
			
			String name=member_name.getText().toString().trim();
			if(StringUtil.isEmpty(name)){
				ToastUtil.show(TeamMemberInfoAct.this, "姓名不能为空");
			}else if ((name.length()>5)||(name.length()<2)) {
				ToastUtil.show(TeamMemberInfoAct.this, "姓名长度为2~5个字符");
			}else {
				String code = member_code.getText().toString().trim();
				if(StringUtil.isEmpty(code)){
					ToastUtil.show(TeamMemberInfoAct.this, "身份证号不能为空");
				}else if(!ViewHelper.isIdentityNO(code)){
					ToastUtil.show(TeamMemberInfoAct.this, "身份证格式不正确");
				}else {
					String mail = member_mail.getText().toString().trim();
					if(StringUtil.isEmpty(mail)){
						ToastUtil.show(TeamMemberInfoAct.this, "电子邮箱不能为空");
					}else if(!ViewHelper.isEmail(mail)){
						ToastUtil.show(TeamMemberInfoAct.this, "电子邮箱格式不正确");
					}else {
						String school = member_school.getText().toString().trim();
						String startTime=start_time.getText().toString().trim();
						String endTime=end_time.getText().toString().trim();
						
						// The order of the two dates is checked only when both are filled, so
						// either may be left blank. Equal dates pass because only a start later
						// than the end is rejected, for example 2015-09-01 to 2014-06-30. A date
						// that fails to parse is only logged, and submission carries on.
						if(StringUtil.isNotEmpty(startTime) && StringUtil.isNotEmpty(endTime)){
							
							SimpleDateFormat sim=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
							try {
								Date date1=sim.parse(startTime);
								Date date2=sim.parse(endTime);
								
								if(date1.getTime()>date2.getTime()){
									ToastUtil.show(TeamMemberInfoAct.this, "毕业年份不能早于入学年份");
									return;
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						String education = member_education.getText().toString().trim();
						// Education is required, while school, dates and major may stay empty.
						if(StringUtil.isEmpty(education)){
							ToastUtil.show(TeamMemberInfoAct.this, "学历不能为空");
						}else {
							String major = member_major.getText().toString().trim();
							
							// In edit mode the passed object is updated in place; otherwise a new
							// member is created.
							if(teamMember == null){
								teamMember = new TeamMember();
							}
							teamMember.setReal_name(name);
							teamMember.setCard_no(code);
							teamMember.setEmail(mail);
							teamMember.setSchools(school);
							teamMember.setSchool_year(startTime);
							teamMember.setGraduated_year(endTime);
							// value is the edited member's code or the education picker's result;
							// for a new member with nothing picked it stays null.
							teamMember.setEducation_level(value);
							teamMember.setEducation_level_name(education);
							teamMember.setMajor(major);
							teamMember.setTel(tel);
							
							Intent intent = new Intent();
							intent.putExtra("member_info", teamMember);
							// index is returned only for an edit with a known position, so a
							// result without it comes from adding a member or from an edit whose
							// position was not given.
							if(is_edit){
								if(index != -1){
									intent.putExtra("index", index);
								}
							}
							setResult(RESULT_OK, intent);
							// Finishing through onBackPressed also hides the soft keyboard; the
							// result set above is delivered when the screen closes.
							onBackPressed();
						}
					}
				}
			}
			break;
		case R.id.start_time_layout:
			if (AppUtil.isFastClick())
				return;
			new DateSelectDialog(this, false, new DateSelectDialog.OnDateSelect() {
				
				@Override
				public void onSelect(String str) {
					start_time.setText(str);
				}
				
				@Override
				public void onCancel() {
					
				}
			}).show();
			break;
		case R.id.end_time_layout:
			new DateSelectDialog(this, true, new DateSelectDialog.OnDateSelect() {
				
				@Override
				public void onSelect(String str) {
					end_time.setText(str);
				}
				
				@Override
				public void onCancel() {
					
				}
			}).show();
			break;
		case R.id.member_education_layout:
			if (AppUtil.isFastClick())
				return;
			// The current code (the edited member's or the last choice) is passed when there is one.
			Intent intent1=new Intent(this,EducationTypeAct.class);
			if(value!=null)
				intent1.putExtra("value", value);
			// Request code 1 is the one matched in onActivityResult.
			startActivityForResult(intent1,1);
			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The keyboard is hidden after the activity has begun finishing.
		ViewHelper.hideSoftInputFromWindow(this);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// -1 is RESULT_OK; a cancelled picker leaves the current level untouched.
		if (arg1 == -1) {
			switch (arg0) {
			case 1:
				// Both the code and its label are replaced; the label is what the form shows, and
				// it is also sent back as the level name.
				value = arg2.getStringExtra("value");
				text = arg2.getStringExtra("text");
				member_education.setText(text);
				break;
			default:
				break;
			}
		}
	}
}

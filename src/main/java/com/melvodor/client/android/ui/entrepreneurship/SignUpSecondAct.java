/*
 * Collects the second page of a contest sign-up: project details, funding figures, two agreement
 * checkboxes, an optional business-plan file and a team roster, all held in one shared
 * SignUpDetailEntity. On start it reads the first page's values from the intent and reloads the
 * application from the server with getDetail, which then fills the form through initParams.
 * Chooser screens, the file picker and the member editor report back through onActivityResult,
 * keyed by request code. Back navigation and BackEvent write the form into the entity with
 * saveData and return it to the caller. doSubmit validates, saves, then posts everything with
 * submitData and opens ConfirmInfoAct.
 */
package com.melvodor.client.android.ui.entrepreneurship;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.TeamMemberAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.SignUpDetailEntity;
import com.melvodor.client.android.entity.TeamMember;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.FileSizeUtil;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.SignUpUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.WidgetHelper;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.MemberDialog;
import com.melvodor.client.android.widget.WebDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick handler serves the back button, submit, both checkbox rows, the file picker, the
 * clear icon and both chooser rows; initEvent registers them all.
 */
public class SignUpSecondAct extends BaseAct implements View.OnClickListener {
	@ViewInject(id = R.id.back)
	Button back;
	@ViewInject(id = R.id.clean_text)
	private ImageView clean_text;
	@ViewInject(id = R.id.submit)
	private Button submit;

	@ViewInject(id = R.id.et_team_name)
	private EditText et_team_name;
	@ViewInject(id = R.id.et_project_name)
	private EditText et_project_name;
	@ViewInject(id = R.id.et_project_descript)
	private EditText et_project_descript;
	@ViewInject(id = R.id.et_project_capital)
	private EditText et_project_capital;
	@ViewInject(id = R.id.tv_project_price)
	private TextView tv_project_price;
	@ViewInject(id = R.id.et_project_value)
	private EditText et_project_value;
	@ViewInject(id = R.id.checkbox1)
	private CheckBox checkbox1;
	@ViewInject(id = R.id.checkbox2)
	private CheckBox checkbox2;
	@ViewInject(id = R.id.checkbox_layout1)
	private ViewGroup checkbox_layout1;
	@ViewInject(id = R.id.checkbox_layout2)
	private ViewGroup checkbox_layout2;
	@ViewInject(id = R.id.project_domain_layout)
	private ViewGroup project_domain_layout;
	@ViewInject(id = R.id.project_phases_layout)
	private ViewGroup project_phases_layout;
	@ViewInject(id = R.id.upload_file)
	private TextView upload_file;
	@ViewInject(id = R.id.unit_1)
	private TextView unit_1;
	@ViewInject(id = R.id.unit_2)
	private TextView unit_2;
	@ViewInject(id = R.id.unit_3)
	private TextView unit_3;
	@ViewInject(id = R.id.tv_project_area)
	private TextView tv_project_area;
	@ViewInject(id = R.id.tv_project_step)
	private TextView tv_project_step;
	@ViewInject(id = R.id.file_hint)
	private TextView file_hint;
	@ViewInject(id = R.id.member_root)
	private ViewGroup member_root;
	@ViewInject(id = R.id.team_hint)
	private TextView team_hint;
	@ViewInject(id = R.id.member_layout)
	private GridView member_layout;
	private TeamMemberAdapter mAdapter;
	/**
	 * Real team members only, in the same order as mList, so an index is valid in both lists;
	 * saveData hands this list to the entity as its teams.
	 */
	private List<TeamMember> tempList;
	/**
	 * The adapter's backing list: the real members followed by exactly one placeholder whose
	 * real_name is the marker string, which the grid shows as the add-member tile.
	 */
	private List<TeamMember> mList;
	String activity_id;
	private String url_honesty_and_invesright;
	/**
	 * Shared form state; getDetail and the request 108 result both replace this reference, so code
	 * must not keep an older copy.
	 */
	private SignUpDetailEntity signUpDetailEntity;
	private SignUpUtil signUpUtil;
	String apply_id;
	private String to_email;
	private String match_addshow_url;
	List<String> file_list;

	/**
	 * Image path lists from the previous page, sent as multipart streams in submitData and passed
	 * on to ConfirmInfoAct unchanged.
	 */
	List<String> uploadFileList1;
	List<String> uploadFileList2;
	private String entered_money;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_signup_second);
	}

	@Override
	protected void initData() {

		setRequestInit();
		initLeftIv(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		initTextTitle("完善项目信息");
		file_list = new ArrayList<String>();
		activity_id = getIntent().getStringExtra("activity_id");

		uploadFileList1 = getIntent().getStringArrayListExtra("pcardList");
		uploadFileList2 = getIntent().getStringArrayListExtra("license_List");
		mList = new ArrayList<TeamMember>();
		tempList = new ArrayList<TeamMember>();
		mAdapter = new TeamMemberAdapter(SignUpSecondAct.this,
				R.layout.item_team_member, mList);
		member_layout.setAdapter(mAdapter);
		String hint = "团队成员信息(至少2人,信息必须真实有效,否则会影响参赛资格)";
		team_hint.setText(StringUtil.setSpan(SignUpSecondAct.this, hint, 6,
				hint.length(), R.color.text_999));
		apply_id = getIntent().getStringExtra("apply_id");
		entered_money = getIntent().getStringExtra("entered_money");
		to_email = getIntent().getStringExtra("to_email");
		match_addshow_url = getIntent().getStringExtra("match_addshow_url");
		url_honesty_and_invesright = getIntent().getStringExtra(
				"url_honesty_and_invesright");
		signUpDetailEntity = (SignUpDetailEntity) getIntent()
				.getSerializableExtra("signUpDetailEntity");
		// The intent must carry signUpDetailEntity, since it is dereferenced here; an empty
		// is_addshow defaults to "1", so the second box starts checked.
		if (StringUtil.isEmpty(signUpDetailEntity.getIs_addshow()))
			signUpDetailEntity.setIs_addshow("1");
		signUpUtil = new SignUpUtil(SignUpSecondAct.this, activity_id);
		// The server response may replace the entity read from the intent just above.
		getDetail();
	}

	/**
	 * With null only a placeholder tile is appended; otherwise both member lists are rebuilt from
	 * the entity and every form field is refilled.
	 */
	private void initParams(SignUpDetailEntity signUpDetailEntity) {

		if (signUpDetailEntity == null) {
			// Placeholder entry shown as the "add member" button
			TeamMember addItem = new TeamMember();
			// This marker real_name is how the rest of the class tells the add tile apart from a
			// real member.
			addItem.setReal_name("drawable://2130837829");
			mList.add(addItem);
		} else {
			mList.clear();
			tempList.clear();
			if (signUpDetailEntity.getTeams() != null
					&& signUpDetailEntity.getTeams().size() > 0) {
				mList.addAll(signUpDetailEntity.getTeams());
				tempList.addAll(signUpDetailEntity.getTeams());
			}
			TeamMember addItem = new TeamMember();
			addItem.setReal_name("drawable://2130837829");
			mList.add(addItem);
			mAdapter.notifyDataSetChanged();
			et_project_name.setText(signUpDetailEntity.getProject_name());
			et_project_descript.setText(signUpDetailEntity
					.getProject_descript());
			tv_project_step.setText(signUpDetailEntity.getProject_phases_name());
			tv_project_area.setText(signUpDetailEntity.getProject_domain_name());
			tv_project_price.setText(signUpDetailEntity.getProject_valuation());
			// Each unit label is shown only when its value is present, matching what the text
			// watchers do while the user types.
			if (StringUtil.isNotEmpty(signUpDetailEntity
					.getProject_valuation())) {
				unit_3.setVisibility(View.VISIBLE);
			}
			et_project_capital.setText(signUpDetailEntity.getFundraising());
			if (StringUtil.isNotEmpty(signUpDetailEntity.getFundraising())) {
				unit_1.setVisibility(View.VISIBLE);
			}
			et_project_value.setText(signUpDetailEntity.getAssignment());
			if (StringUtil.isNotEmpty(signUpDetailEntity.getAssignment())) {
				unit_2.setVisibility(View.VISIBLE);
			}
			if (StringUtil.isNotEmpty(signUpDetailEntity
					.getProject_file_name())) {
				file_hint.setText(signUpDetailEntity.getProject_file_name());
			} else {
				// With no file chosen, the hint explains emailing the business plan instead and
				// includes the to_email address passed in the intent.
				String file_hint_String = "（安卓手机可以邮件上传也可以以邮件方式将您的商业计划书发送至报名专用邮箱）"
						+ "\n邮箱地址为：" + to_email + "\n邮件标题以“创业大赛名称--公司名称”命名，例：中美创业大赛--示例公司";
				file_hint.setText(file_hint_String);
			}

			checkbox2.setChecked(android.text.TextUtils.equals(
					signUpDetailEntity.getIs_addshow(), "1"));
			// The agreement state saved locally by SignUpUtil takes precedence over the server's
			// is_agree.
			if (signUpUtil.getData() != null) {
				checkbox1.setChecked(android.text.TextUtils.equals(
						signUpUtil.getData().getIs_agree(), "1"));
			} else
				checkbox1.setChecked(android.text.TextUtils.equals(
						signUpDetailEntity.getIs_agree(), "1"));

			// Submit is enabled and wired to this activity only while the agreement box is
			// checked; the WebDialog callbacks in onClick toggle the same three settings.
			if (checkbox1.isChecked()) {
				submit.setBackgroundResource(R.drawable.shape_main_btn);
				submit.setEnabled(true);
				submit.setOnClickListener(this);
			} else {
				submit.setBackgroundResource(R.drawable.shape_unable_btn);
				submit.setEnabled(false);
				submit.setOnClickListener(null);
			}

		}
	}

	@Override
	protected void initEvent() {
		back.setOnClickListener(this);
		clean_text.setOnClickListener(this);
		project_phases_layout.setOnClickListener(this);
		project_domain_layout.setOnClickListener(this);
		checkbox_layout1.setOnClickListener(this);
		checkbox_layout2.setOnClickListener(this);
		upload_file.setOnClickListener(this);
		member_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the placeholder asks for a phone number first, while tapping a real
				// member opens its editor directly.
				if (!AppUtil.isFastClick()) {
					if (android.text.TextUtils.equals(
							mList.get(position).getReal_name(),
							"drawable://2130837829")) {

						MemberDialog dialog = new MemberDialog(
								SignUpSecondAct.this, new MemberDialog.OnNextEvent() {
									@Override
									public void onNext(String tel) {
										// A phone number that is already on the roster does not
										// create a second entry; the user is offered the existing
										// member's editor instead.
										Boolean b = false;
										int index = -1;
										for (int i = 0; i < mList.size(); i++) {
											if (android.text.TextUtils.equals(
													mList.get(i).getTel(), tel)) {
												index = i;
												b = true;
												break;
											}
										}
										if (b) {
											// A final copy of the index is needed so the anonymous
											// confirm callback can read it.
											final int foundIndex = index;
											final ConfirmDialog confirmDialog = new ConfirmDialog(
													SignUpSecondAct.this,
													new ConfirmDialog.OnConfirmEvent() {

														@Override
														public void onConfirm() {
															Intent intent = new Intent(
																	SignUpSecondAct.this,
																	TeamMemberInfoAct.class);
															intent.putExtra(
																	"is_edit",
																	true);
															intent.putExtra(
																	"index",
																	foundIndex);
															intent.putExtra(
																	"member_info",
																	(Serializable) SignUpSecondAct.this.mList
																			.get(foundIndex));
															startActivityForResult(
																	intent, 102);
														}

														@Override
														public void onCancel() {

														}

													});
											confirmDialog.show();
											confirmDialog.setContentText("用户手机号已添加过");
											confirmDialog.setOkText("去编辑");
											confirmDialog.setCancelText("取消");

										} else {
											Intent intent = new Intent(
													SignUpSecondAct.this,
													TeamMemberInfoAct.class);
											intent.putExtra("is_edit", false);
											intent.putExtra("tel", tel);
											// Request 101 means a new member; onActivityResult
											// appends the returned member.
											startActivityForResult(intent, 101);
										}
									}
								});
						dialog.show();
					} else {
						Intent intent = new Intent(SignUpSecondAct.this,
								TeamMemberInfoAct.class);
						intent.putExtra("is_edit", true);
						intent.putExtra("index", position);
						intent.putExtra("member_info",
								(Serializable) mList.get(position));
						// Request 102 carries the position, which is valid in both lists because
						// placeholders sit only at the end of mList.
						startActivityForResult(intent, 102);
					}
				}

			}
		});

		// Keeps the fundraising amount to two decimals and at most 3000, and recomputes the
		// valuation from it and the share percentage.
		et_project_capital.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// 删除多余的小数位
				String temp = s.toString();
				// For "12.345": posDot is 2, 6 - 2 - 1 = 3 > 2, so delete(5, 6) gives "12.34";
				// editing the Editable runs this watcher again on the new text.
				int posDot = temp.indexOf(".");
				if (posDot > 0) {
					if (temp.length() - posDot - 1 > 2) {
						s.delete(posDot + 3, posDot + 4);
					}
				}
				if (StringUtil.isNotEmpty(s.toString().trim())
						&& !".".equals(s.toString().trim())) {
					// Amounts below 0.01 count as empty and clear the valuation.
					if (Double.parseDouble(s.toString()) >= 0.01) {
						Double a;
						// "3500" becomes "3000"; setText fires this watcher again, and the cursor
						// is moved to the end of the new text.
						if (Double.parseDouble(s.toString()) >= 3000.01) {
							et_project_capital.setText("3000");
							et_project_capital.setSelection(et_project_capital
									.getText().toString().length());
							a = (double) 3000;
						} else
							a = Double.parseDouble(s.toString());
						unit_1.setVisibility(View.VISIBLE);

						String temp1 = et_project_value.getText().toString()
								.trim();
						if (StringUtil.isNotEmpty(temp1) && !".".equals(temp1)) {
							if (Double.parseDouble(temp1) >= 0.01) {
								Double b = Double.parseDouble(temp1);

								// Valuation = amount × 100 / share percent; amount 500 and share
								// 20 give 500 × 100 / 20 = 2500.00.
								Double percent = a * 100 / b;
								DecimalFormat df = new DecimalFormat(
										"######0.00");
								tv_project_price.setText("" + df.format(percent));
								unit_3.setVisibility(View.VISIBLE);
							} else {
								tv_project_price.setText("");
								unit_3.setVisibility(View.GONE);
							}

						} else {
							tv_project_price.setText("");
							unit_3.setVisibility(View.GONE);

						}

					} else {
						unit_1.setVisibility(View.GONE);
						unit_3.setVisibility(View.GONE);
						tv_project_price.setText("");
					}
				} else {
					unit_1.setVisibility(View.GONE);
					unit_3.setVisibility(View.GONE);
					tv_project_price.setText("");
				}
			}
		});

		// Same two-decimal trim for the share percentage, which is reset to 100 when it goes above
		// 100.01; the valuation is recomputed from the fundraising field.
		et_project_value.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 删除多余的小数位
				String temp = s.toString();
				int posDot = temp.indexOf(".");
				if (posDot > 0) {
					if (temp.length() - posDot - 1 > 2) {
						s.delete(posDot + 3, posDot + 4);
					}
				}

				if (StringUtil.isNotEmpty(s.toString().trim())
						&& !".".equals(s.toString().trim())) {
					unit_2.setVisibility(View.VISIBLE);
					String temp1 = et_project_capital.getText().toString()
							.trim();
					// Shares below 0.01 leave the valuation blank rather than dividing by nearly
					// zero.
					if (Double.parseDouble(s.toString()) < 0.01) {
						tv_project_price.setText("");
						unit_3.setVisibility(View.GONE);
					} else if (Double.parseDouble(s.toString()) > 100.01) {
						et_project_value.setText("100");
						et_project_value.setSelection(et_project_value
								.getText().toString().length());
						// At 100 percent the valuation equals the amount, so the fundraising text
						// is copied over as it stands.
						tv_project_price.setText(temp1);
						unit_3.setVisibility(View.VISIBLE);
					} else if (StringUtil.isEmpty(temp1) || ".".equals(temp1)) {
						unit_3.setVisibility(View.GONE);
						tv_project_price.setText("");
					} else {
						Double a = Double.parseDouble(s.toString());

						Double b = Double.parseDouble(temp1);

						// Share 25 with amount 300 gives 300 × 100 / 25 = 1200.00.
						Double percent = b * 100 / a;

						DecimalFormat df = new DecimalFormat("######0.00");
						tv_project_price.setText("" + df.format(percent));
						unit_3.setVisibility(View.VISIBLE);
					}
				} else {
					unit_2.setVisibility(View.GONE);
					unit_3.setVisibility(View.GONE);
					tv_project_price.setText("");
				}
			}

		});

		et_project_descript.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon appears only while the description has text.
				clean_text.setVisibility(StringUtil.isEmpty(s.toString()) ? View.GONE
						: View.VISIBLE);
			}
		});

	}

	@Override
	public void onBackPressed() {
		ViewHelper.hideSoftInputFromWindow(SignUpSecondAct.this);
		saveData();
		Intent intent = new Intent();
		intent.putExtra("signUpDetailEntity", signUpDetailEntity);
		setResult(RESULT_OK, intent);
		super.onBackPressed();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// isFastClick is used as a guard so a double tap does not start two submissions.
			if (!AppUtil.isFastClick())
				doSubmit();
			break;
		case R.id.back:
			onBackPressed();
			break;
		case R.id.checkbox_layout1:
			// The terms dialog drives the agreement box: agreeing enables submit, cancelling
			// disables it again.
			WebDialog wd1 = new WebDialog(SignUpSecondAct.this,
					url_honesty_and_invesright,
					new WebDialog.OnAgreeListener() {

						@Override
						public void onCancel() {
							checkbox1.setChecked(false);
							submit.setBackgroundResource(R.drawable.shape_unable_btn);
							submit.setEnabled(false);
							submit.setOnClickListener(null);
						}

						@Override
						public void onAgree() {
							if (!AppUtil.isFastClick()) {
								checkbox1.setChecked(true);
								submit.setBackgroundResource(R.drawable.shape_main_btn);
								submit.setEnabled(true);
								submit.setOnClickListener(SignUpSecondAct.this);
							}
						}
					});
			wd1.show();
			break;

		case R.id.checkbox_layout2:
			// The display consent dialog writes is_addshow into the entity at once, as "1" or "0".
			WebDialog wd2 = new WebDialog(SignUpSecondAct.this,
					match_addshow_url, new WebDialog.OnAgreeListener() {

						@Override
						public void onCancel() {
							checkbox2.setChecked(false);
							signUpDetailEntity.setIs_addshow("0");
						}

						@Override
						public void onAgree() {

							checkbox2.setChecked(true);
							signUpDetailEntity.setIs_addshow("1");
						}
					});
			wd2.show();

			break;
		case R.id.upload_file:
			if (!AppUtil.isFastClick()) {
				// Any openable file type may be chosen; the result comes back as request 3.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);

				try {
					startActivityForResult(
							Intent.createChooser(intent, "请选择一个要上传的文件"), 3);
				} catch (ActivityNotFoundException ex) {
					// No file picker available; ignore
				}

			}
			break;
		case R.id.clean_text:
			et_project_descript.setText("");
			break;
		case R.id.project_phases_layout:
			if (!AppUtil.isFastClick()) {
				Intent intent = new Intent(SignUpSecondAct.this,
						ProjectPhasesAct.class);
				// The current selection is passed along so the chooser can preselect it; the
				// result comes back as request 1, or 2 for the domain.
				if (StringUtil.isNotEmpty(signUpDetailEntity
						.getProject_phases()))
					intent.putExtra("value",
							signUpDetailEntity.getProject_phases());
				startActivityForResult(intent, 1);
			}

			break;
		case R.id.project_domain_layout:
			if (!AppUtil.isFastClick()) {
				Intent intent = new Intent(SignUpSecondAct.this,
						ProjectDomainAct.class);
				if (StringUtil.isNotEmpty(signUpDetailEntity
						.getProject_domain_id()))
					intent.putExtra("value",
							signUpDetailEntity.getProject_domain_id());
				startActivityForResult(intent, 2);
			}
			break;

		default:
			break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Copies every form field and both checkboxes into the entity and saves it through SignUpUtil;
	 * nothing happens while the entity is null.
	 */
	private void saveData() {
		if (signUpDetailEntity != null) {
			String project_name = et_project_name.getText().toString().trim();
			signUpDetailEntity.setProject_name(project_name);
			String project_descript = et_project_descript.getText().toString()
					.trim();
			signUpDetailEntity.setProject_descript(project_descript);
			String project_valuation = tv_project_price.getText().toString()
					.trim();
			signUpDetailEntity.setProject_valuation(project_valuation);
			String fundraising = et_project_capital.getText().toString().trim();
			signUpDetailEntity.setFundraising(fundraising);
			String assignment = et_project_value.getText().toString().trim();
			signUpDetailEntity.setAssignment(assignment);
			signUpDetailEntity.setIs_agree(checkbox1.isChecked() ? "1" : "0");
			signUpDetailEntity.setIs_addshow(checkbox2.isChecked() ? "1" : "0");
			// Placeholders are removed and one is added back, so mList again ends with a single
			// add tile.
			for (int i = 0; i < mList.size(); i++) {
				if (android.text.TextUtils
						.equals(mList.get(i).getReal_name(),
								"drawable://2130837829")) {
					mList.remove(i);
				}
			}
			TeamMember addItem = new TeamMember();
			addItem.setReal_name("drawable://2130837829");
			mList.add(addItem);
			// Teams come from tempList, which never holds the placeholder.
			signUpDetailEntity.setTeams(tempList);
			signUpUtil.setData(signUpDetailEntity);
		}
	}

	/**
	 * Type 1 appends a new member; any other type replaces the member at index in both lists.
	 * Placeholders are removed first and one is appended after, so the add tile stays last.
	 */
	private void addMember(TeamMember member, int type, int index) {
		for (int i = 0; i < mList.size(); i++) {
			if (android.text.TextUtils
					.equals(mList.get(i).getReal_name(),
							"drawable://2130837829")) {
				mList.remove(i);
			}
		}

		LogUtil.e(TAG, "添加成员=====1========="+type);
		if(type == 1){
			tempList.add(member);
			mList.add(member);
		}else{
			// Replacing by remove then add at the same index keeps the member's position in both
			// lists.
			tempList.remove(index);
			tempList.add(index, member);
			mList.remove(index);
			mList.add(index, member);
		}
		
		
		
		TeamMember addItem = new TeamMember();
		addItem.setReal_name("drawable://2130837829");

		mList.add(addItem);
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * The index must be a real member's position; it is removed from both lists so they stay
	 * aligned.
	 */
	public void deleteMember(int index) {
		mList.remove(index);
		tempList.remove(index);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Checks run in screen order, and the first failure shows a toast and stops: name,
	 * description, phase, domain, amount, share, then at least two team members.
	 */
	private void doSubmit() {

		String project_name = et_project_name.getText().toString().trim();
		if (StringUtil.isEmpty(project_name)) {
			ToastUtil.show(SignUpSecondAct.this, "请填写项目名称");
			return;
		}
		String project_descript = et_project_descript.getText().toString()
				.trim();
		if (StringUtil.isEmpty(project_descript)) {
			ToastUtil.show(SignUpSecondAct.this, "请填写项目简介");
			return;
		}
		if (StringUtil.isEmpty(signUpDetailEntity.getProject_phases_name())) {
			ToastUtil.show(SignUpSecondAct.this, "请选择项目阶段");
			return;
		}
		if (StringUtil.isEmpty(signUpDetailEntity.getProject_domain_name())) {
			ToastUtil.show(SignUpSecondAct.this, "请选择项目领域");
			return;
		}

		String temp = et_project_capital.getText().toString().trim();
		if (StringUtil.isEmpty(temp) || ".".equals(temp)) {
			ToastUtil.show(SignUpSecondAct.this, "请填写募集资金");
			return;
		}
		Double money = Double.parseDouble(et_project_capital.getText()
				.toString().trim());
		// A value such as "0" or "0.00" passes the empty check but is rejected here.
		if (money < 0.01) {
			ToastUtil.show(SignUpSecondAct.this, "募集资金需大于0");
			return;
		}

		String temp1 = et_project_value.getText().toString().trim();
		if (StringUtil.isEmpty(temp1) || ".".equals(temp1)) {
			ToastUtil.show(SignUpSecondAct.this, "请填写出让比例值");
			return;
		}

		Double money1 = Double.parseDouble(et_project_value.getText()
				.toString().trim());
		if (money1 < 0.01) {
			ToastUtil.show(SignUpSecondAct.this, "出让比例值需大于0");
			return;
		}
		LogUtil.e(TAG, tempList.size()+"========mL-------"+mList.size());
		// Only real members count; the add tile in mList is ignored.
		if (tempList.size()<2) {
			ToastUtil.show(SignUpSecondAct.this, "请添加至少两位团队成员");
			return;
		}
		// saveData must run first, because submitData reads the teams and prices from the entity
		// rather than from the views.
		saveData();
		submitData();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				signUpDetailEntity.setProject_phases_name(data
						.getStringExtra("text"));
				signUpDetailEntity.setProject_phases(data
						.getStringExtra("value"));
				tv_project_step.setText(data.getStringExtra("text"));
				break;
			case 2:
				signUpDetailEntity.setProject_domain_name(data
						.getStringExtra("text"));
				signUpDetailEntity.setProject_domain_id(data
						.getStringExtra("value"));
				tv_project_area.setText(data.getStringExtra("text"));
				break;
			case 3:
				// content URIs are first copied into app storage; a null path means the copy
				// failed and the selection is dropped.
				String file_path = getLocalPath(data.getData());
				if (file_path == null)
					return;
				double size = FileSizeUtil.getFileOrFilesSize(file_path, 2);
				// Files at or above the threshold, shown to the user as a 10MB limit, are rejected
				// before the entity changes.
				if (size >= 10240) {

					ToastUtil.show(this, "上传附件大小应在10MB以内");
					return;
				}

				signUpDetailEntity.setFile(file_path);
				File f = new File(file_path);
				String file_name = f.getName();
				signUpDetailEntity.setProject_file_name(file_name);
				file_hint.setText(file_name);
				break;

			case 101:
				TeamMember member = (TeamMember) data
						.getSerializableExtra("member_info");
				addMember(member, 1,0);
				break;
			case 102:
				TeamMember member1 = (TeamMember) data
						.getSerializableExtra("member_info");
				// Without an index no edit is applied.
				int index = data.getIntExtra("index", -1);
				if (index != -1) {
					addMember(member1, 2,index);
				}
				break;
			case 108:
				// The confirm screen returns its possibly edited entity, and the form is rebuilt
				// from it.
				signUpDetailEntity = (SignUpDetailEntity) data
						.getSerializableExtra("signUpDetailEntity");
				initParams(signUpDetailEntity);
				break;
			}
		}
	}

	/**
	 * Non-content URIs return their path directly. Content URIs are copied into the app's files
	 * directory under their display name, or "file" when none is known, and the copy's path is
	 * returned; null means the stream could not be opened or copying failed.
	 */
	private String getLocalPath(Uri uri) {
		if (!"content".equals(uri.getScheme()))
			return uri.getPath();
		String name = null;
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			int col = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			if (cursor.moveToFirst() && col >= 0)
				name = cursor.getString(col);
			cursor.close();
		}
		if (TextUtils.isEmpty(name))
			name = "file";
		// new File(name).getName() keeps only the last path segment, so the copy stays in
		// getFilesDir; a later file with the same name overwrites the earlier copy.
		File out = new File(getFilesDir(), new File(name).getName());
		InputStream in = null;
		OutputStream os = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null)
				return null;
			os = new FileOutputStream(out);
			byte[] buf = new byte[8192];
			int n;
			// Bytes are copied in 8 KB chunks until read returns -1 at end of stream.
			while ((n = in.read(buf)) != -1)
				os.write(buf, 0, n);
			return out.getPath();
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
			try {
				if (os != null)
					os.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Builds the apply request: the team as a JSON array string, the text fields in a map packed
	 * under "params", and the ID images plus an optional project file as stream parts.
	 */
	private void submitData() {
		Double money1 = Double.parseDouble(et_project_capital.getText()
				.toString().trim());
		final Double fundraising = money1;
		Double a = (double) 100 * money1;
		Double b = (double) money1;
		final Double percent = a / b;
		DecimalFormat df = new DecimalFormat("######0.00");
		JSONArray jsonArray = new JSONArray();
		// Reads the entity's teams, which saveData has just set from tempList.
		for (int i = 0; i < signUpDetailEntity.getTeams().size(); i++) {
			TeamMember tm = signUpDetailEntity.getTeams().get(i);
			JSONObject obj = new JSONObject();
			JSONUtil.putJsonString(obj, "team_entered_id",
					tm.getTeam_entered_id());
			JSONUtil.putJsonString(obj, "real_name", tm.getReal_name());
			JSONUtil.putJsonString(obj, "card_no", tm.getCard_no());
			JSONUtil.putJsonString(obj, "email", tm.getEmail());
			JSONUtil.putJsonString(obj, "schools", tm.getSchools());
			JSONUtil.putJsonString(obj, "school_year", tm.getSchool_year());
			JSONUtil.putJsonString(obj, "graduated_year",
					tm.getGraduated_year());
			JSONUtil.putJsonString(obj, "education_level",
					tm.getEducation_level());
			JSONUtil.putJsonString(obj, "major", tm.getMajor());
			JSONUtil.putJsonString(obj, "tel", tm.getTel());
			jsonArray.put(obj);
		}
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("apply_id", apply_id);
		map.put("activity_id", activity_id);
		map.put("company_name", signUpDetailEntity.getCompany_name());
		map.put("company_email", signUpDetailEntity.getCompany_email());
		map.put("organization_code", signUpDetailEntity.getOrganization_code());
		map.put("teams", jsonArray.toString());

		map.put("project_name", et_project_name.getText().toString());
		map.put("project_descript", et_project_descript.getText().toString());
		map.put(
				"project_valuation",
				ViewHelper.getShowPrice(signUpDetailEntity
						.getProject_valuation()));
		map.put("fundraising",
				ViewHelper.getShowPrice(signUpDetailEntity.getFundraising()));
		map.put("assignment",
				ViewHelper.getShowPrice(signUpDetailEntity.getAssignment()));
		map.put("is_addshow", signUpDetailEntity.getIs_addshow());
		map.put("project_phases", signUpDetailEntity.getProject_phases());
		map.put("entered_linkman", signUpDetailEntity.getEntered_linkman());
		map.put("entered_tel", signUpDetailEntity.getEntered_tel());
		map.put("entered_email", signUpDetailEntity.getEntered_email());
		map.put("project_domain_id", signUpDetailEntity.getProject_domain_id());
		params.put("identity_card_img",
				WidgetHelper.mergeStream(SignUpSecondAct.this, uploadFileList1));
		params.put("business_license_img",
				WidgetHelper.mergeStream(SignUpSecondAct.this, uploadFileList2));
		file_list.clear();
		// The project file and its name are sent only when a file path has been stored in the
		// entity.
		if (!TextUtils.isEmpty(signUpDetailEntity.getFile()))
			file_list.add(signUpDetailEntity.getFile());
		if (file_list != null && !file_list.isEmpty()) {
			map.put("project_file_name",
					signUpDetailEntity.getProject_file_name());
			params.put("project_file",
					WidgetHelper.mergeStream(SignUpSecondAct.this, file_list));
		}
		params.put("params", RequestParamsUtil.getHttpParams(map));

		new CommonHttp(SignUpSecondAct.this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ToastUtil.show(SignUpSecondAct.this, "保存成功");
				JSONObject obj = resp.optJSONObject("data");
				if (obj != null) {
					Double.valueOf(fundraising * 100 / fundraising);
					Intent in = new Intent(SignUpSecondAct.this,
							ConfirmInfoAct.class);
					in.putExtra("apply_id", apply_id);
					in.putExtra("project_name", et_project_name.getText()
							.toString());
					in.putExtra("project_descript", et_project_descript
							.getText().toString());
					in.putExtra("project_valuation", ViewHelper
							.getShowPrice(signUpDetailEntity
									.getProject_valuation()));
					// String.valueOf(500.0) is "500.0", which getShowPrice receives here.
					in.putExtra("fundraising", ViewHelper.getShowPrice(""
							+ String.valueOf(fundraising)));
					in.putExtra("assignment", ViewHelper
							.getShowPrice(signUpDetailEntity.getAssignment()));
					in.putExtra("entity", signUpDetailEntity);
					in.putExtra("entered_money", entered_money);
					in.putStringArrayListExtra("pcardList",
							(ArrayList<String>) uploadFileList1);
					in.putStringArrayListExtra("license_List",
							(ArrayList<String>) uploadFileList2);
					startActivityForResult(in, 108);
				}
			}

		}).configMethod(CommonHttp.Method.POST).showDialog(true)
				.sendRequest(Constant.APPLY, params);

	}

	/**
	 * A submit event closes this page without returning a result.
	 */
	public void onEvent(EventNotify.SubmitEvent e) {
		LogUtil.e(TAG, "======onEvent========"
				+ e.msignUpDetailEntity.getProject_name());
		finish();
	}

	/**
	 * Same save-and-return as back navigation, then the page closes.
	 */
	public void onEvent(EventNotify.BackEvent e) {

		saveData();
		Intent intent = new Intent();
		intent.putExtra("signUpDetailEntity", signUpDetailEntity);
		setResult(RESULT_OK, intent);
		finish();

	}

	/**
	 * Loads the saved application for apply_id. Either failure callback installs a retry that
	 * calls this method again.
	 */
	private void getDetail() {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("apply_id", apply_id);
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(SignUpSecondAct.this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {

				setRequestFailure(new BaseAct.RefreshListener() {

					@Override
					public void onRefresh() {
						getDetail();
					}
				});

				super.onBusinessFail(resp, extras);
			}

			@Override
			public void onConnectError(Bundle extras) {

				setRequestFailure(new BaseAct.RefreshListener() {

					@Override
					public void onRefresh() {
						getDetail();
					}
				});

				super.onConnectError(extras);
			}

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();
				JSONObject obj = resp.optJSONObject("data");
				// Whatever applyInfo parses to replaces the entity from the intent.
				signUpDetailEntity = new Gson().fromJson(
						obj.optString("applyInfo"), SignUpDetailEntity.class);
				if (signUpDetailEntity != null) {
					initParams(signUpDetailEntity);
				} else {
					initParams(signUpDetailEntity);
					// When applyInfo yields no entity, the locally saved data is used, or an empty
					// entity when nothing was saved, so later code always has one to write to.
					signUpDetailEntity = signUpUtil.getData();
					if (signUpDetailEntity == null) {
						signUpDetailEntity = new SignUpDetailEntity();
					}
					initParams(signUpDetailEntity);
				}
			}

		}).configMethod(CommonHttp.Method.POST).showDialog(true)

		.sendRequest(Constant.APPLY_DETAIL, params);

	}

}

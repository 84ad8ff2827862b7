/*
 * Runs the screen for publishing a paid request: the user writes a description, enters a reward
 * amount, may pick a circle, and may switch on an extension that adds that circle's real_price to
 * the total. The amount watcher, the extension toggle and the circle-picker result share
 * real_price and real_money, and each recomputes the shown total. Tapping next checks the inputs
 * in order, fetches the wallet balance by POST, and passes balance, amounts, circle and anonymity
 * to AnswerPayAct.
 */
package com.melvodor.client.android.ui.answer;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.ui.app.CommonH5Act;
import com.melvodor.client.android.ui.circle.GroupListAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 发布需求
 */
public class AnswerIssueAct extends BaseAct implements View.OnClickListener
{
	@ViewInject(id = R.id.money)
    TextView money;
	
	@ViewInject(id = R.id.group_view)
    ViewGroup group_view;
	
	@ViewInject(id = R.id.extension)
    ImageView extension;
	
	@ViewInject(id = R.id.circle_name)
    TextView circle_name;
	
	@ViewInject(id = R.id.price1)
    TextView price1;
	
	@ViewInject(id = R.id.price2)
    TextView price2;
	
	@ViewInject(id = R.id.anonymous)
	CheckBox anonymous;
	
	@ViewInject(id = R.id.answer_extension)
    TextView answer_extension;
	
	@ViewInject(id = R.id.answer_money)
    private EditText answer_money;
	
	@ViewInject(id = R.id.answer_content)
    private EditText answer_content;
	
	@ViewInject(id = R.id.money_rule)
    private ImageView money_rule;
	
	@ViewInject(id = R.id.btn_next)
    private Button btn_next;

	private double total_amount;
	private double promotion_money;
	String group_id;
	/**
	 * Total as text (typed amount plus real_price when the extension is selected); "0" once the
	 * amount stops being valid; sent on as total_amount.
	 */
	private String real_money;
	private String name;
	/**
	 * Price fields and member_count describe the selected circle; they come from the launching
	 * intent and are replaced when a circle is picked.
	 */
	double original_price;
	double real_price;
	String member_count;
	/**
	 * 1 when the anonymous box is checked, otherwise 0; passed to the payment screen unchanged.
	 */
	private int is_cryptonym;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_answer_issue);
	}

	@Override
	protected void initData() {

		initLeftIv(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		initTextTitle(getResources().getString(R.string.makerstar_answer_publish_answer));
		
		// Missing extras leave the strings null and the prices 0; the circle row is filled only
		// when name is present.
		group_id = getIntent().getStringExtra("group_id");
		name = getIntent().getStringExtra("name");
		original_price = getIntent().getDoubleExtra("original_price", 0);
		real_price = getIntent().getDoubleExtra("real_price", 0);
		member_count = getIntent().getStringExtra("count");
		
		// Next stays disabled until the amount watcher sees a usable amount.
		btn_next.setEnabled(false);
		btn_next.setBackgroundResource(R.drawable.shape_member_enable);
		if(StringUtil.isNotEmpty(name)){
			circle_name.setText(name);
			price1.setText(original_price + getResources().getString(R.string.unit));
			// Strikes through the original price so it reads as the old price next to real_price.
			price1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			price2.setText(real_price + getResources().getString(R.string.unit));
			answer_extension.setText("(" +getResources().getString(R.string.makerstar_answer_remind) + member_count + getResources().getString(R.string.makerstar_answer_join) + ")");
		}
		ViewHelper.setPricePoint(answer_money);
	}

	@Override
	protected void initEvent() {
		
		money_rule.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		group_view.setOnClickListener(this);
		extension.setOnClickListener(this);
		
		answer_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Example: text "20" with the extension selected and real_price 5 gives p = 25,
				// money shows the getShowPrice2 form plus the unit, and real_money becomes "25.0".
				String money1 = s.toString().trim();
				// Only input that is non-empty and whose first character passes
				// ViewHelper.isNumeric enables next; anything else clears the total and disables
				// the button.
				if(StringUtil.isNotEmpty(money1) && ViewHelper.isNumeric(money1.substring(0, 1))){
					double p = Double.valueOf(money1);
					if(extension.isSelected()){
						p = p + real_price;
					}
					money.setText(ViewHelper.getShowPrice2(p) +  getResources().getString(R.string.unit));
					real_money = p + "";
					btn_next.setEnabled(true);
					btn_next.setBackgroundResource(R.drawable.shape_member_able);
				}else{
					money.setText("");
					real_money = "0";
					btn_next.setEnabled(false);
					btn_next.setBackgroundResource(R.drawable.shape_member_enable);
				}
			}
		});
		
		anonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					is_cryptonym = 1;//1是 0否
				}else{
					is_cryptonym = 0;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the reward rules page in CommonH5Act with an empty title.
		case R.id.money_rule://赏金规则
			if(!AppUtil.isFastClick()){
				Intent intent = new Intent(this, CommonH5Act.class);
				intent.putExtra("title", "");
				intent.putExtra("url", "/crowdsourcereward/rewardRule");
				startActivity(intent);
			}
			break;
		// Opens GroupListAct with type "3"; request code 0 is what onActivityResult matches to
		// read the chosen circle.
		case 	R.id.group_view://圈子
			if(!AppUtil.isFastClick()){
				Intent intent = new Intent(this, GroupListAct.class);
				intent.putExtra("type", "3");
				startActivityForResult(intent, 0);
			}
			break;
		// The extension can only be toggled once a circle name is shown, because it adds that
		// circle's real_price.
		case R.id.extension:
			if(StringUtil.isNotEmpty(circle_name.getText().toString())){
				extension.setSelected(!extension.isSelected()?true:false);
				// Recomputes the total with the new toggle state when an amount is present; the
				// enabled state of next is left unchanged.
				String money1 = answer_money.getText().toString().trim();
				if(StringUtil.isNotEmpty(money1)){
					double p = Double.valueOf(money1);
					if(extension.isSelected()){
						p = p + real_price;
					}
					money.setText(ViewHelper.getShowPrice2(p) +  getResources().getString(R.string.unit));
					real_money = p + "";
				}
			}else{
				ToastUtil.show(this, R.string.makerstar_answer_extension_sel);
			}
			break;
		case R.id.btn_next:
			if(!AppUtil.isFastClick()){
				// Checks run in order: description, sensitive words, empty amount, then a minimum
				// of 1, so "0.5" stops here with a toast and no request is sent.
				String content = answer_content.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					ToastUtil.show(AnswerIssueAct.this, "请填写需求详细描述");
					return;
				}
				// A description with a sensitive word gets no further; any message comes from
				// StringUtil.hasSensitiveword.
				if(!StringUtil.hasSensitiveword(AnswerIssueAct.this, content)){
					
					String money = answer_money.getText().toString().trim();
					if (TextUtils.isEmpty(money)) {
						ToastUtil.show(AnswerIssueAct.this, "请输入金额");
						return;
					}
					if (Double.parseDouble(money) < 1) {
						ToastUtil.show(AnswerIssueAct.this, "赏金金额不能小于一元");
						return;
					}
					toNext(content,money);
				}
			}
			break;
		default:
			break;
		}
	}

	private void toNext(final String content, final String money) {
		// The request body is built from an empty values map through
		// RequestParamsUtil.getHttpParamsV2.
		AjaxParams params = new AjaxParams();
		HashMap<String, Object> values = new HashMap<String, Object>();
		params.put("params", RequestParamsUtil.getHttpParamsV2(values));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// available_balance is read from the data object; a missing object or empty value
				// makes the passed balance "0".
				String balance = null;
				JSONObject jso = resp.optJSONObject("data");
				if(jso != null){
					balance = jso.optString("available_balance");
				}
				Intent intent = new Intent(AnswerIssueAct.this, AnswerPayAct.class);
				intent.putExtra("balance", StringUtil.isEmpty(balance)?"0":balance);
				intent.putExtra("content", content);
				// promotion_money is a double extra: real_price when the extension is selected,
				// otherwise 0; total_amount is the string real_money, while money is the raw typed
				// amount.
				intent.putExtra("promotion_money", extension.isSelected()?real_price:0);
				intent.putExtra("group_id", group_id);
				intent.putExtra("is_cryptonym", is_cryptonym);
				intent.putExtra("total_amount", real_money);
				intent.putExtra("money", money);
				startActivity(intent);
				
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.GET_MEMBER_WALLET, params);
	}

	@Override
	public void onBackPressed() {
		// Hides the keyboard before closing so it does not stay open over the previous screen.
		ViewHelper.hideSoftInputFromWindow(this);
		finish();
	}
	
    /**
     * Closes this screen whenever an AnswerIssueEvent is delivered to it.
     */
    public void onEvent(EventNotify.AnswerIssueEvent e) {
    	finish();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 (the circle picker) is handled; resultCode is not checked, but a
		// null data intent leaves everything as it was.
		if(requestCode == 0){
			if(data != null){
				String group_name = data.getStringExtra("name");
				circle_name.setText(group_name);
				group_id = data.getStringExtra("id");
				original_price = data.getDoubleExtra("original_price", 0);
				real_price = data.getDoubleExtra("real_price", 0);
				member_count = data.getStringExtra("count");
				
				price1.setText(original_price + getResources().getString(R.string.unit));
				price1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				price2.setText(real_price + getResources().getString(R.string.unit));
				answer_extension.setText("(" + getResources().getString(R.string.makerstar_answer_remind) + member_count + getResources().getString(R.string.makerstar_answer_join) + ")");
				// Recomputes the total with the new circle's real_price when an amount is already
				// typed, so an active extension follows the newly picked circle.
				String money1 = answer_money.getText().toString().trim();
				if(StringUtil.isNotEmpty(money1)){
					double p = Double.valueOf(money1);
					if(extension.isSelected()){
						p = p + real_price;
					}
					money.setText(ViewHelper.getShowPrice(p) +  getResources().getString(R.string.unit));
					real_money = p + "";
				}
			}
		}
	}
}

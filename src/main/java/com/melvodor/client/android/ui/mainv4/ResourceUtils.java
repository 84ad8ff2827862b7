/*
 * Maps a type code string and a data string to a screen opened from the given Activity. fillData
 * does the routing. Code "1" needs login and then calls checkHasDeposit, "2" opens the QR scanner,
 * "3" opens resource detail with data as the id, "4" opens a web view with data as the url, "5"
 * opens appointments when logged in, and "6" opens MoveOfficeAct. An empty or unmatched code does
 * nothing.
 */
package com.melvodor.client.android.ui.mainv4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.CommonWebViewAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.ui.search.QrCaptureActivity;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.ui.v2.MoveOfficeAct;
import com.melvodor.client.android.ui.v2.OpenMemberAct;
import com.melvodor.client.android.ui.v2.ProductAllottAct;
import com.melvodor.client.android.ui.v2.ResourceAppointmentAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ResourceUtils {
	/**
	 * All Intents are started from and built with this Activity.
	 */
	Activity mContext;
	public ResourceUtils(Activity mContext){
		this.mContext=mContext;
	}
	
	public void toResource(){

	}
	

	void fillData(String type,String data){
		if(StringUtil.isNotEmpty(type)){
			if(TextUtils.equals("1", type)){
				// Without login, codes "1" and "5" open the login screen instead of their target.
				if(LoginAction.isLogin(mContext)){
					checkHasDeposit(data);
				}
				else{
					mContext.startActivity(new Intent(mContext,LoginAct.class));
				}
			}
			else if(TextUtils.equals("2", type)){
				mContext.startActivity(new Intent(mContext,QrCaptureActivity.class));
			}
			else if(TextUtils.equals("6", type)){
				mContext.startActivity(new Intent(mContext,MoveOfficeAct.class));
			}
			else if(TextUtils.equals("3", type)){
				Intent in=new Intent(mContext,ResourceDetailV4Act.class);
				in.putExtra("id",data);
				mContext.startActivity(in);
			}
			else if(TextUtils.equals("4", type)){
				Intent in=new Intent(mContext, CommonWebViewAct.class);
				in.putExtra("url",data);
				// The web view title always comes from one fixed string resource, whatever the
				// url.
				in.putExtra("name",mContext.getResources().getString(R.string.move_introduce));
				mContext.startActivity(in);
			}
			else if(TextUtils.equals("5", type)){
				if(LoginAction.isLogin(mContext)){
					mContext.startActivity(new Intent(mContext,ResourceAppointmentAct.class));
				}
				else{
					mContext.startActivity(new Intent(mContext,LoginAct.class));
				}
			}
		}
	}

	// data 格式: 企业id&名称&服务id&链接
	private void checkHasDeposit(final String data) {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		// The request carries an empty parameter map.
		params.put("params", RequestParamsUtil.getHttpParams(map));

		new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				JSONObject obj = resp.optJSONObject("data");
				if(obj!=null){
					// The three fields are read as strings; a missing key gives an empty string.
					String is_has_deposit=obj.optString("is_has_deposit");
					String card_desc=obj.optString("card_desc");
					String member_card_deposit=obj.optString("member_card_deposit");
					if(StringUtil.isNotEmpty(is_has_deposit)){
						// Only the exact value "1" takes the deposit branch; any other non-empty
						// value goes to the membership branch, and an empty value does nothing.
						if(TextUtils.equals("1", is_has_deposit)){//有押金
							if (StringUtil.isNotEmpty(data)) {
								// Example: "12&RoomA&7&page" gives enterprise id 12, name RoomA,
								// service id 7 and link page; with fewer than four parts nothing
								// opens.
								String[] temp = data.split("&");
								if(temp!=null&&temp.length>=4){
									String name=temp[1];
									String en_id=temp[0];
									String service_id=temp[2];
									Intent intent=new Intent(mContext,ProductAllottAct.class);
									intent.putExtra("reserve_id", service_id);
									intent.putExtra("reserve_name", name);
									intent.putExtra("enterprise_id", en_id);
									// The extra named type carries the literal text "type".
									intent.putExtra("type", "type");
									mContext.startActivity(intent);
								}
							}
						}
						else {//没押金
							if (StringUtil.isNotEmpty(data)) {
								String[] temp = data.split("&");
								if(temp!=null&&temp.length>=4){
									String name=temp[1];
									String en_id=temp[0];
									String service_id=temp[2];
									Intent in = new Intent(mContext, OpenMemberAct.class);
									// The membership screen also receives the deposit amount from
									// the response and the fourth data part as its url.
									in.putExtra("money",member_card_deposit);
									in.putExtra("reserve_id", service_id);
									in.putExtra("reserve_name", name);
									in.putExtra("enterprise_id", en_id);
									in.putExtra("url", temp[3]);
									mContext.startActivity(in);
								}
							}
						}
					}
				}
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(Constant.CHECK_HAS_DEPOSIT, params);
	}
}

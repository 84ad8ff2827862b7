/*
 * Keeps the signed-in user's session. saveSessionInfo parses the login JSON and stores the token,
 * the owner id and the raw session in AppPreference. saveUserInfo writes the user JSON to the
 * "user_info" preferences, fills App's in-memory user and token, logs into the EMClient chat
 * service and posts UserUpateEvent. handleLoginResult and logout broadcast ACTION_LOGIN_SUCCESS or
 * ACTION_LOGOUT_SUCCESS, register or unregister XGPush and record that in a default-preferences
 * flag. An instance ties one Activity to the login broadcast so the activity finishes once login
 * succeeds.
 */
package com.melvodor.client.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.SessionInfo;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.entity.UserCatNum;
import com.melvodor.client.android.lambdainterface.AsyncCallback;
import com.melvodor.client.android.ui.app.AppPreference;
import com.melvodor.client.android.ui.main.MainActivity;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAction {
	
    /**
     * Same value as PRE_USER_INFO_KEY and as the file name hard-coded in getPreferences, so the
     * file and its single key share the name "user_info".
     */
    public static final String PRE_USER_FILE = "user_info";
	
	public static final String PRE_USER_KEY = "user_";
	
	public static final String PRE_ENTERPRISE_KEY = "enterprise_";
	
	public static final String PRE_MEMBER_KEY = "member_";
	
	public static final String PRE_DEVICE_INFO_KEY = "device_info";
	
    public static final String PRE_USER_INFO_KEY = "user_info";
    
    /**
     * Sent by handleLoginResult; the receiver registered in onCreate listens for it.
     */
    public static final String ACTION_LOGIN_SUCCESS = "com.melvodor.client.android.login";
    
    /**
     * Sent by logout; no receiver for it is registered here.
     */
    public static final String ACTION_LOGOUT_SUCCESS = "com.melvodor.client.android.logout";

    public static final String REQ_USER_INFO = "/user/personalinfo/personInfo";

    /**
     * Default-preferences key holding whether XGPush was last registered (true) or unregistered
     * (false).
     */
    public static final String PRE_XG_KEY = "xg_login_flag";
	
	/**
	 * Activity to finish on login success, set once by the constructor.
	 */
	private Activity mActivity;
	
	public  LoginAction(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * Must be paired with onDestroy on the same instance; Android throws IllegalArgumentException
	 * when unregisterReceiver gets a receiver that was never registered.
	 */
	public void onCreate() {
		IntentFilter intentFilter = new IntentFilter(ACTION_LOGIN_SUCCESS);
		mActivity.registerReceiver(mReceiver, intentFilter);
	}
	
	public void onDestroy() {
		mActivity.unregisterReceiver(mReceiver);
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Skips finish when the activity is already finishing, e.g. when the broadcast arrives
			// during its own teardown.
			if (mActivity != null && !mActivity.isFinishing())
				mActivity.finish();
		}
	};
	
    /**
     * Precondition: data must be session JSON that contains a user object, otherwise getUserInfo()
     * yields null and reading its id throws. The token is stored under its own key because isLogin
     * checks only that key.
     */
    public static void saveSessionInfo(Context context,Gson gson, String data) {
    	SessionInfo sessionInfo = null;
    	sessionInfo = gson.fromJson(data, SessionInfo.class);
    	String token = sessionInfo.getToken();
    	String ownerId = sessionInfo.getUserInfo().getId();
    	User userInfo = sessionInfo.getUserInfo();
    	//save sessioninfo to PREFERENCE
    	AppPreference.I().putString("token", token);
    	AppPreference.I().putString("owner_id", ownerId);
    	AppPreference.I().putString("sessionInfo", data);
    	//save userinfo to the user_info preferences
    	saveUserInfo(context,gson.toJson(userInfo));
    	// Logs only whether the token and the session are present, not their values; the owner id
    	// is logged as is, or "null" when missing.
    	LogUtil.d("LoginAction", "token saved: "+StringUtil.isNotEmpty(AppPreference.I().getString("token", "")));
    	LogUtil.d("LoginAction", "owner_id: "+AppPreference.I().getString("owner_id", "null"));
    	LogUtil.d("LoginAction", "sessionInfo saved: "+StringUtil.isNotEmpty(AppPreference.I().getString("sessionInfo", "")));
    }
    
    /**
     * Returns null when no session has been saved or after logout cleared AppPreference; otherwise
     * each call parses a fresh SessionInfo from the stored JSON.
     */
    public static SessionInfo getSessionInfo(Context context) {
    	String sessionInfo = AppPreference.I().getString("sessionInfo", "");
    	if(sessionInfo.isEmpty()){
    		return null;
    	} else {
    		return new Gson().fromJson(sessionInfo, SessionInfo.class);
    	}
    }
    
    public static void saveUserInfo(Context context, String strUserInfo) {
    	SharedPreferences perf = getPreferences(context);
    	SharedPreferences.Editor editor = perf.edit();
    	// clear() drops any other keys in the user_info file, so afterwards it holds only
    	// PRE_USER_INFO_KEY; commit writes synchronously before the user is rebuilt.
    	editor.clear();
    	editor.putString(PRE_USER_INFO_KEY, strUserInfo);
    	editor.commit();
    	//build the current user with the stored location and city
    	User user = new Gson().fromJson(strUserInfo, User.class);
    	SharedPreferences  mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	// Location and city come from the default preferences, not from the server JSON, and
    	// default to 0 and "" when never stored.
    	user.setLatitude(mPreferences.getFloat("local_data_LAT", 0));
    	user.setLongitude(mPreferences.getFloat("local_data_LNG", 0));
    	user.setCityName(mPreferences.getString("key_local_city_name", ""));
    	user.setCityCode(mPreferences.getString("key_local_city_id", ""));
    	// App's user and token are replaced by this freshly parsed object.
    	App.getInstance().user = user;
    	App.getInstance().token = user.getToken();
    	// Chat login runs only when the user has a chat username, and its outcome is not reported
    	// back: errors are ignored, and success only loads groups and conversations into memory.
    	if(!StringUtil.isEmpty(user.getHxUsername())){
    		LogUtil.e("HX", "===111==="+user.getHxUsername());
			EMClient.getInstance().login(user.getHxUsername(),user.getHxPassword(),new EMCallBack() {//回调
				@Override
				public void onSuccess() {
					EMClient.getInstance().groupManager().loadAllGroups();
					EMClient.getInstance().chatManager().loadAllConversations();
				}
				@Override
				public void onProgress(int progress, String status) {
				}
				@Override
				public void onError(int code, String message) {
				}
			});
    	}
    	
		// The same event object is posted to both App buses, so listeners on either one see the
		// update.
		EventNotify.UserUpateEvent userUpateEvent = new EventNotify.UserUpateEvent();
        App.EVENTBUS.post(userUpateEvent);
        App.EVENTBUS_ACTIVITY.post(userUpateEvent);

    }
    
	/**
	 * Precondition: saveUserInfo must already have set App's user, since its id is read here and a
	 * null user throws. The login broadcast goes out first so activities holding a LoginAction
	 * finish; then the device registers with XGPush, passing App's token.
	 */
	public static void handleLoginResult(Context context){
		Intent intent = new Intent(LoginAction.ACTION_LOGIN_SUCCESS);
		context.sendBroadcast(intent);
		
		//登录后,进行推送注册
		App.getInstance().user.getId();
		String token = App.getInstance().token;
		LogUtil.i("XGPush", "注册推送账号");
		XGPushManager.registerPush(context.getApplicationContext(), token,
				new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						LogUtil.i("XGPush", "push_token is:" + data);
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {

					}
				});
		
		// The flag is set to true at once, before the asynchronous registration reports success or
		// failure.
		setXgPushStatus(context, true);
	}
	
	/**
	 * Logged in means only that AppPreference holds a non-empty token; App's in-memory user is not
	 * checked.
	 */
	public static boolean isLogin(Context context){
		return StringUtil.isNotEmpty(AppPreference.I().getString("token", ""));
	}

	/**
	 * True only when the user's isStay field is exactly "1"; App's user must be non-null.
	 */
	public static boolean isStay(Context context){
		return TextUtils.equals("1", App.getInstance().user.getIsStay());
	}

	/**
	 * The logout broadcast is sent before any data is cleared. Then the user_info and device_data
	 * preference files and AppPreference are emptied, which makes isLogin false.
	 */
	public static void logout(Context context) {
		Intent intent = new Intent(ACTION_LOGOUT_SUCCESS);
		context.sendBroadcast(intent);
		
		SharedPreferences preferences = getPreferences(context);
		preferences.edit().clear().commit();
		/*first, clear data and current persoanl profile*/
		preferences = context.getSharedPreferences("device_data", Context.MODE_PRIVATE);
		preferences.edit().clear().commit();
		AppPreference.I().clear();
		App.getInstance().token = null;
		// The user object is kept and only its token, id and mobile are nulled, so code that reads
		// App's user still gets a non-null object.
		User user = App.getInstance().user;
		if(user != null){
			user.setToken(null);
			user.setId(null);
			user.setMobile(null);
		}
		App.getInstance().deleteCache(context);
		
		//退出登录,消除推送
		unregisterXGPush(context);
		// Unlike saveUserInfo, this posts only to EVENTBUS, not to EVENTBUS_ACTIVITY.
		App.EVENTBUS.post(new EventNotify.UserUpateEvent());

        UMengAnalytics.onLogout();
        JPushInterface.deleteAlias(context, 100);
	}
	
	/**
	 * 退出登录,消除推送
	 */
	public static void unregisterXGPush(Context context) {
		// 退出登录,消除推送
		LogUtil.i("XGPush", "注销推送");
		// The callback only logs; the stored flag below is set to false whatever the outcome.
		XGPushManager.unregisterPush(context.getApplicationContext(),
				new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						LogUtil.i("XGPush", "unregisterPush success:" + data);
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						LogUtil.i("XGPush", "unregisterPush fail:" + data);
					}
				});
		
		setXgPushStatus(context, false);
	}

	/**
	 * The same file that saveUserInfo fills and logout clears.
	 */
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
	}
	
    /**
     * Does nothing unless a token is stored and context is an Activity, since the dialog needs an
     * activity window. The dialog's only button logs out and then restarts through resetApp.
     */
    public static void tokenError(final Context context) {
        if (!isLogin(context)) {
            LogUtil.w("LoginAction", "用户未登录");
            return;
        }

        if (!(context instanceof Activity)) {
            LogUtil.i("LoginAction", "context not instanceof Activity");
            return;
        }



        new AlertDialog.Builder(context).setMessage(
                "用户登录信息已过期,请重新登录").setNegativeButton("好", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginAction.logout(context);
                LoginAction.resetApp((Activity) context);
            }
        }).show();
    }

    /**
     * 重启App
     * @param activity
     */
    public static void resetApp(Activity activity) {
        // Hands the current activity and an intent for MainActivity to TaskHelper.finishAffinity.
        Intent intent = new Intent(activity, MainActivity.class);
        TaskHelper.finishAffinity(activity, intent);
    }

	/**
	 * Fire-and-forget refresh: asyncGetUserInfo still saves the response, and errors are only
	 * printed.
	 */
	public static void getUserInfo(Context context) {
		asyncGetUserInfo(context, new AsyncCallback<String>() {
			@Override
			public void onSuccess(String value) {
			}

			@Override
			public void onError(Exception e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * GETs the personal-info endpoint with no progress dialog or toast. On business success the
	 * "data" object is saved as the new session through saveSessionInfo, which also replaces App's
	 * user, and its JSON string goes to the callback. A missing "data" object ends in
	 * callback.onError with the JSONException. The callback is invoked only from
	 * onBusinessSuccess.
	 */
	public static void asyncGetUserInfo(final Context context, final AsyncCallback<String> callback) {
		String url = Config.FANJIAN_HOME_PRE + LoginAction.REQ_USER_INFO;

		CommonHttp commonHttp = new CommonHttp(context, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				try {
					String response = resp.getJSONObject("data").toString();
					LoginAction.saveSessionInfo(context, new Gson(), response);

					callback.onSuccess(response);
				} catch (JSONException e) {
					callback.onError(e);
				}
			}
		});

		commonHttp.configMethod(CommonHttp.Method.GET)
				.showDialog(false)
				.showToast(false)
				.sendRequest(url);
	}

	/**
	 * Each subscription starts a new request; the result is emitted once and followed by
	 * completion, or the JSONException is passed to onError.
	 */
	public static Observable<String> rxRefreshUserInfo(final Context context) {
		return Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(@NonNull final ObservableEmitter<String> emitter) throws Exception {
				asyncGetUserInfo(context, new AsyncCallback<String>() {
					@Override
					public void onSuccess(String value) {
						emitter.onNext(value);
						emitter.onComplete();
					}

					@Override
					public void onError(Exception e) {
						emitter.onError(e);
					}
				});
			}
		});
	}

	/**
	 * commit writes synchronously, so the flag is on disk before handleLoginResult or
	 * unregisterXGPush returns.
	 */
	private static void setXgPushStatus(Context context, boolean isOpen) {
		SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
		spf.edit().putBoolean(PRE_XG_KEY, isOpen).commit();
	}


	/**
	 * Both modes keep TYPE_CLASS_TEXT and swap only the password variation, between visible and
	 * masked.
	 */
	public static void setPasswordVisible(EditText et , boolean isVisible){
		if(isVisible){
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// Puts the caret after the last character once the input type has changed, e.g. 8
		// characters gives position 8.
		int position = ViewHelper.getTextViewContent(et).length();
		et.setSelection(position);
	}

	/**
	 * Adds count to the stored collect number, e.g. "12" with -1 becomes "11". Nothing happens
	 * when catNum is null; a non-numeric value is printed, left unchanged and posts no event.
	 * App's user must be non-null.
	 */
	public static void setCollectCount(int count) {
		UserCatNum userCatNum = App.getInstance().user.getCatNum();
		if (userCatNum != null) {
			try {
				int collect = Integer.parseInt(userCatNum.getCollectNum());
				collect += count;
				userCatNum.setCollectNum(String.valueOf(collect));

				App.EVENTBUS.post(new EventNotify.UserUpateEvent());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Works like setCollectCount on the focus number, e.g. "3" with 2 becomes "5".
	 */
	public static void setFocusCount(int count) {
		UserCatNum userCatNum = App.getInstance().user.getCatNum();
		if (userCatNum != null) {
			try {
				int focus = Integer.parseInt(userCatNum.getFocusNum());
				focus += count;
				userCatNum.setFocusNum(String.valueOf(focus));

				App.EVENTBUS.post(new EventNotify.UserUpateEvent());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike the two methods above, replaces the fans number with count instead of adding to it,
	 * e.g. 5 stores "5" whatever was there.
	 */
	public static void setFansCount(int count) {
		UserCatNum userCatNum = App.getInstance().user.getCatNum();
		if (userCatNum != null) {
			try {
				userCatNum.setFansNum(String.valueOf(count));

				App.EVENTBUS.post(new EventNotify.UserUpateEvent());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
}

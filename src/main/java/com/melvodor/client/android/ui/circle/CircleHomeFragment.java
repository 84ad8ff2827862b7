/*
 * Shows three circle pages (latest, mine, find) in a ViewPager kept in step with a row of
 * radio-button tabs, and sends the user to login for the mine and find tabs and the post and
 * message buttons. Swiping checks the matching tab and checking a tab moves the pager, so the two
 * listeners drive each other; each tab change also appends a page name and time to
 * App.stringBuffer. Logout and login broadcasts, registered in initData and unregistered in
 * onDestroyView, reset the pager or refetch message counts. Counts come from a POST request and
 * are compared with per-type counts kept in default SharedPreferences.
 */
package com.melvodor.client.android.ui.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.MyFragmentPagerAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleHomeFragment extends BaseFragment implements View.OnClickListener{

    @ViewInject(id = R.id.circle_home)
    private ViewPager circle_home;

    @ViewInject(id = R.id.tab_new)
    private RadioButton tab_new;
    @ViewInject(id = R.id.tab_mine)
    private RadioButton tab_mine;
    @ViewInject(id = R.id.tab_find)
    private RadioButton tab_find;


    @ViewInject(id = R.id.rg)
    RadioGroup  rg;
    @ViewInject(id = R.id.btn_submit)
    private ImageView btn_submit;
    @ViewInject(id = R.id.btn_message)
    private ImageView btn_message;

    @ViewInject(id = R.id.countView)
    TextView  countView;


    @ViewInject(id = R.id.main_content)
    private ViewGroup main_content;

    @ViewInject(id =R.id.moreView)
    ImageView moreView;


    /**
     * Created once in initData; the adapter list order new, mine, find matches pager positions 0,
     * 1 and 2 used by both listeners and by onActivityResult.
     */
    private CircleNewFragment circleNewFragment;  //最新
    private CircleMineFragment circleMineFragment; //我的圈子
    private CircleFindFragment circleFindFragment; //发现圈子

    /**
     * Key for the total count saved in onResume; getMessageCount only stores the per-type counts
     * while this value is still 0 or below.
     */
    private static final  String PRE_MSG="pre_msg";
    private SharedPreferences preferences;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_circle_home,container,false);
        countView = (TextView) view.findViewById(R.id.countView);
        return view;
    }
    @Override
    protected void initData() {
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // With three pages a limit of 3 keeps every page alive, so switching tabs does not rebuild
        // the child fragments.
        circle_home.setOffscreenPageLimit(3);
        IntentFilter intentFilter=new IntentFilter("com.melvodor.client.android.logout");
	    IntentFilter intentFilter2=new IntentFilter("com.melvodor.client.android.login");
	    // Both receivers are tied to the activity and removed in onDestroyView, so each
	    // registration here must be matched by one view destruction.
	    getActivity().registerReceiver(mReceiver, intentFilter);
	    getActivity().registerReceiver(mReceiver2, intentFilter2);
        circleNewFragment=new CircleNewFragment();
        circleMineFragment=new CircleMineFragment();
        circleFindFragment=new CircleFindFragment();
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(circleNewFragment);
        list.add(circleMineFragment);
        list.add(circleFindFragment);
        circle_home.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(),list));
        // Starts on the latest page and logs that visit in the same "Name|time," form the
        // listeners append.
        tab_new.setChecked(true);
        circleNewFragment.isVisible=true;
        getMessageCount();
        App.stringBuffer.append("CircleNewFragment|"+ViewHelper.getCurrentTime()+",");
    }

    @Override
    protected void initEvent() {
        circle_home.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                LogUtil.i(TAG, "viewpager选中");
                // Position 0 maps to the new tab, 1 to mine and any other to find; checking the
                // tab then runs the radio group listener, which sets the same page again and
                // refreshes it.
                if(arg0==0){
                    App.stringBuffer.append("CircleNewFragment|"+ViewHelper.getCurrentTime()+",");
                    tab_new.setChecked(true);
                }else if(1==arg0){
                    App.stringBuffer.append("CircleMineFragment|"+ViewHelper.getCurrentTime()+",");
                    tab_mine.setChecked(true);
                }else{
                    App.stringBuffer.append("CircleFindFragment|"+ViewHelper.getCurrentTime()+",");
                    tab_find.setChecked(true);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0,  int arg1) {
                switch (arg1) {
                    case R.id.tab_new:
                        statisticsItem("2","39","0");
                        App.stringBuffer.append("CircleNewFragment|"+ViewHelper.getCurrentTime()+",");
                        circle_home.setCurrentItem(0);
                        circleNewFragment.isVisible=true;
                        // The latest page always gets a refresh call with NEW_IS_GET passed in,
                        // while mine and find are only refreshed while their flag is false.
                        if(circleNewFragment!=null) circleNewFragment.refreshView(NEW_IS_GET);
                        break;
                    case R.id.tab_mine:
                        statisticsItem("2","40","0");
                        App.stringBuffer.append("CircleMineFragment|"+ViewHelper.getCurrentTime()+",");
                        // Without login the tab snaps back: pager to page 0, new tab checked,
                        // which re-enters this listener in the tab_new branch, then the login
                        // screen opens.
                        if (!LoginAction.isLogin(getActivity())) {
                            circle_home.setCurrentItem(0);
                            tab_new.setChecked(true);
                            startActivity(LoginAct.class);
                        } else {
                            circle_home.setCurrentItem(1);
                            circleMineFragment.isVisible=true;
                            if(!MINE_IS_GET&&circleMineFragment!=null) circleMineFragment.refreshView(null);
                        }
                        break;
                    case R.id.tab_find:
                        App.stringBuffer.append("CircleFindFragment|"+ViewHelper.getCurrentTime()+",");
                        if (!LoginAction.isLogin(getActivity())) {
                            circle_home.setCurrentItem(0);
                            tab_new.setChecked(true);
                            startActivity(LoginAct.class);
                        } else {
                            // Unlike the mine tab, the find statistic is recorded only after the
                            // login check passes.
                            statisticsItem("2","41","0");
                            circle_home.setCurrentItem(2);
                            circleFindFragment.isVisible=true;
                            if(!FIND_IS_GET&&circleFindFragment!=null) circleFindFragment.refreshView(null);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        btn_submit.setOnClickListener(this);
        btn_message.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // isFastClick drops quick repeat taps; request code 4 brings the result back to
                // onActivityResult, which reloads all three pages.
                if(!AppUtil.isFastClick()){
                    if(LoginAction.isLogin(getActivity())){
                        Intent intent = new Intent(getActivity(),FeedIssueAct.class);
                        startActivityForResult(intent, 4);
                    }else{
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.btn_message:
                if(!AppUtil.isLongFastClick()){
                    if(LoginAction.isLogin(getActivity())){
                        // Opening the message screen hides the badge and passes the per-type
                        // counts from the last successful getMessageCount, which stay 0 until one
                        // succeeds.
                        countView.setVisibility(View.GONE);
                        moreView.setVisibility(View.GONE);
                        Intent in = new Intent(getActivity(),CircleMessageAct.class);
                        in.putExtra("likeMyCount",likeMyCount);
                        in.putExtra("replyMyCount",replyMyCount);
                        in.putExtra("atMyCount",atMyCount);
                        startActivity(in);
                    }else{
                        startActivity(LoginAct.class);
                    }
                }
                break;
            default:
                break;
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e(TAG, "---------onActivityResult-----------"+requestCode);
        // Counts are refetched after every result, whatever the request or result code.
        getMessageCount();
		// Request code picks the pages to reload: 1 and 4 all three, 2 and 6 mine, 3 find; case 5
		// has no break, so after new and mine it continues into case 6 and mine is refreshed a
		// second time.
		switch(requestCode){
		  case 1:
		  case 4:
			  circleNewFragment.refreshView(null);
			  circleMineFragment.refreshView(null);
			  circleFindFragment.refreshView(null);
			 break;
		  case 2:
              circleMineFragment.refreshView(null);
			  break;
		  case 3:
			  circleFindFragment.refreshView(null);
			  break;
		  case 5:
			  circleNewFragment.refreshView(null);
              circleMineFragment.refreshView(null);
		  case 6:
			  circleMineFragment.refreshView(null);
			  break;
          case 131075:
              circleNewFragment.refreshView(null);
              circleMineFragment.refreshView(null);
              break;
		  default:
		   break;
		}
	}

	/**
	 * Opens login and resets to the latest page; checking tab_new also runs the tab listener's
	 * new-tab branch.
	 */
	public void initStatus(){
		startActivity(LoginAct.class);
		circle_home.setCurrentItem(0);
		tab_new.setChecked(true);
	}

    /**
     * Same rule as the tab listener: the latest page is always asked, mine and find only while
     * their flag is false.
     */
    public void refreshView(Bundle bundle) {
        if(circleNewFragment!=null) circleNewFragment.refreshView(NEW_IS_GET);
        if(!MINE_IS_GET&&circleMineFragment!=null) circleMineFragment.refreshView(null);
        if(!FIND_IS_GET&&circleFindFragment!=null) circleFindFragment.refreshView(null);
    }
	
	/**
	 * Static, so shared by every instance of this fragment; the logout receiver clears all three
	 * so each page reloads on its next refresh.
	 */
	public static boolean NEW_IS_GET = false;
    public static boolean MINE_IS_GET = false;
    public static boolean FIND_IS_GET = false;

    /**
     * Filled by getMessageCount; myCount is the total that is compared with the sum of the stored
     * per-type counts.
     */
    int myCount,likeMyCount,replyMyCount,atMyCount;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On logout the badge is hidden, the load flags cleared and the pager returned to the
            // latest page, the one tab usable without login.
            countView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
            CircleHomeFragment.NEW_IS_GET=false;
            CircleHomeFragment.MINE_IS_GET=false;
            CircleHomeFragment.FIND_IS_GET=false;
            App.stringBuffer.append("CircleNewFragment|"+ViewHelper.getCurrentTime()+",");
            circle_home.setCurrentItem(0);
            tab_new.setChecked(true);
        }
    };
    private BroadcastReceiver mReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On login the counts are fetched for the new session.
            getMessageCount();
        }
    };
    //圈子提醒数量
    private void getMessageCount(){
        // Without login no request is sent and the count fields keep their previous values.
        if(LoginAction.isLogin(getActivity())){
            AjaxParams params = new AjaxParams();
            params.put("params", RequestParamsUtil.getHttpParams(new HashMap<String, String>()));
            new CommonHttp(getActivity(),new CommonHttp.HttpResultHandlerImpl(){
                @Override
                public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                    try {
                        int msg=preferences.getInt(PRE_MSG,0);
                        JSONObject js=(JSONObject)resp.get("data");
                        myCount=js.optInt("myCount",0);
                        replyMyCount=js.optInt("replyMyCount",0);
                        likeMyCount=js.optInt("likeMyCount",0);
                        // The at count is read from the response key atCount, while the intent
                        // extra and field use atMyCount.
                        atMyCount=js.optInt("atCount",0);
                        int local_reply=preferences.getInt(CircleMessageAct.PRE_MSG_1,0);
                        int local_like=preferences.getInt(CircleMessageAct.PRE_MSG_2,0);
                        int local_at=preferences.getInt(CircleMessageAct.PRE_MSG_3,0);

                        int m=local_like+local_reply+local_at;

                        // Example: stored counts 2 + 1 + 0 = 3 and myCount 5 calls
                        // setMessageCount(2). With nothing stored (sum 0) and PRE_MSG still 0 or
                        // below, the server counts are saved as the per-type baseline instead.
                        if(myCount>m&&m>0){
                            setMessageCount(myCount-m);
                        }else if(msg<=0){
                            saveMessageCount(CircleMessageAct.PRE_MSG_1,replyMyCount);
                            saveMessageCount(CircleMessageAct.PRE_MSG_2,likeMyCount);
                            saveMessageCount(CircleMessageAct.PRE_MSG_3,atMyCount);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).showDialog(false).showToast(false).configMethod(CommonHttp.Method.POST).sendRequest(Constant.GET_COUNT,params);
        }
    }
    /**
     * Hides both the count badge and the more indicator; the count argument does not change what
     * is shown.
     */
    public void setMessageCount(int count){
        countView.setVisibility(View.GONE);
        moreView.setVisibility(View.GONE);
    }
    private void saveMessageCount(String key,int count) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, count);
        // commit writes synchronously, so the values are readable by the next getInt call in
        // onResume or getMessageCount.
        editor.commit();
    }

    @Override
    public void onResume() {
        // preferences is set in initData, so this block is skipped for any resume before that.
        if(preferences!=null){
            int local_reply=preferences.getInt(CircleMessageAct.PRE_MSG_1,0);
            int local_like=preferences.getInt(CircleMessageAct.PRE_MSG_2,0);
            int local_at=preferences.getInt(CircleMessageAct.PRE_MSG_3,0);
            int count=local_reply+local_like+local_at;
            // Example: myCount 5 and stored sum 3 saves 5 under PRE_MSG and calls
            // setMessageCount(2); once PRE_MSG is above 0, getMessageCount no longer overwrites
            // the per-type baseline.
            if(myCount-count>0){
                saveMessageCount(PRE_MSG,myCount);
                setMessageCount(myCount-count);
            }
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Matches the two registerReceiver calls in initData; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mReceiver);
        getActivity().unregisterReceiver(mReceiver2);
        super.onDestroyView();
    }
}

/*
 * Shows a company contact directory that is fetched by a POST request and grouped by department in
 * an expandable list, with a search over every contact's name. The success callback of
 * getContactDirectory parses the response into enterpriseContact. parseResult then fills the
 * company header, flattens each department's contacts into allContactList and builds the
 * department adapter. Tapping the search bar hides the header, shows the result list and slides a
 * horizontal scroll row to the search field; the cancel button reverses this. Typed text filters
 * allContactList into searchList, which the inner adapter shows with chat and call buttons.
 */
package com.melvodor.client.android.ui.v4;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.chatuidemo.db.UserApiModel;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.EnterpriseContactAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EnterpriseContact;
import com.melvodor.client.android.ui.message.chat.ChatActivity;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.ListViewForScrollView;
import com.melvodor.client.android.widget.NestedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Overrides the initView, initData and initEvent hooks of BaseAct, and is itself the click
 * listener for the back, search, cancel and report buttons registered in initEvent.
 */
public class EnterpriseAddressBookAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.title)
    private TextView title;
    @ViewInject(id = R.id.iv_back)
    private ImageView iv_back;
    // 企业信息
    @ViewInject(id = R.id.h_scrollview)
    private HorizontalScrollView h_scrollview;
    /**
     * This is the outer vertical scroller around the department list. onGroupClick scrolls it to
     * an offset estimated from the group index.
     */
    @ViewInject(id = R.id.scroll_view)
    private ScrollView scroll_view;
    @ViewInject(id = R.id.enterprise_into_view)
    private ViewGroup enterprise_into_view;
    @ViewInject(id = R.id.enterprise_into_layout)
    private ViewGroup enterprise_into_layout;
    @ViewInject(id = R.id.enterprise_photo)
    private ImageView enterprise_photo;
    @ViewInject(id = R.id.search_layer1)
    private ViewGroup search_layer1;
    @ViewInject(id = R.id.search_layer2)
    private ViewGroup search_layer2;
    @ViewInject(id = R.id.search_layout)
    private ViewGroup search_layout;
    @ViewInject(id = R.id.search_edit)
    private EditText search_edit;
    @ViewInject(id = R.id.empty_layout)
    private TextView empty_layout;
    @ViewInject(id = R.id.enterprise_name)
    private TextView enterprise_name;
    @ViewInject(id = R.id.colleague_count)
    private TextView colleague_count;
    @ViewInject(id = R.id.btn_cancel)
    private TextView btn_cancel;
    @ViewInject(id = R.id.btn_enterprise_error)
    private TextView btn_enterprise_error;
    @ViewInject(id = R.id.address_list)
    private NestedExpandableListView address_list;
    /**
     * Visible only in search mode. It is switched with enterprise_into_view in both search
     * branches of onClick.
     */
    @ViewInject(id = R.id.search_address_list)
    private ListViewForScrollView search_address_list;

    private EnterpriseContactAdapter mAdapter;
    private EnterpriseSearchContactAdapter searchAdapter;
    private EnterpriseContact enterpriseContact;
    /**
     * Same reference that is given to mAdapter. onGroupClick reads the department contact counts
     * from it by group position.
     */
    private List<EnterpriseContact.EnterpriseContactDirectory.Dept> mList;
    /**
     * Every contact of every department in one flat list, rebuilt by parseResult. refreshData
     * searches only this list.
     */
    private List<EnterpriseContact.EnterpriseContactDirectory.Dept.DeptContact> allContactList;
    /**
     * Always cleared and refilled in place, never reassigned, because this instance is the one
     * handed to searchAdapter in initData.
     */
    private List<EnterpriseContact.EnterpriseContactDirectory.Dept.DeptContact> searchList;

    /**
     * Screen width minus 60 dp, used both as the width of colleague_count and as the distance
     * runnable1 scrolls h_scrollview. If dip2px converts at density 3 on a 1080 px screen, this is
     * 1080 - 180 = 900 px, and width2 is 1080 - 222 = 858 px.
     */
    private int width1;
    private int width2;

    private AlphaAnimation mShowAction;
    private AlphaAnimation mHiddenAction;
    /**
     * Also the throttle window used by isFastClick, so a search toggle cannot start while the
     * previous fade is still running.
     */
    private static final long ANIMATION_TIME = 500;

    /**
     * Static, so all instances of this activity share it. It starts at 0, so the first click
     * always passes the throttle.
     */
    private static long lastClickTime = 0;

    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * activity. Message 1 is sent from the search_layer1 click with zero delay, so the keyboard
     * opens on a later pass of the message loop, after the click handler has returned.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ViewHelper.showSoftView(search_edit);
                    break;
                case 2:// 隐藏键盘
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ViewHelper.hideSoftInputFromWindow(EnterpriseAddressBookAct.this);
                            h_scrollview.smoothScrollTo(0, 0);
                            enterprise_into_view.startAnimation(mShowAction);
                        }
                    }).start();
                    // These two visibility changes run right away on the handler's thread. The
                    // keyboard, scroll and fade steps run in the started thread.
                    search_address_list.setVisibility(View.GONE);
                    enterprise_into_view.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Enters search mode. It scrolls the row left by width1 and fades the company header out.
     * Because the fade fills after, the header stays transparent until runnable2 fades it back in.
     */
    private Runnable runnable1 = new Runnable() {
        @Override
        public void run() {
            h_scrollview.smoothScrollTo(width1, 0);
            enterprise_into_view.startAnimation(mHiddenAction);// 内容淡出
        }
    };

    /**
     * Leaves search mode. It closes the keyboard, scrolls the row back to 0, fades the header in
     * and makes search_layer1 focusable again.
     */
    private Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            ViewHelper.hideSoftInputFromWindow(EnterpriseAddressBookAct.this);
            h_scrollview.smoothScrollTo(0, 0);
            enterprise_into_view.startAnimation(mShowAction);
            search_layer1.setFocusable(true);
            search_layer1.setFocusableInTouchMode(true);
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_enterprise_address_book);
    }

    @Override
    protected void initData() {
        width1 = App.getInstance().appData.getWidth() - DensityUtil.dip2px(this, 60);
        width2 = App.getInstance().appData.getWidth() - DensityUtil.dip2px(this, 74);

        // With fill-after set, each animation leaves the view at its final alpha instead of
        // snapping back to full opacity.
        mShowAction = new AlphaAnimation(0.0f, 1.0f);
        mHiddenAction = new AlphaAnimation(1.0f, 0.0f);
        mShowAction.setDuration(ANIMATION_TIME);
        mShowAction.setFillAfter(true);// 停留在动画结束点
        mHiddenAction.setDuration(ANIMATION_TIME);
        mHiddenAction.setFillAfter(true);

        allContactList = new ArrayList<>();
        searchList = new ArrayList<>();
        searchAdapter = new EnterpriseSearchContactAdapter(this, R.layout.item_enterprise_contact_child, searchList);
        search_address_list.setAdapter(searchAdapter);
        // colleague_count is made exactly width1 wide, which is the same distance that runnable1
        // scrolls, while search_layout gets width2.
        LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(width1,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        colleague_count.setLayoutParams(linearParams1);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) search_layout.getLayoutParams();
        linearParams.width = width2;
        search_layout.setLayoutParams(linearParams);

        iv_back.setVisibility(View.VISIBLE);
        iv_back.setImageResource(R.drawable.icon_dialog_close);

        // setRequestInit is called before the request is sent. Both retry listeners in
        // getContactDirectory repeat this same pair of calls.
        setRequestInit();
        getContactDirectory();
        title.setFocusable(true);
        title.setFocusableInTouchMode(true);
        title.requestFocus();
    }

    //获取企业通讯录
    private void getContactDirectory() {
        // The body is an empty map, wrapped by RequestParamsUtil under the "params" key. It is
        // sent with no toast and no progress dialog. On success the "data" string is parsed by
        // Gson. An absent field gives an empty string, Gson returns null for it, and parseResult
        // then does nothing. Both failure paths install a refresh listener that resets the state
        // and sends the request again, as often as the user retries.
        AjaxParams params = new AjaxParams();
        HashMap<String, String> hashMap = new HashMap<>();
        params.put("params", RequestParamsUtil.getHttpParams(hashMap));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject object, Bundle bundle) {
                setRequestSuccess();
                enterpriseContact = new Gson().fromJson(object.optString("data"), EnterpriseContact.class);
                parseResult();
            }

            @Override
            public void onBusinessFail(JSONObject object, Bundle bundle) {
                super.onBusinessFail(object, bundle);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getContactDirectory();
                    }
                });
            }

            @Override
            public void onConnectError(Bundle bundle) {
                super.onConnectError(bundle);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getContactDirectory();
                    }
                });
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.CONTACT_DIRECTORY, params);
    }

    /**
     * A null result changes nothing. If either the company info or the directory is missing, only
     * empty_layout is shown and nothing else is filled. Otherwise both sections are made visible.
     */
    private void parseResult() {
        if (enterpriseContact == null)
            return;
        if (enterpriseContact.getEnterprise_info() == null || enterpriseContact.getEnterprise_contact_directory() == null) {
            empty_layout.setVisibility(View.VISIBLE);
            h_scrollview.setVisibility(View.GONE);
            enterprise_into_view.setVisibility(View.GONE);
            return;
        } else {
            empty_layout.setVisibility(View.GONE);
            if (enterpriseContact.getEnterprise_info() != null) {
                enterprise_into_view.setVisibility(View.VISIBLE);
                enterprise_into_layout.setVisibility(View.VISIBLE);
            }
            if (enterpriseContact.getEnterprise_contact_directory() != null) {
                h_scrollview.setVisibility(View.VISIBLE);
                enterprise_into_view.setVisibility(View.VISIBLE);
                address_list.setVisibility(View.VISIBLE);
            }
        }

        // For member_settled_type "0" the sections stay visible but the contact list, header text
        // and adapter are not filled. allContactList is not rebuilt either.
        if (TextUtils.equals(enterpriseContact.getMember_settled_type(), "0")) {
            return;
        }

        // The list is cleared first, so a repeated call replaces the contacts instead of appending
        // duplicates. Example: departments holding 3 contacts, a null list and 2 contacts give 5
        // entries.
        allContactList.clear();
        List<EnterpriseContact.EnterpriseContactDirectory.Dept> deptList = enterpriseContact.getEnterprise_contact_directory().getDept_list();
        if (deptList != null && !deptList.isEmpty()) {
            for (int i = 0; i < deptList.size(); i++) {
                List<EnterpriseContact.EnterpriseContactDirectory.Dept.DeptContact> list = deptList.get(i).getDept_contact_list();
                if (list != null && !list.isEmpty()) {
                    allContactList.addAll(list);
                }
            }
        }
        if (enterpriseContact.getEnterprise_info() != null) {
            enterprise_into_layout.setVisibility(View.VISIBLE);
            // 加载公司logo
            if (!isDestroyed()) {
                // Guarded by isDestroyed because this runs in a network callback that can arrive
                // after the screen has closed, and Glide.with rejects a destroyed activity.
                Glide.with(this).load(Config.IMG_URL_PRE + enterpriseContact.getEnterprise_info().getCompany_picture())
                        .placeholder(R.drawable.img_default01).error(R.drawable.img_default01)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().crossFade(300).into(enterprise_photo);
            }
            enterprise_name.setText(enterpriseContact.getEnterprise_info().getName());
        } else {
            enterprise_into_layout.setVisibility(View.GONE);
        }

        // The count shown comes from the server's contact_num, not from the size of
        // allContactList.
        colleague_count.setText("为您找到" + enterpriseContact.getEnterprise_contact_directory().getContact_num() + "位同事");
        mList = enterpriseContact.getEnterprise_contact_directory().getDept_list();
        mAdapter = new EnterpriseContactAdapter(this, mList);
        address_list.setAdapter(mAdapter);
        // Only the first department whose count is non-zero is expanded. Example: counts "0", "4",
        // "2" expand group 1. A count that is not numeric makes parseInt throw
        // NumberFormatException.
        if (mList != null && !mList.isEmpty()) {
            for (int i = 0; i < mList.size(); i++) {
                if (Integer.parseInt(mList.get(i).getDept_contact_num()) != 0) {
                    address_list.expandGroup(i);// 设置第一个可用的部门默认展开
                    break;
                }
            }
        }
    }

    @Override
    protected void initEvent() {
        search_layer1.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_enterprise_error.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        // Consuming every touch stops the user from dragging the row. It moves only through
        // smoothScrollTo in the runnables.
        h_scrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Only a collapsed department with contacts reacts. It is expanded and every other group
        // is collapsed, so one department is open at a time. Returning true always skips the
        // default toggle, so tapping an open or empty department does nothing. The scroll offset
        // is 200 + 50 dp per group index, so group 3 scrolls to 350 dp.
        address_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (Integer.parseInt(mList.get(groupPosition).getDept_contact_num()) != 0 &&
                        !address_list.isGroupExpanded(groupPosition)) { // 该部门有同事
                    for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                        if (groupPosition == i) {
                            address_list.expandGroup(i);
                        } else {
                            address_list.collapseGroup(i);
                        }
                    }
                    scroll_view.smoothScrollTo(0, AppUtil.dip2px(EnterpriseAddressBookAct.this, 200 + 50 * groupPosition));
                }
                return true;
            }
        });

        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text clears the results. Otherwise an empty pattern would match every
                // name.
                if (StringUtil.isEmpty(s)) {
                    searchList.clear();
                    searchAdapter.notifyDataSetChanged();
                } else {
                    refreshData(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Pattern.quote makes characters such as "." or "(" match literally, and find() accepts the
     * text anywhere in the name, case-sensitively. For example, "an" matches both "Anan" and
     * "Dan". Matches are collected in tmpList first, then copied into searchList in one step
     * before a single notify.
     */
    private void refreshData(String str) {
        if (allContactList == null || allContactList.isEmpty()) {
            searchList.clear();
            searchAdapter.notifyDataSetChanged();
            return;
        }
        List<EnterpriseContact.EnterpriseContactDirectory.Dept.DeptContact> tmpList = new ArrayList<>();
        // 按字面文本匹配姓名
        Pattern pattern = Pattern.compile(Pattern.quote(str));
        for (int i = 0; i < allContactList.size(); i++) {
            Matcher matcher = pattern.matcher(allContactList.get(i).getName());
            if (matcher.find()) {
                tmpList.add(allContactList.get(i));
            }
        }
        searchList.clear();
        searchList.addAll(tmpList);
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_cancel:
                // Clearing the text fires the watcher, which empties searchList. runnable2 is
                // posted to mHandler from the new thread, so it still runs on the handler's
                // looper.
                if (isFastClick())
                    return;
                search_edit.setText("");
                search_address_list.setVisibility(View.GONE);
                enterprise_into_view.setVisibility(View.VISIBLE);

                search_layer1.setVisibility(View.VISIBLE);
                search_layer2.setVisibility(View.GONE);

                new Thread() {
                    public void run() {
                        mHandler.post(runnable2);
                    }
                }.start();
                break;
            case R.id.search_layer1:
                if (isFastClick())
                    return;
                // Swaps the header for the result list, posts runnable1 through mHandler for the
                // scroll and fade, then sends message 1 to open the keyboard.
                enterprise_into_view.setVisibility(View.GONE);
                search_address_list.setVisibility(View.VISIBLE);

                search_layer1.setVisibility(View.GONE);
                search_layer2.setVisibility(View.VISIBLE);

                //实现动画
                new Thread() {
                    public void run() {
                        mHandler.post(runnable1);
                    }
                }.start();
                //弹出键盘
                mHandler.sendEmptyMessageDelayed(1, 0);
                break;
            case R.id.btn_enterprise_error:
                // Uses the throttle in AppUtil, not this class's isFastClick, so it does not share
                // lastClickTime with the search toggles.
                if (AppUtil.isFastClick()) {
                    return;
                }
                // Both callbacks are empty. With cancel hidden and back or outside taps disabled,
                // the OK button is the only control left on the dialog.
                ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmEvent() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
                dialog.setContentText("创客星提供的企业通讯录由企业管理员维护，如果您入驻的企业有误，请向同事确认您是否被添加");
                dialog.setCancelVisible(View.INVISIBLE);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOkText("知道了");
                break;
        }
    }

    /**
     * A rejected click does not update lastClickTime, so the window counts from the last accepted
     * click. Example: clicks at 10000, 10300 and 10550 ms — the second is rejected (300 < 500) and
     * the third passes (550 ≥ 500).
     */
    private boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < ANIMATION_TIME)
            return true;
        lastClickTime = time;
        return false;
    }

    /**
     * A non-static inner class, so each row's setUserInfo and Intent use the context passed in
     * from this activity.
     */
    public class EnterpriseSearchContactAdapter extends CommonAdapter<EnterpriseContact.EnterpriseContactDirectory.Dept.DeptContact> {
        private Context mContext;

        public EnterpriseSearchContactAdapter(final Context context, final int layoutId, final List<EnterpriseContact.EnterpriseContactDirectory.Dept.DeptContact> datas) {
            super(context, layoutId, datas);
            mContext = context;
        }

        /**
         * Runs for each row bind. The click listeners are set again on every bind and capture that
         * row's contact t, so a reused row view always acts on the contact it currently shows.
         */
        @Override
        public void convert(final ViewHolder holder, final EnterpriseContact.EnterpriseContactDirectory.Dept.DeptContact t) {
            ImageView item_photo = holder.getView(R.id.item_photo);
            TextView item_name = holder.getView(R.id.item_name);
            TextView item_post_name = holder.getView(R.id.item_post_name);
            TextView item_phone = holder.getView(R.id.item_phone);
            ImageView btn_message = holder.getView(R.id.btn_message);
            ImageView btn_call = holder.getView(R.id.btn_call);

            item_name.setText(t.getName());
            item_post_name.setText(t.getPost_name());
            item_phone.setText(t.getTel());

            if (mContext != null) {
                Glide.with(mContext).load(Config.IMG_URL_PRE + t.getPhoto()).placeholder(R.drawable.group_member_index_img_avator).
                        error(R.drawable.group_member_index_img_avator).
                        diskCacheStrategy(DiskCacheStrategy.SOURCE).
                        bitmapTransform(new CropCircleTransformation(mContext)).crossFade(300).into(item_photo);
            }

            btn_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chat needs the contact's chat username. A missing one gives a toast instead.
                    // A username equal to the logged-in user's is refused. setUserInfo runs before
                    // ChatActivity starts, so the contact's nickname and avatar are stored locally
                    // first.
                    if (StringUtil.isNotEmpty(t.getHx_username())) {
                        if (TextUtils.equals(t.getHx_username(), App.getInstance().user.getHxUsername())) {
                            ToastUtil.show(mContext, "您不能给自己发私信");
                            return;
                        }
                        setUserInfo(t);
                        Intent in = new Intent(mContext, ChatActivity.class);
                        in.putExtra("userId", t.getHx_username());
                        in.putExtra("nick", t.getNickname());
                        in.putExtra("avater", t.getPhoto());
                        in.putExtra("userId", t.getHx_username());
                        mContext.startActivity(in);
                    } else {
                        ToastUtil.show(mContext, "对方版本过低，不支持聊天功能");
                    }
                }
            });

            btn_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the contact's phone number to ViewHelper.toDialView.
                    ViewHelper.toDialView(mContext, t.getTel());
                }
            });
        }

        /**
         * Builds a local user record from the contact with an empty password. createOrUpdate lets
         * repeated chats with the same contact update that record rather than fail. A null contact
         * is skipped.
         */
        void setUserInfo(EnterpriseContact.EnterpriseContactDirectory.Dept.DeptContact dept) {
            if (dept != null) {
                UserApiModel user = new UserApiModel();
                user.setAvatar(dept.getPhoto());
                user.setMemberid(dept.getMember_id());
                user.setNick(dept.getNickname());
                user.setEaseMobPassword("");
                user.setEaseMobUserName(dept.getHx_username());
                DemoDBManager.getInstance().createOrUpdate(user);
            }
        }
    }
}

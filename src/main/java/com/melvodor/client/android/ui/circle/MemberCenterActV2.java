/*
 * Shows one member's profile: a collapsing header with avatar, blurred background, name, post
 * title and follow counts, above three tabbed fragments (main, feed, photos). onCreate builds the
 * toolbar, tabs and pager first, then calls getMemberInfo, whose success handler parses the
 * response into circleMember and pushes it into the fragments and header views. The follow
 * buttons, message button and avatar viewer read circleMember, and follow or unfollow change its
 * flag and fan count locally through refreshView instead of fetching again. Settle info is fetched
 * on the first tap of the info icon and kept in settle for later taps.
 */
package com.melvodor.client.android.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.chatuidemo.db.UserApiModel;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.AppCompatBaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CircleMemberInfo;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.ui.message.chat.ChatActivity;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.ImageScrollDialog;
import com.melvodor.client.android.widget.MemberSettleInfoDialog;
import com.melvodor.client.android.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * One onClick serves the avatar, follow, message and info icons, and the like and fans layouts,
 * which only get this listener when the profile is the viewer's own.
 */
public class MemberCenterActV2 extends AppCompatBaseAct implements View.OnClickListener {

    private ImageView member_icon_bg, member_icon;

    private ImageView btn_like,btn_message;

    private TextView member_name, post_name;

    private ImageView manager_icon;

    private TextView like_count, fans_count;

    private ViewGroup fans_layout;

    private ViewGroup like_layout;

    /**
     * Read from the intent extra "id"; sent as member_id in the info and settle requests and as
     * attention_member_id in the follow and unfollow requests.
     */
    private String member_id;

    /**
     * The three fragment fields hold the exact instances given to the pager adapter, so setData
     * calls reach the fragments actually on screen.
     */
    private MemberFeedFragment memberFeedFragment;

    private MemberMainFragment memberMainFragment;

    private MemberPhotoFragment memberPhotoFragment;

    /**
     * Null until the first successful info response; each later success, such as a refetch from
     * onActivityResult, replaces it with a new object.
     */
    private CircleMemberInfo circleMember;

    private ImageView top_info_icon;

    /**
     * Null until the settle request succeeds; once set, taps on the info icon show the dialog
     * again without a new request.
     */
    private Settle settle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_center_v2);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar);
        final TextView top_title_tv = (TextView) findViewById(R.id.top_title_tv);
        top_info_icon = (ImageView) findViewById(R.id.top_info_icon);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberCenterActV2.this.onBackPressed();
            }
        });

        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        // A single space keeps the built-in collapsing title blank; the collapsed name is shown in
        // top_title_tv by the offset listener instead.
        collapsingToolbar.setTitle(" ");
        collapsingToolbar.setCollapsedTitleGravity(Gravity.LEFT);
        // With a transparent expanded colour, the built-in title cannot be seen while the header
        // is open.
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.transparent));
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.text_333));

        // The fragments are taken from the fragment manager when it restored them, otherwise
        // setupViewPager creates them, before any data arrives. The success handler pushes data
        // into these same instances.
        FragmentManager fm = getSupportFragmentManager();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives the
        // fragments it adds. Reusing restored instances matters because the adapter finds them by
        // this tag and never calls getItem for them, so newly made instances would get data but
        // never be shown. The casts depend on the adapter order set in setupViewPager.
        memberMainFragment = (MemberMainFragment) fm.findFragmentByTag("android:switcher:" + R.id.vp_viewpager + ":0");
        memberFeedFragment = (MemberFeedFragment) fm.findFragmentByTag("android:switcher:" + R.id.vp_viewpager + ":1");
        memberPhotoFragment = (MemberPhotoFragment) fm.findFragmentByTag("android:switcher:" + R.id.vp_viewpager + ":2");

        NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.vp_viewpager);
        // With three pages, a limit of 3 keeps every page's fragment alive while switching tabs,
        // so none is torn down and rebuilt.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setNoScroll(false);

        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.text_color_71b54f));
        // Normal and selected text are both black, so the selected tab is marked only by the
        // indicator colour.
        tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.black));

        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the header is fully open and grows more negative as it
                // collapses. At -30 the toolbar stays transparent with the light icons; at -60 it
                // turns white, uses the dark back icon and shows the name. The name and dark info
                // icon are only set once circleMember has loaded, but the light state is always
                // restored.
                if (verticalOffset < -50) {
                    toolbar.setBackgroundColor(getResources().getColor(R.color.white));
                    toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ico_back));
                    if(circleMember!=null){
                        top_title_tv.setText(circleMember.getName());
                        top_info_icon.setImageDrawable(getResources().getDrawable(R.drawable.personal_information_black));
                    }

                } else {
                    toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
                    toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ico_back2));
                    top_title_tv.setText(" ");
                    top_info_icon.setImageDrawable(getResources().getDrawable(R.drawable.personal_information_white));
                }

                System.out.println("-----------------verticalOffset-" + verticalOffset);
            }
        });

        member_icon_bg = (ImageView) findViewById(R.id.member_icon_bg);
        member_icon = (ImageView) findViewById(R.id.member_icon);

        btn_like = (ImageView) findViewById(R.id.btn_like);
        btn_message = (ImageView) findViewById(R.id.btn_message);

        member_name = (TextView) findViewById(R.id.member_name);
        post_name = (TextView) findViewById(R.id.post_name);

        manager_icon= (ImageView) findViewById(R.id.manager_icon);

        like_layout = (ViewGroup) findViewById(R.id.like_layout);
        like_count = (TextView) findViewById(R.id.like_count);

        fans_layout = (ViewGroup) findViewById(R.id.fans_layout);
        fans_count = (TextView) findViewById(R.id.fans_count);

        member_icon.setOnClickListener(this);
        btn_like.setOnClickListener(this);
        btn_message.setOnClickListener(this);

        // Must be read before getMemberInfo below, which sends it as member_id.
        member_id = getIntent().getStringExtra("id");

        top_info_icon.setOnClickListener(this);

        // The base activity's request state starts here; the handler in getMemberInfo ends it with
        // setRequestSuccess or setRequestFailure.
        setRequestInit();
        getMemberInfo();

    }

    /**
     * Posts member_id and n="10", wrapped by RequestParamsUtil into one "params" field, with the
     * toast and progress dialog off. Called from onCreate, from the retry listener and from
     * onActivityResult.
     */
    private void getMemberInfo() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("member_id", member_id);
        map.put("n", "10");
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();

                circleMember = new Gson().fromJson(resp.optString("data"), CircleMemberInfo.class);

                // The fragments are never null here because setupViewPager ran in onCreate before
                // this request was sent.
                memberMainFragment.setData(circleMember);

                memberFeedFragment.setData(circleMember.getId());

                memberPhotoFragment.setData(circleMember.getId());

                // The info icon is shown only when is_station_master is exactly "1". INVISIBLE
                // rather than GONE keeps its space in the toolbar.
                if(StringUtil.isNotEmpty(circleMember.getIs_station_master())
                        && TextUtils.equals(circleMember.getIs_station_master(), "1")){
                    top_info_icon.setVisibility(View.VISIBLE);
                }else{
                    top_info_icon.setVisibility(View.INVISIBLE);
                }

                // Glide refuses to start a load for a destroyed activity, so the images are
                // skipped if the response arrives after the page closes. The text updates below
                // still run.
                if (!isDestroyed()) {
                    // The same photo URL is loaded twice: circle-cropped into the avatar, and
                    // blurred (radius 25, sampling 5) then centre-cropped into the header
                    // background. Both loads cache the source image on disk.
                    Glide.with(MemberCenterActV2.this)
                            .load(Config.IMG_URL_PRE + circleMember.getPhoto())
                            .placeholder(R.drawable.group_member_index_img_avator)
                            .error(R.drawable.group_member_index_img_avator)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .bitmapTransform(new CropCircleTransformation(MemberCenterActV2.this))
                            .crossFade(1000)
                            .into(member_icon);

                    Glide.with(MemberCenterActV2.this)
                            .load(Config.IMG_URL_PRE + circleMember.getPhoto())
                            .placeholder(R.drawable.group_member_index_img_avator)
                            .error(R.drawable.group_member_index_img_avator)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .bitmapTransform((new BlurTransformation(MemberCenterActV2.this, 25, 5)), new CenterCrop(MemberCenterActV2.this))
                            .into(member_icon_bg);
                }


                member_name.setText(circleMember.getName());

                // Both counts arrive as strings, and the follow handlers parse and rewrite the
                // fans count in that form. like_count shows whom this member follows, and
                // fans_count shows who follows them.
                like_count.setText(circleMember.getMyAttentionCount());
                fans_count.setText(circleMember.getAttentionMeCount());

                // The branches set both the button visibility and the layout listeners, so a
                // refetch leaves them right for the new data. On your own profile the follow and
                // message buttons are hidden and the counts open the lists. On another profile the
                // count listeners are cleared, so taps on them do nothing.
                if (circleMember.isme()){
                    btn_like.setVisibility(View.INVISIBLE);
                    btn_message.setVisibility(View.INVISIBLE);
                    like_layout.setOnClickListener(MemberCenterActV2.this);
                    fans_layout.setOnClickListener(MemberCenterActV2.this);
                }else {
                    btn_like.setVisibility(View.VISIBLE);
                    btn_message.setVisibility(View.VISIBLE);
                    like_layout.setOnClickListener(null);
                    fans_layout.setOnClickListener(null);
                    // The follow icon shows the followed state only when getIsAttention() is 1;
                    // any other value shows the follow icon.
                    if (circleMember.getIsAttention() == 1) {
                        btn_like.setImageDrawable(getResources().getDrawable(R.drawable.member_icon_is_like));
                    } else {
                        btn_like.setImageDrawable(getResources().getDrawable(R.drawable.member_icon_like));
                    }
                }

                // A community manager gets the fixed label and the manager icon instead of a post
                // name. Otherwise the post name appears only when memberPost exists, is_show_post
                // is "1" and the name is not empty; every other case shows an empty string.
                if(TextUtils.equals(circleMember.getIs_community_manager(),"1")){
                    post_name.setText("社区运营官");
                    manager_icon.setVisibility(View.VISIBLE);
                }else{
                    manager_icon.setVisibility(View.INVISIBLE);
                    if (circleMember.getMemberPost() == null) {
                        post_name.setText("");
                    } else {
                        if (TextUtils.equals(circleMember.getMemberPost().getIs_show_post(), "1")) {
                            post_name.setText(
                                    StringUtil.isNotEmpty(circleMember.getMemberPost().getPost_name()) ? circleMember.getMemberPost().getPost_name() : ""
                            );
                        } else {
                            post_name.setText("");
                        }
                    }
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                // The retry listener resets the loading state and sends the same request again. A
                // connect error below is handled the same way.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getMemberInfo();
                    }
                });
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getMemberInfo();
                    }
                });
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.CIRCLE_MEMBER_INFO, params);


    }

    /**
     * Holds the settle info parsed by Gson from the "data" field. member_settled_type picks the
     * first line shown in ShowSettleDialog.
     */
    public class Settle {
        private String member_settled_type;
        private String name;
        private String tel;
        private String enterprise_name;

        public String getMember_settled_type() {
            return member_settled_type;
        }

        public void setMember_settled_type(String member_settled_type) {
            this.member_settled_type = member_settled_type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getEnterprise_name() {
            return enterprise_name;
        }

        public void setEnterprise_name(String enterprise_name) {
            this.enterprise_name = enterprise_name;
        }
    }

    /**
     * Posts only member_id. On success the result is cached in settle and shown at once. The
     * failure handlers only call the base handlers, so settle stays null and the next tap on the
     * info icon tries again.
     */
    private void memberSettleInfo() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("member_id", member_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                settle = new Gson().fromJson(resp.optString("data"), Settle.class);
                ShowSettleDialog();
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.MEMBER_SETTLE_INFO, params);
    }

    /**
     * Does nothing while settle is null. Type "0" and "1" show fixed labels, "2" shows the
     * enterprise name, and any other value leaves that line unset. The name and phone number are
     * set for every type.
     */
    private void ShowSettleDialog() {
        if (settle != null) {
            MemberSettleInfoDialog dialog = new MemberSettleInfoDialog(MemberCenterActV2.this);
            dialog.show();
            if(TextUtils.equals(settle.getMember_settled_type(),"0")){
                dialog.setEnterpriseName("非入驻客户");
            }else if(TextUtils.equals(settle.getMember_settled_type(),"1")){
                dialog.setEnterpriseName("个人入驻客户");
            }else if(TextUtils.equals(settle.getMember_settled_type(),"2")){
                dialog.setEnterpriseName(settle.getEnterprise_name());
            }
            dialog.setUserName(settle.getName());
            dialog.setUserTel(settle.getTel());
        }
    }

    /**
     * Adding the fragments in this order gives them positions 0, 1 and 2, which must match the tag
     * suffixes and casts in onCreate. Reordering them would cast a restored fragment to the wrong
     * class.
     */
    private void setupViewPager(ViewPager viewPager) {
        InfoAdapter adapter = new InfoAdapter(getSupportFragmentManager());

        // These checks only create fragments if a field is still null. When called from onCreate,
        // any restored instances found above are reused.
        if (memberMainFragment == null) {
            memberMainFragment = new MemberMainFragment();
        }
        if (memberFeedFragment == null) {
            memberFeedFragment = new MemberFeedFragment();
        }
        if (memberPhotoFragment == null) {
            memberPhotoFragment = new MemberPhotoFragment();
        }
        adapter.addFragment(memberMainFragment, "主页");
        adapter.addFragment(memberFeedFragment, "动态");
        adapter.addFragment(memberPhotoFragment, "相册");

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.like_layout:
                // Debounced. Request code 2 makes onActivityResult fetch the info again when the
                // list returns RESULT_OK.
                if(!AppUtil.isLongFastClick()){
                    Intent intent = new Intent(this, AttentionListAct.class);
                    startActivityForResult(intent,2);
                }
                break;
            case R.id.btn_message:
                // A logged-in user can only chat when the member has an hx_username; otherwise a
                // toast says the other side's version does not support chat. Before opening
                // ChatActivity, setUserInfo saves the member's chat record, and then this page
                // finishes. A user who is not logged in is sent to LoginAct and nothing else
                // happens.
                if (!AppUtil.isFastClick()){
                    if (LoginAction.isLogin(this)){
                        if (!StringUtil.isNotEmpty(circleMember.getHx_username())) {
                            ToastUtil.show(this, "对方版本过低，不支持聊天功能");
                        } else {
                            setUserInfo();
                            Intent in= new Intent(this, ChatActivity.class);
                            in.putExtra("userId", circleMember.getHx_username());
                            in.putExtra("nick", circleMember.getName());
                            in.putExtra("avater", circleMember.getPhoto());
                            startActivity(in);
                            finish();
                        }
                    }else {
                        Intent intent = new Intent(this, LoginAct.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.member_icon:
                // The avatar opens a one-image viewer at index 0, using the same URL prefix as the
                // header load.
                String url = Config.IMG_URL_PRE + circleMember.getPhoto();
                String[] newlist = {url};

                ImageScrollDialog imgDig = new ImageScrollDialog(this, newlist, 0);
                imgDig.show();
                break;
            case R.id.btn_like:
                if (LoginAction.isLogin(this)) {
                    // Unfollowing asks for confirmation first and only calls removeAttention on
                    // confirm. Following happens at once. A user who is not logged in goes to
                    // LoginAct.
                    if (circleMember.getIsAttention() == 1) {
                        ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmEvent() {
                            @Override
                            public void onConfirm() {
                                removeAttention();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog.show();
                        dialog.setContentText(getResources().getString(R.string.makerstar_tab4_member_person_attion_cancel));
                    } else {
                        attention();
                    }
                } else {
                    Intent intent = new Intent(this, LoginAct.class);
                    startActivity(intent);
                }
                break;
            case R.id.fans_layout:
                // Uses the same request code 2 as the like list, so returning from either list
                // with RESULT_OK refetches.
                if(!AppUtil.isFastClick()){
                    Intent intent = new Intent(this, FansListAct.class);
                    startActivityForResult(intent,2);
                }
                break;
            case R.id.top_info_icon:
                if (!AppUtil.isFastClick()) {
                    // The first tap fetches settle info and shows it on success; later taps reuse
                    // the cached settle.
                    if (settle == null) {
                        memberSettleInfo();
                    } else {
                        ShowSettleDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unfollows the viewed member and updates the local state on success. There is no failure
     * override, so errors go to the base handler and circleMember stays unchanged.
     * showDialog(true) shows a progress dialog during the request.
     */
    private void removeAttention() {

        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("attention_member_id", member_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {

                ToastUtil.show(MemberCenterActV2.this, R.string.makerstar_personal_center_cancle_attention);

                circleMember.setIsAttention(0);
                // The fans count must be a decimal integer string; for example "12" becomes "11"
                // before refreshView shows it.
                circleMember.setAttentionMeCount("" + (Integer.parseInt(circleMember.getAttentionMeCount()) - 1));
                refreshView();

                // Passes -1 to LoginAction.setFocusCount, the opposite of the +1 passed after a
                // follow.
                LoginAction.setFocusCount(-1);
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.REMOVE_ATTENTION, params);

    }

    /**
     * Only the follow icon and fans count can change after a follow or unfollow. like_count counts
     * whom the viewed member follows, so it is left alone.
     */
    private void refreshView() {
        if (circleMember.getIsAttention() == 1) {
            btn_like.setImageDrawable(getResources().getDrawable(R.drawable.member_icon_is_like));
        } else {
            btn_like.setImageDrawable(getResources().getDrawable(R.drawable.member_icon_like));
        }
        fans_count.setText(circleMember.getAttentionMeCount());
    }

    /**
     * Mirrors removeAttention: on success it sets the flag to 1 and raises the fans count, for
     * example "12" to "13". Failures are left to the base handler.
     */
    private void attention() {

        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("attention_member_id", member_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {

                ToastUtil.show(MemberCenterActV2.this, R.string.makerstar_tab4_member_person_attion_success);

                circleMember.setIsAttention(1);
                circleMember.setAttentionMeCount("" + (Integer.parseInt(circleMember.getAttentionMeCount()) + 1));
                refreshView();

                LoginAction.setFocusCount(1);
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.ATTENTION_MEMBER, params);

    }

    /**
     * Writes the viewed member's avatar, id, nickname and chat username, with an empty password,
     * through createOrUpdate, so a local record for the chat partner exists before ChatActivity
     * opens.
     */
    void setUserInfo(){
        UserApiModel userApiModel=new UserApiModel();
        userApiModel.setAvatar(circleMember.getPhoto());
        userApiModel.setMemberid(circleMember.getId());
        userApiModel.setNick(circleMember.getName());
        userApiModel.setEaseMobPassword("");
        userApiModel.setEaseMobUserName(circleMember.getHx_username());
        DemoDBManager.getInstance().createOrUpdate(userApiModel);
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so index i of
     * each always belongs to the same page, and getCount uses the fragment list.
     */
    public class InfoAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public InfoAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    /**
     * Sets RESULT_OK before closing, so a caller that started this page for a result sees success.
     * The toolbar back arrow also comes through here. The finish() after opening a chat does not
     * pass through here.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 2 (the attention or fans list) triggers a refetch. The
        // refetch runs the whole success handler again, including setData on the fragments and
        // both image loads.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2://returning from the attention or fans list
                    getMemberInfo();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A circle refresh event reloads the feed tab. The null check skips it if the feed fragment
     * field has not been set yet.
     */
    public void onEvent(EventNotify.RefreshCircleEvent e) {
        if (memberFeedFragment!=null){
            memberFeedFragment.refresh();
        }
    }

    /**
     * A new-circle event makes the feed tab fetch newer data through getNewData, with the same
     * null check.
     */
    public void onEvent(EventNotify.RefreshNewCircleEvent e) {
        if (memberFeedFragment!=null){
            memberFeedFragment.getNewData();
        }
    }

}

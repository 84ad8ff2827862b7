/*
 * Shows one answer with its replies and lets the user like the answer or a reply, reply to either,
 * or report. initData reads the "id" and "reward_id" extras and calls requestData, which posts to
 * ANSWER_DETAIL and passes the data object to parseResult. parseResult fills the header and
 * rebuilds every reply row. Each like or sent reply posts an AnswerReply event and reloads the
 * detail, so counts and icons always come from the server. Tapping a reply row stores that reply
 * as the target in reply_reply_id, reply_reply_name, reply_reply_member_id and tempContent;
 * btn_send reads and clears them.
 */
package com.melvodor.client.android.ui.answer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.AnswerDetailEntity;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.ui.circle.MemberCenterActV2;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.TimeUtils;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 回答跟帖
 */
public class AnswerReplyAct extends BaseAct implements View.OnClickListener{

    /**
     * Container that parseResult empties and refills with one inflated row per reply.
     */
    @ViewInject(id=R.id.reply_root)ViewGroup reply_root;
    @ViewInject(id=R.id.like_layout)ViewGroup like_layout;
    @ViewInject(id=R.id.reply_layout)ViewGroup reply_layout;

    @ViewInject(id=R.id.feed_icon)ImageView feed_icon;//答案图像
    @ViewInject(id=R.id.feed_name)TextView feed_name;//答案名称
    @ViewInject(id=R.id.feed_content)TextView feed_content;//答案内容
    @ViewInject(id=R.id.feed_reply_count)TextView feed_reply_count;//留言数量
    @ViewInject(id=R.id.feed_time)TextView feed_time;//发布时间
    @ViewInject(id=R.id.feed_like_icon)ImageView feed_like_icon;//是否点赞
    @ViewInject(id=R.id.feed_like_count)TextView feed_like_count;//赞数量
    @ViewInject(id=R.id.edit_content)EditText edit_content;//输入框
    @ViewInject(id=R.id.btn_send)Button btn_send;//发送

    /**
     * Rounded avatar options built in initData and shared by the header icon and every reply icon.
     */
    private DisplayImageOptions dio;
    LayoutInflater inflater;
    /**
     * Answer id from the "id" extra, sent as answer_id both to load the detail and to post
     * replies.
     */
    String id;

    String reply_reply_name;//回复谁
    String reply_reply_id;//回复谁
    String tempContent;
    @Override
    protected void initView() {
          setContentView(R.layout.activity_answer_reply);
    }

    /**
     * Member id of the targeted reply, set together with reply_reply_id and cleared with it.
     */
    String reply_reply_member_id;

    /**
     * Last parsed detail. It is null until the first successful load, so taps on the header like
     * area do nothing before then.
     */
    private AnswerDetailEntity bean;
    /**
     * Shows a confirm dialog, then posts the "reward_id" extra to TIP_OFFS. The report names the
     * reward id, not this answer's id.
     */
    private void reportData(){


        ConfirmDialog dialog = new ConfirmDialog(AnswerReplyAct.this, new ConfirmDialog.OnConfirmEvent() {
            @Override
            public void onConfirm() {
                final AjaxParams params = new AjaxParams() ;
                Map<String,String> replyLikeParams = new HashMap<String, String>();
                replyLikeParams.put("reward_id", reward_id);
                params.put("params", RequestParamsUtil.getHttpParams(replyLikeParams));
                new CommonHttp(AnswerReplyAct.this, new CommonHttp.HttpResultHandlerImpl() {
                    @Override
                    public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                        ToastUtil.show(AnswerReplyAct.this, R.string.makerstar_circle_report_success);
                    }
                }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.TIP_OFFS, params);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
        dialog.setContentText(getResources().getString(R.string.makerstar_circle_sure));
    }
    @Override
    protected void initData() {
         // Starts in the loading state. The report icon is hidden below until a detail response
         // with data arrives.
         initLeftIv();
         setRequestInit();
         initTextTitle(getResources().getString(R.string.makerstar_answer_reply_list));
         initRightOne(R.drawable.topbar_ico_report, new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 reportData();
             }
         });

        findViewById(R.id.iv_right_s).setVisibility(View.GONE);

        inflater = LayoutInflater.from(this);
        // Corner radius in pixels for the rounded avatars. The same placeholder is shown while
        // loading, on failure and for an empty URI.
        int r = getResources().getDimensionPixelSize(R.dimen.meeting_name_h);
        dio=new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(r)).cacheInMemory(true)
                .cacheOnDisk(true).showImageOnFail(R.drawable.group_member_index_img_avator)
                .showImageForEmptyUri(R.drawable.group_member_index_img_avator)
                .showImageOnLoading(R.drawable.group_member_index_img_avator).build();

        id =getIntent().getStringExtra("id");
        reward_id =getIntent().getStringExtra("reward_id");
        // 请求数据
        requestData(false);
    }

    /**
     * Posts answer_id to ANSWER_DETAIL with toasts off; isDialog only controls the progress
     * dialog. On a business failure or connection error, the page shows a failure state whose
     * refresh returns to loading and requests again. A successful response without a data object
     * leaves the page in the loading state.
     */
    void requestData(final boolean isDialog){
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("answer_id", id);
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(AnswerReplyAct.this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData(false);
                    }
                });
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData(false);
                    }
                });
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject jsonObject = resp.optJSONObject("data");
                if(jsonObject!=null){
                    setRequestSuccess();
                    // Reveals the report icon that initData hid, now that there is content to
                    // report.
                    findViewById(R.id.iv_right_s).setVisibility(View.VISIBLE);
                    parseResult(jsonObject);
                } 
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(isDialog).showToast(false).sendRequest(Constant.ANSWER_DETAIL, params); 
    }

    String reward_id;
    /**
     * Rebuilds the page from one response: the header fields first, then all reply rows are
     * removed and inflated again. Calling it after every like or reply therefore never duplicates
     * rows.
     */
    protected void parseResult(JSONObject jsonObject) {

        // 解析数据
        bean = new Gson().fromJson(jsonObject.toString(), AnswerDetailEntity.class);
        if(bean!=null) {

            // The flag is turned into text before comparing, so only a value that prints as "1"
            // counts as anonymous. In that case the cryptonym photo and nickname replace the
            // author's.
            if (TextUtils.equals((bean.getIs_cryptonym() + ""), "1")) {//匿名
                ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + bean.getCryptonym_photo(), feed_icon, dio);
                feed_name.setText( bean.getCryptonym_nick_name());
            } else {
                ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + bean.getPhoto(), feed_icon, dio);
                feed_name.setText(bean.getNick_name());
            }

            feed_content.setText(bean.getAnswer());
            // A rewarded answer gets the rewarded icon left of its text. Otherwise the drawable is
            // cleared, because the same view is reused across reloads.
            if (TextUtils.equals((bean.getIs_already_reward() + ""), "1")) {
                feed_content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.answer_ico_rewarded, 0, 0, 0);
            } else {
                feed_content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            feed_like_count.setText(bean.getLike_count()+"");
            feed_reply_count.setText(bean.getReply_count()+"");
            // Relative time is computed against the current clock at each load, so it only updates
            // on a reload.
            feed_time.setText(TimeUtils.formatTime3(AnswerReplyAct.this, new Date().getTime(), bean.getCreate_time()));
            refreshLike(bean.getIs_like());


            reply_root.removeAllViews();
            List<AnswerDetailEntity.Reply> mList= bean.getReply_list();
            // One row per reply in server order. size() is called on the list directly.
            for (int i = 0; i < mList.size(); i++) {
                  // attachToRoot is false, so the row takes reply_root's layout params but is only
                  // added by the addView at the end of the loop.
                  View view =inflater.inflate(R.layout.answer_reply,reply_root,false);
                View reply_bg=view.findViewById(R.id.reply_bg);
                  ImageView reply_icon=(ImageView)view.findViewById(R.id.reply_icon);
                  TextView reply_name=(TextView)view.findViewById(R.id.reply_name);
                TextView reply_view=(TextView)view.findViewById(R.id.reply);
                TextView reply_name1=(TextView)view.findViewById(R.id.reply_name1);


                ImageView replylike_icon = (ImageView) view.findViewById(R.id.replylike_icon);
                TextView reply_like_count = (TextView) view.findViewById(R.id.reply_like_count);
                TextView reply_content = (TextView) view.findViewById(R.id.reply_content);
                // This local is the row's own like area and hides the header field of the same
                // name inside the loop.
                View reply_layout = view.findViewById(R.id.reply_layout);
                final AnswerDetailEntity.Reply reply= mList.get(i);
                ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + reply.getPhoto(), reply_icon, dio);
                reply_name.setText(reply.getNick_name());

                // Tapping the row background makes this reply the target through memberClick,
                // which reads the Reply back from the tag.
                reply_bg.setTag(reply);
                reply_bg.setOnClickListener(memberClick);


                reply_content.setText(reply.getContent());
                reply_like_count.setText(reply.getLike_count());

                // The tag carries the Reply, so the like listener can read its id and its current
                // like state.
                reply_layout.setTag(reply);
                // Type 2 marks a reply to another reply, so the label and the target's name are
                // shown. INVISIBLE instead of GONE keeps the row layout identical for plain
                // replies.
                if(reply.getType()==2){
                    reply_view.setVisibility(View.VISIBLE);
                    reply_name1.setVisibility(View.VISIBLE);
                    reply_name1.setText(reply.getReply_member_name());
                }else{
                    reply_view.setVisibility(View.INVISIBLE);
                    reply_name1.setVisibility(View.INVISIBLE);
                }
                reply_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the replier's member page by member id; isFastClick drops quick
                        // repeated taps.
                        if (!AppUtil.isFastClick()) {
                            Intent in = new Intent(AnswerReplyAct.this, MemberCenterActV2.class);
                            in.putExtra("id", reply.getMember_id());
                            startActivity(in);
                        }
                    }
                });
            // Only 0 and 1 set an icon; any other value keeps the layout's default drawable.
            if (reply.getIs_like() == 0) {
                replylike_icon.setImageDrawable(getResources().getDrawable(R.drawable.group_member_dynamic_ico_zan01));
            } else if (reply.getIs_like() == 1) {
                replylike_icon.setImageDrawable(getResources().getDrawable(R.drawable.group_member_dynamic_ico_zan02));
            }

                reply_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(LoginAction.isLogin(AnswerReplyAct.this)){
                            AnswerDetailEntity.Reply r =(AnswerDetailEntity.Reply) v.getTag();
                            // Toggles the like: a liked reply (1) sends type 0 and an unliked one
                            // sends 1. flag false skips the reward prompt. A logged-out user goes
                            // to login with request code 1, which onActivityResult handles.
                            prise(r.getId(),r.getIs_like()==0?1:0,false);
                        }else{
                            startActivityForResult(new Intent(AnswerReplyAct.this, LoginAct.class), 1);
                        }

                    }
                });
                reply_root.addView(view);
            }
        }
    }

    /**
     * Any value other than 1 shows the not-liked icon.
     */
    void refreshLike(int like){
        if (like == 1) {
            feed_like_icon.setImageResource(R.drawable.group_member_dynamic_ico_zan02);
        }else{
            feed_like_icon.setImageResource(R.drawable.group_member_dynamic_ico_zan01);
        }
    }

    @Override
    protected void initEvent() {
        btn_send.setOnClickListener(this);
        like_layout.setOnClickListener(this);
        reply_layout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.like_layout:
                if(!AppUtil.isFastClick()) {
                    if(LoginAction.isLogin(AnswerReplyAct.this)){
                        if(bean!=null){
                            // Same toggle as for a reply, but flag is true, so prise may show the
                            // reward-allocation notice.
                            prise(bean.getId(), bean.getIs_like() == 0 ? 1 : 0,true);
                        }
                    }else{
                        startActivity(LoginAct.class);
                    }
                }

                break;
            // The header reply area targets the answer itself. Clearing the ids means sendcontent
            // adds no pid.
            case R.id.reply_layout:
                edit_content.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager)
                                edit_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edit_content, 0);
                edit_content.setHint(getResources().getString(R.string.makerstar_circle_write_comment));
                reply_reply_id = "";
                reply_reply_name = "";
                reply_reply_member_id = "";
                break;

            case R.id.btn_send:
                if(!AppUtil.isFastClick()) {
                    if(LoginAction.isLogin(AnswerReplyAct.this)){
                        String content = edit_content.getText().toString().trim();
                        if(StringUtil.isEmpty(content)){
                            ToastUtil.show(AnswerReplyAct.this, getResources().getString(R.string.makerstar_circle_input_comment));
                        }else {
                            // When hasSensitiveword reports a match, nothing is sent and the text
                            // stays in the input.
                            if (!StringUtil.hasSensitiveword(AnswerReplyAct.this, content)) {
                                // If the prefix is still in the text, it is removed from where it
                                // stands. For example, tempContent "@Tom " (5 chars) turns "@Tom
                                // hi" into "hi". If the user deleted it, the target is dropped and
                                // the reply goes to the answer.
                                if (StringUtil.isNotEmpty(tempContent) && content.contains(tempContent)) {
                                    int start = content.indexOf(tempContent);
                                    content = content.substring(0, start) + content.substring(start + tempContent.length());
                                } else {
                                    tempContent = "";
                                    reply_reply_id = "";
                                    reply_reply_member_id = "";
                                }
                                sendcontent(content);
                            }
                        }
                    }else{
                        startActivity(LoginAct.class);
                    }

                }
                break;
        }
    }

    private View.OnClickListener memberClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppUtil.isFastClick()) {
                AnswerDetailEntity.Reply r = (AnswerDetailEntity.Reply) v.getTag();
                if(!TextUtils.equals(r.getMember_id(), App.getInstance().user.getId())){
                    edit_content.requestFocus();
                    tempContent = "@" + r.getNick_name() + " ";
                    edit_content.setText(tempContent);
                    if (StringUtil.isNotEmpty(tempContent) )  edit_content.setSelection(tempContent.length());

                    InputMethodManager inputManager =
                            (InputMethodManager)
                                    edit_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(edit_content, 0);
                    reply_reply_id =r.getId();
                    reply_reply_name =r.getNick_name();
                    reply_reply_member_id =r.getMember_id();
                }

            }
        }
    };

    /**
     * Posts obj_id and the new like state (1 like, 0 unlike) to REWARD_LIKE. On success it posts
     * an AnswerReply event and reloads the detail.
     */
    private void prise(String obj_id,final int type,final boolean flag){
        AjaxParams params = new AjaxParams();
        Map<String,String> map=new HashMap<String, String>();
        map.put("obj_id", obj_id);
        map.put("type", type+"");
        params.put("params", RequestParamsUtil.getHttpParams(map)); 
        new CommonHttp(AnswerReplyAct.this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                App.EVENTBUS_ACTIVITY.post(new EventNotify.AnswerReply());
                // The notice appears only for a header like (flag) by the reward's publisher, when
                // liking (type 1) and when getLandlord_like_count was "0" in the detail loaded
                // before this like.
                if(flag &&TextUtils.equals(App.getInstance().user.getId(), bean.getReward_pub_member_id()) && TextUtils.equals(type+"","1")&&bean!=null&&TextUtils.equals(bean.getLandlord_like_count()+"","0")){
                    ConfirmDialog dialog = new ConfirmDialog(AnswerReplyAct.this, new ConfirmDialog.OnConfirmEvent() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                    // The cancel button is hidden, so the dialog acts as a one-button notice whose
                    // confirm does nothing further.
                    dialog.setCancelVisible(View.GONE);
                    dialog.setContentText(getResources().getString(R.string.makerstar_answer_reward_allocation));
                }
                // Reloading replaces bean, so the next toggle uses the server's new like state.
                requestData(false);
            }

        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.REWARD_LIKE, params); 
    }

    /**
     * Posts answer_id and content to REPLY and adds pid only when a reply target is set. On
     * success it notifies listeners, reloads and clears the input. The target fields are not reset
     * here, but the cleared input no longer contains tempContent, so the next send drops them.
     */
    void sendcontent(String content) {
        AjaxParams params = new AjaxParams();
        Map<String,String> map=new HashMap<String, String>();
        map.put("answer_id", id);
        map.put("content",content);
        if(StringUtil.isNotEmpty(reply_reply_id)){
            map.put("pid",reply_reply_id);
        }

        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(AnswerReplyAct.this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                App.EVENTBUS_ACTIVITY.post(new EventNotify.AnswerReply());
                requestData(false);
                edit_content.setText("");
            }

        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.REPLY, params);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the login started by a reply like. Whatever the result code,
        // the detail reloads so like states match the now logged-in user, and listeners are
        // notified.
        if(requestCode==1) {
            requestData(false);
            App.EVENTBUS_ACTIVITY.post(new EventNotify.AnswerReply());
        }
        super.onActivityResult(requestCode, resultCode, data);

    }
}

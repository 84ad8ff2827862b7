/*
 * Shows and edits the logged-in user's profile, read from App.getInstance().user, and posts the
 * changes to the server. initData fills the fields through showUserInfo and asks the server for a
 * has_changed value; initEvent wires the save button and the click targets. A new avatar goes from
 * gallery or camera to a crop step, tracked by request codes 11, 13 and 12; the cropped file's Uri
 * lives in outUri and survives recreation through the saved-state methods. On save, setUserInfo
 * checks the fields, uploads a cropped photo through QiNiuUtil when there is one, and centerInfo
 * posts everything, stores the returned member model and closes with RESULT_OK.
 */
package com.melvodor.client.android.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.entity.UserTag;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.QiNiuUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.WidgetHelper;
import com.melvodor.client.android.widget.ChooseImageDialog;
import com.melvodor.client.android.widget.ChooseItemDialog;
import com.melvodor.client.android.widget.FlowLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class PersonalInfoAct extends BaseAct implements View.OnClickListener {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Target the camera writes its photo to; set in fromCamera and read when request code 13
     * returns.
     */
    private Uri tempUri;
    /**
     * Target the crop step writes to; set in cropImage and read both when code 12 returns and when
     * the photo is uploaded.
     */
    private Uri outUri;
    @ViewInject(id = R.id.iv_personal_img)
    private ImageView iv_personal_img;
    @ViewInject(id = R.id.img_open)
    private ImageView img_open;
    @ViewInject(id = R.id.et_user_name)
    private EditText et_user_name;
    @ViewInject(id = R.id.tv_user_sex)
    private TextView tv_user_sex;
    @ViewInject(id = R.id.tv_user_tel)
    private TextView tv_user_tel;
    @ViewInject(id = R.id.et_user_email)
    private EditText et_user_email;
    @ViewInject(id = R.id.et_user_city)
    private EditText et_user_city;
    @ViewInject(id = R.id.et_user_sign)
    private EditText et_user_sign;
    @ViewInject(id = R.id.et_user_position)
    private EditText et_user_position;
    @ViewInject(id = R.id.et_user_company)
    private EditText et_user_company;
    @ViewInject(id = R.id.projectItem)
    private View projectItem;
    /**
     * Starts at 1 and is replaced by the server's "has_changed" value in checkNameHasChanged;
     * optDouble gives NaN if the reply's data lacks that key.
     */
    double has_changed=1;

    @ViewInject(id = R.id.fl_tag_root)
    private FlowLayout fl_tag_root;
    /**
     * Index 0 is the male label and maps to sex code "1", index 1 is the female label and maps to
     * "2", both when reading the user and when saving.
     */
    private String[] SEX_ARRAY;
    private ChooseItemDialog<String> ciDialog;
    private DisplayImageOptions dio;
    /**
     * Becomes true only after a crop returns RESULT_OK, and is what makes setUserInfo upload
     * outUri instead of reusing the stored photo.
     */
    private boolean gotImage;
    private String iconUrl;
    /**
     * Folder for the camera and crop temp files; onDestroy deletes its temp files.
     */
    private String path_prefix;
    /**
     * Whether the position and company are marked as shown; sent as is_show_post "1" or "0" and
     * mirrored by the img_open icon.
     */
    public boolean has_open;
    private QiNiuUtil qiNiuUtil;
    private LayoutInflater mInflater;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_personal_info);
    }

    @Override
    protected void initData() {
        qiNiuUtil = new QiNiuUtil();
        mInflater = LayoutInflater.from(this);
        String type = getIntent().getStringExtra("type");
        // Any non-empty "type" extra hides the avatar row and the line above it.
        if (!TextUtils.isEmpty(type)) {
            findViewById(R.id.ll_choose_image).setVisibility(View.GONE);
            findViewById(R.id.topLine).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_choose_image).setVisibility(View.VISIBLE);
            findViewById(R.id.topLine).setVisibility(View.VISIBLE);
        }

        SEX_ARRAY = new String[2];
        SEX_ARRAY[0] = getResources().getString(R.string.makerstar_tab4_member_male);
        SEX_ARRAY[1] = getResources().getString(R.string.makerstar_tab4_member_female);
        int iconRadius = getResources().getDimensionPixelSize(R.dimen.mine_icon_w);
        dio = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(iconRadius))
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.group_member_index_img_avator)
                .showImageForEmptyUri(R.drawable.group_member_index_img_avator)
                .cacheOnDisk(true)
                .build();
        path_prefix = ViewHelper.getFileSavePath(this);

        String name = getIntent().getStringExtra("name");
        // showUserInfo runs just after and sets this field again from the stored user, or to ""
        // when that name is empty.
        et_user_name.setText(name);


        showUserInfo();

        // The dialog offers the same two labels that showUserInfo and setUserInfo compare against,
        // so the chosen text maps back to a sex code.
        List<String> sexList = Arrays.asList(SEX_ARRAY);
        ciDialog = new ChooseItemDialog<String>(this, new ChooseItemDialog.ChooseItemListener<String>() {
            @Override
            public void itemSelect(String item) {
                tv_user_sex.setText(item);
            }
        }, sexList);

        checkNameHasChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewHelper.deleteTempFiles(path_prefix);
    }

    @Override
    protected void initEvent() {
        initLeftIv();
        initTextTitle(getString(R.string.personal_info));
        initRightTwo(0, getResources().getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setUserInfo();
            }
        });
        findViewById(R.id.ll_choose_image).setOnClickListener(this);
        iv_personal_img.setOnClickListener(this);
        findViewById(R.id.ll_certification).setOnClickListener(this);
        findViewById(R.id.ll_user_certificate).setOnClickListener(this);
        projectItem.setOnClickListener(this);
        img_open.setOnClickListener(this);
        findViewById(R.id.et_user_name).setOnClickListener(this);
        findViewById(R.id.ll_user_sex).setOnClickListener(this);
        findViewById(R.id.ll_user_tag).setOnClickListener(this);

        et_user_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Runs the text through StringUtil.StringFilter; writing the filtered text back
                // fires this callback again, but then the text already equals its filtered form,
                // so the loop stops after one extra pass.
                String editable = et_user_name.getText().toString();
                String str = StringUtil.StringFilter(editable);
                if (!editable.equals(str)) {
                    et_user_name.setText(str);
                }
                // Puts the cursor at the end after every change, including the rewrite just above.
                et_user_name.setSelection(et_user_name.length());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_choose_image:
            case R.id.iv_personal_img:
                ChooseImageDialog dialog = new ChooseImageDialog(this,
                        new ChooseImageDialog.ChooseImageListener() {
                            @Override
                            public void fromGallery() {
                                WidgetHelper.getImageFromGallery(PersonalInfoAct.this);
                            }

                            @Override
                            public void fromCamera() {
                                // A fresh file Uri is made for each camera launch and kept so
                                // request code 13 can crop it.
                                tempUri = ViewHelper.getImageTempUri(
                                        PersonalInfoAct.this, path_prefix);
                                WidgetHelper.startTakePhoto(PersonalInfoAct.this,
                                        tempUri);
                            }
                        });
                dialog.show();
                break;
            case R.id.ll_user_sex:
                ciDialog.show();
                break;
            case R.id.img_open:
                // Only flips the local flag and icon; nothing is sent until save.
                has_open = !has_open;
                if (has_open) {
                    img_open.setImageDrawable(getResources().getDrawable(R.drawable.ease_open_icon));
                } else {
                    img_open.setImageDrawable(getResources().getDrawable(R.drawable.ease_close_icon));
                }
                break;
            case R.id.ll_user_tag:
                // AppUtil.isFastClick guards against opening the tag screen twice from quick taps.
                if (!AppUtil.isFastClick()) {
                    Intent in = new Intent(this, UserTagAct.class);
                    in.putExtra("type", "type");
                    startActivity(in);
                }
                break;
        }
    }

    private void cropImage(Uri inUri) {
        // A new crop target per call; outUri is what request code 12 and the upload later read.
        outUri = ViewHelper.getImageTempUri(this, path_prefix);
        WidgetHelper.cropImageUri(this, inUri, 1, 1, outUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1 the soft keyboard is hidden 50 ms later, whatever the result code,
        // before the RESULT_OK branch below runs.
        if (requestCode == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewHelper.hideSoftInputFromWindow(PersonalInfoAct.this);
                }
            }, 50);
        }
        // Cancelled picks, shots and crops leave gotImage, outUri and the shown avatar as they
        // were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // image picked from the gallery
                case 11:
                    // Some galleries can return OK with no data; the crop is then skipped and
                    // nothing changes.
                    if (data == null) {
                        LogUtil.i(TAG, "data is null");
                        return;
                    }
                    cropImage(data.getData());
                    break;
                // cropped image ready
                case 12:
                    gotImage = true;
                    // Shows the local cropped file at once; the server URL replaces it only after
                    // save, through the upload.
                    iconUrl = "file://" + outUri.getPath();
                    imageLoader.displayImage(iconUrl, iv_personal_img, dio,
                            new ImageListener());
                    break;
                // photo taken with the camera
                case 13:
                    cropImage(tempUri);
                    break;
            }
        }
    }

    @SuppressLint("NewApi")
    private void showUserInfo() {
        User user = App.getInstance().user;
        // Prefix plus stored photo path; an empty photo still yields the prefix alone, which the
        // loader may fail on and then show the fail drawable.
        iconUrl = Config.IMG_URL_PRE + user.getPhoto();
        et_user_name.setText(StringUtil.isNotEmpty(user.getName()) ? user
                .getName() : "");
        tv_user_tel.setText(StringUtil.isNotEmpty(user.getMobile()) ? user
                .getMobile() : "");
        et_user_email.setText(StringUtil.isNotEmpty(user.getEmail()) ? user
                .getEmail() : "");
        et_user_city.setText(StringUtil.isNotEmpty(user.getCity()) ? user
                .getCity() : "");
        et_user_sign.setText(StringUtil.isNotEmpty(user.getSigns()) ? user
                .getSigns() : "");
        // For example sex "2" shows SEX_ARRAY[1]; anything other than "1" or "2", including null,
        // clears the field.
        if (TextUtils.equals("1", user.getSex())) {
            tv_user_sex.setText(SEX_ARRAY[0]);
        } else if (TextUtils.equals("2", user.getSex())) {
            tv_user_sex.setText(SEX_ARRAY[1]);
        } else {
            tv_user_sex.setText(null);
        }
        imageLoader.displayImage(iconUrl, iv_personal_img, dio,
                new ImageListener());

        // Cleared first so repeated calls do not pile up duplicate tags; a null tag list hides the
        // row, an empty one leaves it visible with nothing in it.
        fl_tag_root.removeAllViews();
        if (user.getBindTags() == null) {
            fl_tag_root.setVisibility(View.GONE);
        } else {
            fl_tag_root.setVisibility(View.VISIBLE);
            for (int i = 0; i < user.getBindTags().size(); i++) {
                final UserTag.Tags tags = user.getBindTags().get(i);
                TextView tagTV = (TextView) mInflater.inflate(R.layout.tag_item_text, fl_tag_root, false);
                fl_tag_root.addView(tagTV);
                // Fallback colour kept when fontColor is null or not a colour parseColor
                // understands, for example "xyz"; the catch logs it and the tag still shows.
                int showColor = Color.parseColor("#81aee6");
                try {
                    showColor = Color.parseColor(tags.fontColor);
                } catch (Exception e) {
                    LogUtil.e(TAG, "颜色无法识别");
                }
                tagTV.setBackground(UserTagAct.getTagViewBackground(this, showColor));
                tagTV.setTextColor(UserTagAct.getTagViewColor(this, showColor));
                tagTV.setSelected(true);
                tagTV.setText(tags.tagContent);
            }
        }

        // No post data means the switch is shown off and both post fields are emptied, so stale
        // text is not saved back.
        if (user.getMemberPost() == null) {
            has_open = false;
            img_open.setImageDrawable(getResources().getDrawable(R.drawable.ease_close_icon));
            et_user_position.setText("");
            et_user_company.setText("");
        } else {
            // Only the exact string "1" switches it on; null or "0" leave it off.
            has_open = TextUtils.equals(user.getMemberPost().getIs_show_post(), "1") ? true : false;
            if (has_open) {
                img_open.setImageDrawable(getResources().getDrawable(R.drawable.ease_open_icon));
            } else {
                img_open.setImageDrawable(getResources().getDrawable(R.drawable.ease_close_icon));
            }
            et_user_position.setText(user.getMemberPost().getPost_name());
            et_user_company.setText(user.getMemberPost().getEnterprise_name());
        }
    }

    @SuppressLint("NewApi")
    public void onEvent(EventNotify.UserUpateEvent event) {
        User user = App.getInstance().user;
        fl_tag_root.removeAllViews();
        if (user.getBindTags() == null) {
            fl_tag_root.setVisibility(View.GONE);
        } else {
            fl_tag_root.setVisibility(View.VISIBLE);
            for (int i = 0; i < user.getBindTags().size(); i++) {
                final UserTag.Tags tags = user.getBindTags().get(i);
                TextView tagTV = (TextView) mInflater.inflate(R.layout.tag_item_text, fl_tag_root, false);
                fl_tag_root.addView(tagTV);
                int showColor = Color.parseColor("#81aee6");
                try {
                    showColor = Color.parseColor(tags.fontColor);
                } catch (Exception e) {
                    LogUtil.e(TAG, "颜色无法识别");
                }
                tagTV.setBackground(UserTagAct.getTagViewBackground(this, showColor));
                tagTV.setTextColor(UserTagAct.getTagViewColor(this, showColor));
                tagTV.setSelected(true);
                tagTV.setText(tags.tagContent);
            }
        }
    }

    private void setUserInfo() {
        HttpParamsBuilder builder = HttpParamsBuilder.begin().addToken();
        String name = ViewHelper.getTextViewContent(et_user_name);
        // The name must have at least two characters; for example "A" has length 1, so the toast
        // shows and nothing is sent.
        if(name==null||name.length()<2){
            ToastUtil.show(PersonalInfoAct.this,R.string.makerstar_tab4_member_nike);
            return;
        }
        final String mobile = ViewHelper.getTextViewContent(tv_user_tel);
        String mail = ViewHelper.getTextViewContent(et_user_email);
        String city = ViewHelper.getTextViewContent(et_user_city);
        String sign = ViewHelper.getTextViewContent(et_user_sign);
        String post_name = ViewHelper.getTextViewContent(et_user_position);
        String enterprise_name = ViewHelper.getTextViewContent(et_user_company);
        // The first of name, email, city or signature that hasSensitiveword flags stops the save;
        // position and company are not checked here.
        if (StringUtil.hasSensitiveword(this, name)) {
            return;
        }
        if (StringUtil.hasSensitiveword(this, mail)) {
            return;
        }
        if (StringUtil.hasSensitiveword(this, city)) {
            return;
        }
        if (StringUtil.hasSensitiveword(this, sign)) {
            return;
        }
        // The builder carries the token and these three values; the rest are put on the AjaxParams
        // it returns.
        builder.add("name", name).add("mobile", mobile).add("email", mail);

        final AjaxParams params = builder.end();

        params.put("city", city);
        params.put("signs", sign);
        params.put("post_name", post_name);
        params.put("enterprise_name", enterprise_name);
        params.put("is_show_post", has_open?"1":"0");

        // The sex key is sent only when the text matches one of the two labels, so a cleared field
        // sends no sex at all.
        String sexString = ViewHelper.getTextViewContent(tv_user_sex);
        if (TextUtils.equals(sexString, SEX_ARRAY[0])) {
            params.put("sex", "1");
        } else if (TextUtils.equals(sexString, SEX_ARRAY[1])) {
            params.put("sex", "2");
        }
        if (gotImage) {
            final String fileName = System.currentTimeMillis() + ".jpg";
            String path=outUri.getPath();
            // With an empty path neither callback runs and no save request is sent.
            if (StringUtil.isNotEmpty(path)){
                qiNiuUtil.uploadMutliFiles(new ArrayList<String>(){{add(path);}}, new QiNiuUtil.UploadMutliListener() {
                        @Override
                        public void onUploadMutliSuccess(String urls) {
                            // The photo parameter is the URL string the upload returns, and the
                            // profile post starts only after the upload succeeds.
                            params.put("photo",urls);
                            centerInfo(params);
                        }
                        @Override
                        public void onUploadMutliFail(Error error) {
                            // On upload failure only a toast shows; the profile is not saved and
                            // the screen stays open.
                            ToastUtil.show(PersonalInfoAct.this, "图片上传失败");
                        }
                    });
             }
        } else {
            // Without a new crop the current photo path is sent back unchanged, so the save keeps
            // the existing avatar.
            params.put("photo", App.getInstance().user.getPhoto());
            centerInfo(params);
        }
    }

    private void centerInfo(AjaxParams params) {
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // The "memberModel" string from the reply is handed to LoginAction.saveUserInfo
                // before the screen closes with RESULT_OK.
                LoginAction.saveUserInfo(PersonalInfoAct.this,
                        resp.optString("memberModel"));
                ToastUtil.show(PersonalInfoAct.this, R.string.makerstar_tab4_member_save_success);
                setResult(Activity.RESULT_OK);
                finish();
            }
        }).configMethod(CommonHttp.Method.POST)
                .configTimeout(60 * 1000).sendRequest(Constant.REQ_CENTER_INFO, params);
    }

    /**
     * The camera and crop targets are kept across recreation so request codes 13 and 12 can still
     * find the photo and the cropped file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tempUri != null) {
            outState.putString("tempUriString", tempUri.toString());
        }
        if (outUri != null) {
            outState.putString("outUriString", outUri.toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each Uri is restored only when its string was saved, so an unset one stays null as
        // before.
        String tempUriString = savedInstanceState.getString("tempUriString");
        if (StringUtil.isNotEmpty(tempUriString)) {
            tempUri = Uri.parse(tempUriString);
        }
        String outUriString = savedInstanceState.getString("outUriString");
        if (StringUtil.isNotEmpty(outUriString)) {
            outUri = Uri.parse(outUriString);
        }
    }
    /**
     * Posts an empty parameter map and keeps only data.has_changed; a reply without "data" leaves
     * has_changed at its previous value.
     */
    private void checkNameHasChanged(){
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject js= resp.optJSONObject("data");
                if(js!=null){
                    has_changed=js.optDouble("has_changed");
                }
            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.CHECK_NAME_HAS_CHANGED, params);

    }
}

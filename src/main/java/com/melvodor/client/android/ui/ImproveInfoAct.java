/*
 * Collects a new member's profile: nickname, sex from a two-item dialog, birthday from a date
 * dialog, and an avatar taken from the gallery or camera and then cropped square. Each change
 * re-runs one check that enables the next button only when all four are filled. Next validates the
 * nickname length and the date, then posts the fields with the cropped image to the member-info
 * endpoint. On success it opens WorkplaceAct with fields from the response. A skip action opens
 * WorkplaceAct directly, and a Register event closes this screen.
 */
package com.melvodor.client.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.ui.user.WorkplaceAct;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.TimeUtils;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.WidgetHelper;
import com.melvodor.client.android.widget.BrithdayDialog;
import com.melvodor.client.android.widget.ChooseImageDialog;
import com.melvodor.client.android.widget.ChooseItemDialog;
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

public class ImproveInfoAct extends BaseAct implements View.OnClickListener {

    /**
     * Index 0 is the male label and index 1 the female label; they are the dialog's choices and
     * are mapped to "1" and "2" on submit.
     */
    private String[] SEX_ARRAY;

    @ViewInject(id = R.id.name)
    EditText name;

    @ViewInject(id = R.id.sex_btn)
    TextView sex_btn;

    @ViewInject(id = R.id.brithday)
    TextView brithday;

    @ViewInject(id = R.id.photo)
    ImageView photo;

    @ViewInject(id = R.id.next)
    Button next;

    private DisplayImageOptions dio;

    private ChooseItemDialog<String> ciDialog;

    /**
     * Output file of the latest crop; a new one is made for each crop and read when request code
     * 12 returns.
     */
    private Uri outUri;

    /**
     * Camera target file; set just before launching the camera and cropped when request code 13
     * returns.
     */
    private Uri tempUri;

    private String path_prefix;

    private boolean gotImage;

    private BrithdayDialog dialog;

    private String iconUrl;

    private List<String> uploadFileList;

    /**
     * Plain file path of the cropped avatar, without the scheme; this is what gets uploaded.
     */
    String path;

    /**
     * Raw string from the birthday dialog, possibly with one-digit month or day; it is padded
     * again in requestData.
     */
    String date;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_improveinfo);
    }

    @Override
    protected void initData() {
        uploadFileList = new ArrayList<String>();
        SEX_ARRAY = new String[2];
        SEX_ARRAY[0] = getResources().getString(R.string.makerstar_tab4_member_male);
        SEX_ARRAY[1] = getResources().getString(R.string.makerstar_tab4_member_female);
        List<String> sexList = Arrays.asList(SEX_ARRAY);


        path_prefix = ViewHelper.getFileSavePath(this);
        int px = getResources().getDimensionPixelSize(R.dimen.mine_icon_w);
        dio = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(px)).cacheInMemory(true)
                .showImageOnFail(R.drawable.group_member_index_img_avator)
                .showImageForEmptyUri(R.drawable.group_member_index_img_avator)
                .cacheOnDisk(true).build();
        initLeftIv();
        // Skip opens WorkplaceAct without finishing this screen.
        initRightTwo(0, "跳过", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(WorkplaceAct.class);
            }
        });
        ciDialog = new ChooseItemDialog<String>(this,
                new ChooseItemDialog.ChooseItemListener<String>() {

                    @Override
                    public void itemSelect(String item) {
                        // Black text marks a real choice; the sex label now differs from the
                        // placeholder checked in updateNextEnabled.
                        sex_btn.setText(item);
                        sex_btn.setTextColor(Color.BLACK);
                        updateNextEnabled();
                    }
                }, sexList);

        dialog = new BrithdayDialog(this, new BrithdayDialog.ChooseListener() {
            @Override
            public void setData(String item) {
                // Expects "year-month-day" and pads one-digit parts, so "1990-3-7" shows as
                // "1990-03-07(" plus the constellation plus ")". Fewer than three parts, or a
                // non-numeric month or day, would throw here.
                String[] parts = item.split("-");
                brithday.setTextColor(Color.BLACK);
                date = item;
                StringBuffer s = new StringBuffer();
                s.append(parts[0]);
                if (parts[1].length() == 1) {
                    s.append("-0" + parts[1]);
                } else {
                    s.append("-" + parts[1]);
                }
                if (parts[2].length() == 1) {
                    s.append("-0" + parts[2]);
                } else {
                    s.append("-" + parts[2]);
                }
                brithday.setText(s
                        + "("
                        + ViewHelper.getConstellation(Integer.valueOf(parts[1]),
                        Integer.valueOf(parts[2])) + ")");
                updateNextEnabled();
            }
        });
    }

    @Override
    protected void initEvent() {
        // Every edit re-runs the enable check, so clearing the name disables next again.
        name.addTextChangedListener(new TextWatcher() {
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
                updateNextEnabled();
            }
        });

        findViewById(R.id.sex_btn).setOnClickListener(this);
        findViewById(R.id.photo).setOnClickListener(this);
        findViewById(R.id.brithday).setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.photo:
                // The camera path stores a fresh temp Uri in the field first, so code 13 can crop
                // the photo it was written to.
                ChooseImageDialog dialog = new ChooseImageDialog(ImproveInfoAct.this, new ChooseImageDialog.ChooseImageListener() {
                    @Override
                    public void fromGallery() {
                        WidgetHelper.getImageFromGallery(ImproveInfoAct.this);
                    }

                    @Override
                    public void fromCamera() {
                        tempUri = ViewHelper.getImageTempUri(ImproveInfoAct.this,
                                path_prefix);
                        WidgetHelper.startTakePhoto(ImproveInfoAct.this, tempUri);
                    }
                });
                dialog.show();

                break;
            case R.id.brithday:
                this.dialog.show();
                break;
            case R.id.sex_btn:
                ciDialog.show();
                break;
            case R.id.next:
                next();
                break;
            default:
                break;
        }
    }

    /**
     * Requests a 1:1 crop of the given image into a new temp file, replacing outUri.
     */
    private void cropImage(Uri uri) {
        // 重置path
        outUri = ViewHelper.getImageTempUri(this, path_prefix);
        WidgetHelper.cropImageUri(this, uri, 1, 1, outUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the previous avatar and state
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 11 carries a picked image Uri in data, code 13 means the photo is at
                // tempUri, and code 12 means the crop wrote outUri; both 11 and 13 feed into a
                // crop.
                case 11:
                    if (data == null) {
                        LogUtil.i(TAG, "data is null");
                        return;
                    }
                    cropImage(data.getData());
                    break;
                case 12:
                    gotImage = true;
                    iconUrl = "file://" + outUri.getPath();
                    path = outUri.getPath();
                    ImageLoader.getInstance().displayImage(iconUrl, photo, dio,
                            new ImageListener());
                    updateNextEnabled();
                    break;
                case 13:
                    cropImage(tempUri);
                    break;
                default:
                    break;
            }
        }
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
        // Each Uri is restored only when a non-empty string was saved; otherwise the field keeps
        // its current value.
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
     * Disables first, then enables only if the name is non-empty, the birthday and sex labels no
     * longer equal the placeholders "生日" and "性别", and an avatar has been cropped.
     */
    void updateNextEnabled() {
        next.setEnabled(false);
        if (!StringUtil.isEmpty(name.getText().toString())
                && !TextUtils.equals("生日", brithday.getText().toString())
                && !TextUtils.equals("性别", sex_btn.getText().toString())
                && !StringUtil.isEmpty(iconUrl)) {
            next.setEnabled(true);
        }
    }

    void next() {
        // A one-character nickname is refused with a toast, and no request is made.
        if (name.getText().toString().length() < 2) {
            ToastUtil.show(this, "昵称不得低于2个字");
        } else if (TextUtils.equals(TimeUtils.getCurrentDate(), date)) {
            ToastUtil.show(this, "最多只能选择当前日期");
        } else {
            requestData();
        }
    }

    /**
     * date is non-null here: next is enabled only after the birthday label changes, and that
     * happens only in setData, which also sets date.
     */
    void requestData() {
        String[] parts = date.split("-");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", 1);
        map.put("name", name.getText().toString());
        StringBuffer s = new StringBuffer();
        s.append(parts[0]);
        if (parts[1].length() == 1) {
            s.append("-0" + parts[1]);
        } else {
            s.append("-" + parts[1]);
        }
        if (parts[2].length() == 1) {
            s.append("-0" + parts[2]);
        } else {
            s.append("-" + parts[2]);
        }
        // Sent as a padded date, a comma and the constellation, for example "1990-03-07," followed
        // by the sign for March 7.
        map.put(
                "birthday",
                s
                        + ","
                        + ViewHelper.getConstellation(Integer.valueOf(parts[1]),
                        Integer.valueOf(parts[2])));
        // The label text is sent first, then replaced by "1" or "2" when it matches a SEX_ARRAY
        // entry.
        map.put("sex", sex_btn.getText().toString());
        String sexString = ViewHelper.getTextViewContent(sex_btn);
        if (TextUtils.equals(sexString, SEX_ARRAY[0])) {
            map.put("sex", "1");
        } else if (TextUtils.equals(sexString, SEX_ARRAY[1])) {
            map.put("sex", "2");
        }

        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        // Clearing first means only the current avatar is uploaded, even if this request is sent
        // again.
        uploadFileList.clear();
        uploadFileList.add(path);
        params.put("imgs", WidgetHelper.mergeStream(this, uploadFileList));
        // On success, opens WorkplaceAct, adding post and enterprise extras only when the response
        // has a "data" object. This screen stays open until the Register event arrives.
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject js = resp.optJSONObject("data");
                Intent in = new Intent(ImproveInfoAct.this, WorkplaceAct.class);
                if (js != null) {
                    in.putExtra("post_name", js.optString("post_name"));
                    in.putExtra("create_date", js.optString("create_date"));
                    in.putExtra("enterprise_name",
                            js.optString("enterprise_name"));
                    in.putExtra("enterprise_id",
                            js.optString("enterprise_id"));
                }
                startActivity(in);
            }
        }).configMethod(CommonHttp.Method.POST)
                .sendRequest(Constant.REGISTER_CONSUMMATE_MEMBER_INFO, params);
    }

    /**
     * Closes this screen whenever an EventNotify.Register notification is delivered to it.
     */
    public void onEvent(EventNotify.Register s) {
        finish();
    }
}

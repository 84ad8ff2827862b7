/*
 * Shows one circle, identified by the "id" intent extra: getGroupInfo posts that id and fills the
 * name, intro, member count, icon and join/leave buttons from the reply, while a QR bitmap is
 * drawn locally from a fixed prefix plus the id. Clicks on the QR image open CodeDialog with the
 * name and the values stored in the view tags. Clicks on the count area open the member list. The
 * join and leave buttons post to their own endpoints, with leave asking for confirmation first.
 * After a successful join or leave, the shared count field is adjusted by one and RESULT_OK is
 * set, so an opener started for result can react without this screen reloading.
 */
package com.melvodor.client.android.ui.circle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.util.DensityUtil;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.QRCodeEncoder;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.widget.CodeDialog;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Shows the details of a circle and lets the user join or leave it.
 */
public class CircleDetailAct extends BaseAct implements View.OnClickListener {

    /**
     * The Circle img.
     */
    @ViewInject(id = R.id.circle_img)
    private ImageView circle_img;
    /**
     * The Circle name.
     */
    @ViewInject(id = R.id.circle_name)
    private TextView circle_name;
    /**
     * The Circle desc.
     */
    @ViewInject(id = R.id.circle_desc)
    private TextView circle_desc;
    /**
     * The Circle count.
     */
    @ViewInject(id = R.id.circle_count)
    private TextView circle_count;
    /**
     * The Btn circle.
     */
    @ViewInject(id = R.id.btn_circle)
    private ImageView btn_circle;
    /**
     * The Btn join.
     */
    @ViewInject(id = R.id.btn_join)
    private Button btn_join;
    /**
     * The Btn out.
     */
    @ViewInject(id = R.id.btn_out)
    private Button btn_out;

    /**
     * Tapping this area opens the member list, the same as btn_circle.
     */
    @ViewInject(id = R.id.clickView)
    View clickView;

    /**
     * Displays the locally generated QR bitmap; its tag later holds the server's scancode_url,
     * which CodeDialog receives.
     */
    @ViewInject(id = R.id.circle_code)
    ImageView circle_code;

    /**
     * Member count from the last GROUP_INFO reply, then moved by one after each successful join or
     * leave so the label stays current without another request.
     */
    private int count;

    /**
     * Rounded icon display options built in initData and reused for every icon load in this
     * screen.
     */
    private DisplayImageOptions dio;

    /**
     * Group id from the "id" extra; sent as group_id in all three requests and used for the QR
     * content and the member list.
     */
    private String id;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_circle_detail);
    }

    @Override
    protected void initData() {
        // The fast-click guard stops a double tap from going back twice.
        initLeftIv(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isFastClick()) {
                    CircleDetailAct.this.onBackPressed();
                }
            }
        });
        // The title comes from the "name" extra, so it shows before the info request returns.
        initTextTitle(getIntent().getStringExtra("name"));
        int iconRadius = getResources().getDimensionPixelSize(R.dimen.circle_icon_w);
        dio = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(iconRadius))
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnFail(R.drawable.default_img03).showImageOnLoading(R.drawable.default_img03)
                .build();

        // The id must be read before getGroupInfo, which puts it in the request.
        id = getIntent().getStringExtra("id");
        getGroupInfo();

        // The QR content is a fixed prefix followed by the id; a missing extra is concatenated as
        // the text "null". The image is 32dp square, converted to pixels for the screen density.
        Bitmap qrCode = QRCodeEncoder.encodeAsBitmap("ovu06" + id, DensityUtil.dip2px(this, 32), DensityUtil.dip2px(this, 32));
        circle_code.setImageBitmap(qrCode);
    }

    /**
     * Posts group_id, wrapped by RequestParamsUtil under the single key "params". Success fills
     * the views. A business failure or a connection error switches to the failure state, whose
     * refresh callback calls this method again.
     */
    private void getGroupInfo() {
        setRequestInit();
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("group_id", id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        CommonHttp commonHttp = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle bundle) {
                setRequestSuccess();
                JSONObject jso = resp.optJSONObject("data");
                // Without a "data" object the request still counts as succeeded, but the views
                // keep their previous contents.
                if (null != jso) {
                    circle_name.setText(jso.optString("name"));
                    circle_desc.setText(jso.optString("intro"));
                    count = jso.optInt("count");
                    String ss = getResources().getString(R.string.makerstar_circle_added);
                    // The count is inserted as text into the makerstar_circle_added format string;
                    // for example, 12 becomes "12" in the label.
                    String s = String.format(ss, count + "");
                    circle_count.setText(s);
                    ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + jso.optString("icon"), circle_img, dio, new ImageListener());
                    // The tag keeps the icon path without IMG_URL_PRE; that raw value is what
                    // CodeDialog gets.
                    circle_img.setTag(jso.optString("icon"));
                    int ismember = jso.optInt("ismember");
                    circle_code.setTag(jso.optString("scancode_url"));
                    // optInt yields 0 when "ismember" is absent, so a missing flag shows Join. A
                    // value other than 0 or 1 hides both buttons.
                    btn_join.setVisibility(ismember == 0 ? View.VISIBLE : View.GONE);
                    btn_out.setVisibility(ismember == 1 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle bundle) {
                super.onBusinessFail(resp, bundle);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getGroupInfo();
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
                        getGroupInfo();
                    }
                });
            }
        });
        // The toast and dialog are turned off because errors are shown through the page failure
        // state with its retry.
        commonHttp.configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false)
                .sendRequest(Constant.GROUP_INFO, params);
    }

    @Override
    protected void initEvent() {
        btn_circle.setOnClickListener(this);
        btn_join.setOnClickListener(this);
        btn_out.setOnClickListener(this);
        clickView.setOnClickListener(this);
        circle_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_code:
                CodeDialog codeDialog = new CodeDialog(this);
                codeDialog.show();
                // The tags are cast to String, so they must hold strings, as set in getGroupInfo,
                // or be null.
                codeDialog.setData(circle_name.getText().toString(), (String)circle_img.getTag(), (String)circle_code.getTag());
                break;
            case R.id.clickView:
            // clickView and btn_circle share this branch, both opening MemberListAct for the same
            // group id.
            case R.id.btn_circle:
                if (!AppUtil.isFastClick()) {
                    Intent intent = new Intent(this, MemberListAct.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
                break;
            case R.id.btn_join:
                if (!AppUtil.isFastClick()) {
                    joinGroup();
                }
                break;
            case R.id.btn_out:
                if (!AppUtil.isFastClick()) {
                    // Leaving goes through a confirmation dialog; cancelling does nothing, and
                    // only onConfirm sends the request.
                    ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmEvent() {
                        @Override
                        public void onConfirm() {
                            leaveGroup();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                    dialog.setContentText(getResources().getString(R.string.makerstar_circle_exit));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Only success is overridden; failures go to the default HttpResultHandlerImpl handling, and
     * the buttons and count then stay unchanged.
     */
    private void leaveGroup() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("group_id", id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        CommonHttp commonHttp = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle bundle) {
                ToastUtil.show(CircleDetailAct.this, getResources().getString(R.string.makerstar_circle_exit_success));
                // The count is changed locally instead of refetched; for example, 12 members shows
                // 11 after leaving.
                count--;
                String ss = getResources().getString(R.string.makerstar_circle_added);
                String s = String.format(ss, count + "");
                circle_count.setText(s);
                btn_join.setVisibility(View.VISIBLE);
                btn_out.setVisibility(View.GONE);
                // RESULT_OK tells a caller that started this screen for result that membership
                // changed.
                setResult(RESULT_OK);
            }
        });
        commonHttp.configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.GROUP_LEAVE, params);
    }

    /**
     * Mirrors leaveGroup: on success the count goes up by one, the buttons swap to show Leave, and
     * RESULT_OK is set.
     */
    private void joinGroup() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("group_id", id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        CommonHttp commonHttp = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle bundle) {
                ToastUtil.show(CircleDetailAct.this, getResources().getString(R.string.makerstar_circle_add_success));
                count++;
                String ss = getResources().getString(R.string.makerstar_circle_added);
                String s = String.format(ss, count + "");
                circle_count.setText(s);
                btn_join.setVisibility(View.GONE);
                btn_out.setVisibility(View.VISIBLE);
                setResult(RESULT_OK);
            }
        });
        commonHttp.configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.GROUP_GROUP_JOIN, params);
    }
}

/*
 * Full-screen dialog in which the user rates the enterprise whose id was given at construction, by
 * picking up to three impression tags, typing a comment, or both. When it opens, and on each
 * change tap, it fetches a tag set from RAND_IMPRESSIONS and rebuilds the FlowLayout; tag taps
 * update tagList. The ok button validates the input and posts the selection to SUPPORT, closing
 * the dialog and calling OnCompleteListener on success. A CommonProgressDialog is shown during
 * each request and hidden through dismissDialog on success, business failure or connection error.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.ItemTagEntity;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class TagDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private FlowLayout support_tag;
    private EditText edit;
    private TextView ok;
    private TextView cancle;
    private TextView change;
    /**
     * Enterprise id, sent as enterprise_id on submit.
     */
    private String id;

    public TagDialog(Context context, String id) {
        super(context);
        this.mContext = context;
        this.id = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tag);
        change = (TextView) findViewById(R.id.change);
        support_tag = (FlowLayout) findViewById(R.id.support_tag);
        ok = (TextView) findViewById(R.id.ok);
        edit = (EditText) findViewById(R.id.edit);
        cancle = (TextView) findViewById(R.id.cancel);
        change.setOnClickListener(this);
        ok.setOnClickListener(this);
        cancle.setOnClickListener(this);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        int screenWidth = App.getInstance().appData.getWidth();
        // When the cached width is zero it is refreshed, which requires mContext to be an Activity
        // for the cast.
        if (screenWidth == 0) {
            LogUtil.i("app", "app force close...");
            Activity topActivity = (Activity) mContext;
            AppUtil.getScreenSize(topActivity);
            screenWidth = App.getInstance().appData.getWidth();
        }
        dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialogWindow.setBackgroundDrawableResource(R.color.translucence_3);
        // The progress dialog has to exist before requestData, which shows it straight away.
        dialog = new CommonProgressDialog(mContext);
        requestData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                submitData();
                break;
            case R.id.change:
                // The old selection is cleared on a successful reload, which replaces every tag
                // view.
                requestData();
                break;
            case R.id.cancel:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Currently selected tags in tap order; the tag click handler caps the list at three, and
     * every successful reload clears it.
     */
    ArrayList<ItemTagEntity> tagList = new ArrayList<ItemTagEntity>();

    void requestData() {
        dialog.show();
        // Empty map, so the tag request carries no fields of its own beyond what getHttpParamsV2
        // builds.
        Map<String, Object> map = new HashMap<String, Object>();
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(getContext(), new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onConnectError(Bundle bundle) {
                TagDialog.this.dismissDialog();
                super.onConnectError(bundle);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extra) {
                TagDialog.this.dismissDialog();
                super.onBusinessFail(resp, extra);
            }

            @Override
            public void onBusinessSuccess(final JSONObject result, Bundle extra) {

                TagDialog.this.dismissDialog();
                // 解析后台数据
                Type listType = new TypeToken<List<ItemTagEntity>>() {
                }.getType();
                // Parses the data string as a JSON array of ItemTagEntity; if the result is null,
                // the old tags and selection stay.
                List<ItemTagEntity> list = new Gson().fromJson(result.optString("data"), listType);
                if (list != null) {
                    support_tag.removeAllViews();
                    tagList.clear();
                    for (int i = 0; i < list.size(); i++) {
                        // Inflated with the FlowLayout for layout params, then added explicitly;
                        // the entity is kept as the view tag so the click handler can read it
                        // back.
                        final TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_tag_dialog, support_tag, false);
                        support_tag.addView(tv);
                        tv.setText(list.get(i).getContent());
                        tv.setTag(list.get(i));
                        tv.setOnClickListener(new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                ItemTagEntity bean = (ItemTagEntity) arg0.getTag();
                                // Selection is toggled first and undone below when the cap would
                                // be exceeded. With three tags held, a fourth tap adds the tag,
                                // sees size 4, removes it again, shows the limit toast and
                                // deselects the view.
                                tv.setSelected(!tv.isSelected());
                                if (tv.isSelected()) {
                                    tagList.add(bean);
                                    if (tagList.size() > 3) {
                                        tagList.remove(bean);
                                        ToastUtil.show(getContext(), R.string.makerstar_team_select_more);
                                        tv.setSelected(false);
                                    }
                                } else {
                                    if (tagList.size() > 3) {
                                        ToastUtil.show(getContext(), R.string.makerstar_team_select_more);
                                        tv.setSelected(false);
                                    } else {
                                        // On deselect, entries whose id equals the tapped entity's
                                        // id are removed from tagList.
                                        for (int j = 0; j < tagList.size(); j++) {
                                            if (tagList.get(j).getId().equals(bean.getId())) {
                                                tagList.remove(j);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(Constant.RAND_IMPRESSIONS, params);
    }

    void submitData() {
        // Needs at least one tag or some comment text; otherwise a toast asks the user to pick or
        // enter an impression and nothing is sent.
        if (tagList.size() <= 0 && TextUtils.isEmpty(edit.getText().toString())) {
            ToastUtil.show(getContext(), "请选择或输入对TA的印象");
            return;
        }
        // If the comment contains a sensitive word, nothing further happens here and the dialog
        // stays open.
        if (!StringUtil.hasSensitiveword(getContext(), edit.getText().toString())) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < tagList.size(); i++) {
                ItemTagEntity bean = tagList.get(i);
                sb.append(bean.getId() + ",");
            }
            String s = sb.toString();
            // Ids are joined with commas and the trailing one is dropped: ids 3 and 7 build "3,7,"
            // which becomes "3,7"; with no tags the value is empty.
            if (s.endsWith(",")) {
                s = s.substring(0, s.length() - 1);
            }

            dialog.show();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("enterprise_id", id);
            map.put("impression_id", s);
            // The comment text is sent as typed, which is empty when only tags were chosen.
            map.put("comment", edit.getText().toString());

            AjaxParams params = new AjaxParams();
            params.put("params", RequestParamsUtil.getHttpParamsV2(map));
            new CommonHttp(getContext(), new CommonHttp.HttpResultHandlerImpl() {

                @Override
                public void onBusinessFail(JSONObject resp, Bundle extra) {
                    // On failure only the progress dialog closes, leaving this dialog open so the
                    // user can try again.
                    TagDialog.this.dismissDialog();
                    super.onBusinessFail(resp, extra);
                }

                @Override
                public void onConnectError(Bundle bundle) {
                    TagDialog.this.dismissDialog();
                    super.onConnectError(bundle);
                }

                @Override
                public void onBusinessSuccess(final JSONObject result, Bundle extra) {
                    TagDialog.this.dismiss();
                    TagDialog.this.dismissDialog();
                    // completeListener is called without a null check, so it must be set before a
                    // submit can succeed.
                    completeListener.onComplete();
                }
            }).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(Constant.SUPPORT, params);
        }
    }

    CommonProgressDialog dialog;

    private void dismissDialog() {
        // Dismisses only when the dialog is showing and mContext is an Activity that is not
        // finishing; with any other context the progress dialog is left as it is.
        if (dialog != null && dialog.isShowing()) {
            if (mContext instanceof Activity) {
                Activity act = (Activity) mContext;
                if (!act.isFinishing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    public void setCompleteListener(OnCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public interface OnCompleteListener {
        public void onComplete();
    }

    OnCompleteListener completeListener;
}

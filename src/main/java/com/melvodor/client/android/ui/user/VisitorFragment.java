/*
 * Collects a visitor registration (site, mobile number, start date, optional end date and remark)
 * and posts it to the server. On load it fetches the selectable site list into mList. When the
 * server reports exactly one settled location for the member, it preselects that site into the
 * shared bean field. Inputs are wired only for members for whom LoginAction.isStay is true;
 * otherwise the handlers are cleared and the text fields disabled. After a successful submit the
 * form is cleared, the CompleteListener is notified, and either a share dialog or a lucky-draw
 * dialog follows, depending on the response.
 */
package com.melvodor.client.android.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.calendar.CalendarDialogNew;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CommonSelector;
import com.melvodor.client.android.entity.Contacts;
import com.melvodor.client.android.entity.LuckDrawEntity;
import com.melvodor.client.android.entity.NameType;
import com.melvodor.client.android.ui.v3.VisitManageAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.LuckDrawDialog;
import com.melvodor.client.android.widget.MultiSelectorDialog;
import com.melvodor.client.android.widget.VisitorDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Its text and its tag are always set together with bean (preselection or dialog pick), so a
     * non-empty label at submit time means bean is non-null.
     */
    @ViewInject(id = R.id.location)
    TextView             location;

    @ViewInject(id = R.id.location_layer)
    View                 location_layer;

    @ViewInject(id = R.id.tel)
    EditText             tel;

    @ViewInject(id = R.id.start_layer)
    View                 start_layer;

    @ViewInject(id = R.id.startTime)
    TextView             startTime;

    @ViewInject(id = R.id.end_layer)
    View                 end_layer;

    @ViewInject(id = R.id.endTime)
    TextView             endTime;

    @ViewInject(id = R.id.marks)
    EditText             marks;
    
    @ViewInject(id = R.id.submit)
    Button               submit;

    @ViewInject(id = R.id.tv_count)
    private TextView     tv_count;

    /**
     * Relative share path returned by the submit call; showVistorDialog prefixes it with
     * Config.REQ_URL_REQ.
     */
    String               shareUrl;
    
    public void setCompleteListener(CompleteListener completeListener)
    {
        this.completeListener = completeListener;
    }

    /**
     * Set by the hosting activity; null-checked before use, so a fragment without a listener still
     * submits.
     */
    CompleteListener completeListener;

    /**
     * Only message 0 is handled. It is posted with a delay by cheakStay, and switches the hosting
     * VisitManageAct to another tab. Pending copies of message 0 are then removed, so repeated
     * checks switch the tab only once.
     */
    private Handler mHandler = new Handler()
                             {
                                 @Override
                                 public void handleMessage(Message msg)
                                 {
                                     switch (msg.what)
                                     {
                                         case 0:
                                             if (getActivity() instanceof VisitManageAct)
                                                 ((VisitManageAct) getActivity()).setTab();
                                             mHandler.removeMessages(0);
                                             break;

                                         default:
                                             break;
                                     }
                                 }
                             };
    /**
     * Created once in initData and reused for every prize result; its confirm and cancel paths
     * either leave this screen or fall back to the share dialog.
     */
    LuckDrawDialog drawDialog;

    @ViewInject(id = R.id.btn_select)
    private ImageView    btn_select;                        // 添加

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_visitor, container,false);
    }

    /**
     * Currently chosen site. submitOrder reads its id and showVistorDialog reads its name;
     * resetViews clears the label but leaves this value in place.
     */
    NameType bean;

    /**
     * Site options for the picker. They are replaced wholesale on each successful list request and
     * stay empty until then.
     */
    ArrayList<CommonSelector> mList = new ArrayList<CommonSelector>();

    @Override
    protected void initData()
    {

        // dateTime also seeds the start calendar's preselected day, so it must be set before any
        // calendar opens.
        dateTime = ViewHelper.getCurrentDate();
        startTime.setText(dateTime);

        drawDialog = new LuckDrawDialog(getActivity(), new LuckDrawDialog.OnConfirmEvent()
        {
            @Override
            public void onConfirm(String id)
            {
                // A winning draw opens the resource detail for the returned id and finishes the
                // hosting activity, so the user does not return to this form.
                Intent in = new Intent(getActivity(),ResourceDetailV4Act.class);
                in.putExtra("id", id);
                startActivity(in);
                getActivity().finish();
            }

            @Override
            public void onCancel()
            {
                // Declining the prize still offers the invitation share, the same as a non-winning
                // result.
                showVistorDialog();
            }
        });

        // Marks the fragment as loading before the site list request, whose callbacks switch it to
        // success or failure.
        setRequestInit();
        requestData();
        queryMemberSettledLocation();
    }

    /**
     * Preselects the member's settled site. Only a response with exactly one entry is applied:
     * with zero or several entries the user must pick from the dialog.
     */
    private void queryMemberSettledLocation()
    {
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(new HashMap<String, Object>()));
        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl()
        {
            @Override
            public void onBusinessSuccess(final JSONObject resp,
                    final Bundle extras)
            {
                JSONArray json = resp.optJSONArray("data");
                // For example, a data array holding one object with location_id and location_name
                // fills the label; an array of two leaves the field blank.
                if(json!=null&&json.length()==1){
                    NameType t=new NameType();
                    t.setId(json.optJSONObject(0).optString("location_id"));
                    t.setName(json.optJSONObject(0).optString("location_name"));
                    location.setTag(t);
                    location.setText(t.getName());
                    bean = t;
                }
                
            }

        }).configMethod(CommonHttp.Method.POST).showDialog(false)
                .sendRequest(Constant.QUERY_MEMBER_SETTLED_LOCATION, params);
    }

    /**
     * 获取位置列表
     */
    private void requestData()
    {
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("search_type", "2");

        params.put("params", RequestParamsUtil.getHttpParamsV2(map));

        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl()
        {
            @Override
            public void onBusinessSuccess(final JSONObject resp,
                    final Bundle extras)
            {
                // Success is signalled before parsing. A missing or empty data array still leaves
                // mList cleared rather than holding stale options.
                setRequestSuccess();
                Type listType = new TypeToken<List<CommonSelector>>()
                {
                }.getType();
                ArrayList<CommonSelector> list = new Gson().fromJson(
                        resp.optString("data"), listType);
                mList.clear();
                if (list != null && !list.isEmpty()) mList.addAll(list);
            }

            @Override
            public void onBusinessFail(final JSONObject resp,
                    final Bundle extras)
            {
                // Both business failure and connection error install the same retry, which resets
                // to the loading state and repeats this request.
                setRequestFailure(new BaseFragment.RefreshListener()
                {

                    @Override
                    public void onRefresh()
                    {
                        setRequestInit();
                        requestData();
                    }
                });
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras)
            {
                setRequestFailure(new BaseFragment.RefreshListener()
                {

                    @Override
                    public void onRefresh()
                    {
                        setRequestInit();
                        requestData();
                    }
                });
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false)
                .sendRequest(Constant.GET_LOCATIONLIST_V101, params);
    }

    private void showDialog()
    {

        // The 1 passed with mList is handed to MultiSelectorDialog unchanged. onSelect stores the
        // chosen id and name the same way as the preselection path.
        MultiSelectorDialog mDialog = new MultiSelectorDialog(getActivity(),
                mList, 1, new MultiSelectorDialog.OnSelectEvent()
                {
                    @Override
                    public void onSelect(String name, String id)
                    {
                        NameType t=new NameType();
                        t.setId(id);
                        t.setName(name);
                        location.setTag(t);
                        location.setText(t.getName());
                        bean = t;
                    }

                    @Override
                    public void onCancel()
                    {
                    }
                });
        mDialog.show();
        mDialog.setTitleText("选择站点");
    }

    @Override
    protected void initEvent()
    {
        
        // Members who are not registered residents see the form but cannot open pickers, submit,
        // or type, because the listeners are set to null and the edit fields disabled.
        if(LoginAction.isStay(getActivity())){
            location_layer.setOnClickListener(this);
            start_layer.setOnClickListener(this);
            end_layer.setOnClickListener(this);
            submit.setOnClickListener(this);
            btn_select.setOnClickListener(this);
            tel.setEnabled(true);
            marks.setEnabled(true);
        }else{
            location_layer.setOnClickListener(null);
            start_layer.setOnClickListener(null);
            end_layer.setOnClickListener(null);
            submit.setOnClickListener(null);
            btn_select.setOnClickListener(null);
            tel.setEnabled(false);
            marks.setEnabled(false);
        }

        marks.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Shows the current remark length against 50, e.g. 12 characters displays
                // "12/50字"; the text itself is not cut here.
                tv_count.setText(s.toString().length() + "/50字");
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.submit:
                // Every branch guards with isFastClick first, so a double tap does not submit
                // twice or open two dialogs.
                if (AppUtil.isFastClick()) return;
                // Validation order is site, then non-empty phone, then phone format, then start
                // date. The first failing check shows its message and stops, so only one error is
                // reported per tap.
                String str = location.getText().toString().trim();
                if (StringUtil.isEmpty(str))
                {
                    ToastUtil.show(getActivity(),
                            R.string.makerstar_appointment_station_select_input);
                    return;
                }
                String telString = ViewHelper.getTextViewContent(tel);
                if (TextUtils.isEmpty(telString)){
                    ToastUtil.show(getActivity(), R.string.makerstar_tab4_member_visitor_tel_not_empty);
                    return;
                }
                
                if (!ViewHelper.isMobileNO(telString))
                {
                    ToastUtil
                            .show(getActivity(),
                            		"电话格式不正确");
                    return;
                }
                String start=startTime.getText().toString();
                if(TextUtils.isEmpty(start)){
                    ToastUtil.show(getActivity(),
                            R.string.makerstar_tab4_member_visitor_date_not_empty);
                    return;
                }
                submitOrder();
                break;
            case R.id.location_layer:
                if (AppUtil.isFastClick()) return;
                if (mList != null) showDialog();

                break;
            case R.id.btn_select:    // 设置按钮点击事件
                if (AppUtil.isFastClick()) return;
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                // Request code 1 links this contact picker to the case 1 branch in
                // onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.start_layer:
                if (AppUtil.isFastClick()) return;
                CalendarDialogNew dialog = new CalendarDialogNew(getActivity(), new CalendarDialogNew.OnDateSelectedListener()
                {
                    @Override
                    public void onDateSelected(String date)
                    {
                        dateTime = date;
                        startTime.setText(date);
                    } 
                });

                dialog.show();
                // Each new start calendar is given the last chosen start date through
                // setLastSelectDate, so it opens on the previous choice.
                dialog.setSelectDayCount(9);
                dialog.setCanSelectToday(true);
                dialog.setLastSelectDate(dateTime);

                break;
            case R.id.end_layer:
                if (AppUtil.isFastClick()) return;
                // The end calendar gets none of the start calendar's settings. Leaving the end
                // date empty makes submitOrder reuse the start date.
                CalendarDialogNew dialog2 = new CalendarDialogNew(getActivity(), new CalendarDialogNew.OnDateSelectedListener()
                {
                    @Override
                    public void onDateSelected(String date)
                    {
                        endTime.setText(date);
                    }
                });

                dialog2.show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, and only request code 1 is handled.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case 1:
                    Uri contactData = data.getData();
                    Contacts contacts = ViewHelper.getContactPhone(getActivity(),
                            contactData);
                    // Only the first number of the chosen contact is used; a contact with no
                    // numbers is logged and leaves the field unchanged.
                    String[] tels = contacts.getTel();
                    if (tels == null || tels.length < 1)
                    {
                        LogUtil.i(TAG, "select contact is null");
                        return;
                    }
                    String tempTel = tels[0];
                    if (StringUtil.isEmpty(tempTel))
                    {
                        LogUtil.i(TAG, "tempTel is null");
                        return;
                    }
                    // A +86 country prefix is dropped, then all whitespace and hyphens are
                    // removed. For example, "+86 139 1234-5678" becomes "13912345678" before the
                    // mobile-number check.
                    if (tempTel.startsWith("+86"))
                    {
                        tempTel = tempTel.substring("+86".length());
                    }
                    String showTel = tempTel.replaceAll("\\s*", "").replaceAll(
                            "-*", "");
                    if (!ViewHelper.isMobileNO(showTel))
                    {
                        ToastUtil
                                .show(getActivity(),
                                		"请选择正确的手机号码");
                        return;
                    }
                    tel.setText(showTel);
                    break;

                default:
                    break;
            }
        }
    }
    
    
    /**
     * Offers to share an invitation to WeChat. Both texts are formatted with the chosen site's
     * name from bean, so bean must be set when the user confirms.
     */
    void showVistorDialog(){
        VisitorDialog dialog=new VisitorDialog(getActivity(), new VisitorDialog.OnDialogEvent()
        {

            @Override
            public void onConfirm()
            {
                // 分享邀请函
                ShareUtils shareUtils = new ShareUtils(getActivity(),null);
                
                String ss = getResources().getString(R.string.makerstar_tab4_member_visitor_get);
                String ss1 = String.format(ss,bean.getName());
                String ss2 = getResources().getString(R.string.makerstar_tab4_member_visitor_invitation);
                String ss22 = String.format(ss2,bean.getName());
                shareUtils.setShareTitle(ss22);
                shareUtils.setShareText(ss1);
                shareUtils.setShareUrl(Config.REQ_URL_REQ+shareUrl);
                shareUtils.shareToWechat(ss1);
            }

            @Override
            public void onCancel()
            {
            }
        });
        dialog.show();
        dialog.setTitleText(getResources().getString(R.string.makerstar_tab4_member_visitor_invite_success));
        dialog.setContentText(getResources().getString(R.string.makerstar_tab4_member_visitor_invite_success_share));
    }
    

    /**
     * Last start date picked or the current date from initData. Unlike the startTime label, it
     * survives resetViews.
     */
    String dateTime;

    private void submitOrder()
    {
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String, Object>();
        
        // bean is non-null here because onClick only reaches submitOrder when the location label
        // is non-empty, and that label is filled only together with bean.
        map.put("locationId", bean.getId());
        map.put("phone", tel.getText().toString());
        map.put("startDate", startTime.getText().toString());
        // An empty end date falls back to the start date, e.g. start set and end blank sends the
        // same day as both startDate and endDate.
        map.put("endDate", TextUtils.isEmpty(endTime.getText()) ? startTime.getText().toString()
                : endTime.getText().toString());
        map.put("remark", marks.getText().toString());
        
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));

        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl()
        {
            @Override
            public void onBusinessSuccess(final JSONObject resp,
                    final Bundle extras)
            {
                
                // 复位view
                resetViews();
                
                if(completeListener!=null){
                    completeListener.onComplete();
                }
                
                // A missing luckDrawCouponVo shows neither dialog. An is_prize_winning of "0"
                // leads to the share dialog; any other value shows the prize dialog with the
                // parsed entity.
                LuckDrawEntity entity = new Gson().fromJson(resp.optString("luckDrawCouponVo"), LuckDrawEntity.class);
                
                if(entity!=null){
                    if(TextUtils.equals("0", entity.getIs_prize_winning())){
                        showVistorDialog();
                    }else{
                        if (drawDialog != null)
                        {
                            drawDialog.show();
                            drawDialog.setData(entity);
                        }
                    }
                }
                
                // Assigned after the dialogs are shown, but the share dialog reads shareUrl only
                // in its confirm handler on a later tap, so it receives this value.
                shareUrl = resp.optString("data");
                

            }

        }).showDialog(true).configMethod(CommonHttp.Method.POST)
                .sendRequest(Constant.ADD_ENTERTRACE, params);
    }

    /**
     * Clears every input, including startTime. The user must pick a start date again before the
     * next submit passes validation.
     */
    private void resetViews(){
        location.setText(null);
        tel.setText(null);
        startTime.setText(null);
        endTime.setText(null);
        marks.setText(null);
    }
    
    public interface CompleteListener{
        void onComplete();
    }

    /** 判断入驻 **/
    public void cheakStay()
    {
        // Intended for the VisitManageAct host only: there it warns the user and, after 1000 ms,
        // asks mHandler to switch that activity's tab; in other hosts it does nothing.
        if (!LoginAction.isStay(getActivity()))
        {
            if (getActivity() instanceof VisitManageAct)
            {
                ToastUtil.show(getActivity(), "您不是入驻用户，暂无此功能权限");
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }

        }
    }
    
}

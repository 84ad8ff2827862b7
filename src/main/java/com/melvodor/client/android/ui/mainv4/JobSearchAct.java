/*
 * Runs a keyword job search and shows the results as a paged list. Each edit stores the trimmed
 * text in content and switches the search button between its search and cancel labels. A search
 * click either closes the screen or resets index to 0 and calls requestData. requestData posts
 * pageNo, a page size of 20 and keyword to the recruit list endpoint. On success it replaces or
 * extends mList and records total_count, which loadNextPage compares against the adapter count
 * before it asks for the next page.
 */
package com.melvodor.client.android.ui.mainv4;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.JobEntity;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ListViewMore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 职位搜索
 */
public class JobSearchAct extends BaseAct implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{

    @ViewInject(id = R.id.editText)
    private EditText editText;
    @ViewInject(id = R.id.delete)
    private ImageView delete;
    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;
    @ViewInject(id = R.id.job_list)
    private ListViewMore job_list;
    @ViewInject(id = R.id.list_empty)
    private TextView list_empty;
    /**
     * Backing list shared with mAdapter; the adapter sees in-place changes because it was given
     * this same instance.
     */
    private List<JobEntity> mList;
    private JobAdapter mAdapter;
    private int index = 0;//页码
    /**
     * Trimmed keyword taken from the field on every text change; requestData sends this value, not
     * the raw field text.
     */
    private  String content;
    /**
     * totalCount from the most recent successful response; it decides whether more pages remain.
     */
    private int total_count;
    @ViewInject(id = R.id.search)
    private TextView search;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_job_search);
    }

    @Override
    protected void initData() {
        ViewHelper.setRefreshData(refresh_layout, this);

        mList = new ArrayList<JobEntity>();
        mAdapter = new JobAdapter(this, R.layout.job_item, mList);
        // The footer is added before setAdapter; the footer later shows loading or is hidden
        // depending on whether more rows remain.
        job_list.addFooterView();
        job_list.setAdapter(mAdapter);
        setRequestInit();
    }



    @Override
    protected void initEvent() {
        search.setOnClickListener(this);
        delete.setOnClickListener(this);
        job_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Debounces taps so one quick double tap opens a single detail screen.
                if (!AppUtil.isFastClick()) {
                    Intent intent = new Intent(JobSearchAct.this, JobDetailAct.class);
                    // The position indexes mList directly, so the rows must stay in the same order
                    // as the list.
                    intent.putExtra("id", mList.get(position).id);
                    startActivity(intent);
                }
            }
        });

        job_list.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadCurrentPage() {
            }

            @Override
            public void loadNextPage() {
                int size = mAdapter.getCount();
                // Example: with totalCount 45, pages 0 and 1 give 40 rows, so index becomes 2;
                // after 45 rows a further scroll only logs.
                if (size >= total_count) {
                    LogUtil.i(TAG, "no more data...");
                } else {
                    index++;
                    requestData(false);
                }
            }
        });


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // content is updated on every keystroke, so a pull-to-refresh uses the current
                // text even before search is pressed.
                content = s.toString().trim();
                // The label check uses the untrimmed length, so text made only of spaces still
                // shows the search label.
                if(s.length()>0){
                    search.setText("搜索");
                }else{
                    search.setText("取消");
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSearch = false;
                // The search IME action is always consumed and returns true, even when the field
                // is empty and no click is triggered.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!StringUtil.isEmpty(ViewHelper.getTextViewContent(editText))) {
                        search.performClick();
                    }
                    isSearch = true;
                }
                return isSearch;
            }
        });

    }

    /**
     * falg controls only whether CommonHttp shows its progress dialog: true for explicit searches
     * and retries, false for paging and pull-to-refresh.
     */
    protected void requestData(boolean falg) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        // The page number is sent as text; page 0 is the first page.
        map.put("pageNo", "" + index);
        map.put("pageSize", "20");
        map.put("keyword", content);
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // The refresh spinner is stopped first in every outcome, so a pull-to-refresh
                // never stays spinning after a response.
                ViewHelper.setRefreshing(refresh_layout, false);
                setRequestSuccess();
                JSONObject obj = resp.optJSONObject("data");
                Type listType = new TypeToken<List<JobEntity>>() {
                }.getType();

                Gson gson = new Gson();
                List<JobEntity> list = gson.fromJson(obj.optString("list"), listType);

                total_count = obj.optInt("totalCount");
                // Page 0 means a new search or refresh, so the old rows are dropped; later pages
                // are appended.
                if (index == 0) {
                    mList.clear();
                }

                mList.addAll(list);
                mAdapter.notifyDataSetChanged();

                // Example: totalCount 45 with 40 rows keeps the loading footer; at 45 rows the
                // footer is hidden.
                if (mList.size() < total_count) {
                    job_list.onLoadingMore();
                }else{
                    job_list.hideFooterView2();
                }

                // With no rows, the whole refresh layout is replaced by the empty-state text.
                if (mList.size() <= 0) {
                    list_empty.setVisibility(View.VISIBLE);
                    refresh_layout.setVisibility(View.GONE);
                } else {
                    list_empty.setVisibility(View.GONE);
                    refresh_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                ViewHelper.setRefreshing(refresh_layout, false);
                // Retrying repeats the request with the current index and keyword and shows the
                // dialog.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        requestData(true);
                    }
                });
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                ViewHelper.setRefreshing(refresh_layout, false);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        requestData(true);
                    }
                });
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(falg).sendRequest(Constant.GET_RECRUIT_LIST, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                if(!AppUtil.isFastClick()){
                    // The cancel label appears only while the field is empty, so this branch
                    // closes the screen instead of searching.
                    if (search.getText().toString().endsWith("取消")) {
                        ViewHelper.hideSoftInputFromWindow(this);
                        finish();
                        break;
                    }
                    // This local shadows the field and is used only for the emptiness check; the
                    // request sends the trimmed field.
                    String content = editText.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.show(this, "搜索的内容不能为空");
                        break;
                    }
                    // Resetting to page 0 makes the success handler clear earlier results before
                    // it adds the new ones.
                    index = 0;
                    requestData(true);
                }
                break;
            case R.id.delete:
                editText.setText("");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The soft keyboard is hidden as the screen is torn down, as the cancel path also does.
        ViewHelper.hideSoftInputFromWindow(this);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only stops its indicator until a keyword has been typed; with one, it
        // reloads page 0 without the dialog.
        if (StringUtil.isNotEmpty(content)) {
            index = 0;
            requestData(false);
        } else {
            ViewHelper.setRefreshing(refresh_layout, false);
        }
    }


    /**
     * Binds each JobEntity to a job_item row: a rounded company picture and six text fields.
     */
    public class JobAdapter extends CommonAdapter<JobEntity> {
        private ImageLoader imageLoader;
        private Context mContext;
        private DisplayImageOptions options;

        @SuppressWarnings("deprecation")
        public JobAdapter(Context context, int layoutId, List<JobEntity> datas) {
            super(context, layoutId, datas);
            imageLoader = ImageLoader.getInstance();
            mContext = context;

            // The corner radius comes from a dimension resource; the same placeholder covers empty
            // URIs, failed loads and loading, and images are cached in memory and on disk.
            int radius = mContext.getResources().getDimensionPixelSize(R.dimen.resource_bg_range);
            options = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(radius))
                    .cacheInMemory(true)
                    .showImageForEmptyUri(R.drawable.img_default01)
                    .showImageOnFail(R.drawable.img_default01)
                    .showImageOnLoading(R.drawable.img_default01)
                    .cacheOnDisk(true)
                    .build();
        }

        @Override
        public void convert(ViewHolder holder, JobEntity item) {
            ImageView job_pic = holder.getView(R.id.job_pic);
            TextView tv_job_name = holder.getView(R.id.tv_job_name);
            TextView tv_salary = holder.getView(R.id.tv_salary);
            TextView tv_job_company = holder.getView(R.id.tv_job_company);
            TextView tv_job_city = holder.getView(R.id.tv_job_city);
            TextView tv_work_years = holder.getView(R.id.tv_work_years);
            TextView tv_job_education = holder.getView(R.id.tv_job_education);

            View divider_line = holder.getView(R.id.divider_line);

            // The divider is hidden only on the row matching the last entry of the activity's
            // mList.
            if (holder.getPosition() == mList.size() - 1) {
                divider_line.setVisibility(View.GONE);
            } else {
                divider_line.setVisibility(View.VISIBLE);
            }

            // The image URL is the configured prefix joined directly to the entity's picture path.
            imageLoader.displayImage(Config.IMG_URL_PRE + item.company_picture, job_pic, options, new ImageListener());
            // Fields that StringUtil.isEmpty reports as empty are shown as blank text.
            tv_job_name.setText(StringUtil.isEmpty(item.job_name) ? "" : item.job_name);
            tv_salary.setText(StringUtil.isEmpty(item.salary) ? "" : item.salary);
            tv_job_company.setText(StringUtil.isEmpty(item.company) ? "" : item.company);
            tv_job_city.setText(StringUtil.isEmpty(item.city) ? "" : item.city);
            tv_work_years.setText(StringUtil.isEmpty(item.work_years) ? "" : item.work_years);
            tv_job_education.setText(StringUtil.isEmpty(item.education) ? "" : item.education);
        }
    }
}

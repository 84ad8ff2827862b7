/*
 * Searches content by keyword and category, keeps a search history in a local database under
 * module "3", and shows the results in a paging list. initData builds both adapters, loads the
 * stored history and fills the category filter, whose selected id is sent as the "type" request
 * parameter. Tapping the search button, or pressing the keyboard search key, stores the query in
 * history and calls requestData. requestData sends a GET request and replaces the result list.
 * Tapping a result opens an event or an article detail screen, depending on its type. With empty
 * text the search button acts as cancel and closes the screen.
 */
package com.melvodor.client.android.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.database.DBManager;
import com.melvodor.client.android.database.HistoryEntity;
import com.melvodor.client.android.entity.ConfigEntity;
import com.melvodor.client.android.entity.SearchResultEntity;
import com.melvodor.client.android.ui.cms.CMSDetailAct;
import com.melvodor.client.android.ui.event.EventDetailAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CMSUtils;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.CategoryFilter;
import com.melvodor.client.android.widget.PagingView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 筛选搜索
 *
 */
public class MainSearchAct extends BaseAct implements View.OnClickListener {
	@ViewInject(id = R.id.search)
	TextView search;
	@ViewInject(id = R.id.chooseselector)
	TextView chooseselector;
	@ViewInject(id = R.id.tv)
	TextView tv;
	@ViewInject(id = R.id.editText)
	EditText editText;
	@ViewInject(id = R.id.listView)
	ListView listView;
	@ViewInject(id = R.id.hlistView)
	ListView hlistView;
	@ViewInject(id = R.id.delete)
	ImageView delete;
	/**
	 * adaper renders mlist and adapter renders hlist; both hold these lists by reference, so
	 * changes to the lists appear after notifyDataSetChanged.
	 */
	SearchResultAdapter adaper;
	HistoryAdapter adapter;

	@ViewInject(id = R.id.pagingview)
	PagingView pagingview;

    @ViewInject(id = R.id.tv_clear)
    private TextView tv_clear;
    @ViewInject(id = R.id.tv_no_data)
    private TextView tv_no_data;

	CategoryFilter filter;
	private List<ConfigEntity> list = new ArrayList<ConfigEntity>();
	List<SearchResultEntity> mlist = new ArrayList<SearchResultEntity>();
	int index = 0;
	/**
	 * Category id sent as "type"; "0" matches the "全部" entry built in initData, and the filter
	 * callback in onClick overwrites it.
	 */
	String id = "0";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_main_search);


	}

    DBManager dbManager;
    List<HistoryEntity> hlist = new ArrayList<HistoryEntity>();

	@Override
	protected void initData() {
		dio = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.transparent)
				.showImageOnFail(R.drawable.transparent)
				.showImageOnLoading(R.drawable.transparent).cacheOnDisk(true)
				.build();
		// From here on, listView refers to the list that pagingview supplies, so the result
		// adapter and item-click listener attach to that list rather than to the injected one.
		listView = (ListView) pagingview.initTargetView();

		adaper = new SearchResultAdapter(this, R.layout.item_main_search, mlist);
        adapter = new HistoryAdapter(this,R.layout.item_history,hlist);
		listView.setAdapter(adaper);
        hlistView.setAdapter(adapter);
        //搜索历史部分
        dbManager = new DBManager(this);

        // Module "3" is the history key used by every query, add and delete in this class.
        if (dbManager.query("3")!=null){
            hlist.addAll(dbManager.query("3"));
            adapter.notifyDataSetChanged();
        }
        // The clear-history link is shown only when stored history exists.
        if (hlist.size()<=0){
            tv_clear.setVisibility(View.GONE);
        }else {
            tv_clear.setVisibility(View.VISIBLE);
        }




        // Filter options: "全部" sends type "0", "资讯" sends "2" and "活动" sends "1"; result types "1"
        // and "2" decide the detail screen in initEvent.
        ConfigEntity configEntity1 = new ConfigEntity();
        configEntity1.setName("全部");
        configEntity1.setId("0");
        list.add(configEntity1);
        ConfigEntity configEntity2 = new ConfigEntity();
        configEntity2.setName("资讯");
        configEntity2.setId("2");
        list.add(configEntity2);
        ConfigEntity configEntity3 = new ConfigEntity();
        configEntity3.setName("活动");
        configEntity3.setId("1");
        list.add(configEntity3);
        filter = new CategoryFilter(list, this, chooseselector);

	}

	@Override
	protected void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (!AppUtil.isFastClick()) {
					// arg2 indexes mlist directly; a result whose type is neither "1" nor "2" does
					// nothing when tapped.
					SearchResultEntity entity = mlist.get(arg2);
					if (entity.getType().equals("1")) {
						Bundle bundle = new Bundle();
						bundle.putString("id", entity.getId());
						bundle.putString("title", entity.getTitle());
						startActivity(EventDetailAct.class, bundle);
					} else if (entity.getType().equals("2")){
						// Articles open in CMSDetailAct with a URL that CMSUtils builds from the
						// result id, not with the id itself.
						String url = CMSUtils.getArticleAction(entity.getId());
						Bundle bundle = new Bundle();
						bundle.putString("info", "info");
						bundle.putString("url", url);
						bundle.putString("title", entity.getTitle());
						startActivity(CMSDetailAct.class, bundle);
					}
				}
			}
		});

        hlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Choosing a history entry only fills the text box and hides the history views; no
                // request is sent until search is tapped.
                editText.setText(hlist.get(position).getName());
                tv.setVisibility(View.GONE);
                hlistView.setVisibility(View.GONE);
                tv_clear.setVisibility(View.GONE);

            }
        });



		pagingview.setOnLoadListener(new PagingView.LoadingListener() {

			@Override
			public void onLoadData() {
				// Each load-more reruns requestData with the same query and category; the success
				// handler clears mlist and sets no-more, so a load replaces the results rather
				// than appending to them.
				index++;
				requestData();
			}

		});

		chooseselector.setOnClickListener(this);
		delete.setOnClickListener(this);
		search.setOnClickListener(this);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The button label tracks the text: "搜索" when there is text, "取消" when empty;
				// onClick reads this label to choose between searching and closing.
				if (arg0.length() > 0) {
					search.setText("搜索");
				} else {
					search.setText("取消");
				}

			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The search key with empty text is consumed without effect; otherwise it
				// delegates to the button click, so history and request logic live in one place,
				// including its isFastClick check.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					if (StringUtil.isEmpty(ViewHelper.getTextViewContent(editText))) {
						return true;
					}
					search.performClick();
					return true;
				}
				return false;
			}
		});


        editText.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
	}

	void requestData() {
		// queryString is the current text box content and type is the selected category id;
		// addToken adds the session token.
		AjaxParams params = HttpParamsBuilder.begin()
				.add("type", id).add("queryString",editText.getText().toString())
                .addToken()
				.end();
		CommonHttp http = new CommonHttp(this,
				new CommonHttp.HttpResultHandlerImpl() {
					@Override
					public void onBusinessSuccess(JSONObject resp, Bundle extras) {
						LogUtil.e(TAG, "resp============" + resp.toString());
						// Success ends the loading state, stops further paging, hides the hint and
						// history views, and shows the result list.
						pagingview.onLoadComplete();
						pagingview.setNoMore(true);
                        tv.setVisibility(View.GONE);

                        // Cleared before filling, so each response replaces the earlier results.
                        mlist.clear();
                        hlistView.setVisibility(View.GONE);
                        tv_clear.setVisibility(View.GONE);
                        pagingview.setVisibility(View.VISIBLE);
						Type listType = new TypeToken<List<SearchResultEntity>>() {
						}.getType();

						Gson gson = new Gson();

						// If resultList is absent, optString yields an empty string, for which
						// Gson returns null, so the no-data message is shown.
						List<SearchResultEntity> list = gson.fromJson(resp.optString("resultList"), listType);

						if (list==null||list.isEmpty()){
                            tv_no_data.setVisibility(View.VISIBLE);
                        } else {
                            mlist.addAll(list);
                            tv_no_data.setVisibility(View.GONE);
                        }
						adaper.notifyDataSetChanged();
					}
					@Override
					public void onBusinessFail(JSONObject resp, Bundle extras) {
						// A failure only ends the loading state before the default handling; the
						// shown results stay as they were.
						pagingview.onLoadComplete();
						super.onBusinessFail(resp, extras);
					}
				}).configMethod(CommonHttp.Method.GET);
		http.sendRequest(Constant.SEARCH, params);
	}

	class SearchResultAdapter extends CommonAdapter<SearchResultEntity> {
		public SearchResultAdapter(Context context, int layoutId,
				List<SearchResultEntity> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, SearchResultEntity t) {
			holder.setText(R.id.title, t.getTitle());
			holder.setText(R.id.tag, t.getKeywords());
			holder.setText(R.id.time, t.getCreateDate());
			ImageView iv = (ImageView) holder.getView(R.id.pic);
			// Image URL is Config.IMG_URL_PRE followed by the result's image path, loaded with the
			// options built in initData.
			imageLoader.displayImage(Config.IMG_URL_PRE + t.getImage(), iv,
                    dio, new ImageListener());// UIL需要
		}
	}


    class HistoryAdapter extends CommonAdapter<HistoryEntity> {
        public HistoryAdapter(Context context, int layoutId,
                             List<HistoryEntity> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, HistoryEntity t) {
            holder.setText(R.id.name, t.getName());

        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			if (!AppUtil.isFastClick()) {
				// A "取消" label means the text was empty at the last change, so the tap closes the
				// screen instead of searching.
				if (search.getText().toString().endsWith("取消")){
					finish();
					return;
				}
                String name = editText.getText().toString();
                // Checked here as well as at the keyboard, because the button can be tapped
                // directly while it reads "搜索".
                if (TextUtils.isEmpty(name)){
                    ToastUtil.show(this,"搜索的内容不能为空");
                    return;
                }
				// Stored entries equal to the query are deleted, then the query is added once.
				// With no stored history, the query is added directly.
				List<HistoryEntity> historyEntities = dbManager.query("3");
				if (historyEntities!=null &&historyEntities.size()>0){
					for (int i = 0; i < historyEntities.size(); i++) {

						if (!TextUtils.isEmpty(name)) {

							if (historyEntities.get(i).getName().equals(name)) {
								dbManager.deleteOne(name);
							}
						}

					}
					HistoryEntity enitity = new HistoryEntity();
					enitity.setName(name);
					enitity.setModule("3");
					dbManager.add(enitity);
				}else {
					HistoryEntity enitity = new HistoryEntity();
					enitity.setName(name);
					enitity.setModule("3");
					dbManager.add(enitity);
				}
				// The request is sent only after the history write, so the query is stored even if
				// the request fails.
				requestData();
			}
			break;

        case R.id.editText:
            // Tapping the text box after an empty result brings back the history list and hides
            // the no-data message; in any other state the tap changes nothing.
            if (tv_no_data.getVisibility()==View.VISIBLE){
                hlistView.setVisibility(View.VISIBLE);
                if (hlist.isEmpty()){
                    tv_clear.setVisibility(View.GONE);
                }else {
                    tv_clear.setVisibility(View.VISIBLE);
                }
                tv_no_data.setVisibility(View.GONE);

            }


            break;
		case R.id.delete:
			editText.setText("");
			break;
		case R.id.chooseselector:
			filter.showFilterWindow();
			// Picking a category updates only the label and id; the new id takes effect on the
			// next search and does not start one.
			filter.setRefreshData(new CategoryFilter.RefreshData() {

				@Override
				public void loadData(ConfigEntity entity) {
					chooseselector.setText(entity.getName());
					id = entity.getId();
				}
			});
			break;

        case R.id.tv_clear:
            // Removes all module "3" history; the in-memory hlist is cleared only when the
            // database then reports none left.
            dbManager.delete("3");
            if (dbManager.query("3").isEmpty()){
                hlist.clear();
            }
            if (hlist.size()<=0){
                tv_clear.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            break;
		default:
			break;
		}
	}

	/**
	 * Built in initData and used by SearchResultAdapter; imageLoader is the shared Universal Image
	 * Loader instance.
	 */
	private DisplayImageOptions dio;// UIL需要
	private ImageLoader imageLoader = ImageLoader.getInstance();
}

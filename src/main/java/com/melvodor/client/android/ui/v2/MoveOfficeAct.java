/*
 * Shows a paged list of Brandentity entries from MOBILE_OFFICE_LIST, with pull-to-refresh, a
 * load-more footer and a keyword filter. index is the page number sent as pageNo, starting at 0.
 * Every new search, clear or refresh resets it to 0, which makes the success handler replace the
 * list, while load-more raises it and appends. The keyword lives in brand_edit and is filled from
 * MoveOfficeSearchAct's result or from a ResourceSearch event. Tapping a row opens
 * ResourceDetailV4Act with that entry's fields.
 */
package com.melvodor.client.android.ui.v2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Brandentity;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ListViewMore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MoveOfficeAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener{

  @ViewInject(id = R.id.listView)
  ListViewMore listView;

  @ViewInject(id = R.id.brand_edit)
  private TextView brand_edit;

  @ViewInject(id = R.id.btn_clean)
  private ImageView btn_clean;

    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;
    @ViewInject(id = R.id.layer)
    private ViewGroup layer;
    @ViewInject(id = R.id.nodata)
    private TextView nodata;


  /**
   * Single list instance shared with the adapter, so changing it and calling notifyDataSetChanged
   * refreshes the rows.
   */
  private List<Brandentity> mList;



  /**
   * Server total for the current query; it is compared with mList.size() to decide whether more
   * pages exist.
   */
  private int totalCount;
  private int index;


  /**
   * Reuses the adapter class from ResourceListAct with the item_brand_design row layout.
   */
  private ResourceListAct.BrandAdapter mAdapter;

  private User user = App.getInstance().user;
  @Override
  protected void initView() {
    setContentView(R.layout.activity_move_office);
  }

  @Override
  protected void initData() {
      ViewHelper.setRefreshData(refresh_layout,this);
    initLeftIv();

    initTextTitle(getResources().getString(R.string.move_title));

    mList = new ArrayList<Brandentity>();
    mAdapter = new ResourceListAct.BrandAdapter(this, R.layout.item_brand_design, mList);
    listView.addFooterView();
    listView.setAdapter(mAdapter);

    // Only this first load passes true, so only it shows the progress dialog.
    requestData(true);
  }



  /**
   * Sends the keyword, page size 20, pageNo from index and App.lat/App.lng; toasts are off, and
   * flag controls the dialog.
   */
  private void requestData(boolean flag) {

      String keyword = brand_edit.getText().toString();

      AjaxParams params = new AjaxParams();

      Map<String, String> map = new HashMap<String, String>();
      map.put("keyword", keyword);
      map.put("pageSize", "20");
      map.put("pageNo", index + "");
      map.put("lat", App.lat + "");
      map.put("lng", App.lng + "");

      params.put("params", RequestParamsUtil.getHttpParams(map));

      new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
          @Override
          public void onBusinessSuccess(JSONObject resp, Bundle extras) {
              ViewHelper.setRefreshing(refresh_layout,false);
              listView.hideFooterView();
              setRequestSuccess();
              Type list_type = new TypeToken<List<Brandentity>>() {
              }.getType();

              JSONObject jsonObject = resp.optJSONObject("data");
              // The rows sit at data.page.data as a JSON string, which Gson parses into a
              // Brandentity list.
              List<Brandentity> list = new Gson().fromJson(jsonObject.optJSONObject("page").optString("data"), list_type);

              nodata.setVisibility(View.GONE);
              totalCount = jsonObject.optJSONObject("page").optInt("totalCount");

              // Page 0 means a fresh query, so old rows are dropped; later pages append.
              if (index == 0) {
                  mList.clear();
              }

              if (list != null && !list.isEmpty()) {
                  mList.addAll(list);
              }
              // With totalCount 45, pages 0 and 1 leave 20 and then 40 rows, so the footer keeps
              // loading; page 2 brings 45, and the footer is hidden.
              if (mList.size() < totalCount) {
                  listView.onLoadingMore();
              } else {
                  listView.hideFooterView2();
              }

              // An empty result shows the nodata text in place of the refresh layout.
              if (mList.size() <= 0) {
                  nodata.setVisibility(View.VISIBLE);
                  refresh_layout.setVisibility(View.GONE);
              } else {
                  nodata.setVisibility(View.GONE);
                  refresh_layout.setVisibility(View.VISIBLE);
              }


              mAdapter.notifyDataSetChanged();
          }


          @Override
          public void onBusinessFail(JSONObject resp, Bundle extras) {
              ViewHelper.setRefreshing(refresh_layout,false);
              // The retry resets the request state and reloads the same index without a dialog.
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
              ViewHelper.setRefreshing(refresh_layout,false);
              setRequestFailure(new RefreshListener() {

                  @Override
                  public void onRefresh() {
                      setRequestInit();
                      requestData(false);
                  }
              });
              super.onConnectError(extras);
          }
      }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(flag)
              .sendRequest(Constant.MOBILE_OFFICE_LIST, params);
  }

  @Override
  protected void initEvent() {

    btn_clean.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        btn_clean.setVisibility(View.GONE);
        brand_edit.setText("");
        // Clearing the keyword restarts from page 0 with no filter.
        index = 0;
        requestData(false);
      }
    });

    brand_edit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        Intent in = new Intent(MoveOfficeAct.this, MoveOfficeSearchAct.class);
        // Request code 1 is the one matched in onActivityResult.
        startActivityForResult(in, 1);
      }
    });

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores rapid repeat taps so that the detail screen opens once.
        if (!AppUtil.isFastClick()) {

          Intent intent = new Intent(MoveOfficeAct.this, ResourceDetailV4Act.class);
          // position is used directly as the mList index.
          intent.putExtra("id", mList.get(position).getId());
          intent.putExtra("image", mList.get(position).getUrl());
          intent.putExtra("title", mList.get(position).getName());
          intent.putExtra("share_url", mList.get(position).getEnterprise_share_url());
          intent.putExtra("share_content", mList.get(position).getEnterprise_share_content());
          startActivity(intent);
        }
      }

    });

    listView.setLoadListener(new ListViewMore.onLoadListener() {

      @Override
      public void loadNextPage() {
        int currentSize = mList.size();
        // Stops once every row is loaded; otherwise it moves to the next page before requesting.
        if (currentSize >= totalCount) {
          // 加载完毕所有数据
          LogUtil.i(TAG, "no more data");
        } else {
          index++;
          requestData(false);
        }
      }

      @Override
      public void loadCurrentPage() {

      }
    });
  }





  public void onEvent(EventNotify.ResourceSearch event){
      // The clear button appears only for a non-empty keyword, yet an empty keyword still reloads
      // the full list from page 0.
      if (StringUtil.isNotEmpty(event.keyword))
          btn_clean.setVisibility(View.VISIBLE);
      brand_edit.setText(event.keyword);
      index = 0;
      requestData(false);

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only an OK result for request 1 with data applies the keyword taken from extra "data".
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 1:
          if (data != null) {
            String keyword = data.getStringExtra("data");
            if(StringUtil.isNotEmpty(keyword))
              btn_clean.setVisibility(View.VISIBLE);
            brand_edit.setText(keyword);
            index = 0;
            requestData(false);
          }
          super.onActivityResult(requestCode, resultCode, data);
          break;
        default:
          break;
      }
    }
  }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 0 with the current keyword.
        index = 0;
        requestData(false);
    }
}

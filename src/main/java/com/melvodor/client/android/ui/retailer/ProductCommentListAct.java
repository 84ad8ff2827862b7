/*
 * Displays a paged list of user comments for one product, identified by the launching intent's
 * "product_id" extra. initData sets up the header (average rating and score), the footer and the
 * adapter, then requests page 0. Each successful response is parsed into ProductComment objects
 * that are added to mList and rendered by ProductCommentAdapter. Pull-to-refresh resets index to 0
 * and reloads. Reaching the list end fetches the next page while fewer rows are held than the
 * server's totalCount. Request failures install a retry callback that re-sends the request with
 * the current index.
 */
package com.melvodor.client.android.ui.retailer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedImageGridAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ImageScrollDialog;
import com.melvodor.client.android.widget.ListViewMore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 产品全部网友评论
 * @className:ProductCommentListAct
 */
public class ProductCommentListAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Zero-based page number sent as pageNo; while it is 0, parseResult replaces the list contents
	 * instead of appending to them.
	 */
	private int index = 0;
	@ViewInject(id = R.id.comment_listview)
	private ListViewMore comment_listview;

	/**
	 * Rows shown by mAdapter; parseResult clears and extends this list and then notifies the
	 * adapter.
	 */
	private List<ProductComment> mList;
	private ProductCommentAdapter mAdapter;

	@ViewInject(id = R.id.list_empty)
	private ViewGroup list_empty;

	@ViewInject(id = R.id.refresh_layout)
	private SwipeRefreshLayout refresh_layout;

	private RatingBar comment_rating;
	private TextView comment_score;
	private String product_id;
	/**
	 * totalCount from the latest response, compared with the rows held to decide whether another
	 * page exists.
	 */
	private int total_count;
	private double avg_score;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_product_comment_list);
	}

	@Override
	protected void initData() {
		initLeftIv();
		ViewHelper.setRefreshData(refresh_layout, this);

		// The header is inflated against the list without attaching it, then added to the list
		// together with the footer before the adapter is set.
		View headerView = getLayoutInflater().inflate(R.layout.product_comment_headview, comment_listview, false);
		comment_rating = (RatingBar) headerView.findViewById(R.id.comment_rating);
		comment_score = (TextView) headerView.findViewById(R.id.comment_score);

		mList = new ArrayList<ProductComment>();
		mAdapter = new ProductCommentAdapter(this, R.layout.product_comment_layout, mList);
		comment_listview.addHeaderView(headerView);
		comment_listview.addFooterView();
		comment_listview.setAdapter(mAdapter);


		// The id is put into every page request as it stands; a missing extra leaves it null.
		product_id = getIntent().getStringExtra("product_id");

		setRequestInit();
		pageCommentByProductId();
	}


	/**
	 * 获取产品所有赠言
	 *
	 */
	private void pageCommentByProductId() {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		// pageSize is fixed at 20, so index 2 asks the server for rows 40 to 59.
		map.put("pageNo", "" + index);
		map.put("pageSize", "20");
		map.put("product_id", product_id);

		params.put("params", RequestParamsUtil.getHttpParams(map, false));

		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// The spinner is stopped before parsing, so it is not left running if parsing
				// changes the layout's visibility.
				setRequestSuccess();
				ViewHelper.setRefreshing(refresh_layout, false);
				parseResult(resp);
			}


			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
				ViewHelper.setRefreshing(refresh_layout, false);
				// The retry keeps the current index, so a failed next-page load retries that same
				// page, not page 0.
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						pageCommentByProductId();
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
						setRequestInit();
						pageCommentByProductId();
					}
				});
			}
		})
				.configMethod(CommonHttp.Method.POST)
				.showToast(false)
				.showDialog(false)
				.sendRequest(Constant.PAGE_COMMENT_BY_PRODUCTID, params);
	}

	/**
	 * Reads data.avg_score, the JSON array string in data.page.data and data.page.totalCount.
	 * Nothing changes if "data" is absent. Example: with totalCount 45, pages 0 and 1 give 40
	 * rows, 40 < 45 keeps loading enabled; page 2 brings 45 rows and the footer is hidden.
	 */
	private void parseResult(JSONObject resp) {
		JSONObject data = resp.optJSONObject("data");
		if (data != null){
			avg_score = data.optDouble("avg_score");
			comment_rating.setRating((float) avg_score);
			// Shows the raw double with a suffix, so 4.5 becomes "4.5分".
			comment_score.setText(avg_score+"分");
			JSONObject obj = data.optJSONObject("page");
			// TypeToken keeps the List element type, which Gson needs in order to build
			// ProductComment objects rather than untyped maps.
			Type listType = new TypeToken<List<ProductComment>>(){}.getType();
			List<ProductComment> list = new Gson().fromJson(obj.optString("data"), listType);
			total_count = obj.optInt("totalCount");
			// Page 0 means the first load or a refresh, so earlier rows are dropped before the new
			// ones are added.
			if (index == 0) {
				mList.clear();
			}
			mList.addAll(list);
			mAdapter.notifyDataSetChanged();
			if (mList.size() < total_count) {
				comment_listview.onLoadingMore();
			} else {
				comment_listview.hideFooterView2();
			}
			// With no rows the empty view replaces the whole refresh layout, so pull-to-refresh
			// cannot be used from that state.
			if (mList.size() <= 0){
				list_empty.setVisibility(View.VISIBLE);
				refresh_layout.setVisibility(View.GONE);
			}else{
				list_empty.setVisibility(View.GONE);
				refresh_layout.setVisibility(View.VISIBLE);
			}
		}

	}


	@Override
	public void onRefresh() {
		// Resetting to page 0 makes parseResult clear the old rows when the response arrives.
		index = 0;
		pageCommentByProductId();
	}

	@Override
	protected void initEvent() {
		comment_listview.setLoadListener(new ListViewMore.onLoadListener() {

			@Override
			public void loadNextPage() {
				// The index advances only while the adapter holds fewer rows than total_count, so
				// no page past the last is requested.
				int size = mAdapter.getCount();
				if (size >= total_count) {
					LogUtil.i(TAG, "no more data...");
				} else {
					index += 1;
					pageCommentByProductId();
				}
			}

			@Override
			public void loadCurrentPage() {

			}
		});
	}


	/**
	 * Binds one ProductComment to each product_comment_layout row: name, date, text, images,
	 * merchant reply, avatar, rating and specification names.
	 */
	public class ProductCommentAdapter extends CommonAdapter<ProductComment>{

		private Context mContext;
		public ProductCommentAdapter(Context context, int layoutId,List<ProductComment> datas) {
			super(context, layoutId,datas);
			mContext = context;
		}

		@Override
		public void convert(ViewHolder holder, final ProductComment productComment) {
			holder.setText(R.id.item_name, ViewHelper.getShowName(productComment.getNick_name()));
			holder.setText(R.id.item_date,productComment.getCreate_time());

			TextView item_content = (TextView) holder.getView(R.id.item_content);
			// Empty comment text hides the text view instead of leaving a blank line.
			if (StringUtil.isNotEmpty(productComment.getContent())){
				item_content.setText(productComment.getContent());
				item_content.setVisibility(View.VISIBLE);
			}else{
				item_content.setVisibility(View.GONE);
			}

			ImageView item_photo = (ImageView) holder.getView(R.id.item_photo);
			RatingBar item_rating = (RatingBar) holder.getView(R.id.item_rating);
			TextView item_spec = (TextView) holder.getView(R.id.item_spec);
			GridView item_image = (GridView) holder.getView(R.id.item_image);

			ViewGroup reply_layout = (ViewGroup) holder.getView(R.id.reply_layout);
			TextView item_reply_content = (TextView) holder.getView(R.id.item_reply_content);

			// imgs holds comma-separated paths. Each is prefixed with Config.IMG_URL_PRE, so
			// "a.jpg,b.jpg" yields two full URLs in a new grid adapter for this row.
			if (StringUtil.isNotEmpty(productComment.getImgs())) {

				String[] mImgs = productComment.getImgs().split(",");
				if (mImgs != null && mImgs.length>0){

					final List<String> imgList = new ArrayList<String>();
					for (int i = 0; i < mImgs.length; i++) {
						imgList.add(Config.IMG_URL_PRE+mImgs[i]);
					}

					final FeedImageGridAdapter imgAdapter = new FeedImageGridAdapter(mContext, R.layout.image_grid_item, imgList, true, 3, true);
					item_image.setAdapter(imgAdapter);
					if (imgList != null && !imgList.isEmpty()){
						item_image.setVisibility(View.VISIBLE);
					}else{
						item_image.setVisibility(View.GONE);
					}
					// The listener captures this row's imgList. Unless AppUtil.isFastClick reports
					// true, it hides the keyboard, copies the URLs to an array and opens
					// ImageScrollDialog at the tapped position.
					item_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (!AppUtil.isFastClick()){
								ViewHelper.hideSoftInputFromWindow(ProductCommentListAct.this);
								String[] newlist = new String[imgList.size()];
								for (int i = 0;i<imgList.size();i++){
									newlist[i] = imgList.get(i);
								}
								new ImageScrollDialog(mContext, newlist, position).show();
							}
						}
					});

				}else{
					item_image.setVisibility(View.GONE);
				}

			}else{
				item_image.setVisibility(View.GONE);
			}

			// The reply block is shown only when enterprise_reply is non-empty.
			if (StringUtil.isEmpty(productComment.getEnterprise_reply())){
				reply_layout.setVisibility(View.GONE);
			}else{
				reply_layout.setVisibility(View.VISIBLE);
				item_reply_content.setText(productComment.getEnterprise_reply());
			}

			// The avatar uses the default image both while loading and on error. It is cropped to
			// a circle and its source is cached on disk.
			if (mContext != null){
				Glide.with(mContext)
						.load(Config.IMG_URL_PRE+productComment.getPhoto())
						.placeholder(R.drawable.default_avatar)
						.error(R.drawable.default_avatar)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.bitmapTransform(new CropCircleTransformation(mContext))
						.crossFade(100)
						.into(item_photo);
			}
			// The integer comment_level is passed directly as the row's star rating.
			item_rating.setRating(productComment.getComment_level());
			// Specification names are joined with four spaces, and trim removes the trailing
			// separator, so ["Red", "XL"] shows as "Red    XL". A null or empty list shows an
			// empty string.
			StringBuilder sb = new StringBuilder();
			if (productComment.getProduct_specification_list() != null && !productComment.getProduct_specification_list().isEmpty()) {
				for (int i = 0; i < productComment.getProduct_specification_list().size(); i++) {
					sb.append(productComment.getProduct_specification_list().get(i).getPro_specification_name());
					sb.append("    ");
				}
			}
			item_spec.setText(sb.toString().trim());
		}
	}


	/**
	 * Gson fills these fields by name from the page's JSON array, so each field name must match
	 * its server key exactly.
	 */
	public class ProductComment{
		private String order_id;
		private String content;
		private String imgs;
		private int comment_level;
		private String photo;
		private String nick_name;
		private String create_time;
		private String enterprise_reply;
		private List<Specification> product_specification_list;

		public String getEnterprise_reply() {
			return enterprise_reply;
		}

		public void setEnterprise_reply(String enterprise_reply) {
			this.enterprise_reply = enterprise_reply;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getNick_name() {
			return nick_name;
		}

		public void setNick_name(String nick_name) {
			this.nick_name = nick_name;
		}

		public String getImgs() {
			return imgs;
		}

		public void setImgs(String imgs) {
			this.imgs = imgs;
		}


		public int getComment_level() {
			return comment_level;
		}

		public void setComment_level(int comment_level) {
			this.comment_level = comment_level;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public String getOrder_id() {
			return order_id;
		}

		public void setOrder_id(String order_id) {
			this.order_id = order_id;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public List<Specification> getProduct_specification_list() {
			return product_specification_list;
		}

		public void setProduct_specification_list(List<Specification> product_specification_list) {
			this.product_specification_list = product_specification_list;
		}

		/**
		 * One element of product_specification_list; only its name is read, to build the row's
		 * specification text.
		 */
		public class Specification{

			private String pro_specification_name;

			public String getPro_specification_name() {
				return pro_specification_name;
			}

			public void setPro_specification_name(String pro_specification_name) {
				this.pro_specification_name = pro_specification_name;
			}
		}
	}

}

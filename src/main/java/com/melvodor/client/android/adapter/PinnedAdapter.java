/*
 * Shows a list of category sections, each row holding a heading and a grid of subcategories, and
 * supports a pinned section header. getView reuses rows through ViewHolder and shows the heading
 * only where the category name changes from the row above. It fills the grid through the inner
 * TypeAdapter, and tapping a grid cell opens ProductSearchResultAct for that subcategory.
 * getPinnedHeaderState and configurePinnedHeader use the same name comparison, so the pinned
 * header agrees with the in-row headings. The list passed in is kept and later refilled in place
 * by updateData.
 */
package com.melvodor.client.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.SortEntity;
import com.melvodor.client.android.ui.v4.ProductSearchResultAct;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.widget.GridViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class PinnedAdapter extends BaseAdapter {
	
	/**
	 * The initial empty list is replaced by the constructor's argument, so the adapter works on
	 * the caller's own list object.
	 */
	private ArrayList<SortEntity>data=new ArrayList<SortEntity>();
	private Context context;

	public PinnedAdapter(Context context,ArrayList<SortEntity>data) {
		this.context = context;
		this.data = data;
	}


	/**
	 * Clears and refills the held list instead of swapping it, so the caller's list given to the
	 * constructor changes too; notifyDataSetChanged then redraws the rows.
	 */
	public void updateData(ArrayList<SortEntity> lists) {
		data.clear();
		data.addAll(lists);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null only for an empty list; otherwise position must be in range, since
		// ArrayList.get throws for any other index.
		return (data != null && data.isEmpty() == false) ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.panned_item_right2, null);
			vh=new ViewHolder(convertView);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}

		// A fresh TypeAdapter is set on every bind, so a reused row's grid always shows this row's
		// subcategories.
		List<SortEntity.CategoryList> type_list=data.get(position).getProduct_category_list();
		TypeAdapter mTypeAdapter=new TypeAdapter(context,R.layout.layout_type_item,type_list);
		vh.gvRight.setAdapter(mTypeAdapter);


		// Heading rule worked through: names A, A, B give a visible A at row 0, a hidden heading
		// at row 1 and a visible B at row 2. TextUtils.equals counts two null names as equal.
		if (position == 0) {
			vh.tvRight.setVisibility(View.VISIBLE);
			vh.tvRight.setText(data.get(position).getCategory_name());
		} else {
			if (!TextUtils.equals(data.get(position).getCategory_name(), data.get(position - 1).getCategory_name())) {
				vh.tvRight.setVisibility(View.VISIBLE);
				vh.tvRight.setText(data.get(position).getCategory_name());
			} else {
				vh.tvRight.setVisibility(View.GONE);
			}
		}
		
		// The listener reads data and position1 when the tap happens. The context must be an
		// Activity because of the cast used for the slide transition.
		vh.gvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
				Intent mIntent = new Intent(context, ProductSearchResultAct.class);
				mIntent.putExtra("search_type", "0");
				mIntent.putExtra("form_type", "type");
				mIntent.putExtra("keyWord", data.get(position).getProduct_category_list().get(position1).getName());
				mIntent.putExtra("category_id", data.get(position).getProduct_category_list().get(position1).getId());
				context.startActivity(mIntent);
				((Activity) context).overridePendingTransition(R.anim.anim_right_to_left_in, R.anim.anim_right_to_left_out);
			}
		});
		return convertView;
	}

	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * Negative positions give GONE. In the A, A, B example, position 2 gives PUSHED_UP, and
	 * positions 0 and 1 give VISIBLE.
	 */
	public int getPinnedHeaderState(int position) {
		if (position < 0) {
			return PINNED_HEADER_GONE;
		}


		int realPosition = position;


		// The header gets pushed up when this item starts a new category.
		if (realPosition > 0) {
			if (position != 0 &&
					!TextUtils.equals(data.get(position - 1).getCategory_name(), data.get(position).getCategory_name())) {
				return PINNED_HEADER_PUSHED_UP;
			}
		}

		return PINNED_HEADER_VISIBLE;
	}

	/**
	 * Leaves the header untouched when the list is empty or the header view is not a TextView.
	 */
	public void configurePinnedHeader(View header, int position) {
		SortEntity item = (SortEntity) getItem(position);
		if (item != null && header instanceof TextView) {
			((TextView) header).setText(item.getCategory_name());
		}
	}

	static class ViewHolder {
		TextView tvRight;
		TextView tvContent;
		GridViewForScrollView gvRight;

		ViewHolder(View view) {
			tvRight = (TextView) view.findViewById(R.id.tv_right);
			tvContent = (TextView) view.findViewById(R.id.tv_content);
			gvRight = (GridViewForScrollView) view.findViewById(R.id.gv_right);
		}

	}

	public class TypeAdapter extends CommonAdapter<SortEntity.CategoryList> {
		private Context mContext;

		public TypeAdapter(Context context, int layoutId, List<SortEntity.CategoryList> datas) {
			super(context, layoutId, datas);
			mContext = context;
		}

		@Override
		public void convert(com.melvodor.client.android.util.ViewHolder holder, SortEntity.CategoryList type) {
			ImageView item_icon = (ImageView) holder.getView(R.id.item_icon);
			TextView item_name = (TextView) holder.getView(R.id.item_name);
			// Each cell side is a third of the screen width left after 140 dp. If dip2px returns
			// 420 on a 1080-pixel screen, each icon is (1080 - 420) / 3 = 220 pixels square.
			int w = (App.getInstance().appData.getWidth() - DensityUtil.dip2px(context, 140)) / 3;
			LinearLayout.LayoutParams ps1 = new LinearLayout.LayoutParams(w, w);
			item_icon.setLayoutParams(ps1);
			if (mContext != null) {
				Glide.with(mContext)
						.load(Config.IMG_URL_PRE + type.getImg())
						.placeholder(R.drawable.img_default01)
						.error(R.drawable.img_default01)
						.centerCrop()
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.crossFade(100)
						.into(item_icon);
			}
			item_name.setText(type.getName());
		}
	}
}

/*
 * Holds a home-page item (id and display name) and provides an adapter that fills a name view per
 * row and alternates its gravity by position. Even rows align the text right and odd rows align it
 * left, with layout params updated on every bind.
 */
package com.melvodor.client.android.entity;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.ViewHolder;

import java.util.List;

/**
 * 主页面里的子项
 *
 *
 */
public class HomeService {

	private String id;

	private String item_name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}



	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	/**
	 * 主页面的数据
	 *
	 *
	 */
	public static class ViewAdapter extends CommonAdapter<HomeService> {
		public ViewAdapter(Context context, int layoutId, List<HomeService> datas) {
			super(context, layoutId, datas);
		}

		/**
		 * Example: position 0 sets RIGHT, position 1 sets LEFT, position 2 sets RIGHT. Both
		 * branches assign gravity, so a recycled view never keeps the previous row's alignment.
		 */
		@Override
		public void convert(ViewHolder holder, HomeService t) {
			holder.setText(R.id.name1, t.item_name);

			int index = holder.getPosition() ;
			TextView tv = holder.getView(R.id.name1) ;
			 // The cast requires name1's parent to be a LinearLayout; any other parent would throw
			 // ClassCastException here.
			 LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
			if (index % 2 == 0) {
				lp.gravity = Gravity.RIGHT ;
			}
			else {
           lp.gravity = Gravity.LEFT ;
          }
            // Re-sets the mutated params so the change to gravity is applied to the view.
            tv.setLayoutParams(lp);
		}
	}
}

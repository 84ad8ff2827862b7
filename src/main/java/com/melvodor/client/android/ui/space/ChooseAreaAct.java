/*
 * Lets the user pick a project area from a fixed list of labels and hands the chosen label back to
 * the activity that started this one. Under BaseAct, initView sets the layout and initData fills
 * mList and binds it through ViewAdapter. initEvent wires the click that returns mList's entry at
 * the tapped position as the "area" extra with RESULT_OK.
 */
package com.melvodor.client.android.ui.space;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class ChooseAreaAct extends BaseAct {
	@ViewInject(id=R.id.lv_choose_area)
	private ListView lv_choose_area;
	
	/**
	 * Backs both the adapter and the click handler, so each shown row and its returned value come
	 * from the same entry.
	 */
	private List<String> mList;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_choose_area);
	}

	@Override
	protected void initData() {
		initTextTitle("项目领域");
		initLeftIv();
		mList = new ArrayList<String>();
		mList.add("电子商务");
		mList.add("社交");
		mList.add("智能硬件");
		mList.add("生活O2O");
		mList.add("企业服务");
		mList.add("教育培训");
		mList.add("智能硬件");
		mList.add("媒体资讯");
		mList.add("广告营销");
		mList.add("健康医疗");
		mList.add("房产家居");
		mList.add("汽车交通");
		mList.add("金融");
		mList.add("游戏");
		mList.add("工具软件");
		mList.add("旅游");
		mList.add("影视娱乐");
		mList.add("体育运动");
		mList.add("文化艺术");
		mList.add("安全");
		mList.add("数据");
		mList.add("机器人");
		mList.add("农业");
		mList.add("其它");
		lv_choose_area.setAdapter(new ViewAdapter(this, R.layout.choose_area_item, mList));
	}

	@Override
	protected void initEvent() {
		lv_choose_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The ListView has no header views, so position indexes mList directly.
				intent.putExtra("area", mList.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	/**
	 * Puts each label string into the item layout's text view, one row per mList entry.
	 */
	private class ViewAdapter extends CommonAdapter<String> {
		public ViewAdapter(Context context, int layoutId, List<String> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, String t) {
			holder.setText(R.id.tv_choose_area, t);
		}
	}

	
}

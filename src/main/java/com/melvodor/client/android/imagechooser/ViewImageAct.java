/*
 * Full-screen pager that previews local images passed as the "imgs" string array extra, with a
 * title showing the current position out of the total. initData decodes every image up front into
 * its own ImageView before the pager gets its adapter. The page listener then keeps the title in
 * step.
 */
package com.melvodor.client.android.imagechooser;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.ViewPagerAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class ViewImageAct extends BaseAct{
	@ViewInject(id=R.id.imgs_view_pager)
	private ViewPager imgs_view_pager;
	@ViewInject(id=R.id.tv_top_title)
	private TextView top_title;
	/**
	 * Total number of images, kept for the page listener's title.
	 */
	private int count;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_view_image);
	}
	@Override
	protected void initData() {
		initLeftIv();
		String[] imgs = getIntent().getStringArrayExtra("imgs");
		// Requires the "imgs" extra to be present.
		count=imgs.length;
		top_title.setText(1+"/"+count);
		LayoutInflater inflater = LayoutInflater.from(this);
		List<View> list=new ArrayList<View>();
		Util util=new Util(this);
		int w = App.getInstance().appData.getWidth();
		for (int i = 0; i < count; i++) {
			ImageView imageView = (ImageView) inflater.inflate(R.layout.view_image_item, imgs_view_pager, false);
			try {
				// Passes the screen width as both target dimensions, e.g. a width of 1080 requests
				// 1080 by 1080.
				Bitmap bitmap =  util.getPathBitmap(Uri.fromFile(new File(imgs[i])), w, w);
				imageView.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			list.add(imageView);
		}
		ViewPagerAdapter adapter=new ViewPagerAdapter(list);
		imgs_view_pager.setAdapter(adapter);
	}
	@Override
	protected void initEvent() {
		imgs_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Pages are zero-based, so page 0 of 5 shows 1/5.
				top_title.setText((arg0+1)+"/"+count);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {	
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
}

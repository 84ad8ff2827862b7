/*
 * Shows the user's campaigns on two pager pages, one for those joined and one for those created. A
 * RadioGroup acts as the tab bar. The tab listener moves the pager, and the page listener checks
 * the matching button, keeping the two in step both ways.
 */
package com.melvodor.client.android.ui.user;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.MyFragmentPagerAdapter;
import com.melvodor.client.android.base.BaseAct;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的活动(包括我参与的和我发布的)
 * 
 */
public class MyCampaginAct extends BaseAct {
	@ViewInject(id = R.id.rg_order_tab)
	private RadioGroup rg_order_tab;
	@ViewInject(id = R.id.vp_order)
	private ViewPager vp_order;
	@ViewInject(id=R.id.rb_space_1)
	RadioButton rb_space_1;
	@ViewInject(id=R.id.rb_space_2)
	RadioButton rb_space_2;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_order);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle(getResources().getString(R.string.makerstar_tab4_tab11));
		rb_space_1.setText(getResources().getString(R.string.makerstar_tab4_member_my_sign_up));
		rb_space_2.setText(getResources().getString(R.string.makerstar_tab4_member_my_create));
		// A limit of 2 keeps both fragments alive while the other page is shown.
		vp_order.setOffscreenPageLimit(2);
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(new MyComaginFragment());
		list.add(new CreateComaginFragment());
		// The first tab starts checked, matching the pager's initial page 0.
		rb_space_1.setChecked(true);
		vp_order.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), list));
	}

	@Override
	protected void initEvent() {
		rg_order_tab
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any checked id other than rb_space_1 selects page 1.
						if (checkedId == R.id.rb_space_1) {
							vp_order.setCurrentItem(0);
						} else {
							vp_order.setCurrentItem(1);
						}
					}
				});

		vp_order.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only pages 0 and 1 are handled, which are the two fragments in the adapter.
				switch (position) {
					case 0:
						rb_space_1.setChecked(true);
						break;
					case 1:
						rb_space_2.setChecked(true);
						break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
}

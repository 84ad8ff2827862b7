/*
 * Hosts two appointment pages, OrderSpaceFragment and OrderApartmentFragment, in a ViewPager that
 * stays in step with a two-button RadioGroup. Checking a button moves the pager, and swiping the
 * pager checks the matching button, so either control drives the other. An XGViewHelper is created
 * in initData and receives the activity's onStart, onStop and back presses.
 */
package com.melvodor.client.android.ui.user;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.MyFragmentPagerAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.util.XGViewHelper;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的预约
 */
public class AppointmentAct extends BaseAct implements View.OnClickListener {

	@ViewInject(id = R.id.rg_order_tab)
	private RadioGroup rg_order_tab;
	@ViewInject(id = R.id.rb_space_1)
	RadioButton rb_space_1;
	@ViewInject(id = R.id.rb_space_2)
	RadioButton rb_space_2;
	@ViewInject(id = R.id.vp_order)
	private ViewPager vp_order;

    private XGViewHelper xgViewHelper;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_order);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle("我的预约");
		rb_space_1.setText("办公位置");
		rb_space_2.setText("SOHO");
		// Checking the first button at start matches the pager's initial page 0.
		rb_space_1.setChecked(true);

        xgViewHelper = new XGViewHelper(this);

		// There are only two pages, so this keeps both fragments loaded and switching tabs does
		// not recreate either one.
		vp_order.setOffscreenPageLimit(2);
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(new OrderSpaceFragment());
		list.add(new OrderApartmentFragment());
		vp_order.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), list));
	}

    @Override
    public void onStart() {
        super.onStart();
        xgViewHelper.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        xgViewHelper.onStop();
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when the helper returns true. A false return means the
        // helper has consumed the press.
        if (xgViewHelper.onBackPressed()) {
            super.onBackPressed();
        }
    }

	@Override
	protected void initEvent() {
		rg_order_tab
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any id other than rb_space_1 selects page 1, so this mapping depends on
						// the group holding exactly these two buttons.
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
				switch (position) {
				case 0:
					// Checking the button fires the group listener, which sets the pager to the
					// page it is already on, so the cycle ends there.
					rb_space_1.setChecked(true);
					break;
				case 1:
					rb_space_2.setChecked(true);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
}

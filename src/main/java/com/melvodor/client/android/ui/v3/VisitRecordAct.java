/*
 * Shows visit records in a two-page ViewPager with a radio-group tab bar that follows the pages.
 * Swiping a page checks the matching button through rg_record_tab.check, and clicking a button
 * moves the pager. It reacts to button clicks, not to the group's checked-change event, so a check
 * made from code never moves the pager back.
 */
package com.melvodor.client.android.ui.v3;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.MyFragmentPagerAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.ui.user.RecordFragment;
import com.melvodor.client.android.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的-访问记录
 * 涉及接口：无
 */
public class VisitRecordAct extends BaseAct implements View.OnClickListener {
    @ViewInject(id = R.id.my_record_viewpager)
    private ViewPager my_record_viewpager;

    @ViewInject(id = R.id.rg_record_tab)
    private RadioGroup rg_record_tab;

    @ViewInject(id = R.id.rb_record_1)
    private RadioButton rb_record_1;
    @ViewInject(id = R.id.rb_record_2)
    private RadioButton rb_record_2;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_visit_record);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_v3_visit_record));
        // Page order sets the indices that onClick and onPageSelected rely on. Index 0 is the
        // appointment records and index 1 is RecordFragment.
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(new AppointmentRecordFragment());
        list.add(new RecordFragment());
        my_record_viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),list));
    }

    @Override
    protected void initEvent() {
        my_record_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.i(TAG,"viewpager选中");
                // Any non-zero position selects the second tab, which holds only while the pager
                // has two pages.
                if (position==0){
                    rg_record_tab.check(R.id.rb_record_1);
                }else {
                    rg_record_tab.check(R.id.rb_record_2);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Click listeners fire only on user taps. Because of that, the check calls in
        // onPageSelected do not loop back into setCurrentItem.
        rb_record_1.setOnClickListener(this);
        rb_record_2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rb_record_1:
                my_record_viewpager.setCurrentItem(0);
                break;
            case R.id.rb_record_2:
                my_record_viewpager.setCurrentItem(1);
                break;
        }
    }
}

/*
 * Hosts two task fragments in a ViewPager, kept in step with a two-button RadioGroup. initData
 * builds the pager with TaskMainFragment at page 0 and TaskTodayFragment at page 1. It also adds a
 * right header action that opens MedalAct. Checking a radio button moves the pager, and swiping
 * the pager checks the matching button. Each onStart asks both fragments to refresh their data.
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
import com.melvodor.client.android.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 任务中心
 */
public class TaskCenterAct extends BaseAct {
    @ViewInject(id = R.id.rg_order_tab)
    RadioGroup rg_order_tab;
    @ViewInject(id = R.id.rb_space_1)
    RadioButton rb_space_1;
    @ViewInject(id = R.id.rb_space_2)
    RadioButton rb_space_2;
    @ViewInject(id = R.id.vp_task)
    ViewPager vp_task;
    /**
     * Kept as fields so onStart can reach them; they are null until initData creates them.
     */
    TaskMainFragment taskMainFragment;
    TaskTodayFragment taskTodayFragment;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_task_center);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getResources().getString(R.string.task_center_title));
        List<Fragment> list = new ArrayList<>();
        taskMainFragment=new TaskMainFragment();
        taskTodayFragment=new TaskTodayFragment();
        list.add(taskMainFragment);
        list.add(taskTodayFragment);
        // The order of the list fixes the page indices that both listeners in initEvent rely on.
        vp_task.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), list));

        initRightTwo(0, getResources().getString(R.string.makerstar_tab4_member_medal), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a rapid repeat tap so MedalAct is not started twice.
                if(!AppUtil.isFastClick()){
                    startActivity(MedalAct.class);
                }
            }
        });
    }

    @Override
    public void onStart() {
        // The null checks skip the refresh while the fragments do not yet exist; both refreshes
        // run before super.onStart.
        if(taskMainFragment!=null){
            taskMainFragment.resfreshData();
        }
        if(taskTodayFragment!=null){
            taskTodayFragment.refreshData();
        }
        super.onStart();
    }

    @Override
    protected void initEvent() {
        rg_order_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rb_space_1 selects page 1.
                if (checkedId == R.id.rb_space_1) {
                    vp_task.setCurrentItem(0);
                } else {
                    vp_task.setCurrentItem(1);
                }
            }
        });
        vp_task.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking a button here also fires the RadioGroup listener, which asks the pager
                // for the page it is already on.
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
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}

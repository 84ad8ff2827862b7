/*
 * Hosts MySubmitSourcingFragment and MyReceiveSourcingFragment as two pages of a ViewPager, kept
 * in step with two radio buttons. Swiping checks the matching button through onPageSelected.
 * Tapping a button moves the pager through onClick. A header button opens PackageAreaAct.
 */
package com.melvodor.client.android.ui.user;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.MyFragmentPagerAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.ui.crowdsourcing.PackageAreaAct;
import com.melvodor.client.android.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 类描述：我的外包 页面
 */
public class MyCrowdsourcingAct extends BaseAct implements
        View.OnClickListener {


    @ViewInject(id = R.id.my_crowd)
    private ViewPager my_crowd;// viewpager
    @ViewInject(id = R.id.rg)
    private RadioGroup rg;//顶部导航
    @ViewInject(id = R.id.card1)
    private RadioButton card1;//我的发包
    @ViewInject(id = R.id.card2)
    private RadioButton card2;//我的接包

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mycrowdsourcing);
        initLeftIv();
        // The right header button takes its title from a string resource and opens PackageAreaAct.
        initRightTwo(0,getResources().getString(R.string.makerstar_tab4_member_crowd_limit), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //擅长的制作领域
                Intent in = new Intent(MyCrowdsourcingAct.this, PackageAreaAct.class);
                startActivity(in);
            }
        });
    }

    @Override
    protected void initData() {
        card1.setText(getResources().getString(R.string.makerstar_tab4_member_contract));
        card2.setText(getResources().getString(R.string.makerstar_tab4_member_bag));
        // The radio group starts visible so the two tabs can be used.
        rg.setVisibility(View.VISIBLE);
        List<Fragment> list = new ArrayList<>();
        // List order fixes the page index: page 0 is MySubmitSourcingFragment and page 1 is
        // MyReceiveSourcingFragment, matching card1 and card2.
        list.add(new MySubmitSourcingFragment());
        list.add(new MyReceiveSourcingFragment());
        my_crowd.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), list));

    }

    @Override
    protected void initEvent() {
        my_crowd.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                LogUtil.i(TAG, "viewpager选中");
                // Page 0 checks card1, and any other position checks card2. This covers both pages
                // because there are exactly two.
                if (position == 0) {
                    rg.check(R.id.card1);
                } else {
                    rg.check(R.id.card2);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        card1.setOnClickListener(this);
        card2.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // A tab tap moves the pager. When the page changes, onPageSelected then checks that same
        // tab.
        switch (v.getId()) {
            case R.id.card1:
                my_crowd.setCurrentItem(0);
                break;
            case R.id.card2:
                my_crowd.setCurrentItem(1);
                break;
        }
    }


}

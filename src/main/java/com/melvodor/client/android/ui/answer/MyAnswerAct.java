/*
 * Hosts two pages in a ViewPager, a MyAnswerFragment and a MySubmitFragment, under a two-button
 * RadioGroup. The two stay in step both ways: tapping a button moves the pager, and swiping checks
 * the matching button.
 */
package com.melvodor.client.android.ui.answer;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.MyFragmentPagerAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 答否
 */
public class MyAnswerAct extends BaseAct implements View.OnClickListener{

    @ViewInject(id=R.id.rb_answer_1)
    private RadioButton rb_answer_1;
    @ViewInject(id=R.id.rb_answer_2)
    private RadioButton rb_answer_2;
    @ViewInject(id=R.id.rg_answer_tab)
    private RadioGroup rg_answer_tab;

    @ViewInject(id=R.id.my_answer)
    private ViewPager my_answer;


    @Override
    protected void initView() {
          setContentView(R.layout.activity_my_answer);
    }

    @Override
    protected void initData() {
         initLeftIv();
         initTextTitle(getResources().getString(R.string.makerstar_tab4_tab13));

        // List order fixes the page indices, with 0 as MyAnswerFragment and 1 as MySubmitFragment;
        // both listeners below rely on this.
        List<Fragment> list=new ArrayList<Fragment>();
        list.add(new MyAnswerFragment());
        list.add(new MySubmitFragment());
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), list);
        my_answer.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        my_answer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                LogUtil.i(TAG,"viewpager选中");
                // Any page other than 0 checks the second button, which is correct while there are
                // exactly two pages.
                if (i == 0) {
                    rg_answer_tab.check(R.id.rb_answer_1);
                }else {
                    rg_answer_tab.check(R.id.rb_answer_2);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        rb_answer_1.setOnClickListener(this);
        rb_answer_2.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Button clicks drive the pager. The programmatic check in onPageSelected fires no click,
        // so the two directions do not trigger each other.
        switch (v.getId()){

            case R.id.rb_answer_1:
                my_answer.setCurrentItem(0);
                break;
            case R.id.rb_answer_2:
                my_answer.setCurrentItem(1);
                break;

        }
    }
}

/*
 * Shows two visit pages in a ViewPager, with a radio-group tab bar kept in step with it. Selecting
 * a page checks the matching radio button, and checking a button moves the pager. The
 * VisitorFragment on the second page is kept in a field, so switching to its tab also calls
 * cheakStay on that same instance. The back icon closes the screen, and the record link opens
 * VisitRecordAct.
 */
package com.melvodor.client.android.ui.v3;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.MyFragmentPagerAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.ui.user.VisitorFragment;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 访问管理
 * 涉及接口：无
 */
public class VisitManageAct extends BaseAct implements View.OnClickListener {
    @ViewInject(id = R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(id = R.id.top_record)
    private TextView top_record;

    @ViewInject(id = R.id.rg_visit_tab)
    private RadioGroup rg_visit_tab;

    @ViewInject(id = R.id.my_visit_viewpager)
    private ViewPager my_visit_viewpager;

    @ViewInject(id = R.id.rb_visit_1)
    private RadioButton rb_visit_1;
    @ViewInject(id = R.id.rb_visit_2)
    private RadioButton rb_visit_2;

    /**
     * Holds the same instance that initData places at page index 1, so the tab listener can call
     * cheakStay on the page the user sees.
     */
    private VisitorFragment visitorFragment;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_visit_manage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the soft keyboard each time the screen returns to the foreground, not only on
        // first creation.
        ViewHelper.hideSoftInputFromWindow(this);
    }

    @Override
    protected void initData() {
        visitorFragment = new VisitorFragment();
        // List order fixes the page indices. Index 0 is the appointment page and index 1 is the
        // visitor page, which matches rb_visit_1 and rb_visit_2 in both listeners.
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(new AppointmentVisitFragment());
        list.add(visitorFragment);
        my_visit_viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),list));
    }

    @Override
    protected void initEvent() {
        iv_back.setOnClickListener(this);
        top_record.setOnClickListener(this);
        my_visit_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.i(TAG,"viewpager选中");
                // Any position other than 0 checks the second button, which is correct only while
                // the pager has exactly two pages.
                if (position==0){
                    rb_visit_1.setChecked(true);
                }else {
                    rb_visit_2.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        rg_visit_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checking a RadioButton from code also fires this listener when its state
                // changes. A swipe that checks rb_visit_2 through onPageSelected therefore reaches
                // the cheakStay call too, not just a tap.
                switch (checkedId) {
                    case R.id.rb_visit_1:
                        my_visit_viewpager.setCurrentItem(0);
                        break;
                    case R.id.rb_visit_2:
                        my_visit_viewpager.setCurrentItem(1);
                        if (visitorFragment != null){
                            visitorFragment.cheakStay();
                        }

                        break;
                    // Ids other than the two tab buttons fall back to the first page.
                    default:
                        my_visit_viewpager.setCurrentItem(0);
                        break;
                }
            }
        });
    }
    /**
     * Moves the pager to page 0 and checks the first button together, so the tab and the page stay
     * matched.
     */
    public void setTab(){
        my_visit_viewpager.setCurrentItem(0);
        rb_visit_1.setChecked(true);
    }
    /**
     * The back icon finishes this screen. The record link opens VisitRecordAct without calling
     * finish, so back navigation returns here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.top_record:
                startActivity(VisitRecordAct.class);
                break;
        }
    }
}

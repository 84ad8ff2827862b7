/*
 * Hosts VisitorFragment and RecordFragment as the two pages of a ViewPager and keeps them in step
 * with a two-button RadioGroup. Selecting a page checks its button, and checking a button moves
 * the pager. Each page shown appends its fragment name and the current time to App.stringBuffer.
 * When a visitor submit completes, the activity jumps to the record page and asks RecordFragment
 * to reload its data.
 */
package com.melvodor.client.android.ui.user;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.MyFragmentPagerAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.util.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class VisitorInvitationAct extends BaseAct
{

    @ViewInject(id = R.id.tab)
    RadioGroup   tab;

    @ViewInject(id = R.id.tab_1)
    RadioButton  tab_1;

    @ViewInject(id = R.id.tab_2)
    RadioButton  tab_2;

    @ViewInject(id = R.id.vp_visitor)
    ViewPager    vp_visitor;

    VisitorFragment visitorFragment;

    RecordFragment  recordFragment;

	@Override
    protected void initView()
    {
		setContentView(R.layout.activity_visitor_invitation);
	}

	@Override
    protected void initData()
    {
	    initTextTitle(getResources().getString(R.string.makerstar_tab4_member_visitor));
	    initLeftIv();
	    tab_1.setChecked(true);
	    // With only two pages, a limit of 2 keeps both fragments alive while the user swipes
	    // between them.
	    vp_visitor.setOffscreenPageLimit(2);

	    List<Fragment> list = new ArrayList<Fragment>();
	    visitorFragment = new VisitorFragment();
	    recordFragment = new RecordFragment();

	    // List order fixes page indexes: 0 is the visitor form and 1 is the record list, matching
	    // tab_1 and tab_2 in both listeners.
	    list.add(visitorFragment);
	    list.add(recordFragment);

	    MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
	    	getSupportFragmentManager(), list);
	    vp_visitor.setAdapter(adapter);

	    // Called after a successful submit: checks tab_2, moves to page 1 and refreshes the
	    // records so the new entry appears.
	    visitorFragment.setCompleteListener(new VisitorFragment.CompleteListener(){
            @Override
            public void onComplete()
            {
                tab_2.setChecked(true);
                vp_visitor.setCurrentItem(1);
                recordFragment.requestData();
            }});
	    
	    // The page listener reports only later changes, so the first page shown is logged here.
	    App.stringBuffer
        .append("VisitorFragment|" + ViewHelper.getCurrentTime() + ",");
    }

    @Override
    protected void initEvent()
    {
        
        vp_visitor.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
                         {
                             @Override
                             public void onPageSelected(int arg0)
                             {
                                 // Index 0 logs VisitorFragment and checks tab_1; index 1 logs
                                 // RecordFragment and checks tab_2.
                                 switch (arg0)
                                 {
                                     case 0:
                                         App.stringBuffer
                                                 .append("VisitorFragment|" + ViewHelper.getCurrentTime() + ",");
                                         tab_1.setChecked(true);
                                         break;
                                     case 1:
                                         App.stringBuffer
                                                 .append("RecordFragment|" + ViewHelper.getCurrentTime() + ",");
                                         tab_2.setChecked(true);
                                         break;
                                 }
                             }

                             @Override
                             public void onPageScrolled(int arg0, float arg1, int arg2)
                             {
                             }

                             @Override
                             public void onPageScrollStateChanged(int arg0)
                             {
                             }
                         });
        tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                        {

                            @Override
                            public void onCheckedChanged(RadioGroup arg0, int arg1)
                            {
                                // Any checked id other than tab_1 moves to page 1.
                                if(arg1==R.id.tab_1){
                                    vp_visitor.setCurrentItem(0);
                                }else{
                                    vp_visitor.setCurrentItem(1);
                                }
                            }  
                        });
    }

}

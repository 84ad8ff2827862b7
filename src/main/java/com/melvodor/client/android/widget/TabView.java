/*
 * Horizontal bar of MainTabView tabs built from a list of MainTabEntity. initData stores the list
 * and adds one tab per entry, selecting the first. A tap makes that tab the only selected one
 * through refreshView and then reports its entity to the ClickListener. That listener is called
 * without a null check, so it must be set before any tap.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melvodor.client.android.entity.MainTabEntity;
import com.melvodor.client.android.util.LogUtil;

import java.util.List;

public class TabView extends LinearLayout{
    private ClickListener clickListener;
    public TabView(Context context,AttributeSet attrs,int defStyle){
        super(context, attrs, defStyle);
        init();
    }
    public TabView(Context context,AttributeSet attrs){
        super(context,attrs);
        init();
    }
    public TabView(Context context){
        super(context);
        init();
    }

    public void init(){
        setOrientation(LinearLayout.HORIZONTAL);

    }

    List<MainTabEntity>mlist;
    public void initData(List<MainTabEntity>list){
        this.mlist=list;
        TabView.LayoutParams ll=new TabView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(ll);
        // The weights share a total of 4, so four entries get weight 1 each and two entries get
        // weight 2 each.
        setWeightSum(4);
        for(int i=0;i<list.size();i++){
            createView(list.get(i),4/list.size(),i);
        }
    }

    private void createView(MainTabEntity item,float f, int i){
        MainTabView tv=new MainTabView(getContext());
        LayoutParams lp=new LayoutParams(0,LayoutParams.WRAP_CONTENT);
        lp.weight=f;
        LogUtil.e("TABVIEW",item.getName());
        tv.setLayoutParams(lp);
        tv.fillData(item);
        if(i==0){
            tv.itemSelect(item);
        }
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshView(tv,item);
                tv.itemSelect(item);
                clickListener.onClick(item);
            }
        });
        // Child index i matches list index i, which refreshView relies on to pair each view with
        // its entity.
        addView(tv,i);
    }

    public void refreshView(MainTabView tv,MainTabEntity item){
        for(int i=0;i<getChildCount();i++){
            MainTabView view=(MainTabView) getChildAt(i);
            // The tapped view is found by equals; every other tab gets unItemSelect with its own
            // entity.
            if(view.equals(tv)){
                view.itemSelect(mlist.get(i));
            }else{
                view.unItemSelect(mlist.get(i));
            }
        }
    }

    public void setClickListener(ClickListener listener){
        this.clickListener=listener;
    }

    public interface ClickListener{
        public void  onClick(MainTabEntity item);
    }
}

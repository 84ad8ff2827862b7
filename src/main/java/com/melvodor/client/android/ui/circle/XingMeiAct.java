/*
 * Shows a plain screen built from activity_xingmei, with a back icon and a fixed title, and binds
 * no events of its own.
 */
package com.melvodor.client.android.ui.circle;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;

public class XingMeiAct extends BaseAct {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_xingmei);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle("星媚");
    }

    @Override
    protected void initEvent() {

    }

}

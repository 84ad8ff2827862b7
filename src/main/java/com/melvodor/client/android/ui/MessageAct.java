/*
 * An activity whose three setup hooks are all empty, so it sets no layout, data or listeners.
 */
package com.melvodor.client.android.ui;

import com.melvodor.client.android.base.BaseAct;

public class MessageAct extends BaseAct {

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

    }

}

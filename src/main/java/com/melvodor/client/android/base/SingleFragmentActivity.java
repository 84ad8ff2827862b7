package com.melvodor.client.android.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melvodor.client.android.R;

/**
 * Page whose whole content is one fragment, made by createFragment the first time the page is
 * built (after a restore the fragment manager brings the old one back).
 */
public abstract class SingleFragmentActivity extends BaseAct {

    protected abstract Fragment createFragment();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_single_fragment);
    }

    @Override
    protected void initData() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            fm.beginTransaction().add(R.id.fragment_container, createFragment()).commit();
        }
    }

    @Override
    protected void initEvent() {

    }

    /**
     * The fragment shown, or null before it is added.
     */
    protected Fragment getFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}

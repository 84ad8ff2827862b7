/*
 * Hosts a single HomeFragment as this activity's only content.
 */
package com.melvodor.client.android.ui.home;

import android.support.v4.app.Fragment;

import com.melvodor.client.android.base.SingleFragmentActivity;

public class HomeActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new HomeFragment();
    }
}

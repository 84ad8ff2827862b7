/*
 * Builds the main screen from three tab items and three pages: home, conversations and a profile
 * web page. It links the ViewPager and MainTabPresenter in both directions. Tab taps go through a
 * handler installed here, which asks the outer handler and then moves the pager. Page changes call
 * setSelect, so the bar follows swipes. The activity's layout must already be set, since views are
 * found by id.
 */
package com.melvodor.client.android.ui.main;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.app.WebFragment;
import com.melvodor.client.android.ui.home.HomeFragment;
import com.melvodor.client.android.ui.message.conversations.ConversationsFragment;
import com.melvodor.client.android.util.URLProvider;

import java.util.Arrays;
import java.util.List;

public class MainPresenter {
    final Activity context;
    final FragmentManager fragmentManager;
    final ViewPager viewPager;
    final List<Fragment> fragments;
    final MainTabPresenter mainTabPresenter;

    /**
     * Optional; while null, every tab tap is allowed. It is read at tap time, so it can be set
     * after construction.
     */
    MainTabPresenter.OnTabSelectHandler onTabSelectHandler;

    public MainPresenter (Activity context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.viewPager = (ViewPager) context.findViewById(R.id.viewPager);
        // Arguments are the name, then the unselected icon, then the selected icon. Item i,
        // fragment i and tab button i must describe the same page.
        TabItem[] tabItems = new TabItem[] {
                new TabItem("首页",R.drawable.ic_home_d, R.drawable.ic_home_s),
                new TabItem("消息", R.drawable.ic_message_d, R.drawable.ic_message_s),
                new TabItem("我的", R.drawable.ic_profile_d, R.drawable.ic_profile_s)
        };
        this.mainTabPresenter = new MainTabPresenter(context, tabItems);
        // A fixed-size list; its position is both the page index and the tab index.
        this.fragments = Arrays.asList(new HomeFragment(), new ConversationsFragment(),
                WebFragment.showWeb(URLProvider.shared.getProfileURL()));
        setup();
    }

    public void setOnTabSelectHandler(MainTabPresenter.OnTabSelectHandler onTabSelectHandler) {
        this.onTabSelectHandler = onTabSelectHandler;
    }

    Fragment currentFragment() {
        // selectedIndex is written by setSelect, which runs on tab taps and on every page change.
        return this.fragments.get(this.mainTabPresenter.selectedIndex);
    }

    private void setup() {
        // A limit equal to the page count keeps all three pages alive while others are shown.
        this.viewPager.setOffscreenPageLimit(this.fragments.size());
        this.viewPager.setAdapter(new FragmentPagerAdapter(this.fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                // Pages come from fragments, while the count comes from tabItems; both hold three
                // entries here.
                return position < MainPresenter.this.fragments.size() ?
                        MainPresenter.this.fragments.get(position) : null;
            }

            @Override
            public int getCount() {
                return MainPresenter.this.mainTabPresenter.tabItems.length;
            }
        });
        this.mainTabPresenter.setOnTabSelectHandler(new MainTabPresenter.OnTabSelectHandler() {
            @Override
            public boolean shouldSelectTabAt(int index) {
                boolean shouldSelectTabAt = true;
                if (MainPresenter.this.onTabSelectHandler != null) {
                    shouldSelectTabAt = MainPresenter.this.onTabSelectHandler.shouldSelectTabAt(index);
                }
                if (shouldSelectTabAt) {
                    // Without animation; the resulting onPageSelected and the button's own
                    // listener both call setSelect with the same index.
                    viewPager.setCurrentItem(index, false);
                }
                return shouldSelectTabAt;
            }
        });
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes reach here without passing the tab-select handler, so only button taps
                // are gated.
                mainTabPresenter.setSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}

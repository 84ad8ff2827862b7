/*
 * Hands a fixed list of fragments to a ViewPager by position, and FragmentPagerAdapter manages
 * each fragment once it is created.
 */
package com.melvodor.client.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages a fixed list of fragments (the tabs of a screen).
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of throwing.
		return mFragments == null ? 0 : mFragments.size();
	}
}

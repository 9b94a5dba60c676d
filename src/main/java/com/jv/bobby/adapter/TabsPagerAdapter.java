/*
 * Supplies two tab fragments to a view pager, alerts at position 0 and programs at every other
 * position, and caches the instances so the host can reach and refresh them. Titles and page count
 * come from the constructor. The cache array is sized by count, though only slots 0 and 1 are
 * used.
 */
package com.jv.bobby.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.jv.bobby.fragment.BaseFragment;
import com.jv.bobby.fragment.MyAlertsFragment;
import com.jv.bobby.fragment.MyProgramsFragment;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {

	private CharSequence titles[];
	private int count;
	private BaseFragment fragments[];

	public TabsPagerAdapter(FragmentManager fm, CharSequence titles[], int count) {
		super(fm);
		fragments = new BaseFragment[count];
		this.titles = titles;
		this.count = count;
	}

	/**
	 * Calls refresh on each cached fragment.
	 */
	public void refreshFragments() {
		if (fragments != null) {
			for (int i = 0; i < fragments.length; i++) {
				if (fragments[i] != null)
					fragments[i].refresh();
			}
		}
	}

	public MyAlertsFragment getMyAlertsFragment() {
		// Null until the pager has created or restored the alerts tab.
		return (fragments != null && fragments[0] != null ? (MyAlertsFragment) fragments[0] : null);
	}

	public MyProgramsFragment getMyProgramsFragment() {
		return (fragments != null && fragments[1] != null ? (MyProgramsFragment) fragments[1] : null);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Fragment getItem(int position) {

		BaseFragment fragment = null;

		// Any position other than 0 maps to slot 1, so with count 2, positions 0 and 1 give alerts
		// and programs.
		if (position == 0) {
			if (fragments[0] == null)
				fragments[0] = new MyAlertsFragment();
			fragment = fragments[0];
		} else {
			if (fragments[1] == null)
				fragments[1] = new MyProgramsFragment();
			fragment = fragments[1];
		}
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A fragment the pager restores after a recreation skips getItem, so it is cached here too.
		Object fragment = super.instantiateItem(container, position);
		// Uses the same mapping as getItem, so getMyAlertsFragment and getMyProgramsFragment
		// return the instance the pager actually shows.
		fragments[position == 0 ? 0 : 1] = (BaseFragment) fragment;
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}

package com.dalrito.library;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;

/**
 * Joins a TabHost to fragments: each tab has a fragment class, and on every tab change a new
 * fragment of that class replaces the previous tab's one in the container, so that each page
 * starts afresh as it expects. Only the page that a recreated activity gets back is kept.
 */
public class TabManager implements TabHost.OnTabChangeListener {
	private final FragmentActivity mActivity;
	private final TabHost mTabHost;
	private final int mContainerId;
	private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
	private TabInfo mLastTab;

	static final class TabInfo {
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;

		TabInfo(String _tag, Class<?> _class, Bundle _args) {
			tag = _tag;
			clss = _class;
			args = _args;
		}
	}

	/**
	 * The TabHost itself shows an empty view per tab; the pages live in the container.
	 */
	static class EmptyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		public EmptyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			return new View(mContext);
		}
	}

	public TabManager(FragmentActivity activity, TabHost tabHost, int containerId) {
		mActivity = activity;
		mTabHost = tabHost;
		mContainerId = containerId;
		mTabHost.setOnTabChangedListener(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new EmptyTabFactory(mActivity));
		String tag = tabSpec.getTag();
		mTabs.put(tag, new TabInfo(tag, clss, args));
		// The first tab added becomes the current one, which calls onTabChanged.
		mTabHost.addTab(tabSpec);
	}

	@Override
	public void onTabChanged(String tabId) {
		TabInfo newTab = mTabs.get(tabId);
		// A recreated activity gets its page back from the fragment manager, with the pages and
		// back stack it had.
		if (mLastTab == null && mActivity.getSupportFragmentManager().findFragmentByTag(newTab.tag) != null) {
			mLastTab = newTab;
		}
		if (mLastTab != newTab) {
			FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
			ft.replace(mContainerId, Fragment.instantiate(mActivity, newTab.clss.getName(), newTab.args), newTab.tag);
			mLastTab = newTab;
			ft.commit();
		}
	}
}

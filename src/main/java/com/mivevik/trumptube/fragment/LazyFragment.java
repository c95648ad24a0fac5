package com.mivevik.trumptube.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.mivevik.trumptube.MyApplication;

/**
 * a fragment that implements the lazy load feature
 */
public abstract class LazyFragment extends Fragment {
	
	/** 当前 Fragment 是否处于可见状态标志; true until a hint says otherwise, as Fragment's own hint (no pager sends one) */
	protected boolean visibleToUser = true;
	
	/** 是否已经加载过数据 */
	protected boolean dataLoaded = false;
	/**
	 * Loading waits for both this flag and visibleToUser.
	 */
	protected boolean activityCreated = false;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		visibleToUser = isVisibleToUser;
		// The hint can arrive before onActivityCreated; this call then does nothing and
		// onActivityCreated loads instead.
		loadIfVisible(false);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		activityCreated = true;// mark activity created
		// call the load data function when activity created
		if(getUserVisibleHint())
			loadIfVisible(false);
	}
	
	/**
	 * load the data if activity created and visible to user.</br>
	 *
	 * @param forceUpdate
	 *            :true if you want to reload the data when data already loaded, or false
	 */
	public void loadIfVisible(boolean forceUpdate) {
		// a forced update that is not shown now is loaded when the fragment is next shown
		if (forceUpdate)
			dataLoaded = false;
		if (activityCreated && visibleToUser) {
			if (!dataLoaded || forceUpdate) {
				loadData();
				// Set only after loadData returns, so a throwing load leaves it false and the next
				// call retries.
				dataLoaded = true;
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Cancels image loads that are tagged with this fragment.
		MyApplication.getImageLoader(getActivity()).cancel(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * load data when activity created and visible to user
	 */
	protected abstract void loadData();
	
}

/*
 * Waits about one second on a background thread, then tells the given pull-to-refresh list on the
 * UI thread that refreshing is done, so its indicator stays visible briefly.
 */
package com.dorvozo.freight.logistics.utils;

import android.os.AsyncTask;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 延时结束下拉刷新
 */
public class FinishRefresh extends AsyncTask<Void, Void, Void> {

	PullToRefreshListView pullToRefresh;

	public FinishRefresh(PullToRefreshListView pullToRefresh) {
		super();
		this.pullToRefresh = pullToRefresh;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Simulates a background job.
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (pullToRefresh != null) {
			pullToRefresh.onRefreshComplete();
		}
	}
}

/*
 * A ViewPager that wraps any adapter it is given in LazyAdapter. The pager gets empty FrameLayout
 * holders, and the real adapter fills a holder only when its page is current at creation or
 * becomes selected, so neighbouring pages stay empty until reached. setOnPageChangeListener takes
 * this class's own listener type and forwards the ViewPager callbacks to it.
 */
package com.dorvozo.freight.logistics.common.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 列表页用的ViewPager：页面显示时才构建(相邻页先放空的占位)，翻页监听用自己的OnPageChangeListener
 */
public class LazyViewPager extends ViewPager {

	public LazyViewPager(Context context) {
		super(context);
		init();
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Added through addOnPageChangeListener, so it keeps working next to the listener set by
		// setOnPageChangeListener.
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((LazyAdapter) getAdapter()).show(position);
			}
		});
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(new LazyAdapter(adapter));
	}

	/**
	 * 占位页：翻到时才交给原adapter构建
	 */
	private class LazyAdapter extends PagerAdapter {
		private PagerAdapter adapter;
		/**
		 * holders maps each position to its attached placeholder; pages maps it to what the real
		 * adapter returned, and a missing entry means that page is not built yet.
		 */
		private SparseArray<FrameLayout> holders = new SparseArray<FrameLayout>();
		private SparseArray<Object> pages = new SparseArray<Object>();

		LazyAdapter(PagerAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FrameLayout holder = new FrameLayout(getContext());
			container.addView(holder);
			holders.put(position, holder);
			// The current page is filled at once because onPageSelected does not fire for the
			// first page shown.
			if (position == getCurrentItem()) {
				show(position);
			}
			return holder;
		}

		void show(int position) {
			FrameLayout holder = holders.get(position);
			if (holder != null && pages.get(position) == null) {
				pages.put(position, adapter.instantiateItem(holder, position));
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (pages.get(position) != null) {
				// The real adapter gets the holder as its container, the same one it built the
				// page into.
				adapter.destroyItem((ViewGroup) object, position, pages.get(position));
			}
			// Both entries are dropped, so a page that comes back gets a fresh empty holder and is
			// built again when selected.
			pages.remove(position);
			holders.remove(position);
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * 设置翻页监听
	 */
	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		super.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				listener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
			}
		});
	}

	/**
	 * 翻页监听
	 */
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}
}

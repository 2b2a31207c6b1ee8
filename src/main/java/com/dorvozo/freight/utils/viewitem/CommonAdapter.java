/*
 * Base BaseAdapter for ListView-style lists: it holds the context, data list and row layout,
 * reuses rows through ViewHolder, and leaves filling each row to the subclass's convert.
 */
package com.dorvozo.freight.utils.viewitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：子类只需在convert中填充一行
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	/**
	 * The list is kept by reference, so changes to it show after notifyDataSetChanged.
	 */
	protected List<T> mDatas;
	protected int mLayoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view draws no rows.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with items when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the holder stored in a recycled row's tag, or inflates mLayoutId when there is
		// none.
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
		// convert must set every view it uses, since a reused row still shows values from its
		// previous item.
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder helper, T item);
}

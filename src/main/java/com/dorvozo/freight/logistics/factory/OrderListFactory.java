/*
 * Builds an OrderView for a list position and contract id, and records it in a map keyed by
 * position. Because isRefresh starts true and nothing here clears it, every call builds a new view
 * and replaces the mapped one. setIsRefresh only sets the flag to true again.
 */
package com.dorvozo.freight.logistics.factory;

import android.content.Context;

import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.contractmanager.order.OrderView;

import java.util.HashMap;

/**
 * 运单View的工厂类，负责运单View的创建等功能
 *
 */

public class OrderListFactory
{
	private HashMap<Integer, OrderView> mViewMap;
	
	private boolean isRefresh = true;
	
	public OrderListFactory()
	{
		this.mViewMap = new HashMap<Integer, OrderView>();
	}
	
	public OrderView createView(int position, Context mActivity, String contract_id, BaseFragment orderListFragmrent)
	{
		OrderView orderView = mViewMap.get(position);
		if (orderView == null)
		{
			orderView = new OrderView(mActivity, position, contract_id, orderListFragmrent);
		}else if(isRefresh)
		{
			orderView = new OrderView(mActivity, position, contract_id, orderListFragmrent);
		}
			
		mViewMap.put(position, orderView);
		return orderView;
	}
	
	public void setIsRefresh()
	{
		isRefresh = true;
	}

}

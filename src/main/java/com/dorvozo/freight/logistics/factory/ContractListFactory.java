/*
 * Keeps one ContractView per list position and returns the cached one when the same position is
 * requested again. setIsRefresh sets a one-shot flag that makes the next cached hit build a
 * replacement view.
 */
package com.dorvozo.freight.logistics.factory;

import android.content.Context;

import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.contractmanager.ContractView;

import java.util.HashMap;

/**
 * 合同类的工厂类，负责合同View的创建等功能
 *
 */
public class ContractListFactory
{
	private HashMap<Integer, ContractView> mViewMap;
	private boolean isRefresh = false;
	
	public ContractListFactory()
	{
		this.mViewMap = new HashMap<Integer, ContractView>();
	}
	
	public ContractView createView(int position, Context mActivity, BaseFragment contractListFragment)
	{
		ContractView contractView = mViewMap.get(position);
		if (contractView == null)
		{
			contractView = new ContractView(mActivity, position, contractListFragment);
		}else if(isRefresh){//需要刷新合同状态控件
			contractView = new ContractView(mActivity, position, contractListFragment);
			isRefresh = false;
		}
		
		mViewMap.put(position, contractView);
		return contractView;
	}
	
	public void setIsRefresh()
	{
		isRefresh = true;
	}
}

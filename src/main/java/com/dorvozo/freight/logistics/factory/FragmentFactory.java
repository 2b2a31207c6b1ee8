/*
 * Single shared source of the four main-screen page fragments, looked up by position 0 to 3.
 * createFragment can only reuse a page for positions 1 and 3, since only those are stored in the
 * map. Positions 0 and 2 get a new fragment on every call, and any other position returns null.
 */
package com.dorvozo.freight.logistics.factory;

import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.main.FindFragment;
import com.dorvozo.freight.logistics.main.HomeFragment;
import com.dorvozo.freight.logistics.main.MessageFragment;
import com.dorvozo.freight.logistics.main.MyFragment;

import java.util.HashMap;

public class FragmentFactory
{
	private HashMap<Integer, BaseFragment> mFragmentMap;
	private static FragmentFactory instance = null;
	private final int SHOUYE;
	private final int FAXIAN;
	private final int XIAOXI;
	private final int WODE;
	
	private FragmentFactory()
	{
		this.mFragmentMap = new HashMap<Integer, BaseFragment>();
	
		SHOUYE = 0;
		FAXIAN = 1;
		XIAOXI = 2;
		WODE = 3;
	}
	
	/**
	 * Synchronized so that two threads calling at the same moment cannot each build a factory. The
	 * first call creates the one instance kept in the static field.
	 */
	public static synchronized FragmentFactory getInstance()
	{
		if(instance == null)
		{
			instance = new FragmentFactory();
		}
		return instance;
	}
	
	
	public BaseFragment createFragment(int position)
	{
		BaseFragment fragment = mFragmentMap.get(position);
		// A cached page still held by another main screen's FragmentManager is not reused there.
		if (fragment != null && fragment.getFragmentManager() != null)
		{
			fragment = null;
		}
		if (fragment == null)
		{
			switch (position)
			{
			case 0://首页
				fragment = new HomeFragment();
				break;
			case 1://发现
				fragment = new FindFragment();
				mFragmentMap.put(position, fragment);
				break;
			case 2://消息
				fragment = new MessageFragment();
				break;
			case 3://我的
				fragment = new MyFragment();
				mFragmentMap.put(position, fragment);
				break;
			default:
				break;
			}
		}
		return fragment;
	}
	
}

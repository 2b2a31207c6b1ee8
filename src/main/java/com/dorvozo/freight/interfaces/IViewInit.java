package com.dorvozo.freight.interfaces;

/**
 * 界面初始化：先初始化控件，再初始化数据
 */
public interface IViewInit {
}

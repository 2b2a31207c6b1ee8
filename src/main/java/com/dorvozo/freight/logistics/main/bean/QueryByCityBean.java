/*
 * Holds a weather lookup response for a city: databody carries the minimum and maximum
 * temperature, an icon address and a summary, all as strings.
 */
package com.dorvozo.freight.logistics.main.bean;

import com.dorvozo.freight.bean.KCBaseBean;

public class QueryByCityBean extends KCBaseBean {
	public QueryByCityDatabody databody ;
	public class QueryByCityDatabody{
	    public String tmpmin = "";//最低气温
	    public String tmpmax = "";//最高气温
	    public String condurl = "";//天气ICON
	    public String cond = "";//天气概况
	}
}

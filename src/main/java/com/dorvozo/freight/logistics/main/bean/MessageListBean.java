/*
 * Holds a parsed message-list response: databody is a list of MessageBean entries, each with
 * content, type, read flag, ids and times, while MessageListBeanResult pairs a message count with
 * such a list.
 */
package com.dorvozo.freight.logistics.main.bean;

import com.dorvozo.freight.bean.KCBaseBean;

import java.util.List;

/**获取消息列表
 * 
 */

public class MessageListBean extends KCBaseBean{
	 /**
	  * The list sits directly in databody; no field here uses MessageListBeanResult.
	  */
	 public List<MessageBean> databody ;
	@SuppressWarnings("unused")
	public class MessageListBeanResult{
	    public int message_num ;//消息条数
	    public List<MessageBean> message_list ;//消息列表
	}
	@SuppressWarnings("unused")
	public class MessageBean {
	    public String content = "";//消息内容
	    public String message_type = "";//消息类型
	    public boolean is_read ;//是否阅读（true，false）
	    public String message_id = "";
	    public String order_id = "";
	    public String update_time = "";
	    public String message_time = "";//消息时间
	}
}

package com.dorvozo.freight.logistics.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.contractmanager.order.OrderDetailFragment;
import com.dorvozo.freight.logistics.login.LoginFragment;
import com.dorvozo.freight.logistics.login.LoginRegistActivity;
import com.dorvozo.freight.logistics.main.bean.MessageListBean;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.FinishRefresh;
import com.dorvozo.freight.logistics.utils.ToastUtils;
import com.dorvozo.freight.utils.viewitem.CommonAdapter;
import com.dorvozo.freight.utils.viewitem.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息列表
 */
public class MessageView extends LinearLayout implements PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {

	int messageType = 0;// 0是订单消息列表，1是系统通知列表
	int page_num = 1;
	int num = 0;// 未读消息数量
	Context mContext;

	View inflateView;
	PullToRefreshScrollView pull_scroll;// 没数据时显示的下拉容器
	PullToRefreshListView ptr_view;
	MessageListBean messageListBean;
	private CommonAdapter<MessageListBean.MessageBean> commonAdapter;
	MessageListener messageListener;
	private MainActivity.OpenMessage openMessage;

	public MessageView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public MessageView(Context context, int messageType, MessageListener messageListener) {
		super(context);
		mContext = context;
		this.messageType = messageType;
		this.messageListener = messageListener;
		initView();
	}

	private void initView() {
		if (TextUtils.isEmpty(SpUtil.getString("user_id", ""))) {
			Intent loginIntent = new Intent(mContext, LoginRegistActivity.class);
			loginIntent.putExtra("Fragment", new LoginFragment());
			mContext.startActivity(loginIntent);
		} else {
			inflateView = View.inflate(mContext, R.layout.fragment_my_message_view, null);
			pull_scroll = (PullToRefreshScrollView) inflateView.findViewById(R.id.pull_scroll);
			pull_scroll.setVisibility(View.INVISIBLE);

			addView(inflateView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			ptr_view = (PullToRefreshListView) inflateView.findViewById(R.id.ptr_view);
			ptr_view.setMode(PullToRefreshBase.Mode.BOTH);// 设置可上拉下拉
			// 上拉加载的View
			ILoadingLayout loadingLayout = ptr_view.getLoadingLayoutProxy(false, true);
			loadingLayout.setPullLabel("上拉加载更多...");
			loadingLayout.setReleaseLabel("放开以加载更多");
			if (messageType == 0) {
				ptr_view.setOnItemClickListener(this);
			}
			initData();
		}
	}

	/*******************************************************************************
	 * 初始化数据
	 ******************************************************************************/
	private void initData() {
		messageListBean = new MessageListBean();
		messageListBean.databody = new ArrayList<MessageListBean.MessageBean>();
		initContractListHttp();
		initReceiver();
	}

	private void initReceiver() {
		openMessage = new MainActivity.OpenMessage() {
			@Override
			public void RefallshMessageView(int type) {
				onPullDownToRefresh(null);
			}
		};
		((MainActivity) mContext).addOpenMessage(openMessage);
	}

	/*******************************************************************************
	 * 获取消息列表（数据）
	 ******************************************************************************/
	private void initContractListHttp() {
		HashMap<String, String> params = new HashMap<String, String>();
		if (messageType == 1) {
			params.put("message_type", "PC_SYSTEM_MSG");
		} else {
			params.put("message_type", "PC_ORDER_MSG");
		}
		params.put("page_size", "10");
		params.put("page_index", page_num + "");
		RequestInfo requestInfo = ((BaseActivity) mContext).postRequestInfo(Constants.MESSAGELIST, params);
		requestInfo.setRequestCallBack(new PResponseCallBack(MessageListBean.class, false, mContext) {
			@Override
			public void onSuccess(BaseBean bean) {
				if (messageType == 1) {
					SpUtil.putBoolean("show_point", false);
					((MainActivity) mContext).getIvPoint().setVisibility(View.INVISIBLE);
				}
				ptr_view.onRefreshComplete();
				List<MessageListBean.MessageBean> newlistMessage = ((MessageListBean) bean).databody;
				if (newlistMessage != null) {
					if (page_num == 1) {
						ptr_view.setVisibility(View.VISIBLE);
						pull_scroll.setVisibility(View.INVISIBLE);
						num = 0;
						messageListBean.databody.clear();
						messageListBean.databody.addAll(newlistMessage);
						initListData(messageListBean, R.layout.fragment_my_message_list_item);
					} else if (page_num > 1) {
						messageListBean.databody.addAll(newlistMessage);
						commonAdapter.notifyDataSetChanged();
					}
					page_num++;
					for (MessageListBean.MessageBean messageBean : newlistMessage) {
						if (!messageBean.is_read) {
							num++;
						}
					}
					messageListener.setMessageNum(num, messageType);
				} else {
					if (page_num == 1) {
						// 如果有数据，正常显示，当刷新时返回的是空的且是第一页，移除所有数据显示没数据的容器
						messageListBean.databody.clear();
						ptr_view.setVisibility(View.INVISIBLE);
						pull_scroll.setVisibility(View.VISIBLE);
						pull_scroll.setOnRefreshListener(MessageView.this);
						((ImageView) pull_scroll.findViewById(R.id.show_iv)).setImageResource(R.drawable.message_default_bg);
						((TextView) pull_scroll.findViewById(R.id.show_tv)).setText("暂无消息");
					} else if (page_num > 1) {
						// 正常没有分页没有数据时
						ToastUtils.showShortToast("没有最新数据");
					}
				}
			}

			@Override
			public void onError(String code, String message) {
				super.onError(code, message);
				new FinishRefresh(ptr_view).execute();
				if (messageListBean.databody.size() <= 0) {
					// 如果有数据，正常显示，当因为连接错误时，异步刷新，显示暂无数据的容器
					ptr_view.setVisibility(View.INVISIBLE);
					pull_scroll.setVisibility(View.VISIBLE);
					pull_scroll.setOnRefreshListener(MessageView.this);
					((ImageView) pull_scroll.findViewById(R.id.show_iv)).setImageResource(R.drawable.load_faliture);
					((TextView) pull_scroll.findViewById(R.id.show_tv)).setText("加载失败，请重新加载!");
				}
			}

			@Override
			public void onRequestFailure(String message) {
				super.onRequestFailure(message);
				new FinishRefresh(ptr_view).execute();
				if (messageListBean.databody.size() <= 0) {
					// 如果有数据，正常显示，当因为连接错误时，异步刷新，显示暂无数据的容器
					ptr_view.setVisibility(View.INVISIBLE);
					pull_scroll.setVisibility(View.VISIBLE);
					pull_scroll.setOnRefreshListener(MessageView.this);
					((ImageView) pull_scroll.findViewById(R.id.show_iv)).setImageResource(R.drawable.network_faliture);
					((TextView) pull_scroll.findViewById(R.id.show_tv)).setText("网络故障，请设置您的网络!");
				}
			}
		});
		((BaseActivity) mContext).sendVolleyRequest(requestInfo);
	}

	/*******************************************************************************
	 * 初始化列表数据
	 ******************************************************************************/
	private void initListData(BaseBean baseBean, int res) {
		commonAdapter = new CommonAdapter<MessageListBean.MessageBean>((BaseActivity) mContext, ((MessageListBean) baseBean).databody, res) {
			@Override
			public void convert(ViewHolder helper, MessageListBean.MessageBean item) {
				if (messageType == 1) {
					View v = helper.getView(R.id.iv_eye);
					v.setVisibility(View.GONE);
				}

				helper.setText(R.id.message_content_tv, item.content);
				helper.setText(R.id.message_date_tv, item.update_time);
				helper.setText(R.id.message_time_tv, item.message_time);

				TextView message_content_tv = (TextView) helper.getView(R.id.message_content_tv);
				if (item.is_read) {
					message_content_tv.setTextColor(mContext.getResources().getColor(R.color.my_message_is_read_color));
				} else {
					message_content_tv.setTextColor(mContext.getResources().getColor(R.color.my_message_is_not_read_color));
				}
			}
		};
		ptr_view.setOnRefreshListener(this);
		ptr_view.setAdapter(commonAdapter);
	}

	/*******************************************************************************
	 * 下拉刷新
	 ******************************************************************************/
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page_num = 1;
		initContractListHttp();
	}

	/*******************************************************************************
	 * 上拉加载更多
	 ******************************************************************************/
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		initContractListHttp();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, CommonActivity.class);
		intent.putExtra("Fragment", new OrderDetailFragment(messageListBean.databody.get(position - 1).order_id));
		mContext.startActivity(intent);
	}

	public interface MessageListener {
		public void setMessageNum(int num, int messageType);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (openMessage != null) {
			((MainActivity) mContext).removeRedPoint(openMessage);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		page_num = 1;
		initContractListHttp();
		pull_scroll.onRefreshComplete();
	}
}

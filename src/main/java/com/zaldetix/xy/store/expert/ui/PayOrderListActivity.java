/*
 * Shows an order's products grouped by shop, with totals and a pay, invite, cancel or
 * send-solution action, and can share the order. Products come either from the launching intent
 * (read in initData) or from PayQuestionRequest, which loadOrderList sends by orderId or pay
 * ticket. Either way the list is chained by linkShopGroups, handed to PayOrderListAdapter, summed
 * by updateTotals and framed by updateStateViews. The products list is shared by the click
 * handlers, sharing and cancelling, and each of them reads the pay ticket from
 * products.get(0).shop.remark. A RefreshPayOrderEvent on the EventBus reloads the order from the
 * server.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.question.request.PayQuestionSendChatMessageRequest;
import com.zaldetix.xy.question.ui.SpQuestionChatActivity;
import com.zaldetix.xy.share.ShareContent;
import com.zaldetix.xy.share.ShareMenuPopupWindow;
import com.zaldetix.xy.push.ui.PushWindowController;
import com.zaldetix.xy.store.expert.event.RefreshPayOrderEvent;
import com.zaldetix.xy.store.expert.request.OrderCancelRequest;
import com.zaldetix.xy.store.expert.request.PayQuestionRequest;
import com.zaldetix.xy.store.expert.model.AddressModel;
import com.zaldetix.xy.store.expert.model.ProductWrapModel;
import com.zaldetix.xy.store.expert.model.ProductWrapModel.ProductShopModel;
import com.zaldetix.xy.store.expert.widget.OrderCancelPopup;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderListActivity extends BaseActivity implements View.OnClickListener {
	private PullRefreshLayout refreshLayout;
	
	/**
	 * Items of one shop sit next to each other and share one ProductShopModel instance;
	 * updateTotals and linkShopGroups depend on that.
	 */
	private ArrayList<ProductWrapModel> products;
	private PayOrderListAdapter adapter;
	private int	questionId;	
	private int msgId;
	private int userId;
	private int orderId;
	private String payTicket;
	
	private View payButton;
	private View inviteButton;
	private View cancelButton;
	private double totalPrice;
	private TextView priceText;
	private TextView feeText;	
	
	private View payLayout;
	private View sentLayout;	
	private View stateLayout;
	private TextView stateText;
	
	/**
	 * Links each run of consecutive items with an equal shop into a chain through previous and
	 * next, and breaks the chain where the shop changes. For example, A1, A2, B gives A1.next=A2,
	 * A2.previous=A1, A2.next=null and B.previous=null. Returns the same list it was given.
	 */
	private ArrayList<ProductWrapModel> linkShopGroups(ArrayList<ProductWrapModel> products) {
		ProductWrapModel pre = null;
		for( ProductWrapModel pm : products ) {
			if( pre != null && pm.shop.equals(pre.shop) ) {
				pm.previous = pre;
				pre.next = pm;
			} else {
				pm.previous = null;
				if( pre != null ) {
					pre.next = null;
				}
			}
			pre = pm;
		}
		return products;
	}
	
	/**
	 * payState 0 hides all three layouts, 2 shows a fixed paid text and 3 shows payStateInfo from
	 * the server. In state 1 the pay layout is hidden only when showSent and sentSolute are both
	 * true, and the sent layout is shown only in that case. Any other payState leaves visibility
	 * as it was.
	 */
	private void updateStateViews(boolean showSent, boolean sentSolute, int payState, String payStateInfo) {
		titleBar.setTitle(showSent ? "确认解决方案":"确认订单");
		switch( payState ) {
			case 0:
			payLayout.setVisibility(View.GONE);
			sentLayout.setVisibility(View.GONE);
			stateLayout.setVisibility(View.GONE);			
			break;
			case 1:
			if( showSent ) {
				payLayout.setVisibility(sentSolute ? View.GONE:View.VISIBLE);
			} else {
				payLayout.setVisibility(View.VISIBLE);
			}			
			sentLayout.setVisibility((!showSent || !sentSolute) ? View.GONE:View.VISIBLE);
			stateLayout.setVisibility(View.GONE);			
			break;
			case 2:
			payLayout.setVisibility(View.GONE);
			sentLayout.setVisibility(View.GONE);
			stateLayout.setVisibility(View.VISIBLE);
			stateText.setText("已支付");						
			break;
			case 3:
			payLayout.setVisibility(View.GONE);
			sentLayout.setVisibility(View.GONE);
			stateLayout.setVisibility(View.VISIBLE);
			stateText.setText(payStateInfo);
			break;
		}	
	}
	
	private void loadOrderList() {
		// A new list replaces the old one before the request, so a reload never appends to earlier
		// rows.
		products = new ArrayList<>();
		PayQuestionRequest request = new PayQuestionRequest();
		// A positive orderId is sent in place of the pay ticket.
		if( orderId > 0 ) { request.addParam("orderId", "" + orderId); }
		else { request.addParam("payTicket", payTicket); }		
		request.addParam("qid", "" + questionId);
		request.addParam("msgid", "" + msgId);
		
		apiClient.send(request, new ApiCallback() {
			// parseData sets these and onSuccess reads them to set up the state views.
			int payState;	
			String stateInfo = "";			
			@Override
			public void onError(VolleyError error) {
				// The screen cannot work without the order, so any failure closes it.
				super.onError(error);
				finish();
			}
			
			@Override
			public void onSuccess(String json, boolean isFromCache) {
				super.onSuccess(json, isFromCache);
				if (0 != errNo) {					
					finish();
					return;
				}
				adapter.loadData(true, true, refreshLayout, products, false);				
				updateTotals(false);								
				// Loaded orders pass sentSolute as false, so state 1 always shows the pay layout
				// here.
				updateStateViews(questionId > 0, false, payState, stateInfo);
			}
			
			@Override
			public void parseData(JSONObject jData, boolean cache) throws JSONException {
				super.parseData(jData, cache);
				// Each shop model keeps this ticket in remark, which sharing, paying and
				// sendSolution read later.
				payTicket = jData.optString("payTicket");
				stateInfo = jData.optString("stateinfo");
				payState = jData.optInt("paystate", 0);
				
				JSONArray groups = jData.optJSONArray("list");
				JSONObject group;
				// Without a list the products stay empty, and the click handlers then do nothing.
				if( groups == null ) return;
				int groupCount = groups.length();
				for(int i=0; i<groupCount; ++i) {
					group = groups.optJSONObject(i);
					JSONArray lines = group.optJSONArray("lines");					
					//shop
					ProductShopModel shopModel = new ProductShopModel();
					shopModel.distance = group.optDouble("rebate");
					shopModel.lng = group.optDouble("money");
					shopModel.lat = group.optDouble("fee");
					shopModel.remark = payTicket;
					
					shopModel.status = group.optInt("id");
					shopModel.deliveryType = group.optInt("delivery");					
					
					shopModel.shopId = group.optJSONObject("shop").optInt("id");
					shopModel.shopName = group.optJSONObject("shop").optString("name");
					shopModel.address = group.optJSONObject("shop").optString("address");
					shopModel.contact = group.optJSONObject("shop").optString("contact");
					shopModel.phone = group.optJSONObject("shop").optString("phone");
					
					JSONObject line;
					int lineCount = lines.length();
					for( int k=0; k<lineCount; ++k ) {
						line = lines.optJSONObject(k);
						//product
						ProductWrapModel pwm = new ProductWrapModel();
						pwm.address = new AddressModel(group.optJSONObject("addrinfo"));
						pwm.shop = shopModel;
						
						pwm.product.parse(line.optJSONObject("goods"));
						pwm.weight = line.optDouble("price");
						pwm.cost = line.optDouble("monet");
						pwm.status = line.optInt("amount");							
						// rank adds up the amount of each line in the group.
						shopModel.rank += pwm.status;
						products.add(pwm);						
					}
				}
				
				linkShopGroups(products);
			}
		});
			
	}
		
	/*
	 * eventextra1 支付ticket
	 * eventextra2 商品图片 
	 */
	private void sendSolution() {
		PayQuestionSendChatMessageRequest request = new PayQuestionSendChatMessageRequest();
		request.addParam("event", "6");
		request.addParam("qid", "" + questionId);		
		
		String ticket = "";
		String imgUrl = "";
		ArrayList<ProductWrapModel> items = adapter.getItems();
		int count = items.size();
		// The loop stops as soon as both a ticket and a first thumbnail have been found, taking
		// each from the first item that has one.
		for( int k=0; k < count && ( TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(ticket)); ++k ) {
			ProductWrapModel model = items.get(k);
			if( model.shop != null && TextUtils.isEmpty(ticket)) {
				ticket = model.shop.remark;
			}
			if( model.product != null && TextUtils.isEmpty(imgUrl) && model.product.picThumbs.size() > 0 ) {
				imgUrl = model.product.picThumbs.get(0);
			}			
		}
		request.addParam("eventextra2", imgUrl);		
		request.addParam("eventextra1", ticket);		
		
		apiClient.send(request, new ApiCallback() {
			@Override
			public void onSuccess(String json, boolean isFromCache) {
				super.onSuccess(json, isFromCache);
				if (0 != errNo) { return;	}
				// On success the screen closes and the chat for the same question opens.
				finish();
				
				Intent intent = new Intent(PayOrderListActivity.this, SpQuestionChatActivity.class);
				intent.putExtra("BUNDLE_QID", questionId);
				startActivity(intent);
				
				ToastHelper.getInstance().setText("发送解决方案成功!").show();
			}
		});
	}
	
	private void shareOrder() {		
		ShareContent shareContent = new ShareContent();
		shareContent.title = "您有一个订单需要查阅";
		shareContent.summary = getString(R.string.app_name) + "提醒您请仔细核对所购买的商品和价格~";
		shareContent.timelineTitle = "您有一个订单需要查阅";
		// With no products the share has no target link or image.
		if( products.size() > 0 ) {
			shareContent.setTargetUrl("http://store.example:8088/h5/goumai?ticket=" + products.get(0).shop.remark );
			
			if( products.get(0).product.picUrls.size() > 0 ) {
				shareContent.imageUrl = products.get(0).product.picUrls.get(0);
			}
		}		
		
		ShareMenuPopupWindow sp = new ShareMenuPopupWindow(this, shareContent);
		sp.show();
	}

	private void confirmCancelOrder() {
		final OrderCancelPopup pop = new OrderCancelPopup(this, "您确定要取消订单吗？");
		pop.show();
		pop.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pop.dismiss();
				OrderCancelRequest request = new OrderCancelRequest();
				StringBuilder sb = new StringBuilder();
				// Each group's id (shop.status) is added once, since several lines of one group
				// share it.
				ArrayList<Integer> existShopIds = new ArrayList<>();				
				int count = products.size();
				for( int k=0; k < count; ++k ) {
					ProductWrapModel model = products.get(k);
					int shopId = model.shop.status; 
					if( existShopIds.contains(shopId) ) continue;
					sb.append(shopId);
					existShopIds.add(shopId);
					if( k + 1 < count ) sb.append(",");
				}
				request.addParam("id", sb.toString());
				
				apiClient.send(request, new ApiCallback () {
					@Override
					public void onError(VolleyError error) {
						super.onError(error);
					}
					
					@Override
					public void onSuccess(String json, boolean cache) {
						super.onSuccess(json, cache);
						// An error keeps the screen open and the order unchanged.
						if( errNo == 0 ) {							
							finish();
							ToastHelper.getInstance().setText("订单取消成功!").show();
						}
					}
				});
			}
		});
		pop.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pop.dismiss();
			}
		});
	}
	
	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.activity_payorder_list);
		
		this.titleBar = findViewById(R.id.title_bar);
		titleBar.setBackButtonText("关闭");
		titleBar.showSubmitButton();
		titleBar.setSubmitButtonText("分享");	
		titleBar.setSubmitOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareOrder();
			}
		});
		
		payButton = findViewById(R.id.pay);
		payButton.setOnClickListener(this);	
		
		inviteButton = findViewById(R.id.yaoqing);
		inviteButton.setOnClickListener(this);
		
		cancelButton = findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);		
		// For a question, cancelling is offered only when UserManager reports that userId matches
		// the shop. Both fields come from initData, so it must run before this method.
		if( questionId > 0 ) {
			cancelButton.setVisibility(UserManager.getInstance().isShopMatch(userId) ? View.VISIBLE : View.GONE);	
		} else {
			cancelButton.setVisibility(View.VISIBLE);	
		}
		
		priceText = findViewById(R.id.price);
		feeText = findViewById(R.id.fee);		
		
		refreshLayout = findViewById(R.id.list);
		adapter = new PayOrderListAdapter(this, questionId, msgId, userId);
		refreshLayout.setAdapter(adapter);		
		refreshLayout.setAllowDragged(false);
		refreshLayout.setOnVerticalRefreshListener(refreshListener);
		
		payLayout = findViewById(R.id.pay_layout);		
		sentLayout = findViewById(R.id.sent_layout);
		stateLayout = findViewById(R.id.state_layout);
		stateText = findViewById(R.id.state);
		
		sentLayout.setOnClickListener(this);
		// Products passed in the intent skip the request and are shown as already sent (state 1,
		// sentSolute true). The ticket is taken from the first shop.
		if( products != null && products.size() > 0 ) {
			ProductShopModel shopModel = products.get(0).shop;
			if( shopModel != null ) {
				payTicket = shopModel.remark;
			}
			adapter.loadData(true, true, refreshLayout, linkShopGroups(products), false);
			updateTotals(false);			
			updateStateViews(questionId > 0, true, 1, "");
		} else {
			loadOrderList();
		}
	}
	
	/**
	 * Passing true redraws the list before summing.
	 */
	public void updateTotals(boolean force) {
		if ( force ) {
			adapter.notifyDataSetChanged();					
		}
		totalPrice = 0;
		double fee = 0;
		ProductShopModel lastShop = null;		
		// Each shop is counted once per run of items: its money plus its fee goes into the total,
		// and the fee alone is also shown on its own. For example, shop A (money 100, fee 10) with
		// two lines and shop B (money 50, fee 0) give a total of 160.00 and a fee of 10.00.
		for (ProductWrapModel item : adapter.getItems() ) {
			if( !item.shop.equals(lastShop) ) {
				totalPrice += item.shop.lng + item.shop.lat;	//总价 + 运费
				fee += item.shop.lat;
				lastShop = item.shop;
			}
		}
		priceText.setText(String.format("%.2f", totalPrice));
		feeText.setText(String.format("含运费%.2f元", fee));
	}	
	
	@Override
	protected void initData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// These fields must be set before super.initData, because initView reads them.
			products = extras.getParcelableArrayList("BUNDLE_PRODUCT_WRAP_MODELS");
			questionId = extras.getInt("BUNDLE_QID");
			msgId = extras.getInt("BUNDLE_MSGID");
			userId = extras.getInt("BUNDLE_UID");
			orderId = extras.getInt("BUNDLE_ORDERID");
			payTicket = extras.getString("BUNDLE_PAY_TICKET", "");
		}
		super.initData();
	}	

	@Override
	public void onClick(View v) {
		// Repeated taps within a short time are ignored, so a request or payment screen is not
		// started twice.
		if( ClickUtils.isFastClick() ) {
			return;
		}
		if( products.size() == 0 ) return;
		
		if( cancelButton == v ) {
			confirmCancelOrder();
		} else if( payButton == v ) {
			// The price sent to the pay screen is the totalPrice from the last updateTotals call.
			PayCenterActivity.startPayWithFee(PayOrderListActivity.this, 
					1, products.get(0).shop.remark, totalPrice, 
					questionId, msgId, userId);
		} else if( inviteButton == v ) {
			PayCenterActivity.startPayByTicket(this, products.get(0).shop.remark);	
		} else if( sentLayout == v ) {
			sendSolution();
		}		
	}
	
	/**
	 * Every callback is empty, and initView turns dragging off, so the layout only shows the list.
	 */
	IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
		
		@Override
		public void onLoadMore() {
		}
		
		@Override
		public void onLoadComplete(boolean hasMore) {
		}
		
		@Override
		public void onRefresh() {
		}
		
		@Override
		public void onScrolled(RecyclerView arg0, int arg1, int arg2) {
			
		}
		
		@Override
		public void onScrollStateChanged(RecyclerView arg0, int arg1) {
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts for the life of the activity, so refresh events are also received
		// while the screen is in the background.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		// The floating push bar for this question is hidden while the screen is in front and shown
		// again in onPause.
		PushWindowController.getInstance().hideFlowBarIfMatch(questionId);		
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
		PushWindowController.getInstance().showFlowBarIfMatch(questionId);
	}
	
	@Subscribe
	public void onRefreshPayOrderEvent(RefreshPayOrderEvent event) {
		// Reloads from the server using the stored orderId or payTicket, even when the list first
		// came from the intent.
		loadOrderList();
	}	
}

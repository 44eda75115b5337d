/*
 * Pages the user's own orders into a pull-to-refresh list. loadOrders sends the page size and, for
 * later pages, the page number from the last reply. Each request's callback collects its orders in
 * parseData and hands them to the adapter in onSuccess, which also shows or hides the empty views.
 * EventBus, registered in onCreate and unregistered in onDestroy, can force a first-page reload or
 * close the screen.
 */
package com.zaldetix.xy.eshop.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.eshop.holder.EmptyHolder;
import com.zaldetix.xy.eshop.holder.PlaceholderHolder;
import com.zaldetix.xy.eshop.model.ShopOrderModel;
import com.zaldetix.xy.eshop.request.MineGoodsRequest;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineShopActivity extends BaseActivity implements OnClickListener {

	private PullRefreshLayout refreshLayout;
	private MineShopAdapter adapter;
	private View emptyView;
	private View bottomEmptyView;
	private boolean firstPage=true;
	/**
	 * Holds the pageNumber from the last successful reply and is sent as pn on load-more.
	 */
	private int pageNo = 0;


	/**
	 * A first load omits pn, so the server picks the starting page. Later loads send the stored
	 * pageNo.
	 */
	private void loadOrders(final boolean first,final int pageSize) {

		MineGoodsRequest request = new MineGoodsRequest();
		request.addParam("rn", "" + pageSize);
		if (!first){
			request.addParam("pn", "" + pageNo);
		}
		
		apiClient.send(request, new ApiCallback() {
			// Each request gets its own list, so the results of overlapping requests are never
			// mixed.
			ArrayList<ShopOrderModel> orders = new ArrayList<ShopOrderModel>();

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				// Only a first load clears the refresh indicator on error; a failed load-more
				// leaves it alone.
				if (first) {
					refreshLayout.setRefreshing(false);
				}
			}

			@Override
			public void onSuccess(String body,boolean fromCache) {
				// pageNumber comes from the base callback and is copied even when errNo is
				// non-zero.
				pageNo=pageNumber;
				if (errNo == 0) {
					adapter.loadData(first, pageSize, refreshLayout, orders);
				}
				// The empty views appear only when a first load returns nothing. Any later page,
				// or a non-empty first page, hides them.
				if (first && orders.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					bottomEmptyView.setVisibility(View.VISIBLE);
					refreshLayout.setEmptyView(emptyView);
				} else {
					emptyView.setVisibility(View.GONE);
					bottomEmptyView.setVisibility(View.GONE);
				}
				refreshLayout.setRefreshing(false);
			}
			@Override
			public void parseData(JSONObject data, boolean hasMore) throws JSONException {
			
				super.parseData(data, hasMore);
				
				JSONArray datas = data.optJSONArray("list");
				for (int i=0;i<datas.length();i++){
					ShopOrderModel orderModel=new ShopOrderModel(datas.getJSONObject(i));
					orders.add(orderModel);
				}
			}
		});
	}

	private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {

		@Override
		public void onRefresh() {
			loadOrders(true, 10);
		}

		@Override
		public void onLoadMore() {
			loadOrders(false, 10);
		}

		@Override
		public void onLoadComplete(boolean scrollTotop) {
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		}
	};

	@Override
	protected void initView() {
		super.initView();

		setContentView(R.layout.activity_selfitem);

		BaseTitleBar titleBar = findViewById(R.id.title_bar);
		titleBar.bindActivity(this);
		titleBar.setTitle("我的物品");

		refreshLayout = findViewById(R.id.selftem_grid);
		refreshLayout.setPreLoad(10);
		adapter = new MineShopAdapter(this);
		refreshLayout.setAdapter(adapter);
		refreshLayout.setOnVerticalRefreshListener(refreshListener);
		// The indicator stays on until the first loadOrders call below finishes in onSuccess or
		// onError.
		refreshLayout.setRefreshing(true);

		emptyView = findViewById(R.id.mine_shop_self_empty);
		bottomEmptyView = findViewById(R.id.shop_bottom_empty);
		// Tapping the bottom empty view closes the screen.
		bottomEmptyView.setOnClickListener(this);
		loadOrders(true, 10);
	}

	@Override
	public void onClick(View v) {
		if (ClickUtils.isFastClick()) {
			return;
		}
		if (v == bottomEmptyView) {
			finish();
			return;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	/**
	 * An EmptyHolder event reloads the first page of 10 orders.
	 */
	@Subscribe
	public void onUpdateDateEvent(EmptyHolder emptyHolder) {
		loadOrders(true, 10);
	}
	/**
	 * A PlaceholderHolder event closes this screen.
	 */
	@Subscribe
	public void onUpdatefinish(PlaceholderHolder holder) {
		finish();
	}
	
}

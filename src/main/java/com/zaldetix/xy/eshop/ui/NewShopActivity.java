/*
 * Drives the shop home list, which pages goods for the selected category. The first page is headed
 * by a shared HeaderModel holding banners and categories. A background BannerScrollTask ticks
 * every 10 ms and asks the current card view to show its next banner every autoScrollInterval ms.
 * Touches on the banner pause the ticking, and lifting the finger resumes it. EventBus events
 * write score values into the header item in place through adapter.updateMatching.
 */
package com.zaldetix.xy.eshop.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.BackgroundTask;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.ApiClient;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter.ItemMatcher;
import com.zaldetix.xy.eshop.holder.AmountHolder;
import com.zaldetix.xy.eshop.holder.IndexHolder;
import com.zaldetix.xy.eshop.model.HeaderModel;
import com.zaldetix.xy.eshop.model.ProductModel;
import com.zaldetix.xy.eshop.request.UserInfoRequest;
import com.zaldetix.xy.eshop.widget.NewShopCardView;
import com.zaldetix.xy.eshop.widget.ShopCardListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewShopActivity extends BaseActivity implements ShopCardListener {

	private PullRefreshLayout refreshLayout;
	private NewShopAdapter adapter;

	private NewShopCardView cardView;
	private BannerScrollTask scrollTask;

	private int pageNo;

	/**
	 * The interval in milliseconds. Because the loop adds 10 per tick and 4000 is a multiple of
	 * 10, elapsedTime hits it exactly every 400 ticks.
	 */
	public final int autoScrollInterval = 4000;

	/**
	 * Shared across loads: it is parsed from the first reply only and then reused as the header
	 * item on every refresh.
	 */
	private HeaderModel headerModel = new HeaderModel();

	private void loadGoods(final boolean first, final int pageSize) {
		UserInfoRequest request = new UserInfoRequest();
		request.addParam("rn", "" + pageSize);
		// A first load resets pageNo to 0 and sends it explicitly. Load-more sends the pageNumber
		// from the last reply.
		if (first) {
			pageNo = 0;
			request.addParam("pn", "" + pageNo);
		} else {
			request.addParam("pn", "" + pageNo);
		}
		request.addParam("cid", "" + headerModel.getSelectedCategoryId());
		apiClient.send(request, new ApiCallback() {
			ArrayList<Object> items = new ArrayList<Object>();

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				hideLoading();
			}

			@Override
			public void onSuccess(String body, boolean fromCache) {
				super.onSuccess(body, fromCache);
				pageNo = pageNumber;
				if (errNo == 0) {
					adapter.loadData(first, pageSize, refreshLayout, items,
							fromCache, false);
				}
				hideLoading();
			}

			@Override
			public void parseData(JSONObject data, boolean hasMore)
					throws JSONException {
				super.parseData(data, hasMore);
				// Only first pages put the header item first in the list, ahead of the products.
				if (first) {
					// banner and categories
					if (!headerModel.hasData()) {
						headerModel.parseJson(data.optJSONObject("header"));
						// The type value is a multiple of the banner count. Example: with 4
						// banners, 1073741823 % 4 = 3 gives 1073741820.
						if (headerModel.banners.size() > 0) {
							// start near the middle, aligned to the banner count
							headerModel.type = 1073741823
									- (1073741823 % headerModel.banners
											.size());
						}
					}
					items.add(headerModel);
				}
				JSONArray datas = data.optJSONArray("goods");
				for (int i = 0; i < datas.length(); i++) {
					ProductModel product = new ProductModel(
							datas.optJSONObject(i));
					items.add(product);
				}
			}

			// The loading view shown here is hidden in both onError and onSuccess.
			@Override
			public void onStart() {
				super.onStart();
				showLoading();
			}
		});
	}

	private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {

		@Override
		public void onRefresh() {
			loadGoods(true, 15);
		}

		@Override
		public void onLoadMore() {
			loadGoods(false, 15);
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

		setContentView(R.layout.activity_new_shop);

		BaseTitleBar titleBar = findViewById(R.id.title_bar);
		titleBar.bindActivity(this);

		refreshLayout = findViewById(R.id.shop_listview);
		titleBar.setGotoTop(refreshLayout);
		titleBar.setTitle("商城");
		titleBar.hideSubmitButton();

		adapter = new NewShopAdapter(this, this);
		refreshLayout.setAdapter(adapter);
		refreshLayout.addCanScrollListener(canScrollListener);
		refreshLayout.setOnVerticalRefreshListener(refreshListener);

		// Started once per screen and stopped by cancel in onDestroy; it reads cardView, which
		// stays null until a card registers.
		scrollTask = new BannerScrollTask(apiClient.getHandler());
		scrollTask.execute();

		loadGoods(true, 15);
	}

	@Override
	protected boolean isSwipeBackEnabled() {
		return false;
	}

	/**
	 * Remembers the card so the scroll task and canScrollListener can use it. Touch down or move
	 * pauses auto-scrolling, and up or cancel resumes it. Returning false leaves the event
	 * unconsumed so the banner still handles the drag.
	 */
	@Override
	public void onShopCardClick(NewShopCardView cardView) {
		this.cardView = cardView;
		this.cardView.setHeaderBannerEvent(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE: {
					scrollTask.pause();
				}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					scrollTask.resume();
				}
					break;
				default:
					break;
				}

				return false;
			}
		});
	}

	/**
	 * Dismissing the card reloads the first page of 15 goods.
	 */
	@Override
	public void onShopCardDismiss() {
		loadGoods(true, 15);
	}

	/**
	 * Reports false until a card has registered; after that it reports whether the banner is
	 * mid-scroll.
	 */
	private PullRefreshLayout.IJustifyCanScrollListener canScrollListener = new PullRefreshLayout.IJustifyCanScrollListener() {

		@Override
		public boolean canScroll() {
			return cardView != null ? cardView.isBannerScrolling() : false;
		}
	};

	class BannerScrollTask extends BackgroundTask {
		boolean paused = false;

		long elapsedTime = 0;

		BannerScrollTask(ApiClient client) {
			super(client);
		}

		@Override
		protected Object doInBackground() {
			return runScrollLoop();
		}

		public void pause() {
			paused = true;
		}

		/**
		 * Resetting elapsedTime means the next automatic advance comes a full interval after the
		 * finger is lifted.
		 */
		public void resume() {
			paused = false;
			elapsedTime = 0;
		}

		/**
		 * Each 10 ms tick that is not paused adds 10 to elapsedTime. When the total is a multiple
		 * of autoScrollInterval and the card allows it, nextBanner is posted through
		 * postToDispatcher rather than called from this loop's thread.
		 */
		protected Void runScrollLoop() {
			while (true) {
				try {
					Thread.sleep(10);
					if (!paused) {
						elapsedTime += 10;
						if (elapsedTime % autoScrollInterval == 0
								&& cardView != null
								&& cardView.canAutoScroll()) {
							postToDispatcher(new Runnable() {
								@Override
								public void run() {
									cardView.nextBanner();
								}
							});
						}
					}
				} catch (InterruptedException e) {
					// An interrupt during sleep is the loop's only exit, after which the task
					// returns null.
					break;
				}
			}

			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the banner loop before the screen goes away, so no nextBanner is posted
		// afterwards.
		scrollTask.cancel();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * The matcher selects only HeaderModel items, and holder.index is written into their
	 * totalScore.
	 */
	@Subscribe
	public void onUpdateGoldEvent(IndexHolder holder) {
		adapter.updateMatching(new ItemMatcher<Object>() {

			@Override
			public boolean matches(int index, Object item) {
				if (item != null && item instanceof HeaderModel) {
					return true;
				}
				return false;
			}

			@Override
			public void onMatched(int index, Object item) {
				if (item != null) {
					((HeaderModel) item).totalScore = holder.index;
				}
			}
		});
	}

	/**
	 * Same matching as above, but holder.amount goes into cloginScore.
	 */
	@Subscribe
	public void onUpdateLoginDayEvent(AmountHolder holder) {
		adapter.updateMatching(new ItemMatcher<Object>() {
			@Override
			public boolean matches(int index, Object item) {
				if (item != null && item instanceof HeaderModel) {
					return true;
				}
				return false;
			}

			@Override
			public void onMatched(int index, Object item) {
				if (item != null) {
					((HeaderModel) item).cloginScore = holder.amount;
				}
			}
		});
	}
}
